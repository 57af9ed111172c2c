/*
 * Keeps one pump's fuel stock (a fuel type plus millilitres) and a designation that limits which
 * fuel it may hold, and sends player clicks to can transfers, the vehicle hose integration or
 * status messages. Fuel leaves through the extract methods and enters through the insert and
 * restore methods. Each change marks the entity dirty, tells comparator neighbours when the signal
 * level moves, and pushes a block update to clients. Hose holder and vehicle ids are set by the
 * hose methods and reach clients only through the update tag, together with the configured
 * capacity. Busy checks on the can, vehicle and transfer-hose managers gate designation changes
 * and transfers.
 */
package dev.dorletix.pumpsandpistons.block.entity;

import dev.dorletix.pumpsandpistons.FuelCanItem;
import dev.dorletix.pumpsandpistons.FuelConfig;
import dev.dorletix.pumpsandpistons.FuelPumpLogic;
import dev.dorletix.pumpsandpistons.FuelPumpVehicleIntegration;
import dev.dorletix.pumpsandpistons.FuelText;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.MachineDismantleGuard;
import dev.dorletix.pumpsandpistons.PumpCanTransferManager;
import dev.dorletix.pumpsandpistons.PumpDesignation;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.transfer.TransferHoseManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class FuelPumpBlockEntity extends BlockEntity {
  /**
   * Starts as AUTO. loadAdditional reconciles a stored designation against the loaded fuel through
   * FuelPumpLogic.
   */
  private PumpDesignation designation = PumpDesignation.AUTO;
  private FuelType fuelType = FuelType.NONE;
  /**
   * On the paths shown, amountMl is 0 exactly when fuelType is NONE. Extraction resets the type at
   * zero, insertion sets it, and loading zeroes the amount when the type is NONE.
   */
  private int amountMl;
  /**
   * Bumped on each successful insert, restore and load. It is never written by saveAdditional, so
   * it restarts from 0 in a new instance.
   */
  private long dismantleRevision;
  /**
   * -1 means no player holds the hose. activeVehicleId uses the same sentinel for no vehicle being
   * fuelled.
   */
  private int hoseHolderId = -1;
  private int activeVehicleId = -1;
  /**
   * Read only on the client side, where loadAdditional fills it from the PumpCapacityMl value in
   * the update tag.
   */
  private int syncedCapacityMl = FuelConfig.get().pumpCapacityMl;
  /**
   * Game time of the last client sync. It stays at Long.MIN_VALUE until the first server-side sync
   * records a real time.
   */
  private long lastStockSyncGameTime = Long.MIN_VALUE;

  public FuelPumpBlockEntity(BlockPos pos, BlockState state) {
    super(PumpsAndPistons.FUEL_PUMP_ENTITY, pos, state);
  }

  public InteractionResult interactWithItem(Player player, InteractionHand hand, ItemStack stack) {
    if (level == null) {
      return InteractionResult.PASS;
    }

    // A sneak-click with a fuel can asks for the designation matching that can's fuel, and with an
    // empty jerry can asks for AUTO. Any other item leaves requested null and falls through.
    if (player.isShiftKeyDown()) {
      PumpDesignation requested = stack.getItem() instanceof FuelCanItem can
        ? PumpDesignation.forFuel(can.fuelType())
        : stack.is(PumpsAndPistons.EMPTY_JERRY_CAN) ? PumpDesignation.AUTO : null;
      if (requested != null) {
        return setDesignation(player, requested);
      }
    }

    if (stack.getItem() instanceof FuelCanItem || stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)) {
      return PumpCanTransferManager.start(this, player, hand, stack);
    }

    return InteractionResult.PASS;
  }

  /**
   * Checks run in order: the client returns SUCCESS at once, sneaking shows status, a running can
   * transfer blocks the hose, and without the vehicle integration a plain click also just shows
   * status.
   */
  public InteractionResult interactWithoutItem(Player player) {
    if (level == null) {
      return InteractionResult.PASS;
    }
    if (level.isClientSide()) {
      return InteractionResult.SUCCESS;
    }
    if (player.isShiftKeyDown()) {
      showStatus(player);
      return InteractionResult.SUCCESS;
    }
    if (PumpCanTransferManager.isPumpBusy(this)) {
      player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_busy").withStyle(ChatFormatting.YELLOW));
      return InteractionResult.SUCCESS;
    }

    if (!FuelPumpVehicleIntegration.isAvailable()) {
      showStatus(player);
      return InteractionResult.SUCCESS;
    }
    return FuelPumpVehicleIntegration.togglePumpHose(player, this);
  }

  public FuelType fuelType() {
    return fuelType;
  }

  public PumpDesignation designation() {
    return designation;
  }

  /**
   * Stock alone is not enough: the current designation must still accept the stored type.
   */
  public boolean canDispenseStoredFuel() {
    return amountMl > 0 && designation.accepts(fuelType);
  }

  public int amountMl() {
    return amountMl;
  }

  public long dismantleRevision() {
    return dismantleRevision;
  }

  public int activeVehicleId() {
    return activeVehicleId;
  }

  public int hoseHolderId() {
    return hoseHolderId;
  }

  /**
   * With no level, or on the server, the config is read live. The client uses the capacity from
   * the last update tag.
   */
  public int capacityMl() {
    return level != null && level.isClientSide() ? syncedCapacityMl : FuelConfig.get().pumpCapacityMl;
  }

  public int comparatorSignal() {
    return FuelPumpLogic.comparatorSignal(amountMl, capacityMl());
  }

  public void takeHose(int holderId) {
    hoseHolderId = holderId;
    activeVehicleId = -1;
    changedAndSync();
  }

  public void beginDispensing(int holderId, int vehicleId) {
    hoseHolderId = holderId;
    activeVehicleId = vehicleId;
    changedAndSync();
  }

  public void dockHose() {
    if (hoseHolderId == -1 && activeVehicleId == -1) {
      return;
    }
    hoseHolderId = -1;
    activeVehicleId = -1;
    changedAndSync();
  }

  /** Refuses to give out fuel while a can transfer is in progress at this pump. */
  public int extractForRefuel(int requestedMl) {
    if (PumpCanTransferManager.isPumpBusy(this)) {
      return 0;
    }
    return extractForCan(requestedMl);
  }

  public int extractForCan(int requestedMl) {
    // The request is clamped to 0..amountMl. For example, with 25 ml stored and 40 requested, 25
    // is extracted, the stock reaches 0 and the type resets to NONE.
    int extracted = Math.min(Math.max(0, requestedMl), amountMl);
    if (extracted <= 0) {
      return 0;
    }
    int previousSignal = comparatorSignal();
    amountMl -= extracted;
    if (amountMl == 0) {
      fuelType = FuelType.NONE;
    }
    // The terminal flag is true once fewer than 10 ml remain, which is passed to the throttle
    // check. With 0 ml left in the example above, it is true.
    stockChangedAndMaybeSync(previousSignal, amountMl < 10);
    return extracted;
  }

  public int transferredFuelCapacityMl(FuelType incoming) {
    if (!acceptsTransferredFuel(incoming)) {
      return 0;
    }
    // Returns free room only when the fuel is acceptable. Capacity 50000 with 48000 stored gives
    // 2000, and stock above capacity gives 0.
    return Math.max(0, capacityMl() - amountMl);
  }

  public boolean acceptsTransferredFuel(FuelType incoming) {
    return !PumpCanTransferManager.isPumpBusy(this) && acceptsCanFuel(incoming);
  }

  /**
   * Rejects a missing or NONE type, a hose busy with a vehicle, a type the designation refuses,
   * and mixing with a different stored type.
   */
  private boolean acceptsCanFuel(FuelType incoming) {
    if (incoming == null || incoming == FuelType.NONE || FuelPumpVehicleIntegration.isPumpBusy(this)) {
      return false;
    }
    if (!designation.accepts(incoming)) {
      return false;
    }
    return amountMl <= 0 || fuelType == incoming;
  }

  /**
   * Adds the can-transfer busy check. insertForCan performs the same insertion without that check.
   */
  public int insertTransferredFuel(FuelType incoming, int requestedMl) {
    if (PumpCanTransferManager.isPumpBusy(this)) {
      return 0;
    }
    return insertForCan(incoming, requestedMl);
  }

  public int insertForCan(FuelType incoming, int requestedMl) {
    if (!acceptsCanFuel(incoming)) {
      return 0;
    }

    // Clamped to both the request and the free room. With capacity 50000, 49995 stored and 100
    // requested, 5 ml is inserted and the terminal flag becomes true because the room left is
    // under 10.
    int inserted = Math.min(Math.max(0, requestedMl), Math.max(0, capacityMl() - amountMl));
    if (inserted <= 0) {
      return 0;
    }
    int previousSignal = comparatorSignal();
    fuelType = incoming;
    amountMl += inserted;
    dismantleRevision++;
    stockChangedAndMaybeSync(previousSignal, capacityMl() - amountMl < 10);
    return inserted;
  }

  /** Puts fuel back into the pump, capped at the absolute stock ceiling rather than the configured capacity. */
  public void restoreTransferredFuel(FuelType restoredType, int amountToRestoreMl) {
    // Requires a real type and a positive amount, and refuses to mix types unless the pump is
    // empty.
    if (restoredType == null || restoredType == FuelType.NONE || amountToRestoreMl <= 0) {
      return;
    }
    if (amountMl > 0 && fuelType != restoredType) {
      return;
    }
    // 2000000 is the same bound loadAdditional clamps the stored amount to, so restoring can
    // exceed the configured capacity.
    int restored = Math.min(amountToRestoreMl, 2000000 - amountMl);
    if (restored <= 0) {
      return;
    }
    int previousSignal = comparatorSignal();
    fuelType = restoredType;
    amountMl += restored;
    dismantleRevision++;
    // Unlike extract and insert, a restore always syncs clients immediately instead of going
    // through the throttle.
    stockChangedAndSync(previousSignal);
  }

  private void showStatus(Player player) {
    // An empty pump reports only its designation. Otherwise the amount and capacity are shown in
    // litres with one decimal.
    if (amountMl <= 0) {
      player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_status_empty", designationName())
        .withStyle(ChatFormatting.GRAY));
      return;
    }
    player.sendOverlayMessage(Component.translatable(
      "message.pumps_and_pistons.pump_status",
      designationName(),
      fuelType.displayName(),
      FuelText.litres(amountMl, 1),
      FuelText.litres(capacityMl(), 1)
    ).withStyle(ChatFormatting.AQUA));
  }

  public void showDetails(Player player) {
    // Runs only on the server and uses chat messages: the amount with two decimals, the capacity
    // in whole litres, then the relocation status.
    if (!(level instanceof ServerLevel)) {
      return;
    }
    player.sendSystemMessage(Component.translatable(
      "message.pumps_and_pistons.pump_status",
      designationName(),
      fuelType.displayName(),
      FuelText.litres(amountMl, 2),
      FuelText.litres(capacityMl(), 0)
    ).withStyle(ChatFormatting.AQUA));
    player.sendSystemMessage(MachineDismantleGuard.relocationStatus(this).copy().withStyle(ChatFormatting.GRAY));
  }

  private InteractionResult setDesignation(Player player, PumpDesignation requested) {
    if (level == null) {
      return InteractionResult.PASS;
    }
    if (level.isClientSide()) {
      return InteractionResult.SUCCESS;
    }
    // Any of the three transfer managers holding the pump blocks a designation change.
    if (PumpCanTransferManager.isPumpBusy(this) || FuelPumpVehicleIntegration.isPumpBusy(this) || TransferHoseManager.isPumpBusy(this)) {
      player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_busy").withStyle(ChatFormatting.YELLOW));
      return InteractionResult.SUCCESS;
    }
    // FuelPumpLogic decides whether the requested designation conflicts with the fuel already
    // stored.
    if (!FuelPumpLogic.canSetDesignation(requested, fuelType, amountMl)) {
      player.sendOverlayMessage(Component.translatable(
        "message.pumps_and_pistons.pump_designation_conflict",
        fuelType.displayName()
      ).withStyle(ChatFormatting.RED));
      return InteractionResult.SUCCESS;
    }
    // Saving, syncing and the click sound happen only on a real change, but the confirmation
    // message is sent either way.
    if (designation != requested) {
      designation = requested;
      changedAndSync();
      level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.55F, 1.15F);
    }
    player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_designation_set", designationName())
      .withStyle(ChatFormatting.AQUA));
    return InteractionResult.SUCCESS;
  }

  private Component designationName() {
    return Component.translatable(designation.translationKey());
  }

  public void syncCanTransfer() {
    changedAndSync();
  }

  /**
   * blockChanged makes the server send this entity's update packet to clients. Recording the game
   * time here lets the throttled path count from the last full sync.
   */
  private void changedAndSync() {
    setChanged();
    if (level instanceof ServerLevel serverLevel) {
      serverLevel.getChunkSource().blockChanged(worldPosition);
      lastStockSyncGameTime = serverLevel.getGameTime();
    }
  }

  private void stockChangedAndSync(int previousSignal) {
    changedAndSync();
    // Comparator neighbours are notified only when the signal level actually changes, not on every
    // millilitre.
    if (level instanceof ServerLevel serverLevel && comparatorSignal() != previousSignal) {
      serverLevel.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
    }
  }

  /**
   * Comparator neighbours update at once, while the client sync may be skipped when FuelPumpLogic
   * rules it unnecessary at this game time.
   */
  private void stockChangedAndMaybeSync(int previousSignal, boolean terminalState) {
    setChanged();
    if (!(level instanceof ServerLevel serverLevel)) {
      return;
    }
    boolean comparatorChanged = comparatorSignal() != previousSignal;
    if (comparatorChanged) {
      serverLevel.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
    }
    long gameTime = serverLevel.getGameTime();
    if (FuelPumpLogic.shouldSyncDispensingStock(gameTime, lastStockSyncGameTime, comparatorChanged, terminalState)) {
      serverLevel.getChunkSource().blockChanged(worldPosition);
      lastStockSyncGameTime = gameTime;
    }
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    // Bumped before reading, so every load, including client updates, advances the revision.
    dismantleRevision++;
    super.loadAdditional(input);
    // Disk saves lack PumpCapacityMl, so after a disk load this becomes the config value clamped
    // to 10000..2000000.
    syncedCapacityMl = Math.clamp(
      input.getIntOr("PumpCapacityMl", FuelConfig.get().pumpCapacityMl),
      10000,
      2000000
    );
    amountMl = Math.clamp(input.getIntOr("FuelAmountMl", 0), 0, 2000000);
    // The stored type is read only for a positive amount. An id that resolves to NONE then zeroes
    // the amount, keeping amount and type consistent.
    fuelType = amountMl > 0
      ? FuelType.byId(input.getIntOr("FuelType", 0))
      : FuelType.NONE;
    if (fuelType == FuelType.NONE) {
      amountMl = 0;
    }
    designation = FuelPumpLogic.reconcileDesignation(
      PumpDesignation.byId(input.getIntOr("FuelDesignation", 0)),
      fuelType,
      amountMl
    );
    // saveAdditional never writes these, so a disk load resets them to -1. Update tags do carry
    // them.
    hoseHolderId = input.getIntOr("HoseHolderId", -1);
    activeVehicleId = input.getIntOr("ActiveVehicleId", -1);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    // Only stock and designation persist. Hose ownership and capacity are left out of saves.
    super.saveAdditional(output);
    output.putInt("FuelAmountMl", amountMl);
    output.putInt("FuelType", fuelType.id());
    output.putInt("FuelDesignation", designation.id());
  }

  @Nullable
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Builds the client tag from saveAdditional's output, then adds the state that saves omit.
    TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    saveAdditional(output);
    CompoundTag tag = output.buildResult();
    // Client-only state: configured capacity and hose ownership are sent with updates but not saved.
    tag.putInt("PumpCapacityMl", FuelConfig.get().pumpCapacityMl);
    tag.putInt("HoseHolderId", hoseHolderId);
    tag.putInt("ActiveVehicleId", activeVehicleId);
    return tag;
  }
}

/*
 * Runs a pumpjack that draws crude oil from its chunk's reservoir into a bounded millilitre buffer
 * each server tick, and lets players pour crude cans into that buffer or fill empty jerry cans
 * from it. tick() decides whether production may run, turns a per-second rate into whole
 * millilitres per tick through a remainder carried between ticks, keeps the ACTIVE block state in
 * step, and throttles client syncs and comparator updates. Other code moves oil through the
 * insert, extract and restore methods, which share the same stock and sync bookkeeping. Stock
 * additions and loads raise dismantleRevision. Saves hold the stock and remainder, and update tags
 * also carry the server's capacity for client display.
 */
package dev.dorletix.pumpsandpistons.block.entity;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;
import dev.dorletix.pumpsandpistons.CrudeOilCanItem;
import dev.dorletix.pumpsandpistons.CrudeReservoirSavedData;
import dev.dorletix.pumpsandpistons.FuelCanItem;
import dev.dorletix.pumpsandpistons.FuelConfig;
import dev.dorletix.pumpsandpistons.FuelItemTransferGuard;
import dev.dorletix.pumpsandpistons.FuelMath;
import dev.dorletix.pumpsandpistons.FuelProductionRules;
import dev.dorletix.pumpsandpistons.FuelPumpLogic;
import dev.dorletix.pumpsandpistons.FuelText;
import dev.dorletix.pumpsandpistons.MachineDismantleGuard;
import dev.dorletix.pumpsandpistons.PumpjackStatus;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.PumpjackBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class PumpjackBlockEntity extends BlockEntity {
    /**
     * Written into every save under "SchemaVersion"; loadAdditional does not read it.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * Current buffer stock in millilitres; loading clamps it to 0..10,000,000, and normal
     * additions are limited by the configured capacity.
     */
    private int crudeAmountMl;
    /**
     * Counter raised when stock is added, restored or loaded; removals leave it unchanged. Other
     * code reads it through dismantleRevision().
     */
    private long dismantleRevision;
    /**
     * Part of the per-second extraction rate not yet turned into whole millilitres, always 0..19.
     * At 50 ml/s: 0+50 gives 2 ml with remainder 10, then 10+50 gives 3 ml with remainder 0, so 20
     * ticks yield 50 ml.
     */
    private int rateRemainder;
    /**
     * Capacity as last received in an update tag; capacityMl() uses it only on the client. It
     * starts from the local config until a tag arrives.
     */
    private int syncedCapacityMl = FuelConfig.get().pumpjackBufferCapacityMl;
    /// Game time of the last client stock sync; starts at the minimum so the first check always syncs.
    private long lastStockSyncGameTime = Long.MIN_VALUE;

    public PumpjackBlockEntity(BlockPos pos, BlockState state) {
        super(PumpsAndPistons.PUMPJACK_ENTITY, pos, state);
    }

    /**
     * Runs only on the server. Oil is produced only when the dimension allows crude oil, power is
     * present or not required, the buffer has room, and the chunk survey finds an unlocked,
     * present, undepleted field.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PumpjackBlockEntity pumpjack) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        FuelConfig config = FuelConfig.get();
        int capacity = config.pumpjackBufferCapacityMl;
        boolean allowed = FuelProductionRules.crudeOilAllowed(serverLevel);
        boolean powered = !config.pumpjackRequiresRedstone || level.hasNeighborSignal(pos);
        boolean hasSpace = pumpjack.crudeAmountMl < capacity;
        boolean hasField = false;
        int taken = 0;
        // Signal before production, so comparators are only notified on a change.
        int previousSignal = pumpjack.comparatorSignal();
        if (allowed && powered && hasSpace) {
            // floorDiv rounds negative coordinates down, so x = -1 maps to chunk -1. Plain
            // division would give 0.
            int chunkX = Math.floorDiv(pos.getX(), 16);
            int chunkZ = Math.floorDiv(pos.getZ(), 16);
            var settings = FuelProductionRules.reservoirSettings();
            var survey = CrudeReservoirSavedData.survey(serverLevel, settings, chunkX, chunkZ);
            hasField = !survey.extractionLocked() && survey.present() && !survey.depleted();
            if (hasField) {
                // The sum is taken as a long so a large configured rate cannot overflow before the
                // division by 20 ticks.
                long accumulated = pumpjack.rateRemainder + (long) config.pumpjackExtractionMlPerSecond;
                int requested = (int) (accumulated / 20L);
                pumpjack.rateRemainder = (int) (accumulated % 20L);
                // The request is capped by the free space, and taken records what the reservoir
                // actually handed back.
                requested = Math.min(requested, capacity - pumpjack.crudeAmountMl);
                if (requested > 0) {
                    taken = CrudeReservoirSavedData.extract(serverLevel, settings,
                        chunkX, chunkZ, requested);
                    pumpjack.crudeAmountMl += taken;
                    if (taken > 0) {
                        pumpjack.dismantleRevision++;
                    }
                }
                // Marked dirty even when nothing was requested, because rateRemainder changed and
                // is saved.
                pumpjack.setChanged();
            }
        }

        boolean running = allowed && powered && hasSpace && hasField;
        // The block state is written only on a transition, so a steady pumpjack causes no block
        // update each tick.
        if (state.getValue(PumpjackBlock.ACTIVE) != running) {
            level.setBlock(pos, state.setValue(PumpjackBlock.ACTIVE, running), Block.UPDATE_ALL);
        }
        // While producing, the block-entity state is synced to clients at most once per second,
        // and at once when the buffer fills.
        if (taken > 0 && (pumpjack.lastStockSyncGameTime == Long.MIN_VALUE || pumpjack.crudeAmountMl >= capacity
                || level.getGameTime() - pumpjack.lastStockSyncGameTime >= 20L)) {
            // Sends the block entity's update packet; the Long.MIN_VALUE start makes the first
            // production sync immediate.
            serverLevel.getChunkSource().blockChanged(pos);
            pumpjack.lastStockSyncGameTime = level.getGameTime();
        }
        // Notify neighbours only on a real comparator-output transition.
        if (taken > 0 && pumpjack.comparatorSignal() != previousSignal) {
            serverLevel.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }

    /**
     * Handles a crude oil can, which pours into the buffer, and an empty jerry can, which is
     * filled from it; any other item passes. On the client both cases only start the can-use guard
     * and report success, and the server changes the stock.
     */
    public InteractionResult interactWithItem(Player player, InteractionHand hand, ItemStack stack) {
        if (level == null) {
            return InteractionResult.PASS;
        }

        if (stack.getItem() instanceof CrudeOilCanItem crudeCan) {
            if (level.isClientSide()) {
                CanRefuelInputGuard.client().beginUse();
                return InteractionResult.SUCCESS;
            }

            int capacity = FuelConfig.get().pumpjackBufferCapacityMl;
            // The amount poured is the smaller of the can's contents and the free space, quantized
            // down by FuelMath to FuelCanItem.ML_PER_STEP. A result of zero is reported as a full
            // buffer.
            int accepted = FuelMath.quantizeDownMl(Math.min(crudeCan.amountMl(stack), capacity - crudeAmountMl), FuelCanItem.ML_PER_STEP);
            if (accepted <= 0) {
                player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pumpjack_buffer_full")
                    .withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }

            crudeAmountMl += accepted;
            dismantleRevision++;
            // Creative players keep their can contents, yet the buffer still gains the oil.
            if (!player.isCreative()) {
                crudeCan.consume(stack, accepted);
                // A can drained to zero is replaced in the hand by an empty jerry can, and the
                // replacement is passed to the transfer guard.
                if (crudeCan.amountMl(stack) <= 0) {
                    ItemStack empty = new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN);
                    player.setItemInHand(hand, empty);
                    FuelItemTransferGuard.guardReplacementItem(player, empty);
                }
            }
            stockChangedAndSync();
            level.playSound(null, worldPosition, SoundEvents.BOTTLE_EMPTY,
                SoundSource.BLOCKS, 0.8F, 0.7F);
            showStatus(player);
            return InteractionResult.SUCCESS;
        }

        if (stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)) {
            if (level.isClientSide()) {
                CanRefuelInputGuard.client().beginUse();
                return InteractionResult.SUCCESS;
            }

            // Fills at most one can's capacity from the buffer, quantized the same way. If the
            // buffer cannot supply one step, it reports empty.
            int taken = FuelMath.quantizeDownMl(Math.min(FuelCanItem.CAPACITY_ML, crudeAmountMl), FuelCanItem.ML_PER_STEP);
            if (taken <= 0) {
                player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pumpjack_buffer_empty")
                    .withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }

            // The filled can goes to the hand if the stack was used up, otherwise into the
            // inventory, otherwise it is dropped. In creative mode the stack never shrinks, so the
            // filled can always goes to the inventory or the ground.
            ItemStack filled = PumpsAndPistons.crudeCanFor(taken);
            FuelItemTransferGuard.guardReplacementItem(player, filled);
            if (!player.isCreative()) {
                stack.shrink(1);
            }
            if (stack.isEmpty()) {
                player.setItemInHand(hand, filled);
            } else if (!player.getInventory().add(filled)) {
                player.drop(filled, false);
            }

            // Removing oil does not raise dismantleRevision.
            crudeAmountMl -= taken;
            stockChangedAndSync();
            level.playSound(null, worldPosition, SoundEvents.BOTTLE_FILL,
                SoundSource.BLOCKS, 0.8F, 0.8F);
            showStatus(player);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    public InteractionResult interactWithoutItem(Player player) {
        if (level == null) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        showStatus(player);
        return InteractionResult.SUCCESS;
    }

    public int crudeAmountMl() {
        return crudeAmountMl;
    }

    public long dismantleRevision() {
        return dismantleRevision;
    }

    /**
     * The client reads the synced server capacity because its own config may differ; the server
     * always reads the live config.
     */
    public int capacityMl() {
        return level != null && level.isClientSide()
            ? syncedCapacityMl
            : FuelConfig.get().pumpjackBufferCapacityMl;
    }

    /**
     * Comparator output depends on stock and capacity and is computed by FuelPumpLogic.
     */
    public int comparatorSignal() {
        return FuelPumpLogic.comparatorSignal(crudeAmountMl, capacityMl());
    }

    /// Removes up to the requested amount from the buffer and returns what was removed.
    public int extractTransferredCrudeMl(int requestedMl) {
        // Negative requests count as zero, and the amount is limited by the current stock.
        int extracted = Math.min(Math.max(0, requestedMl), crudeAmountMl);
        if (extracted <= 0) {
            return 0;
        }

        int previousSignal = comparatorSignal();
        crudeAmountMl -= extracted;
        // Reaching under 10 ml counts as a terminal state, which FuelPumpLogic can use to force a
        // sync outside the normal throttle.
        transferredStockChangedAndMaybeSync(previousSignal, crudeAmountMl < 10);
        return extracted;
    }

    /// Adds up to the requested amount, limited by free capacity, and returns what was added.
    public int insertTransferredCrudeMl(int requestedMl) {
        // Free space is floored at 0, because stock can exceed capacity after a restore or a lower
        // configured capacity.
        int inserted = Math.min(Math.max(0, requestedMl), Math.max(0, capacityMl() - crudeAmountMl));
        if (inserted <= 0) {
            return 0;
        }

        int previousSignal = comparatorSignal();
        crudeAmountMl += inserted;
        dismantleRevision++;
        // Being within 10 ml of full counts as the terminal state for the sync decision.
        transferredStockChangedAndMaybeSync(previousSignal, capacityMl() - crudeAmountMl < 10);
        return inserted;
    }

    public void restoreTransferredCrudeMl(int amountMl) {
        // Restoring ignores the configured capacity and is capped only at the 10,000,000 ml
        // ceiling that loading also uses. It always does a full sync.
        int restored = Math.min(Math.max(0, amountMl), 10_000_000 - crudeAmountMl);
        if (restored <= 0) {
            return;
        }
        crudeAmountMl += restored;
        dismantleRevision++;
        stockChangedAndSync();
    }

    private void showStatus(Player player) {
        showStatus(player, false);
    }

    /// Sends the detailed inspection report to the player's chat.
    public void showDetails(Player player) {
        showStatus(player, true);
    }

    /**
     * Runs only on the server. It checks whether the dimension allows crude oil, then whether the
     * reservoir is locked, and only then resolves a status reason from the survey, power and
     * buffer fill.
     */
    private void showStatus(Player player, boolean details) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!FuelProductionRules.crudeOilAllowed(serverLevel)) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pumpjack_dimension_unavailable")
                .withStyle(ChatFormatting.RED));
            return;
        }

        int chunkX = Math.floorDiv(worldPosition.getX(), 16);
        int chunkZ = Math.floorDiv(worldPosition.getZ(), 16);
        var survey = CrudeReservoirSavedData.survey(serverLevel,
            FuelProductionRules.reservoirSettings(), chunkX, chunkZ);
        if (survey.extractionLocked()) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.reservoir_locked")
                .withStyle(ChatFormatting.RED));
            return;
        }
        boolean powered = !FuelConfig.get().pumpjackRequiresRedstone || level.hasNeighborSignal(worldPosition);
        var reason = PumpjackStatus.resolve(true, false, survey.present(),
            survey.depleted(), powered, crudeAmountMl, capacityMl());
        // Maps the reason to a translation key suffix; any reason not listed falls back to
        // "running".
        String suffix = switch (reason) {
            case NO_FIELD -> "no_field";
            case DEPLETED -> "depleted";
            case FULL -> "full";
            case NEEDS_REDSTONE -> "redstone";
            default -> "running";
        };

        // The detailed report goes to chat with the stock to two decimals, the capacity, the
        // remaining reservoir, and a second line from MachineDismantleGuard.
        if (details) {
            MutableComponent message = Component.translatable(
                "message.pumps_and_pistons.pumpjack_inspection",
                Component.translatable("message.pumps_and_pistons.pumpjack_reason_" + suffix),
                FuelText.litres(crudeAmountMl, 2),
                FuelText.litres(capacityMl(), 0),
                FuelText.litres(survey.remainingMl(), 0));
            player.sendSystemMessage(message.withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(MachineDismantleGuard.relocationStatus(this).copy()
                .withStyle(ChatFormatting.GRAY));
            return;
        }

        // In the overlay a running pumpjack shows litre figures (for example 12500 ml as 12.5),
        // and any other reason shows only its reason text in yellow.
        player.sendOverlayMessage((reason == PumpjackStatus.Reason.RUNNING
                ? Component.translatable("message.pumps_and_pistons.pumpjack_status",
                    crudeAmountMl / 1000.0D, capacityMl() / 1000.0D, survey.remainingMl() / 1000.0D)
                : Component.translatable("message.pumps_and_pistons.pumpjack_reason_" + suffix))
            .withStyle(reason == PumpjackStatus.Reason.RUNNING ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
    }

    /**
     * Always marks the entity dirty, syncs clients, notifies comparators, and restarts the
     * production sync throttle.
     */
    private void stockChangedAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(worldPosition);
            serverLevel.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            lastStockSyncGameTime = serverLevel.getGameTime();
        }
    }

    /**
     * Used by transfers: comparators are notified only when the signal actually changed, and
     * FuelPumpLogic decides whether clients are synced now.
     */
    private void transferredStockChangedAndMaybeSync(int previousSignal, boolean terminalState) {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            boolean comparatorChanged = comparatorSignal() != previousSignal;
            if (comparatorChanged) {
                serverLevel.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            }
            long gameTime = serverLevel.getGameTime();
            if (FuelPumpLogic.shouldSyncDispensingStock(
                gameTime, lastStockSyncGameTime, comparatorChanged, terminalState)) {
                serverLevel.getChunkSource().blockChanged(worldPosition);
                lastStockSyncGameTime = gameTime;
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Raised before reading, so every load, including a client applying an update tag, changes
        // the revision.
        dismantleRevision++;
        super.loadAdditional(input);
        // BufferCapacityMl is written only into update tags, not saves, so a load from disk falls
        // back to the config. Values are clamped to 20,000..10,000,000.
        syncedCapacityMl = Math.clamp(input.getIntOr("BufferCapacityMl",
            FuelConfig.get().pumpjackBufferCapacityMl), 20_000, 10_000_000);
        crudeAmountMl = Math.clamp(input.getIntOr("CrudeAmountMl", 0), 0, 10_000_000);
        // Clamped to 0..19, the same range that the modulo by 20 in tick() produces.
        rateRemainder = Math.clamp(input.getIntOr("RateRemainder", 0), 0, 19);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Capacity is not saved; getUpdateTag adds it for clients.
        output.putInt("SchemaVersion", SCHEMA_VERSION);
        output.putInt("CrudeAmountMl", crudeAmountMl);
        output.putInt("RateRemainder", rateRemainder);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet content comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Builds the update tag from the save fields with problems discarded, then adds the
        // server's configured capacity for capacityMl() on the client.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        CompoundTag tag = output.buildResult();
        tag.putInt("BufferCapacityMl", FuelConfig.get().pumpjackBufferCapacityMl);
        return tag;
    }
}

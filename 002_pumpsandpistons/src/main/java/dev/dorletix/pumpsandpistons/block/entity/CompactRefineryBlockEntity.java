/*
 * Keeps a compact refinery's crude, petrol and diesel tanks, its bitumen residue count, its stored
 * heat and at most one batch in progress. The static tick starts a batch when RefineryLogic allows
 * it, burns heat, completes the batch into the output tanks, and keeps the ACTIVE block state,
 * clients and comparators up to date. Players insert crude, fill empty cans from a face, add heat,
 * cycle the mode or collect residue through the two interact methods. The transfer methods use the
 * same face-to-tank mapping as the cans. Saving and loading go through RefineryBatchPersistence,
 * which can hand back a locked batch that is neither run nor discarded.
 */
package dev.dorletix.pumpsandpistons.block.entity;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;
import dev.dorletix.pumpsandpistons.CrudeOilCanItem;
import dev.dorletix.pumpsandpistons.FuelCanItem;
import dev.dorletix.pumpsandpistons.FuelConfig;
import dev.dorletix.pumpsandpistons.FuelItemTransferGuard;
import dev.dorletix.pumpsandpistons.FuelMath;
import dev.dorletix.pumpsandpistons.FuelPumpLogic;
import dev.dorletix.pumpsandpistons.FuelText;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.MachineDismantleGuard;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.RefineryLogic;
import dev.dorletix.pumpsandpistons.RefineryStatus;
import dev.dorletix.pumpsandpistons.block.CompactRefineryBlock;
import dev.dorletix.pumpsandpistons.transfer.IndustrialFluid;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompactRefineryBlockEntity extends BlockEntity {
    /**
     * Only used to report a batch that loading had to lock.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("pumps_and_pistons/refinery-persistence");
    /**
     * MAX_STORED_BURN_TICKS caps stored heat. RESIDUE_CAPACITY caps the residue count and is also
     * the residue limit given to canStartBatch and the status check.
     */
    private static final int MAX_STORED_BURN_TICKS = 1_000_000, RESIDUE_CAPACITY = 64;
    /**
     * MAX_TANK_AMOUNT_ML is a hard ceiling used when clamping loaded, completed and restored
     * amounts. It is separate from the configured tank capacity that limits crude inserts and
     * batch starts.
     */
    private static final int BITUMEN_STACK_SIZE = 64, MAX_TANK_AMOUNT_ML = 10_000_000;

    /**
     * Tank amounts are in millilitres. residueCount is a number of bitumen items.
     */
    private int crudeAmountMl, petrolAmountMl, dieselAmountMl, residueCount;
    /**
     * Counter bumped when heat or crude is added, a batch starts, data is loaded or fluid is
     * restored, and exposed through dismantleRevision().
     */
    private long dismantleRevision;
    private RefineryLogic.Mode mode = RefineryLogic.Mode.BALANCED;
    /**
     * burnTicks is remaining heat. processTicks counts up toward processTicksTotal while a batch
     * runs.
     */
    private int burnTicks, processTicks, processTicksTotal;
    /**
     * Copy of the recipe taken in beginBatch, so the outputs stay fixed even if the mode changes.
     * A batch counts as active only while activeInputMl and processTicksTotal are both positive.
     */
    private int activeInputMl, activePetrolOutputMl, activeDieselOutputMl, activeResidueCount;
    private String activeRecipeId;
    /**
     * Set from the persistence result on load. While it is set, tick neither starts nor advances a
     * batch, and the mode cannot be cycled.
     */
    private boolean batchPersistenceLocked;
    /**
     * Held only so saveAdditional can write the locked batch back unchanged.
     */
    private RefineryBatchPersistence.StoredBatch lockedBatch;
    /**
     * Client-side copy of the configured capacity, filled from the "TankCapacityMl" entry that
     * getUpdateTag adds.
     */
    private int syncedTankCapacityMl = FuelConfig.get().refineryTankCapacityMl;
    /**
     * Game time of the last client update; Long.MIN_VALUE means none has been sent yet.
     */
    private long lastStockSyncGameTime = Long.MIN_VALUE;

    public CompactRefineryBlockEntity(BlockPos pos, BlockState state) {
        super(PumpsAndPistons.COMPACT_REFINERY_ENTITY, pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CompactRefineryBlockEntity refinery) {
        // The signal is captured before anything changes so the comparator is only notified when
        // it really moves.
        FuelConfig config = FuelConfig.get(); int previousSignal = refinery.comparatorSignal();
        boolean changed = false, forceClientSync = false;
        // A new batch is considered only when idle and not locked, and with heat unless the config
        // turns heat off.
        if (!refinery.batchPersistenceLocked && !refinery.hasActiveBatch()) {
            var contents = refinery.contents();
            if ((!config.refineryRequiresHeat || refinery.burnTicks > 0) && RefineryLogic.canStartBatch(refinery.mode,
                contents.crudeMl(), contents.petrolMl(), contents.dieselMl(), config.refineryTankCapacityMl,
                config.refineryTankCapacityMl, contents.residueItems(), RESIDUE_CAPACITY)) {
                // beginBatch takes the crude out at once. The same tick then counts as the batch's
                // first running tick.
                refinery.beginBatch(config.refineryBatchTicks); changed = true; forceClientSync = true;
            }
        }
        boolean running = !refinery.batchPersistenceLocked && refinery.hasActiveBatch()
            && (!config.refineryRequiresHeat || refinery.burnTicks > 0);
        if (running) {
            if (config.refineryRequiresHeat) {
                // One heat tick is used per running tick. Reaching zero forces a sync so clients
                // see the heat run out.
                refinery.burnTicks--;
                if (refinery.burnTicks == 0) forceClientSync = true;
            }
            changed = true;
            // With processTicksTotal 100, ticks where processTicks is 0 to 98 only increment it,
            // and the tick that sees 99 completes the batch. A batch therefore lasts exactly
            // processTicksTotal running ticks, and a total of 1 completes on its first tick.
            if (refinery.processTicks >= refinery.processTicksTotal - 1) {
                refinery.processTicks = refinery.processTicksTotal;
                refinery.finishBatch(); forceClientSync = true;
            }
            else refinery.processTicks++;
            // Smoke and crackle only every 40 game ticks, to keep effects sparse.
            if (level instanceof ServerLevel serverLevel && level.getGameTime() % 40L == 0L) {
                serverLevel.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5D, pos.getY() + 1.05D, pos.getZ() + 0.5D,
                    1, 0.10D, 0.08D, 0.10D, 0.005D);
                serverLevel.playSound(null, pos, SoundEvents.BLASTFURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 0.28F,
                    0.82F);
            }
        }
        // UPDATE_ALL updates the neighbours and sends the new state to clients.
        if (state.getValue(CompactRefineryBlock.ACTIVE) != running) {
            // The ACTIVE state follows running, so it turns off both when heat runs out and when
            // the refinery is idle or locked.
            level.setBlock(pos, state.setValue(CompactRefineryBlock.ACTIVE, running), Block.UPDATE_ALL);
            changed = true; forceClientSync = true;
        }
        if (changed) {
            refinery.setChanged();
            if (level instanceof ServerLevel serverLevel) {
                // Ordinary progress is sent to clients at most every 20 ticks. Starts,
                // completions, heat running out and state flips go out at once.
                if (forceClientSync || level.getGameTime() % 20L == 0L) {
                    serverLevel.getChunkSource().blockChanged(pos);
                    refinery.lastStockSyncGameTime = level.getGameTime();
                }
                refinery.notifyComparatorIfChanged(serverLevel, previousSignal);
            }
        }
    }

    /**
     * Checks run in order: a crude can, then an empty jerry can, then any burnable item as heat.
     * On the client, the can cases only start the input guard and report success, and the server
     * does the real work.
     */
    public InteractionResult interactWithItem(Player player, InteractionHand hand, ItemStack stack, Direction clickedFace) {
        if (level == null) return InteractionResult.PASS;
        if (stack.getItem() instanceof CrudeOilCanItem crudeCan) {
            if (level.isClientSide()) {
                CanRefuelInputGuard.client().beginUse();
                return InteractionResult.SUCCESS;
            }
            return insertCrude(player, hand, stack, crudeCan);
        }
        if (stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)) {
            if (level.isClientSide()) {
                CanRefuelInputGuard.client().beginUse();
                return InteractionResult.SUCCESS;
            }
            return withdrawToCan(player, hand, stack, clickedFace);
        }
        // With heat disabled, burnable items fall through so normal block use applies.
        if (!FuelConfig.get().refineryRequiresHeat) return InteractionResult.PASS;
        int burnDuration = level.fuelValues().burnDuration(stack);
        if (burnDuration > 0) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // Written as a subtraction so the sum cannot overflow. With 999,000 stored ticks and a
            // 1,600-tick item, 1,600 > 1,000, so the item is refused and burnTicks stays at or
            // below the cap.
            if (burnDuration > MAX_STORED_BURN_TICKS - burnTicks) {
                player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_heat_space").withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }
            burnTicks += burnDuration;
            dismantleRevision++;
            // Creative players keep the item, but the heat is still added.
            if (!player.isCreative()) consumeFuelItem(player, hand, stack);
            changedAndSync();
            level.playSound(null, worldPosition, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 0.75F, 0.85F);
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_heat_added").withStyle(ChatFormatting.GOLD));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Removes one item and hands back its crafting remainder, if it has one.
     */
    private static void consumeFuelItem(Player player, InteractionHand hand, ItemStack stack) {
        ItemStackTemplate remainderTemplate = stack.getItem().getCraftingRemainder(); stack.shrink(1);
        if (remainderTemplate == null) return;
        ItemStack remainder = remainderTemplate.create();
        // An emptied hand slot takes the remainder directly. Otherwise the remainder goes into the
        // inventory, or is dropped when the inventory is full.
        if (stack.isEmpty()) player.setItemInHand(hand, remainder);
        else if (!player.getInventory().add(remainder)) player.drop(remainder, false);
    }

    /**
     * Sneaking cycles the mode. Otherwise stored residue is handed out if there is any, and
     * failing that the status is shown.
     */
    public InteractionResult interactWithoutItem(Player player) {
        if (level == null) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player.isShiftKeyDown()) {
            // A locked batch blocks mode changes and shows the reason instead.
            if (batchPersistenceLocked) { showStatus(player); return InteractionResult.SUCCESS; }
            if (hasActiveBatch()) {
                player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_mode_busy").withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }
            mode = mode.next(); changedAndSync();
            level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.55F, 1.1F);
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_mode", modeTranslation()).withStyle(ChatFormatting.AQUA));
            return InteractionResult.SUCCESS;
        }
        if (residueCount > 0) {
            // The count is cleared before handing out, and any stack that does not fit in the
            // inventory is dropped, so no residue stays behind.
            int remaining = residueCount; residueCount = 0;
            while (remaining > 0) {
                // Split into stacks of BITUMEN_STACK_SIZE. Since residue is capped at
                // RESIDUE_CAPACITY, this is normally a single stack.
                int count = Math.min(remaining, BITUMEN_STACK_SIZE);
                ItemStack residue = new ItemStack(PumpsAndPistons.BITUMEN_RESIDUE, count);
                if (!player.getInventory().add(residue)) player.drop(residue, false);
                remaining -= count;
            }
            changedAndSync();
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5F, 0.9F);
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_residue_collected").withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS;
        }
        showStatus(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Moves crude from a can into the crude tank, up to the configured capacity.
     */
    private InteractionResult insertCrude(Player player, InteractionHand hand, ItemStack stack, CrudeOilCanItem crudeCan) {
        int previousSignal = comparatorSignal();
        int capacity = FuelConfig.get().refineryTankCapacityMl;
        // The lower of the can's contents and the free space, rounded down to whole can steps. A
        // full tank, or free space smaller than one step, gives 0.
        int accepted = FuelMath.quantizeDownMl(Math.min(crudeCan.amountMl(stack), capacity - crudeAmountMl), FuelCanItem.ML_PER_STEP);
        if (accepted <= 0) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_crude_full").withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }
        crudeAmountMl += accepted;
        dismantleRevision++;
        if (!player.isCreative()) {
            crudeCan.consume(stack, accepted);
            // A drained crude can turns into an empty jerry can in the same hand.
            if (crudeCan.amountMl(stack) <= 0) {
                ItemStack empty = new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN);
                player.setItemInHand(hand, empty);
                // The replacement item goes through the same transfer guard as filled cans.
                FuelItemTransferGuard.guardReplacementItem(player, empty);
            }
        }
        changedAndSync(previousSignal);
        level.playSound(null, worldPosition, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8F, 0.7F);
        showStatus(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Fills one empty can from the tank behind the clicked face, up to one can's capacity.
     */
    private InteractionResult withdrawToCan(Player player, InteractionHand hand, ItemStack emptyStack, Direction clickedFace) {
        Output output = selectedOutput(clickedFace);
        if (output == null) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_port_hint").withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }
        int available = amountFor(output);
        int previousSignal = comparatorSignal();
        // Limited to one can and rounded down to whole steps, so a remainder smaller than one step
        // stays in the tank.
        int taken = FuelMath.quantizeDownMl(Math.min(FuelCanItem.CAPACITY_ML, available), FuelCanItem.ML_PER_STEP);
        if (taken <= 0) {
            player.sendOverlayMessage(Component.translatable(output.emptyTranslationKey()).withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }
        ItemStack filled = switch (output) {
            case CRUDE -> PumpsAndPistons.crudeCanFor(taken);
            case PETROL -> PumpsAndPistons.canFor(FuelType.GASOLINE, taken);
            case DIESEL -> PumpsAndPistons.canFor(FuelType.DIESEL, taken);
        };
        // The tank is reduced before the can is delivered, and only by the rounded amount.
        setAmountFor(output, available - taken);
        deliverCan(player, hand, emptyStack, filled);
        changedAndSync(previousSignal);
        level.playSound(null, worldPosition, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 0.9F);
        showStatus(player);
        return InteractionResult.SUCCESS;
    }

    // Top face is the crude port; the faces clockwise and counter-clockwise of the front are petrol and diesel.
    private @Nullable Output selectedOutput(Direction clickedFace) {
        if (clickedFace == Direction.UP) return Output.CRUDE;
        Direction facing = getBlockState().getValue(CompactRefineryBlock.FACING);
        if (clickedFace == facing.getClockWise()) return Output.PETROL;
        if (clickedFace == facing.getCounterClockWise()) return Output.DIESEL;
        // Any other face (front, back or bottom) has no port.
        return null;
    }

    /**
     * Maps a port to its tank field. setAmountFor below is the matching setter.
     */
    private int amountFor(Output output) { return switch (output) {
        case CRUDE -> crudeAmountMl; case PETROL -> petrolAmountMl; case DIESEL -> dieselAmountMl; }; }

    private void setAmountFor(Output output, int amountMl) {
        switch (output) { case CRUDE -> crudeAmountMl = amountMl;
            case PETROL -> petrolAmountMl = amountMl; case DIESEL -> dieselAmountMl = amountMl; }
    }

    /**
     * Creative players keep their empty can but still receive the filled one, which then goes to
     * the inventory, or is dropped when it does not fit.
     */
    private static void deliverCan(Player player, InteractionHand hand, ItemStack emptyStack, ItemStack filled) {
        FuelItemTransferGuard.guardReplacementItem(player, filled);
        if (!player.isCreative()) emptyStack.shrink(1);
        if (emptyStack.isEmpty()) player.setItemInHand(hand, filled);
        else if (!player.getInventory().add(filled)) player.drop(filled, false);
    }

    /**
     * Callers check RefineryLogic.canStartBatch first, so enough crude is assumed here.
     */
    private void beginBatch(int ticksTotal) {
        dismantleRevision++;
        RefineryLogic.Batch batch = RefineryLogic.recipe(mode);
        // The crude is removed at the start. Outputs are only added in finishBatch, so crude in a
        // running batch appears in no tank.
        crudeAmountMl -= batch.crudeMl(); activeRecipeId = RefineryBatchPersistence.recipeId(mode);
        activeInputMl = batch.crudeMl(); activePetrolOutputMl = batch.petrolMl();
        activeDieselOutputMl = batch.dieselMl(); activeResidueCount = batch.residueItems();
        // Math.max(1, …) keeps a zero or negative configured duration from producing a batch that
        // hasActiveBatch would not recognise.
        processTicks = 0; processTicksTotal = Math.max(1, ticksTotal); batchPersistenceLocked = false;
        lockedBatch = null;
    }

    /**
     * The sums are done in long to avoid int overflow, then clamped. Residue above
     * RESIDUE_CAPACITY is not kept, so canStartBatch is what must leave room.
     */
    private void finishBatch() {
        petrolAmountMl = (int) Math.min(MAX_TANK_AMOUNT_ML, (long) petrolAmountMl + activePetrolOutputMl);
        dieselAmountMl = (int) Math.min(MAX_TANK_AMOUNT_ML, (long) dieselAmountMl + activeDieselOutputMl);
        residueCount = (int) Math.min(RESIDUE_CAPACITY, (long) residueCount + activeResidueCount);
        activeInputMl = 0; activePetrolOutputMl = 0; activeDieselOutputMl = 0; activeResidueCount = 0;
        activeRecipeId = null; processTicks = 0; processTicksTotal = 0;
    }

    /**
     * Both fields must be positive. The clearing code zeroes both, so either one alone marks the
     * refinery idle.
     */
    private boolean hasActiveBatch() { return activeInputMl > 0 && processTicksTotal > 0; }
    private RefineryLogic.State contents() { return new RefineryLogic.State(crudeAmountMl, petrolAmountMl,
        dieselAmountMl, residueCount); }

    /**
     * If RefineryStatus reports a stop reason, it is shown on its own line. Otherwise the tank
     * levels, residue, mode and progress are shown.
     */
    private void showStatus(Player player) {
        var config = FuelConfig.get();
        var reason = RefineryStatus.resolve(mode, contents(), tankCapacityMl(), RESIDUE_CAPACITY,
            batchPersistenceLocked, hasActiveBatch(), config.refineryRequiresHeat, burnTicks);
        if (reason.stopped()) {
            // For missing crude, the shortfall is shown: a recipe of 1,000 mL with 400 mL stored
            // reports 600 mL through FuelText.litres.
            MutableComponent instruction = reason == RefineryStatus.Reason.NEEDS_CRUDE
                ? Component.translatable(reason.translationKey(), FuelText.litres(
                    RefineryLogic.recipe(mode).crudeMl() - crudeAmountMl, 2))
                : Component.translatable(reason.translationKey());
            player.sendOverlayMessage(instruction.withStyle(reason == RefineryStatus.Reason.INVALID_BATCH
                ? ChatFormatting.RED : ChatFormatting.YELLOW));
            return;
        }
        // Rounded percent, clamped to 0–100: 37 of 100 ticks shows 37, and an idle refinery shows
        // 0.
        int progress = hasActiveBatch() ? Math.clamp((int) Math.round(processTicks * 100.0D / processTicksTotal), 0, 100) : 0;
        player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.refinery_status",
            crudeAmountMl / 1000.0D, petrolAmountMl / 1000.0D,
            dieselAmountMl / 1000.0D, residueCount, modeTranslation(), progress).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Translation key built from the lower-case enum constant name.
     */
    private Component modeTranslation() {
        return Component.translatable("refinery_mode.pumps_and_pistons." + mode.name().toLowerCase(Locale.ROOT));
    }

    public int crudeAmountMl() { return crudeAmountMl; }
    public long dismantleRevision() { return dismantleRevision; }
    public int activeInputMl() { return activeInputMl; }
    public int storedHeatTicks() { return burnTicks; }
    public boolean isBatchPersistenceLocked() { return batchPersistenceLocked; }

    /**
     * Server only. Sends the tanks against capacity, heat and residue, either the locked notice or
     * the batch progress, the relocation status, and then the usual status overlay.
     */
    public void showDetails(Player player) {
        if (!(level instanceof ServerLevel)) return;
        player.sendSystemMessage(Component.translatable("message.pumps_and_pistons.refinery_details_tanks",
            FuelText.litres(crudeAmountMl, 2), FuelText.litres(tankCapacityMl(), 0),
            FuelText.litres(petrolAmountMl, 2), FuelText.litres(tankCapacityMl(), 0),
            FuelText.litres(dieselAmountMl, 2), FuelText.litres(tankCapacityMl(), 0)).withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(Component.translatable("message.pumps_and_pistons.refinery_details_heat",
            MachineDismantleGuard.seconds(burnTicks), residueCount, RESIDUE_CAPACITY).withStyle(ChatFormatting.GOLD));
        if (batchPersistenceLocked) player.sendSystemMessage(Component.translatable("message.pumps_and_pistons.refinery_stopped.invalid_batch").withStyle(ChatFormatting.RED));
        else if (hasActiveBatch()) player.sendSystemMessage(Component.translatable("message.pumps_and_pistons.refinery_details_batch",
            FuelText.litres(activeInputMl, 2), Math.round(processRatio() * 100.0F), modeTranslation()).withStyle(ChatFormatting.YELLOW));
        player.sendSystemMessage(MachineDismantleGuard.relocationStatus(this).copy().withStyle(ChatFormatting.GRAY));
        showStatus(player);
    }
    public int petrolAmountMl() { return petrolAmountMl; }
    public int dieselAmountMl() { return dieselAmountMl; }
    public int residueCount() { return residueCount; }
    /**
     * Clients read the capacity sent in the update tag; the server reads the live config.
     */
    public int tankCapacityMl() {
        return level != null && level.isClientSide() ? syncedTankCapacityMl : FuelConfig.get().refineryTankCapacityMl;
    }
    /**
     * Fraction between 0 and 1 of the active batch, and 0 when idle.
     */
    public float processRatio() { return hasActiveBatch() && processTicksTotal > 0
        ? Math.clamp((float) processTicks / processTicksTotal, 0.0F, 1.0F) : 0.0F; }
    /**
     * The ACTIVE state also counts, which covers refineries running with heat disabled and no
     * stored ticks.
     */
    public boolean hasHeat() { return burnTicks > 0 || getBlockState().getValue(CompactRefineryBlock.ACTIVE); }
    /**
     * Each tank is scored against the same capacity, and the fullest tank sets the signal.
     */
    public int comparatorSignal() { return Math.max(FuelPumpLogic.comparatorSignal(crudeAmountMl,
        tankCapacityMl()), Math.max(FuelPumpLogic.comparatorSignal(petrolAmountMl, tankCapacityMl()),
        FuelPumpLogic.comparatorSignal(dieselAmountMl, tankCapacityMl()))); }

    /**
     * Transfer methods reuse the can ports: the top face is crude, and the two side faces are
     * petrol and diesel.
     */
    public @Nullable IndustrialFluid transferredFluidAt(Direction face) {
        Output output = selectedOutput(face);
        if (output == null) return null;
        return switch (output) {
            case CRUDE -> IndustrialFluid.CRUDE;
            case PETROL -> IndustrialFluid.PETROL;
            case DIESEL -> IndustrialFluid.DIESEL;
        };
    }

    public int transferredAmountMl(Direction face) {
        Output output = selectedOutput(face);
        return output == null ? 0 : amountFor(output);
    }

    /**
     * Negative requests count as 0. Emptying to below 10 mL counts as a terminal state, which
     * forces a client sync through the throttle.
     */
    public int extractTransferredMl(Direction face, int requestedMl) {
        Output output = selectedOutput(face);
        if (output == null) return 0;
        int previousSignal = comparatorSignal();
        int available = amountFor(output);
        int extracted = Math.min(Math.max(0, requestedMl), available);
        if (extracted <= 0) return 0;
        setAmountFor(output, available - extracted);
        transferredChangedAndSync(previousSignal,
            amountFor(output) < 10);
        return extracted;
    }

    /**
     * Only the top face accepts anything, and only crude, up to the configured capacity.
     */
    public int transferredInputCapacityMl(Direction face, IndustrialFluid fluid) {
        return face == Direction.UP && fluid == IndustrialFluid.CRUDE
            ? Math.max(0, tankCapacityMl() - crudeAmountMl) : 0;
    }

    /**
     * Filling to within 10 mL of capacity counts as terminal and forces a sync.
     */
    public int insertTransferredMl(Direction face, IndustrialFluid fluid, int requestedMl) {
        int previousSignal = comparatorSignal();
        int inserted = Math.min(Math.max(0, requestedMl),
            transferredInputCapacityMl(face, fluid));
        if (inserted <= 0) return 0;
        crudeAmountMl += inserted;
        dismantleRevision++;
        transferredChangedAndSync(previousSignal,
            tankCapacityMl() - crudeAmountMl < 10);
        return inserted;
    }

    /**
     * Puts fluid back into the tank behind the face only when the fluid matches that port. It is
     * capped by MAX_TANK_AMOUNT_ML rather than the configured capacity.
     */
    public void restoreTransferredMl(Direction face, IndustrialFluid fluid, int amountMl) {
        Output output = selectedOutput(face);
        if (output == null || transferredFluidAt(face) != fluid || amountMl <= 0) return;
        int previousSignal = comparatorSignal();
        int restored = Math.min(amountMl, MAX_TANK_AMOUNT_ML - amountFor(output));
        if (restored <= 0) return;
        setAmountFor(output, amountFor(output) + restored);
        dismantleRevision++;
        changedAndSync(previousSignal);
    }

    /**
     * Hands the whole residue count to the caller and zeroes it. This marks the entity dirty but
     * sends no client update.
     */
    public int takeResidueForDrop() {
        int taken = residueCount;
        residueCount = 0;
        setChanged();
        return taken;
    }

    /**
     * Marks the entity dirty and, on the server, sends the block to clients at once and records
     * the time for the throttle.
     */
    private void changedAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(worldPosition);
            lastStockSyncGameTime = serverLevel.getGameTime();
        }
    }

    private void changedAndSync(int previousSignal) {
        changedAndSync();
        if (level instanceof ServerLevel serverLevel) notifyComparatorIfChanged(serverLevel, previousSignal);
    }

    /**
     * Neighbours are only updated when the signal differs from the value captured before the
     * change.
     */
    private void notifyComparatorIfChanged(ServerLevel serverLevel, int previousSignal) {
        if (comparatorSignal() != previousSignal) {
            serverLevel.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Comparator neighbours are updated at once. The client update is left to
     * FuelPumpLogic.shouldSyncDispensingStock, based on time since the last sync, a signal change
     * or a terminal state.
     */
    private void transferredChangedAndSync(int previousSignal, boolean terminalState) {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            boolean comparatorChanged = comparatorSignal() != previousSignal;
            if (comparatorChanged) {
                serverLevel.updateNeighbourForOutputSignal(
                    worldPosition, getBlockState().getBlock());
            }
            long gameTime = serverLevel.getGameTime();
            if (FuelPumpLogic.shouldSyncDispensingStock(
                gameTime, lastStockSyncGameTime, comparatorChanged, terminalState)) {
                serverLevel.getChunkSource().blockChanged(worldPosition);
                lastStockSyncGameTime = gameTime;
            }
        }
    }

    /**
     * Every stored value is clamped to its allowed range, so corrupt or oversized data cannot
     * exceed the caps.
     */
    @Override protected void loadAdditional(ValueInput input) {
        dismantleRevision++; super.loadAdditional(input);
        crudeAmountMl = Math.clamp(input.getIntOr("CrudeAmountMl", 0), 0, MAX_TANK_AMOUNT_ML);
        petrolAmountMl = Math.clamp(input.getIntOr("PetrolAmountMl", 0), 0, MAX_TANK_AMOUNT_ML);
        dieselAmountMl = Math.clamp(input.getIntOr("DieselAmountMl", 0), 0, MAX_TANK_AMOUNT_ML);
        residueCount = Math.clamp(input.getIntOr("ResidueCount", 0), 0, RESIDUE_CAPACITY);
        mode = RefineryLogic.Mode.byId(input.getIntOr("Mode", RefineryLogic.Mode.BALANCED.id()));
        burnTicks = Math.clamp(input.getIntOr("BurnTicks", 0), 0, MAX_STORED_BURN_TICKS);
        // This runs on the server as well. Its value is then the capacity used to check whether a
        // loaded batch can still complete.
        syncedTankCapacityMl = Math.clamp(input.getIntOr("TankCapacityMl",
            FuelConfig.get().refineryTankCapacityMl), 10_000, 10_000_000);
        // Checks that completing the loaded batch would fit in the current tanks and residue. If
        // not, the batch comes back locked instead of active.
        var result = RefineryBatchPersistence.load(input, mode).ensureCompletionFits(petrolAmountMl,
            dieselAmountMl, residueCount, syncedTankCapacityMl, RESIDUE_CAPACITY);
        // Cleared first so that no earlier batch survives when the loaded data has no active
        // batch.
        clearActiveBatchState(); batchPersistenceLocked = result.locked(); lockedBatch = result.preserved();
        if (result.active()) {
            var snapshot = result.snapshot(); activeRecipeId = snapshot.recipeId();
            activeInputMl = snapshot.inputMl(); activePetrolOutputMl = snapshot.petrolOutputMl();
            activeDieselOutputMl = snapshot.dieselOutputMl(); activeResidueCount = snapshot.residueItems();
            processTicks = snapshot.processTicks(); processTicksTotal = snapshot.processTicksTotal();
        } else if (result.locked()) LOGGER.error(
            "Locked unsafe refinery batch at {} without consuming or refunding it: {}",
            worldPosition, result.reason());
    }

    /**
     * Same fields that finishBatch zeroes, minus the output tanks.
     */
    private void clearActiveBatchState() {
        activeRecipeId = null; activeInputMl = 0; activePetrolOutputMl = 0; activeDieselOutputMl = 0;
        activeResidueCount = 0; processTicks = 0; processTicksTotal = 0;
    }

    /**
     * Exactly one batch form is written: the preserved locked batch, the active snapshot, or an
     * empty marker.
     */
    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output); output.putInt("CrudeAmountMl", crudeAmountMl);
        output.putInt("PetrolAmountMl", petrolAmountMl);
        output.putInt("DieselAmountMl", dieselAmountMl); output.putInt("ResidueCount", residueCount);
        output.putInt("Mode", mode.id()); output.putInt("BurnTicks", burnTicks);
        if (batchPersistenceLocked && lockedBatch != null) RefineryBatchPersistence.saveLocked(output, lockedBatch);
        else if (hasActiveBatch()) {
            // Falls back to the current mode's recipe id when none was recorded.
            String recipeId = activeRecipeId != null ? activeRecipeId : RefineryBatchPersistence.recipeId(mode);
            RefineryBatchPersistence.saveActive(output, new RefineryBatchPersistence.Snapshot(recipeId,
                activeInputMl, activePetrolOutputMl, activeDieselOutputMl, activeResidueCount,
                processTicks, processTicksTotal));
        } else RefineryBatchPersistence.saveEmpty(output);
    }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Clients receive the full saved data, plus the server's configured capacity, which
     * loadAdditional stores in syncedTankCapacityMl.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output); var tag = output.buildResult();
        tag.putInt("TankCapacityMl", FuelConfig.get().refineryTankCapacityMl); return tag;
    }

    /**
     * One entry per port, each carrying the message key shown when a can finds that tank empty.
     */
    private enum Output {
        CRUDE("message.pumps_and_pistons.refinery_crude_empty"),
        PETROL("message.pumps_and_pistons.refinery_petrol_empty"),
        DIESEL("message.pumps_and_pistons.refinery_diesel_empty");
        private final String emptyTranslationKey;
        Output(String emptyTranslationKey) { this.emptyTranslationKey = emptyTranslationKey; }
        String emptyTranslationKey() { return emptyTranslationKey; }
    }
}

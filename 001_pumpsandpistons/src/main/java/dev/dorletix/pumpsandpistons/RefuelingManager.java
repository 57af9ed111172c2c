/*
 * Runs server-side refuelling of entities that resolve to fuel targets, either from a held fuel
 * can or from a pump hose, and also drains a target's tank into a can in one step. The start calls
 * check the target and open a FuelTargetSession, then store a Session under the player's UUID.
 * tick, run once per server tick, moves fuel along a flow-rate schedule, checks each session
 * again, sends progress payloads and ends sessions through stop. Pump refuelling needs two calls
 * in order: togglePumpHose records a HoseLease, then tryAttachPumpHose starts the session. stop
 * closes the target session, returns the hose and sets a short restart guard, while clear removes
 * every piece of state.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.api.FuelTargetQuery;
import dev.dorletix.pumpsandpistons.api.FuelTargetRegistry;
import dev.dorletix.pumpsandpistons.api.FuelTargetSession;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.network.HoseSelectionPayload;
import dev.dorletix.pumpsandpistons.network.RefuelProgressPayload;
import dev.dorletix.pumpsandpistons.transfer.TransferHoseManager;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RefuelingManager {
    /**
     * Mode values stored in Session.mode and sent in progress payloads. tick and
     * validateActiveSession branch on them, and every value other than MODE_CAN takes the pump
     * path.
     */
    public static final int MODE_CAN = 1;
    public static final int MODE_PUMP = 2;

    /**
     * Squared limit on how far the target may drift horizontally from where it stood when the
     * session began. That limit is 0.35 blocks, so a drift of 0.3 on x and 0.2 on z gives 0.09 +
     * 0.04 = 0.13, which is over 0.1225 and stops the session.
     */
    private static final double MAX_VEHICLE_MOVEMENT_SQR = 0.35 * 0.35;
    /**
     * Number of server ticks after a session stops during which new can or pump starts by the same
     * player are ignored. This keeps a held use button from restarting right away.
     */
    private static final int RESTART_GUARD_TICKS = 20;
    /**
     * At most one active session per player, keyed by UUID. Both start paths refuse a second one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * At most one taken pump hose per player. A lease can exist with no session, which means the
     * hose is held but not yet attached.
     */
    private static final Map<UUID, HoseLease> HOSE_LEASES = new HashMap<>();
    /**
     * Server tick at which each player's restart guard expires. isRestartGuarded removes entries
     * lazily once that tick is reached.
     */
    private static final Map<UUID, Integer> RESTART_GUARDS = new HashMap<>();
    /**
     * Source of Session.sessionId values. Clients use the id to match progress and hold packets to
     * one session.
     */
    private static int nextSessionId = 1;

    private RefuelingManager() {
    }

    /**
     * Automobile overload that only widens the target to Entity.
     */
    public static InteractionResult startCan(
            ItemStack stack, Player player, InteractionHand hand, AutomobileEntity automobile, FuelCanItem can
    ) {
        return startCan(stack, player, hand, (Entity) automobile, can);
    }

    /**
     * Begins a can-to-target session. Target and access checks run on both sides. On the client
     * the input guard is started and SUCCESS is returned with no further checks. On the server, a
     * busy, guarded or already refuelling player gets SUCCESS with no message, so the use is
     * swallowed.
     */
    public static InteractionResult startCan(
            ItemStack stack, Player player, InteractionHand hand, Entity targetEntity, FuelCanItem can
    ) {
        Optional<FuelTargetRegistry.ResolvedTarget> optionalTarget = resolveTarget(targetEntity, player);
        if (optionalTarget.isEmpty()) return InteractionResult.PASS;
        FuelTargetRegistry.ResolvedTarget target = optionalTarget.get();
        if (!target.mayAccess(player)) return InteractionResult.PASS;

        if (targetEntity.level().isClientSide()) {
            CanRefuelInputGuard.client().beginUse();
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer) || !(targetEntity.level() instanceof ServerLevel level)) {
            return InteractionResult.CONSUME;
        }
        if (PumpCanTransferManager.isPlayerBusy(serverPlayer) || isRestartGuarded(serverPlayer)
                || SESSIONS.containsKey(serverPlayer.getUUID())) return InteractionResult.SUCCESS;

        // Access was already checked above, so true is passed for it, and reportFillStatus is told
        // not to report access denial.
        FuelTargetSession.Status status = FuelTargetSession.inspectFill(target, can.fuelType(), true);
        if (!reportFillStatus(serverPlayer, target, status, false)) return InteractionResult.SUCCESS;
        if (!RefuelingRange.canReach(serverPlayer.distanceToSqr(targetEntity))) {
            message(serverPlayer, "message.pumps_and_pistons.too_far", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }
        if (target.isReserved()) {
            message(serverPlayer, "message.pumps_and_pistons.vehicle_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        FuelTargetRegistry.TankSnapshot tank = target.tankSnapshot().orElse(null);
        if (tank == null) return InteractionResult.SUCCESS;
        // Plans the smaller of the can's contents and the tank's free space. With 4000 ml in the
        // can and a 10000 ml tank holding 7500 ml, planned is 2500.
        int planned = Math.min(can.amountMl(stack), tank.capacityMl() - tank.amountMl());
        if (planned <= 0) {
            message(serverPlayer, "message.pumps_and_pistons.tank_full", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        // An empty result means another holder has the target open. Once opened, the target
        // session belongs to the new Session and is closed only in stop.
        FuelTargetSession targetSession = FuelTargetSession.tryOpen(target).orElse(null);
        if (targetSession == null) {
            message(serverPlayer, "message.pumps_and_pistons.vehicle_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        Session session = Session.can(
                serverPlayer,
                level.dimension(),
                targetEntity,
                targetSession,
                hand,
                stack,
                can.fuelType(),
                planned,
                tank,
                can.amountMl(stack)
        );
        // The session is stored only after every check has passed, so a failed start leaves no map
        // entry to clean up.
        SESSIONS.put(serverPlayer.getUUID(), session);
        serverPlayer.swing(hand, true);
        sendProgress(serverPlayer, session, target);
        return InteractionResult.SUCCESS;
    }

    /**
     * Automobile overload that only widens the target to Entity.
     */
    public static InteractionResult drainToCan(
            ItemStack stack, Player player, InteractionHand hand, AutomobileEntity automobile
    ) {
        return drainToCan(stack, player, hand, (Entity) automobile);
    }

    /**
     * Moves fuel from the target's tank into a new can in a single call, with no Session and no
     * ticking. It runs only when the target is reserved by no one and is stopped, and the stored
     * fuel type decides which can is produced.
     */
    public static InteractionResult drainToCan(
            ItemStack stack, Player player, InteractionHand hand, Entity targetEntity
    ) {
        Optional<FuelTargetRegistry.ResolvedTarget> optionalTarget = resolveTarget(targetEntity, player);
        if (optionalTarget.isEmpty()) return InteractionResult.PASS;
        FuelTargetRegistry.ResolvedTarget target = optionalTarget.get();
        if (!target.mayAccess(player)) return InteractionResult.PASS;
        if (targetEntity.level().isClientSide()) {
            CanRefuelInputGuard.client().beginUse();
            return InteractionResult.SUCCESS;
        }
        if (PumpCanTransferManager.isPlayerBusy(player) || isRestartGuarded(player)) return InteractionResult.SUCCESS;
        if (target.isReserved()) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.vehicle_busy")
                    .withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }
        if (!target.isStopped()) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.stop_vehicle")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        FuelTargetRegistry.TankSnapshot tank = target.tankSnapshot().orElse(null);
        if (tank == null) return InteractionResult.SUCCESS;
        FuelType extractedType = tank.storedFuelType();
        if (extractedType == FuelType.NONE) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.tank_empty")
                    .withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }
        // A single drain takes at most one can's capacity.
        int requested = Math.min(tank.amountMl(), FuelCanItem.CAPACITY_ML);
        int taken;
        // Try-with-resources closes the target session right after the extraction, including on
        // the early return when the target is busy.
        try (FuelTargetSession targetSession = FuelTargetSession.tryOpen(target).orElse(null)) {
            if (targetSession == null) {
                player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.vehicle_busy")
                        .withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }
            // taken is the amount the session reports as removed, working in ML_PER_STEP steps. It
            // can be less than requested, and a result of zero or below is reported as an empty
            // tank.
            taken = targetSession.reconcileExtractedFuel(target, extractedType, requested, FuelCanItem.ML_PER_STEP);
        }
        if (taken <= 0) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.tank_empty")
                    .withStyle(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }

        targetEntity.level().playSound(null, targetEntity.blockPosition(), SoundEvents.BOTTLE_FILL,
                SoundSource.BLOCKS, 0.8F, 0.8F);
        // The filled can carries the extracted type and amount. It is registered with the transfer
        // guard before it enters the inventory.
        ItemStack filled = PumpsAndPistons.canFor(extractedType, taken);
        FuelItemTransferGuard.guardReplacementItem(player, filled);
        // Creative players keep the empty can they used.
        if (!player.isCreative()) stack.shrink(1);
        // If the inventory cannot take the filled can, it is dropped at the player instead of
        // being lost.
        if (!player.getInventory().add(filled)) {
            player.drop(filled, false);
        }
        player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.drained",
                FuelText.litres(taken, 2)).withStyle(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    /**
     * Takes a pump's hose or hands it back. Using the pump whose hose is already held either
     * cancels that pump's running session (stop also returns the hose) or, when no session runs,
     * returns the hose. If some other session is active, it does nothing. Using a different pump
     * first releases the old lease and then tries to take this pump's hose.
     */
    public static InteractionResult togglePumpHose(Player player, FuelPumpBlockEntity pump) {
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.level() instanceof ServerLevel level)) {
            return InteractionResult.CONSUME;
        }
        UUID playerId = serverPlayer.getUUID();
        PumpRef pumpRef = new PumpRef(level.dimension(), pump.getBlockPos().immutable());
        HoseLease existing = HOSE_LEASES.get(playerId);
        if (existing != null && existing.pump.equals(pumpRef)) {
            Session active = SESSIONS.get(playerId);
            if (active != null
                    && active.mode == MODE_PUMP
                    && pump.getBlockPos().equals(active.pumpPos)) {
                SESSIONS.remove(playerId);
                stop(active, serverPlayer, level, false,
                        "message.pumps_and_pistons.refuel_cancelled");
            } else if (active == null) {
                releasePumpHose(playerId, level.getServer());
                message(serverPlayer, "message.pumps_and_pistons.hose_returned", ChatFormatting.GRAY);
            }
            return InteractionResult.SUCCESS;
        }
        // A running can session or a can transfer blocks taking a hose. This check comes before
        // releasing the old lease, so a refusal keeps the hose the player already holds.
        if (PumpCanTransferManager.isPlayerBusy(serverPlayer) || SESSIONS.containsKey(playerId)) {
            message(serverPlayer, "message.pumps_and_pistons.refuel_already_active", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        if (existing != null) {
            releasePumpHose(playerId, level.getServer());
        }
        if (!pump.canDispenseStoredFuel()) {
            message(serverPlayer, "message.pumps_and_pistons.pump_empty", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }
        // With null passed as the allowed player, any session or lease on this pump counts as
        // busy. The player's own lease on another pump was already released above.
        if (PumpCanTransferManager.isPumpBusy(pump)
                || TransferHoseManager.isPumpBusy(pump)
                || pumpBusy(pumpRef, null)) {
            message(serverPlayer, "message.pumps_and_pistons.pump_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        // The lease is always bound to the main hand and stamped with the current tick, which
        // starts the idle timeout in tickIdlePumpHoses.
        HoseLease lease = new HoseLease(playerId, pumpRef, InteractionHand.MAIN_HAND, level.getServer().getTickCount());
        HOSE_LEASES.put(playerId, lease);
        pump.takeHose(serverPlayer.getId());
        serverPlayer.swing(InteractionHand.MAIN_HAND, true);
        sendHoseSelection(serverPlayer, true, pump.fuelType());
        message(serverPlayer, "message.pumps_and_pistons.hose_taken", ChatFormatting.AQUA);
        return InteractionResult.SUCCESS;
    }

    /**
     * Automobile overload that only widens the target to Entity.
     */
    public static InteractionResult tryAttachPumpHose(Player player, InteractionHand hand, AutomobileEntity automobile) {
        return tryAttachPumpHose(player, hand, (Entity) automobile);
    }

    /**
     * Attaches a held hose to the clicked target and starts a pump session. PASS lets normal
     * interaction go on when there is no lease or no fuel target, and SUCCESS_SERVER swallows the
     * use everywhere else.
     */
    public static InteractionResult tryAttachPumpHose(Player player, InteractionHand hand, Entity targetEntity) {
        if (targetEntity.level().isClientSide()) return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer serverPlayer) || !(targetEntity.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        HoseLease lease = HOSE_LEASES.get(serverPlayer.getUUID());
        if (lease == null) return InteractionResult.PASS;
        // The use from the other hand is swallowed so it cannot act while the hose hand is
        // handled.
        if (hand != lease.hand) return InteractionResult.SUCCESS_SERVER;
        // Holding an item in the hose hand drops the hose silently and lets the item's own use go
        // ahead.
        if (!serverPlayer.getItemInHand(hand).isEmpty()) {
            releasePumpHose(serverPlayer.getUUID(), level.getServer());
            return InteractionResult.PASS;
        }
        if (!lease.pump.dimension.equals(level.dimension())) {
            releasePumpHose(serverPlayer.getUUID(), level.getServer());
            message(serverPlayer, "message.pumps_and_pistons.hose_out_of_range", ChatFormatting.RED);
            return InteractionResult.SUCCESS_SERVER;
        }
        FuelPumpBlockEntity pump = pumpAt(level, lease.pump.pos);
        if (pump == null) {
            releasePumpHose(serverPlayer.getUUID(), level.getServer());
            message(serverPlayer, "message.pumps_and_pistons.refuel_cancelled", ChatFormatting.RED);
            return InteractionResult.SUCCESS_SERVER;
        }
        // Refreshing the timestamp before the target checks means any attempt to attach, even a
        // failed one, restarts the idle timeout.
        lease.lastTouchedTick = level.getServer().getTickCount();
        FuelTargetRegistry.ResolvedTarget target = resolveTarget(targetEntity, serverPlayer).orElse(null);
        if (target == null) return InteractionResult.PASS;
        if (!target.mayAccess(serverPlayer)) {
            message(serverPlayer, "message.pumps_and_pistons.vehicle_protected", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS_SERVER;
        }

        double reach = AutomobilityConfig.get().pumpReachBlocks;
        Vec3 pumpCenter = Vec3.atCenterOf(lease.pump.pos);
        // RefuelingRange decides from the squared distances of the player and of the target to the
        // pump centre, measured against the configured reach.
        if (!RefuelingRange.canAttachPump(
                serverPlayer.distanceToSqr(pumpCenter), targetEntity.distanceToSqr(pumpCenter), reach
        )) {
            message(serverPlayer, "message.pumps_and_pistons.hose_out_of_range", ChatFormatting.RED);
            return InteractionResult.SUCCESS_SERVER;
        }
        InteractionResult result = startPump(serverPlayer, pump, targetEntity, target, lease);
        // startPump answers SUCCESS or CONSUME whether or not a session began. Only PASS is passed
        // on, and everything else becomes SUCCESS_SERVER.
        return result == InteractionResult.PASS ? InteractionResult.PASS : InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Looks only at refuel sessions. A held hose lease with no session does not count as busy
     * here.
     */
    public static boolean isPlayerBusy(Player player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Client-side pumps always report false, because the sessions and leases are kept only on the
     * server.
     */
    public static boolean isPumpBusy(FuelPumpBlockEntity pump) {
        if (!(pump.getLevel() instanceof ServerLevel level)) return false;
        return pumpBusy(new PumpRef(level.dimension(), pump.getBlockPos().immutable()), null);
    }

    public static boolean isVehicleBusy(AutomobileEntity automobile) {
        return FuelTargetRegistry.resolveTarget(automobile)
                .map(FuelTargetRegistry.ResolvedTarget::isReserved)
                .orElse(false);
    }

    /**
     * Starts a pump session after checking the pump and target again. It repeats the busy and
     * guard checks from the can path, and it passes the player's real access and asks for access
     * denial to be reported.
     */
    private static InteractionResult startPump(
            ServerPlayer serverPlayer,
            FuelPumpBlockEntity pump,
            Entity targetEntity,
            FuelTargetRegistry.ResolvedTarget target,
            HoseLease lease
    ) {
        if (targetEntity.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(targetEntity.level() instanceof ServerLevel level)) return InteractionResult.CONSUME;
        if (PumpCanTransferManager.isPlayerBusy(serverPlayer)
                || isRestartGuarded(serverPlayer)
                || SESSIONS.containsKey(serverPlayer.getUUID())) {
            return InteractionResult.SUCCESS;
        }
        if (!pump.canDispenseStoredFuel()) {
            message(serverPlayer, "message.pumps_and_pistons.pump_empty", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        FuelTargetSession.Status status = FuelTargetSession.inspectFill(
                target, pump.fuelType(), target.mayAccess(serverPlayer));
        if (!reportFillStatus(serverPlayer, target, status, true)) return InteractionResult.SUCCESS;

        PumpRef pumpRef = new PumpRef(level.dimension(), pump.getBlockPos().immutable());
        // The lease must point to this same pump. If it points elsewhere, the hose is released and
        // nothing starts.
        if (!lease.pump.equals(pumpRef)) {
            releasePumpHose(serverPlayer.getUUID(), level.getServer());
            return InteractionResult.SUCCESS;
        }
        // The player's own UUID is allowed, so their own lease on this pump does not count as
        // busy. Each busy case, the pump's included, shows the vehicle_busy message.
        if (PumpCanTransferManager.isPumpBusy(pump)
                || TransferHoseManager.isPumpBusy(pump)
                || target.isReserved()
                || pumpBusy(pumpRef, serverPlayer.getUUID())) {
            message(serverPlayer, "message.pumps_and_pistons.vehicle_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        FuelTargetRegistry.TankSnapshot tank = target.tankSnapshot().orElse(null);
        if (tank == null) return InteractionResult.SUCCESS;
        // Plans the smaller of the pump's stock and the tank's free space. A pump holding 50000 ml
        // and a tank with 3000 ml free gives 3000.
        int planned = Math.min(pump.amountMl(), tank.capacityMl() - tank.amountMl());
        if (planned <= 0) {
            message(serverPlayer, "message.pumps_and_pistons.tank_full", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        FuelTargetSession targetSession = FuelTargetSession.tryOpen(target).orElse(null);
        if (targetSession == null) {
            message(serverPlayer, "message.pumps_and_pistons.vehicle_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        Session session = Session.pump(
                serverPlayer,
                level.dimension(),
                targetEntity,
                targetSession,
                pump.getBlockPos(),
                pump.fuelType(),
                planned,
                tank,
                pump.amountMl(),
                pump
        );
        SESSIONS.put(serverPlayer.getUUID(), session);
        lease.lastTouchedTick = level.getServer().getTickCount();
        pump.beginDispensing(serverPlayer.getId(), targetEntity.getId());
        // An empty overlay clears the hose-taken or range message that may still be shown.
        serverPlayer.sendOverlayMessage(Component.empty());
        serverPlayer.swing(InteractionHand.MAIN_HAND, true);
        sendProgress(serverPlayer, session, target);
        return InteractionResult.SUCCESS;
    }

    /**
     * Handles the client's report of whether the use input is held. A sessionId that does not
     * match is ignored, which drops stale packets from an earlier session, and modes that need no
     * continuous hold are skipped.
     */
    public static void updateHolding(ServerPlayer player, int sessionId, boolean holding) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || session.sessionId != sessionId
                || !RefuelInputPolicy.requiresContinuousHold(session.mode)) return;
        session.holdTracker.update(holding);
    }

    /**
     * Players that are not server players are never guarded, so the client branches in the start
     * methods are not affected.
     */
    public static boolean isRestartGuarded(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        Integer untilTick = RESTART_GUARDS.get(serverPlayer.getUUID());
        if (untilTick == null) return false;
        // Lazy expiry: the entry is removed on the first check at or after its tick.
        if (serverPlayer.level().getServer().getTickCount() >= untilTick) {
            RESTART_GUARDS.remove(serverPlayer.getUUID());
            return false;
        }
        return true;
    }

    public static void guardReplacementItem(Player player, ItemStack stack) {
        FuelItemTransferGuard.guardReplacementItem(player, stack);
    }

    /**
     * Moves every session forward by one tick. The order is fixed: first target and player
     * presence, then hold state, then full validation, then the transfer. Because a WAITING hold
     * state is skipped only after validation, a waiting session still stops if it becomes invalid.
     * Sessions are removed through the iterator, right after stop.
     */
    public static void tick(MinecraftServer server) {
        Iterator<Session> iterator = SESSIONS.values().iterator();
        while (iterator.hasNext()) {
            Session session = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
            ServerLevel level = server.getLevel(session.dimension);
            Entity targetEntity = level == null ? null : level.getEntityInAnyDimension(session.targetEntityId);
            FuelTargetRegistry.ResolvedTarget target = targetEntity == null || player == null
                    ? null
                    : resolveTarget(targetEntity, player).orElse(null);
            // The player and the target must both be alive and in the session's dimension. When
            // the target can no longer be resolved, the session is also treated as cancelled.
            if (targetEntity == null || target == null || !targetEntity.isAlive() || targetEntity.level() != level
                    || player == null || !player.isAlive() || player.level() != level) {
                stop(session, player, level, false,
                        "message.pumps_and_pistons.refuel_cancelled");
                iterator.remove();
                continue;
            }

            RefuelHoldTracker.State holdState = RefuelInputPolicy.requiresContinuousHold(session.mode)
                    ? session.holdTracker.tick() : RefuelHoldTracker.State.HOLDING;
            if (holdState == RefuelHoldTracker.State.RELEASED
                    || holdState == RefuelHoldTracker.State.TIMED_OUT) {
                stop(session, player, level, false,
                        "message.pumps_and_pistons.refuel_cancelled");
                iterator.remove();
                continue;
            }
            String invalidReason = validateActiveSession(session, player, level, targetEntity, target);
            if (invalidReason != null) {
                stop(session, player, level, false, invalidReason);
                iterator.remove();
                continue;
            }
            if (holdState == RefuelHoldTracker.State.WAITING) continue;

            // elapsedTicks grows only on ticks that transfer. The flow schedule therefore pauses
            // while the hold state is WAITING.
            session.elapsedTicks++;
            int flow = session.mode == MODE_CAN
                    ? AutomobilityConfig.get().canFlowMlPerSecond
                    : AutomobilityConfig.get().pumpFlowMlPerSecond;
            // Can transfers are counted in whole ML_PER_STEP steps, and pump transfers by the
            // millilitre.
            int quantum = session.mode == MODE_CAN ? FuelCanItem.ML_PER_STEP : 1;
            int desired = FuelMath.cumulativeTransferMl(
                    flow, session.elapsedTicks, session.plannedMl, quantum);
            // The request is what the schedule says should have arrived so far, minus what already
            // has. If desired is 300 and 250 was transferred, this tick asks for 50. It never goes
            // below zero.
            int request = Math.max(0, desired - session.transferredMl);

            int accepted = 0;
            if (request > 0) {
                if (session.mode == MODE_CAN) {
                    ItemStack held = player.getItemInHand(session.hand);
                    // Validation has just confirmed that the held stack is the session's
                    // FuelCanItem, which is why the cast is made directly.
                    FuelCanItem can = (FuelCanItem) held.getItem();
                    FuelTargetRegistry.TankSnapshot currentTank = target.tankSnapshot().orElse(null);
                    if (currentTank == null) {
                        stop(session, player, level, false,
                                "message.pumps_and_pistons.refuel_cancelled");
                        iterator.remove();
                        continue;
                    }
                    int tankSpace = currentTank.capacityMl() - currentTank.amountMl();
                    // The request is clamped to what the can still holds and the tank's current
                    // free space. The tank snapshot is read again because the tank may have
                    // changed since the start.
                    request = Math.min(request, Math.min(can.amountMl(held), tankSpace));
                    accepted = session.targetSession.reconcileInsertedFuel(
                            target, session.fuelType, request, FuelCanItem.ML_PER_STEP);
                    if (accepted > 0 && !player.isCreative()) {
                        // Only the accepted amount is taken from the can. When it runs dry it is
                        // swapped for an empty jerry can in the same hand, and the transfer guard
                        // is told about the new stack.
                        can.consume(held, accepted);
                        if (can.amountMl(held) <= 0) {
                            ItemStack emptyCan = new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN);
                            player.setItemInHand(session.hand, emptyCan);
                            guardReplacementItem(player, emptyCan);
                        }
                    }
                } else {
                    // validateActiveSession has already returned pump_empty for a missing pump, so
                    // a pump is present here.
                    FuelPumpBlockEntity pump = pumpAt(level, session.pumpPos);
                    request = Math.min(request, pump.amountMl());
                    accepted = session.targetSession.insertFuel(target, session.fuelType, request);
                    // The pump loses only what the target actually accepted.
                    if (accepted > 0) pump.extractForRefuel(accepted);
                }
                session.transferredMl += accepted;
            }

            // A pouring sound plays every 20 transfer ticks, at the pump for hoses and at the
            // target for cans.
            if (session.elapsedTicks % 20 == 0) {
                BlockPos soundPos = session.mode == MODE_PUMP ? session.pumpPos : targetEntity.blockPosition();
                level.playSound(null, soundPos, SoundEvents.BOTTLE_EMPTY,
                        SoundSource.BLOCKS, 0.45F, 0.68F);
            }
            // Progress goes out every second transfer tick, and also on the tick that reaches the
            // planned amount.
            if (session.elapsedTicks % 2 == 0 || session.transferredMl >= session.plannedMl) {
                sendProgress(player, session, target);
            }

            // Cached tank and source amounts are refreshed after the transfer, so a terminal
            // payload sent by stop shows the latest values.
            FuelTargetRegistry.TankSnapshot currentTank = target.tankSnapshot().orElse(null);
            session.progressAmounts.confirmTank(currentTank);
            sourceRemainingMl(session, level);
            if (currentTank == null) {
                stop(session, player, level, false,
                        "message.pumps_and_pistons.refuel_cancelled");
                iterator.remove();
                continue;
            }
            // A tank that is full ends the session as complete even when less than planned was
            // moved.
            boolean targetFull = currentTank.amountMl() >= currentTank.capacityMl();
            boolean complete = session.transferredMl >= session.plannedMl || targetFull;
            // A tick that asked for fuel and had none accepted, while not yet complete, means the
            // target refused the fuel, so the session is cancelled to keep it from stalling.
            if (!complete && request > 0 && accepted <= 0) {
                stop(session, player, level, false,
                        "message.pumps_and_pistons.refuel_cancelled");
                iterator.remove();
            } else if (complete) {
                stop(session, player, level, true, null);
                iterator.remove();
            }
        }
        // Idle hoses are checked after the sessions, so leases that stop released this tick are
        // already gone and are not checked twice.
        tickIdlePumpHoses(server);
    }

    /**
     * Ends every session without a message, because a null reason gives OUTCOME_SILENT, and then
     * docks the hoses of the leases that remain. stop has already released the pump-mode leases.
     * The restart guards that stop wrote are cleared at the end.
     */
    public static void clear(MinecraftServer server) {
        for (Session session : SESSIONS.values()) {
            stop(session, server.getPlayerList().getPlayer(session.playerId),
                    server.getLevel(session.dimension), false, null);
        }
        SESSIONS.clear();
        for (HoseLease lease : HOSE_LEASES.values()) {
            ServerLevel level = server.getLevel(lease.pump.dimension);
            FuelPumpBlockEntity pump = level == null ? null : pumpAt(level, lease.pump.pos);
            if (pump != null) pump.dockHose();
        }
        HOSE_LEASES.clear();
        RESTART_GUARDS.clear();
    }

    /**
     * Returns the message key of the first rule the session breaks, or null while it is still
     * valid. Movement is judged from the target session's status and also from this class's own
     * drift limit. TANK_FULL passes here so that tick can end the session as complete rather than
     * as cancelled.
     */
    private static String validateActiveSession(
            Session session,
            ServerPlayer player,
            ServerLevel level,
            Entity targetEntity,
            FuelTargetRegistry.ResolvedTarget target
    ) {
        FuelTargetSession.Status targetStatus = session.targetSession.validateFill(
                target, session.fuelType, target.mayAccess(player));
        if (targetStatus == FuelTargetSession.Status.TARGET_MOVING
                || horizontalMovementSqr(session, targetEntity) > MAX_VEHICLE_MOVEMENT_SQR) {
            return "message.pumps_and_pistons.stop_vehicle";
        }
        if (targetStatus == FuelTargetSession.Status.ACCESS_DENIED) {
            return "message.pumps_and_pistons.vehicle_protected";
        }
        if (targetStatus != FuelTargetSession.Status.READY
                && targetStatus != FuelTargetSession.Status.TANK_FULL) {
            return "message.pumps_and_pistons.refuel_cancelled";
        }
        if (session.mode == MODE_CAN) {
            ItemStack held = player.getItemInHand(session.hand);
            // An identity check: the hand must still hold the exact ItemStack captured at the
            // start. Swapping it or moving it between slots ends the session even when an equal
            // can is held.
            if (held != session.canStack || !(held.getItem() instanceof FuelCanItem can)
                    || can.fuelType() != session.fuelType || can.amountMl(held) <= 0) {
                return "message.pumps_and_pistons.keep_can_equipped";
            }
            if (!RefuelingRange.canReach(player.distanceToSqr(targetEntity))) {
                return "message.pumps_and_pistons.too_far";
            }
        } else {
            FuelPumpBlockEntity pump = pumpAt(level, session.pumpPos);
            double reach = AutomobilityConfig.get().pumpReachBlocks;
            HoseLease lease = HOSE_LEASES.get(player.getUUID());
            PumpRef expectedPump = new PumpRef(session.dimension, session.pumpPos);
            // The hose lease must still exist and point to the session's pump. If the hose was
            // returned some other way, the session is cancelled.
            if (lease == null || !lease.pump.equals(expectedPump)) {
                return "message.pumps_and_pistons.refuel_cancelled";
            }
            if (!player.getItemInHand(lease.hand).isEmpty()) {
                return "message.pumps_and_pistons.keep_hose_hand_free";
            }
            // The pump must still exist and dispense the session's fuel type. It must also have
            // stock and a designation that accepts that type.
            if (pump == null || pump.fuelType() != session.fuelType
                    || pump.amountMl() <= 0
                    || !pump.designation().accepts(session.fuelType)) {
                return "message.pumps_and_pistons.pump_empty";
            }
            Vec3 pumpCenter = Vec3.atCenterOf(session.pumpPos);
            // Range is checked with three squared distances: player to pump, target to pump, and
            // player to target.
            if (!RefuelingRange.remainsInPumpRange(
                    player.distanceToSqr(pumpCenter),
                    targetEntity.distanceToSqr(pumpCenter),
                    player.distanceToSqr(targetEntity),
                    reach
            )) {
                return "message.pumps_and_pistons.hose_out_of_range";
            }
        }
        return null;
    }

    /**
     * Returns true only for READY. Each other status sends its overlay message and returns false.
     * Access denial stays silent unless reportAccessDenied is set, and WRONG_FUEL also sends
     * nothing when the target has no tank snapshot.
     */
    private static boolean reportFillStatus(
            ServerPlayer player,
            FuelTargetRegistry.ResolvedTarget target,
            FuelTargetSession.Status status,
            boolean reportAccessDenied
    ) {
        switch (status) {
            case READY -> { return true; }
            case ACCESS_DENIED -> {
                if (reportAccessDenied) {
                    message(player, "message.pumps_and_pistons.vehicle_protected",
                            ChatFormatting.YELLOW);
                }
            }
            case TARGET_MOVING -> message(player, "message.pumps_and_pistons.stop_vehicle",
                    ChatFormatting.RED);
            case NO_FUEL_NEEDED -> message(player, "message.pumps_and_pistons.no_fuel_needed",
                    ChatFormatting.GRAY);
            case WRONG_FUEL -> target.tankSnapshot().ifPresent(tank -> player.sendOverlayMessage(
                    Component.translatable("message.pumps_and_pistons.wrong_fuel",
                            tank.requiredFuelType().displayName()).withStyle(ChatFormatting.RED)));
            case TANK_FULL -> message(player, "message.pumps_and_pistons.tank_full",
                    ChatFormatting.YELLOW);
            case TARGET_UNAVAILABLE, TARGET_CHANGED, SESSION_CLOSED -> message(player,
                    "message.pumps_and_pistons.refuel_cancelled", ChatFormatting.RED);
        }
        return false;
    }

    /**
     * Updates the cached amounts before any early return. A null tank or a client that cannot
     * receive means no packet is sent, and the sequence number then stays as it is.
     */
    private static void sendProgress(ServerPlayer player, Session session, FuelTargetRegistry.ResolvedTarget target) {
        FuelTargetRegistry.TankSnapshot tank = target.tankSnapshot().orElse(null);
        session.progressAmounts.confirmTank(tank);
        int sourceRemainingMl = sourceRemainingMl(session, player.level());
        if (tank == null) return;
        if (!ServerPlayNetworking.canSend(player, RefuelProgressPayload.TYPE)) return;
        // The sequence counts up once per payload sent, both active and terminal, so the client
        // can put packets in order within one session.
        ServerPlayNetworking.send(player, RefuelProgressPayload.active(
                session.sessionId, ++session.sequence, session.mode, session.fuelType.id(),
                session.transferredMl, session.plannedMl, tank.amountMl(), tank.capacityMl(), sourceRemainingMl
        ));
    }

    /**
     * Ends a session. Target amounts are refreshed before the target session is closed, so the
     * terminal payload carries the last readable tank state. Pump sessions always release their
     * hose, with the server taken from the level or, failing that, from the player. An offline
     * player gets no restart guard, payload or sound.
     */
    private static void stop(Session session, ServerPlayer player, ServerLevel level, boolean complete, String reasonKey) {
        refreshTargetAmounts(session, player, level);
        int sourceRemainingMl = sourceRemainingMl(session, level);
        session.targetSession.close();
        if (session.mode == MODE_PUMP) {
            MinecraftServer server = level != null ? level.getServer()
                    : player != null ? player.level().getServer() : null;
            releasePumpHose(session.playerId, server);
        }
        if (player == null) return;
        if (level != null) {
            // The guard is set on every stop, complete or not, as long as the level is known.
            RESTART_GUARDS.put(session.playerId, level.getServer().getTickCount() + RESTART_GUARD_TICKS);
        }
        if (ServerPlayNetworking.canSend(player, RefuelProgressPayload.TYPE)) {
            // OUTCOME_COMPLETED is reserved for completion. Every other outcome comes from
            // outcomeForReason.
            int outcome = complete ? RefuelProgressPayload.OUTCOME_COMPLETED : outcomeForReason(reasonKey);
            ServerPlayNetworking.send(player, RefuelProgressPayload.terminal(
                    session.sessionId, ++session.sequence, session.mode, session.fuelType.id(), outcome,
                    session.transferredMl, session.plannedMl, session.progressAmounts.tankMl,
                    session.progressAmounts.capacityMl, sourceRemainingMl));
        }
        if (complete && level != null) {
            // The completion sound plays at the pump for hose sessions and at the player for can
            // sessions.
            BlockPos pos = session.mode == MODE_PUMP ? session.pumpPos : player.blockPosition();
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS,
                    0.45F, 1.45F);
        }
    }

    /**
     * Reads the target's tank only when the resolved target has the same key as the session's
     * target. This keeps a replaced or different target from overwriting the cached amounts.
     */
    private static void refreshTargetAmounts(Session session, ServerPlayer player, ServerLevel level) {
        if (player == null || level == null) return;
        Entity entity = level.getEntityInAnyDimension(session.targetEntityId);
        if (entity == null || entity.isRemoved() || !entity.isAlive() || entity.level() != level) return;
        resolveTarget(entity, player)
                .filter(target -> session.targetSession.key().equals(target.key()))
                .flatMap(FuelTargetRegistry.ResolvedTarget::tankSnapshot)
                .ifPresent(session.progressAmounts::confirmTank);
    }

    /**
     * Can mode reads the stack captured at the start, not whatever is held now. Pump mode reads
     * only the same block-entity instance, and only while it is not removed. In any other case the
     * last confirmed value is returned, which is -1 if none was ever confirmed.
     */
    private static int sourceRemainingMl(Session session, Level level) {
        if (session.mode == MODE_CAN && session.canStack.getItem() instanceof FuelCanItem can) {
            session.progressAmounts.confirmSource(can.amountMl(session.canStack));
        }
        if (session.mode == MODE_PUMP && level instanceof ServerLevel serverLevel) {
            FuelPumpBlockEntity pump = pumpAt(serverLevel, session.pumpPos);
            if (pump != null && pump == session.sourcePump && !pump.isRemoved()) {
                session.progressAmounts.confirmSource(pump.amountMl());
            }
        }
        return session.progressAmounts.sourceRemainingMl;
    }

    /**
     * Maps a stop reason key to the outcome code sent in the terminal payload. A null reason, as
     * used by clear, gives OUTCOME_SILENT. Any key not listed, including refuel_cancelled and
     * vehicle_protected, gives OUTCOME_INTERRUPTED. A new reason key needs a case here to get its
     * own code.
     */
    private static int outcomeForReason(String reasonKey) {
        if (reasonKey == null) return RefuelProgressPayload.OUTCOME_SILENT;
        return switch (reasonKey) {
            case "message.pumps_and_pistons.too_far" -> RefuelProgressPayload.OUTCOME_TOO_FAR;
            case "message.pumps_and_pistons.hose_out_of_range" -> RefuelProgressPayload.OUTCOME_HOSE_OUT_OF_RANGE;
            case "message.pumps_and_pistons.keep_can_equipped" -> RefuelProgressPayload.OUTCOME_KEEP_CAN_EQUIPPED;
            case "message.pumps_and_pistons.keep_hose_hand_free" -> RefuelProgressPayload.OUTCOME_KEEP_HOSE_HAND_FREE;
            case "message.pumps_and_pistons.pump_empty" -> RefuelProgressPayload.OUTCOME_PUMP_EMPTY;
            case "message.pumps_and_pistons.stop_vehicle" -> RefuelProgressPayload.OUTCOME_STOP_VEHICLE;
            default -> RefuelProgressPayload.OUTCOME_INTERRUPTED;
        };
    }

    /**
     * Returns null for a null or unloaded position. The isLoaded check comes first, so a lookup
     * never has to load the block entity.
     */
    private static FuelPumpBlockEntity pumpAt(ServerLevel level, BlockPos pos) {
        if (pos == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof FuelPumpBlockEntity pump ? pump : null;
    }

    /**
     * Finds another player's session or lease on the given pump. When allowedPlayerId is null, no
     * UUID equals it, so every session and lease counts.
     */
    private static boolean pumpBusy(PumpRef pump, UUID allowedPlayerId) {
        boolean activeSession = SESSIONS.values().stream().anyMatch(session ->
                session.mode == MODE_PUMP
                        && session.dimension.equals(pump.dimension)
                        && pump.pos.equals(session.pumpPos)
                        && !session.playerId.equals(allowedPlayerId));
        if (activeSession) return true;
        return HOSE_LEASES.values().stream().anyMatch(lease ->
                lease.pump.equals(pump) && !lease.playerId.equals(allowedPlayerId));
    }

    /**
     * Docks hoses whose holders have no session, when the holder is gone, the hose hand is full,
     * the holder is out of reach plus one block, or the lease has been idle past the timeout. A
     * 30-second configured timeout gives 600 ticks. Players with a session are skipped because
     * tick already validates those.
     */
    private static void tickIdlePumpHoses(MinecraftServer server) {
        int nowTick = server.getTickCount();
        int timeoutTicks = AutomobilityConfig.get().pumpHoseSelectionTimeoutSeconds * 20;
        Iterator<Map.Entry<UUID, HoseLease>> iterator = HOSE_LEASES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HoseLease> entry = iterator.next();
            if (SESSIONS.containsKey(entry.getKey())) continue;
            HoseLease lease = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(lease.playerId);
            ServerLevel level = server.getLevel(lease.pump.dimension);
            FuelPumpBlockEntity pump = level == null ? null : pumpAt(level, lease.pump.pos);
            Vec3 pumpCenter = Vec3.atCenterOf(lease.pump.pos);
            double reach = AutomobilityConfig.get().pumpReachBlocks + 1.0D;
            boolean invalid = player == null || !player.isAlive() || level == null
                    || player.level() != level || pump == null
                    || !player.getItemInHand(lease.hand).isEmpty()
                    || player.distanceToSqr(pumpCenter) > reach * reach
                    || nowTick - lease.lastTouchedTick > timeoutTicks;
            if (!invalid) continue;
            if (pump != null) pump.dockHose();
            iterator.remove();
            // The client's hose indicator is cleared whenever the player is online. The returned
            // message is sent only to a living player.
            if (player != null) sendHoseSelection(player, false, FuelType.NONE);
            if (player != null && player.isAlive()) {
                message(player, "message.pumps_and_pistons.hose_returned", ChatFormatting.GRAY);
            }
        }
    }

    /**
     * The lease is removed even when server is null. Docking and clearing the client indicator
     * happen only when the server is known, and docking only when the pump is loaded.
     */
    private static void releasePumpHose(UUID playerId, MinecraftServer server) {
        HoseLease lease = HOSE_LEASES.remove(playerId);
        if (lease == null || server == null) return;
        ServerLevel level = server.getLevel(lease.pump.dimension);
        FuelPumpBlockEntity pump = level == null ? null : pumpAt(level, lease.pump.pos);
        if (pump != null) pump.dockHose();
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            sendHoseSelection(player, false, FuelType.NONE);
        }
    }

    private static Optional<FuelTargetRegistry.ResolvedTarget> resolveTarget(Entity targetEntity, Player player) {
        // Each query uses the entity's current position, so a target can resolve differently as
        // the entity moves.
        return FuelTargetRegistry.resolveTarget(new FuelTargetQuery(targetEntity, player, targetEntity.position()));
    }

    /**
     * Only x and z are compared, so vertical motion such as settling or bouncing never triggers
     * stop_vehicle.
     */
    private static double horizontalMovementSqr(Session session, Entity targetEntity) {
        double dx = targetEntity.getX() - session.targetStartX;
        double dz = targetEntity.getZ() - session.targetStartZ;
        return dx * dx + dz * dz;
    }

    /**
     * Ids start at 1.
     */
    private static int allocateSessionId() {
        int id = nextSessionId++;
        // Wrap back to 1 after integer overflow so ids stay positive.
        if (nextSessionId <= 0) nextSessionId = 1;
        return id;
    }

    private static void message(ServerPlayer player, String key, ChatFormatting color) {
        player.sendOverlayMessage(Component.translatable(key).withStyle(color));
    }

    /**
     * Does nothing when the client cannot receive the hose-selection payload.
     */
    private static void sendHoseSelection(ServerPlayer player, boolean active, FuelType fuelType) {
        if (!net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(
                player, HoseSelectionPayload.TYPE)) return;
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(
                player, new HoseSelectionPayload(active, fuelType.id()));
    }

    /**
     * State for one refuelling run. canStack is ItemStack.EMPTY and sourcePump is null for pump
     * sessions, and pumpPos and sourcePump are null for can sessions. sequence counts payloads
     * sent, elapsedTicks counts transfer ticks and transferredMl counts accepted millilitres.
     */
    private static final class Session {
        final int sessionId;
        final UUID playerId;
        final UUID targetEntityId;
        final FuelTargetSession targetSession;
        final ResourceKey<Level> dimension;
        final int mode;
        final FuelType fuelType;
        final int plannedMl;
        final InteractionHand hand;
        final ItemStack canStack;
        final BlockPos pumpPos;
        final FuelPumpBlockEntity sourcePump;
        final double targetStartX;
        final double targetStartZ;
        final RefuelHoldTracker holdTracker = new RefuelHoldTracker();
        final ProgressAmounts progressAmounts;
        int sequence;
        int elapsedTicks;
        int transferredMl;

        /**
         * Takes a new id and records the target's starting x and z, which horizontalMovementSqr
         * compares against.
         */
        private Session(
                ServerPlayer player,
                ResourceKey<Level> dimension,
                Entity targetEntity,
                FuelTargetSession targetSession,
                int mode,
                FuelType fuelType,
                int plannedMl,
                InteractionHand hand,
                ItemStack canStack,
                BlockPos pumpPos,
                FuelTargetRegistry.TankSnapshot initialTank,
                int initialSourceMl,
                FuelPumpBlockEntity sourcePump
        ) {
            this.sessionId = RefuelingManager.allocateSessionId();
            this.playerId = player.getUUID();
            this.targetEntityId = targetEntity.getUUID();
            this.targetSession = targetSession;
            this.dimension = dimension;
            this.mode = mode;
            this.fuelType = fuelType;
            this.plannedMl = plannedMl;
            this.hand = hand;
            this.canStack = canStack;
            this.pumpPos = pumpPos;
            this.sourcePump = sourcePump;
            this.targetStartX = targetEntity.getX();
            this.targetStartZ = targetEntity.getZ();
            this.progressAmounts = new ProgressAmounts(initialTank, initialSourceMl);
        }

        /**
         * Can session with no pump position and no source pump.
         */
        static Session can(
                ServerPlayer player,
                ResourceKey<Level> dimension,
                Entity targetEntity,
                FuelTargetSession targetSession,
                InteractionHand hand,
                ItemStack stack,
                FuelType fuelType,
                int plannedMl,
                FuelTargetRegistry.TankSnapshot initialTank,
                int initialSourceMl
        ) {
            return new Session(player, dimension, targetEntity, targetSession,
                    MODE_CAN, fuelType, plannedMl, hand, stack, null,
                    initialTank, initialSourceMl, null);
        }

        /**
         * Pump session that uses the main hand, matching the hand togglePumpHose gives the lease.
         * The pump position is stored immutable so later equality checks stay stable.
         */
        static Session pump(
                ServerPlayer player,
                ResourceKey<Level> dimension,
                Entity targetEntity,
                FuelTargetSession targetSession,
                BlockPos pumpPos,
                FuelType fuelType,
                int plannedMl,
                FuelTargetRegistry.TankSnapshot initialTank,
                int initialSourceMl,
                FuelPumpBlockEntity sourcePump
        ) {
            return new Session(player, dimension, targetEntity, targetSession,
                    MODE_PUMP, fuelType, plannedMl, InteractionHand.MAIN_HAND,
                    ItemStack.EMPTY, pumpPos.immutable(), initialTank, initialSourceMl,
                    sourcePump);
        }
    }

    /**
     * Identifies a pump by dimension and position. Record equality lets sessions and leases be
     * matched in pumpBusy and when a hose is attached.
     */
    private record PumpRef(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * lastTouchedTick is refreshed by every attach attempt and by each session start.
     * tickIdlePumpHoses measures the idle timeout from it.
     */
    private static final class HoseLease {
        final UUID playerId;
        final PumpRef pump;
        final InteractionHand hand;
        int lastTouchedTick;

        private HoseLease(UUID playerId, PumpRef pump, InteractionHand hand, int lastTouchedTick) {
            this.playerId = playerId;
            this.pump = pump;
            this.hand = hand;
            this.lastTouchedTick = lastTouchedTick;
        }
    }

    /**
     * Last known tank and source amounts sent in payloads, where -1 means unknown. confirmTank
     * ignores null and clamps values below -1 up to -1. confirmSource ignores negative values, so
     * the last known source amount is kept when a read fails.
     */
    static final class ProgressAmounts {
        int tankMl = -1;
        int capacityMl = -1;
        int sourceRemainingMl = -1;

        ProgressAmounts(FuelTargetRegistry.TankSnapshot tank, int sourceRemainingMl) {
            confirmTank(tank);
            confirmSource(sourceRemainingMl);
        }

        void confirmTank(FuelTargetRegistry.TankSnapshot tank) {
            if (tank == null) return;
            tankMl = Math.max(-1, tank.amountMl());
            capacityMl = Math.max(-1, tank.capacityMl());
        }

        void confirmSource(int sourceRemainingMl) {
            if (sourceRemainingMl >= 0) this.sourceRemainingMl = sourceRemainingMl;
        }
    }
}

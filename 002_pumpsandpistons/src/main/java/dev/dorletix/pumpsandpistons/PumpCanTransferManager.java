/*
 * Runs server-side fuel transfers between a held can and a fuel pump, moving fuel a little each
 * server tick while the player keeps holding use. start checks the player, pump and held stack,
 * picks a direction and a planned amount, stores a Session keyed by player UUID and sends the
 * first progress payload. handleHold feeds the client's hold reports into that session, and tick
 * advances every session, rechecks its pump and item snapshots, moves fuel and ends it through
 * stop. stop syncs the pump, sends the final outcome and may leave a resume hint so the next start
 * on the same pump keeps filling.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.network.PumpCanProgressPayload;
import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;
import dev.dorletix.pumpsandpistons.transfer.TransferHoseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Server-authoritative, movement-bound can/tank transfers with hold-to-continue semantics. */
public final class PumpCanTransferManager {
    public static final int DIR_TO_PUMP = PumpCanProgressPayload.DIR_TO_PUMP;
    public static final int DIR_TO_CAN = PumpCanProgressPayload.DIR_TO_CAN;
    private static final int ACTIVE = PumpCanProgressPayload.OUTCOME_ACTIVE;
    private static final int COMPLETED = PumpCanProgressPayload.OUTCOME_COMPLETED;
    private static final int CANCELLED = PumpCanProgressPayload.OUTCOME_CANCELLED;
    private static final int TOO_FAR = PumpCanProgressPayload.OUTCOME_TOO_FAR;
    private static final int ITEM_CHANGED = PumpCanProgressPayload.OUTCOME_ITEM_CHANGED;
    private static final int PUMP_CHANGED = PumpCanProgressPayload.OUTCOME_PUMP_CHANGED;
    /**
     * At most one session per player; isPumpBusy scans these values to keep each pump to one
     * session.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Resume keys left by interrupted can fills, consumed by the next start and pruned every tick
     * through validHint.
     */
    private static final Map<UUID, PumpCanTransferLogic.ResumeKey> FILL_HINTS = new HashMap<>();
    /**
     * Each new Session takes the next id; client hold reports carry it so acceptsHold can reject
     * reports meant for an earlier session.
     */
    private static int nextSessionId = 1;
    private static boolean registered;

    private PumpCanTransferManager() {}

    public static void register() {
        // Guards against adding the event handlers twice when register is called again.
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(PumpCanTransferManager::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> cancelPlayer(h.player));
        ServerLivingEntityEvents.AFTER_DEATH.register((e, s) -> { if (e instanceof ServerPlayer p) cancelPlayer(p); });
        // Iterates over a copy, ends each session without leaving a hint, and passes a null player
        // when the player is offline, which stop tolerates.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> { for (Session s : List.copyOf(SESSIONS.values())) stop(s, server.getPlayerList().getPlayer(s.playerId), CANCELLED, false); SESSIONS.clear(); FILL_HINTS.clear(); });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { SESSIONS.clear(); FILL_HINTS.clear(); });
    }

    public static boolean isPlayerBusy(Player player) { return player instanceof ServerPlayer && SESSIONS.containsKey(player.getUUID()); }
    public static boolean isPumpBusy(FuelPumpBlockEntity pump) { return pump.getLevel() instanceof ServerLevel level && SESSIONS.values().stream().anyMatch(session -> session.dimension.equals(level.dimension()) && session.pos.equals(pump.getBlockPos())); }

    public static InteractionResult start(FuelPumpBlockEntity pump, Player player, InteractionHand hand, ItemStack stack) {
        // The client only marks the input guard; all fuel movement happens on the server.
        if (player.level().isClientSide()) { CanRefuelInputGuard.client().beginUse(); return InteractionResult.SUCCESS; }
        // The held stack must be the very instance passed in (identity, not equality), and no
        // container other than the inventory may be open; failed checks still consume the
        // interaction.
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.isAlive() || serverPlayer.isSpectator() || serverPlayer.containerMenu != serverPlayer.inventoryMenu || serverPlayer.getItemInHand(hand) != stack) return InteractionResult.SUCCESS;
        // A player may run only one transfer across can sessions, vehicle refueling and hoses; the
        // next line keeps each pump to one as well.
        if (isPlayerBusy(player) || FuelPumpVehicleIntegration.isPlayerRefueling(player) || TransferHoseManager.isPlayerBusy(player)) { message(player, "message.pumps_and_pistons.refuel_already_active"); return InteractionResult.SUCCESS; }
        if (isPumpBusy(pump) || FuelPumpVehicleIntegration.isPumpBusy(pump) || TransferHoseManager.isPumpBusy(pump)) { message(player, "message.pumps_and_pistons.pump_busy"); return InteractionResult.SUCCESS; }
        ServerLevel level = serverPlayer.level();
        // Failing the reach or ownership checks also discards any pending resume hint.
        if (pump.getLevel() != level || !level.isLoaded(pump.getBlockPos()) || level.getBlockEntity(pump.getBlockPos()) != pump || !player.mayInteract(level, pump.getBlockPos()) || !serverPlayer.isWithinBlockInteractionRange(pump.getBlockPos(), 0)) { FILL_HINTS.remove(player.getUUID()); return InteractionResult.SUCCESS; }
        // The hint is removed whether or not it matches, so it applies only to this one start.
        PumpCanTransferLogic.ResumeKey hint = FILL_HINTS.remove(player.getUUID());
        boolean resumeFill = hint != null && hint.matches(key(serverPlayer, pump, hand, stack));
        // An empty jerry can always fills; a matching hint turns a partly filled can into a fill
        // as well; any other stack pours into the pump.
        int direction = stack.is(PumpsAndPistons.EMPTY_JERRY_CAN) || resumeFill ? DIR_TO_CAN : DIR_TO_PUMP;
        FuelType type; int plan; int trace = 0;
        if (direction == DIR_TO_PUMP) {
            if (!(stack.getItem() instanceof FuelCanItem can)) return InteractionResult.SUCCESS;
            type = can.fuelType();
            if (!pump.designation().accepts(type)) { player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_designated_for", Component.translatable(pump.designation().translationKey())).withStyle(ChatFormatting.RED)); return InteractionResult.SUCCESS; }
            // A pump that still holds fuel only takes cans of that same fuel type.
            if (pump.amountMl() > 0 && pump.fuelType() != type) { player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.pump_wrong_fuel", pump.fuelType().displayName()).withStyle(ChatFormatting.RED)); return InteractionResult.SUCCESS; }
            plan = PumpCanTransferLogic.pourPlan(can.amountMl(stack), pump.amountMl(), pump.capacityMl());
            // A non-positive pour plan is reported as a full pump.
            if (plan <= 0) { message(player, "message.pumps_and_pistons.pump_full"); return InteractionResult.SUCCESS; }
        } else {
            type = pump.fuelType();
            // A resumed fill is refused when the can holds a different fuel from the pump.
            if (type == FuelType.NONE || pump.amountMl() <= 0 || (resumeFill && fuelType(stack) != type)) { message(player, "message.pumps_and_pistons.pump_empty"); return InteractionResult.SUCCESS; }
            // The drain plan splits into a container amount and a trace amount; tick removes the
            // trace from the pump once the container amount is reached, so a session may start
            // with a container plan of zero.
            FuelMath.ManualDrainPlan drain = PumpCanTransferLogic.fillPlan(pump.amountMl(), amount(stack));
            plan = drain.containerMl(); trace = drain.traceMl();
            if (plan <= 0 && trace <= 0) return InteractionResult.SUCCESS;
        }
        // The session is stored before the first progress payload is sent, so the client learns
        // the session id it must echo back in hold reports.
        Session session = new Session(serverPlayer, pump, hand, stack, direction, type, plan, trace); SESSIONS.put(player.getUUID(), session); serverPlayer.swing(hand, true); progress(session, serverPlayer, ACTIVE, true); return InteractionResult.SUCCESS;
    }

    public static void handleHold(ServerPlayer player, int sessionId, boolean holding) {
        Session session = SESSIONS.get(player.getUUID());
        // Reports are ignored when there is no session or when acceptsHold rejects them, for
        // example because the session id does not match.
        if (session == null || !PumpCanTransferLogic.acceptsHold(session.id, sessionId, holding)) return;
        session.hold.update(holding);
        // A release ends the session at once as CANCELLED with rememberFill set, so an unfinished
        // fill can resume.
        if (!holding) { SESSIONS.remove(player.getUUID(), session); stop(session, player, CANCELLED, true); }
    }

    private static void tick(MinecraftServer server) {
        FILL_HINTS.entrySet().removeIf(entry -> !validHint(server, entry.getValue()));
        for (Session session : List.copyOf(SESSIONS.values())) {
            // Skips sessions that were removed or replaced earlier in this loop, for example while
            // the advancement was being granted.
            if (SESSIONS.get(session.playerId) != session) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
            // Aim at the pump is checked only once the hold state is past WAITING.
            PumpCanTransferLogic.HoldState hold = session.hold.tick(); int invalid = validate(session, player, hold != PumpCanTransferLogic.HoldState.WAITING);
            // A failed check takes priority over the hold outcome; only CANCELLED endings may
            // leave a resume hint.
            if (invalid != ACTIVE || hold == PumpCanTransferLogic.HoldState.RELEASED || hold == PumpCanTransferLogic.HoldState.TIMED_OUT) { int outcome = invalid != ACTIVE ? invalid : CANCELLED; SESSIONS.remove(session.playerId, session); stop(session, player, outcome, outcome == CANCELLED); continue; }
            if (hold == PumpCanTransferLogic.HoldState.WAITING) continue;
            // elapsedTicks advances only on ticks that are not WAITING, so the requested amount
            // follows the time fuel has actually been flowing.
            int request = PumpCanTransferLogic.request(FuelConfig.get().canFlowMlPerSecond, ++session.elapsedTicks, session.plannedMl, session.movedMl);
            int moved = 0;
            if (request > 0) {
                if (session.direction == DIR_TO_PUMP) {
                    moved = session.pump.insertForCan(session.type, request);
                    // Creative players keep their can full; when a survival can reaches zero it is
                    // swapped for a new empty jerry can, and session.stack is updated so
                    // validate's identity check still passes.
                    if (moved > 0 && !player.isCreative()) { FuelCanItem can = (FuelCanItem) session.stack.getItem(); can.consume(session.stack, moved); if (can.amountMl(session.stack) == 0) { session.stack = new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN); player.setItemInHand(session.hand, session.stack); FuelItemTransferGuard.guardReplacementItem(player, session.stack); } }
                } else {
                    moved = session.pump.extractForCan(request);
                    if (moved > 0) fillHeldCan(session, player, moved);
                }
                // Snapshots are refreshed after the session's own change, so the next validate
                // flags only changes made from outside.
                session.movedMl += moved; session.expectedCanMl = amount(session.stack); session.expectedCount = session.stack.getCount(); session.expectedPumpMl = session.pump.amountMl(); session.expectedPumpType = session.pump.fuelType();
                if (moved > 0) player.inventoryMenu.broadcastChanges();
            }
            if (moved > 0 && session.direction == DIR_TO_PUMP && !session.onboardingGranted) {
                session.onboardingGranted = true;
                // Granting the advancement can run other code, so the session is looked up and
                // rechecked before it continues.
                OnboardingAdvancements.stockedPump(player);
                if (SESSIONS.get(session.playerId) != session) continue;
                int afterReward = validate(session, player);
                if (afterReward != ACTIVE) { SESSIONS.remove(session.playerId, session); stop(session, player, afterReward, false); continue; }
            }
            // Once the container amount is reached the trace is drained; for example, with a
            // container plan of 0 and a positive trace, movedMl 0 already meets the plan, so the
            // trace is removed and the session ends on that same tick.
            if (session.movedMl >= session.plannedMl && session.traceMl > 0) { session.pump.extractForCan(session.traceMl); session.expectedPumpMl = session.pump.amountMl(); session.expectedPumpType = session.pump.fuelType(); }
            // Plays the pouring sound every 20 ticks once fuel has moved.
            if (session.elapsedTicks % 20 == 0 && session.movedMl > 0) player.level().playSound(null, session.pos, session.direction == DIR_TO_PUMP ? SoundEvents.BOTTLE_EMPTY : SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.45F, 0.8F);
            boolean complete = session.movedMl >= session.plannedMl;
            // A request that moved nothing means the pump refused it, so the session ends as
            // PUMP_CHANGED.
            if (complete || request > 0 && moved <= 0) { SESSIONS.remove(session.playerId, session); stop(session, player, complete ? COMPLETED : PUMP_CHANGED, false); }
            else if (session.elapsedTicks % 2 == 0) progress(session, player, ACTIVE, true);
        }
    }

    private static int validate(Session session, ServerPlayer player) { return validate(session, player, true); }
    /**
     * The order of checks decides the outcome: pump or level problems give PUMP_CHANGED, then
     * changes to the hand, slot, creative mode, amount or count give ITEM_CHANGED, then distance
     * gives TOO_FAR; an open menu or missing aim gives CANCELLED.
     */
    private static int validate(Session session, ServerPlayer player, boolean requireAim) { if (player == null || !player.isAlive() || player.isSpectator() || player.level() != session.pump.getLevel()) return PUMP_CHANGED; ServerLevel level = player.level(); if (!level.dimension().equals(session.dimension) || !level.isLoaded(session.pos) || level.getBlockEntity(session.pos) != session.pump || session.pump.isRemoved() || !player.mayInteract(level, session.pos) || session.pump.amountMl() != session.expectedPumpMl || session.pump.fuelType() != session.expectedPumpType || FuelPumpVehicleIntegration.isPumpBusy(session.pump) || TransferHoseManager.isPumpBusy(session.pump)) return PUMP_CHANGED; if (player.getItemInHand(session.hand) != session.stack || player.getInventory().getSelectedSlot() != session.slot || player.isCreative() != session.creative || amount(session.stack) != session.expectedCanMl || session.stack.getCount() != session.expectedCount) return ITEM_CHANGED; if (!player.isWithinBlockInteractionRange(session.pos, 0)) return TOO_FAR; return player.containerMenu == player.inventoryMenu && (!requireAim || aimsAt(player, session.pump)) ? ACTIVE : CANCELLED; }
    /**
     * Casts a ray over the player's block reach, ignoring fluids, and succeeds only on a block hit
     * at the pump's position.
     */
    private static boolean aimsAt(ServerPlayer player, FuelPumpBlockEntity pump) { HitResult hit = player.pick(player.blockInteractionRange(), 1, false); return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK && block.getBlockPos().equals(pump.getBlockPos()); }
    /**
     * An empty jerry can becomes a filled can holding the moved amount, and the rest of the stack
     * goes back to the inventory or is dropped; for example, 3 empty cans in survival give one
     * filled can and 2 empties returned, while in creative all 3 empties are returned.
     */
    private static void fillHeldCan(Session session, ServerPlayer player, int moved) { if (session.stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)) { ItemStack remaining = session.stack.copy(); if (!player.isCreative()) remaining.shrink(1); session.stack = PumpsAndPistons.canFor(session.type, moved); player.setItemInHand(session.hand, session.stack); if (!remaining.isEmpty() && !player.getInventory().add(remaining)) player.drop(remaining, false); } else FuelCanItem.setAmount(session.stack, amount(session.stack) + moved); }
    /**
     * Any old hint is cleared first; a new one is stored only for an unfinished fill whose can
     * still passes validate as ACTIVE or CANCELLED. The pump is synced only if it is still the
     * block entity at its position.
     */
    private static void stop(Session session, ServerPlayer player, int outcome, boolean rememberFill) { FILL_HINTS.remove(session.playerId); if (player != null && rememberFill && session.direction == DIR_TO_CAN && session.movedMl < session.plannedMl && session.stack.getItem() instanceof FuelCanItem && validateIdentityForHint(session, player)) FILL_HINTS.put(session.playerId, key(player, session.pump, session.hand, session.stack)); if (session.pump.getLevel() instanceof ServerLevel level && level.isLoaded(session.pos) && level.getBlockEntity(session.pos) == session.pump) session.pump.syncCanTransfer(); if (player != null) { player.inventoryMenu.broadcastChanges(); progress(session, player, outcome, false); if (outcome == COMPLETED) player.level().playSound(null, session.pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.45F, 1.45F); } }
    private static boolean validateIdentityForHint(Session session, ServerPlayer player) { int state = validate(session, player); return state == ACTIVE || state == CANCELLED; }
    /**
     * A hint is dropped if the player or pump is gone, the pump's fuel changed, or the key rebuilt
     * from the current hand no longer matches.
     */
    private static boolean validHint(MinecraftServer server, PumpCanTransferLogic.ResumeKey hint) { ServerPlayer player = server.getPlayerList().getPlayer((UUID) hint.player()); FuelPumpBlockEntity pump = (FuelPumpBlockEntity) hint.pump(); if (player == null || !player.isAlive() || player.isSpectator() || player.level() != pump.getLevel() || !player.level().isLoaded(pump.getBlockPos()) || player.level().getBlockEntity(pump.getBlockPos()) != pump || pump.isRemoved() || pump.fuelType().id() != hint.fuelId()) return false; InteractionHand hand = (InteractionHand) hint.hand(); return hint.matches(key(player, pump, hand, player.getItemInHand(hand))); }
    private static PumpCanTransferLogic.ResumeKey key(ServerPlayer player, FuelPumpBlockEntity pump, InteractionHand hand, ItemStack stack) { return new PumpCanTransferLogic.ResumeKey(player.getUUID(), pump, stack, hand, player.getInventory().getSelectedSlot(), player.level().dimension(), pump.getBlockPos(), fuelType(stack).id(), amount(stack), stack.getCount()); }
    /**
     * Used on disconnect and death; the session ends without a hint, and any earlier hint is
     * removed too.
     */
    private static void cancelPlayer(ServerPlayer player) { Session session = SESSIONS.remove(player.getUUID()); if (session != null) stop(session, player, CANCELLED, false); FILL_HINTS.remove(player.getUUID()); }
    /**
     * Stacks that are not fuel cans count as 0 ml; the next method gives them FuelType.NONE.
     */
    private static int amount(ItemStack stack) { return stack.getItem() instanceof FuelCanItem can ? can.amountMl(stack) : 0; }
    private static FuelType fuelType(ItemStack stack) { return stack.getItem() instanceof FuelCanItem can ? can.fuelType() : FuelType.NONE; }
    private static void message(Player player, String key) { player.sendOverlayMessage(Component.translatable(key).withStyle(ChatFormatting.YELLOW)); }

    /**
     * The pump amount comes from the live block entity when it is still in place, otherwise from
     * the last snapshot; sequence rises with every payload, and nothing is sent when the client
     * cannot receive this payload type.
     */
    private static void progress(Session session, ServerPlayer player, int outcome, boolean active) { int pumpMl = session.expectedPumpMl; if (session.pump.getLevel() instanceof ServerLevel level && level.isLoaded(session.pos) && level.getBlockEntity(session.pos) == session.pump && !session.pump.isRemoved()) { pumpMl = session.pump.amountMl(); session.lastPumpCapacityMl = session.pump.capacityMl(); } if (ServerPlayNetworking.canSend(player, PumpCanProgressPayload.TYPE)) ServerPlayNetworking.send(player, new PumpCanProgressPayload(session.id, ++session.sequence, active, session.direction, session.type.id(), session.movedMl, session.plannedMl, amount(session.stack), pumpMl, session.lastPumpCapacityMl, outcome)); }

    private static final class Session {
        /**
         * Fields fixed at start describe the session's identity; validate compares the live game
         * state against them.
         */
        final UUID playerId; final ResourceKey<Level> dimension; final BlockPos pos; final FuelPumpBlockEntity pump; final InteractionHand hand; final int slot; final int direction; final FuelType type; final int plannedMl; final int traceMl; final boolean creative;
        /**
         * stack changes when a can is swapped, and the expected values are snapshots refreshed
         * after every transfer.
         */
        final int id = nextSessionId++; final PumpCanTransferLogic.Hold hold = new PumpCanTransferLogic.Hold(); ItemStack stack; int expectedCanMl; int expectedCount; int expectedPumpMl; int elapsedTicks; int movedMl; int sequence; int lastPumpCapacityMl; FuelType expectedPumpType; boolean onboardingGranted;
        Session(ServerPlayer player, FuelPumpBlockEntity pump, InteractionHand hand, ItemStack stack, int direction, FuelType type, int plannedMl, int traceMl) { this.playerId = player.getUUID(); this.dimension = player.level().dimension(); this.pos = pump.getBlockPos().immutable(); this.pump = pump; this.hand = hand; this.slot = player.getInventory().getSelectedSlot(); this.stack = stack; this.direction = direction; this.type = type; this.plannedMl = plannedMl; this.traceMl = traceMl; this.creative = player.isCreative(); this.expectedCanMl = amount(stack); this.expectedCount = stack.getCount(); this.expectedPumpMl = pump.amountMl(); this.lastPumpCapacityMl = pump.capacityMl(); this.expectedPumpType = pump.fuelType(); }
    }
}

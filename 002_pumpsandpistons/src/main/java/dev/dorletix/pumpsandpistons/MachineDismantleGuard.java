/*
 * Hooks Fabric server events so that breaking a fuel pump, pumpjack or compact refinery that still
 * holds liquid, active input, heat or a locked batch needs a two-step confirmation. Each break
 * attempt builds a Contents snapshot and asks that player's MachineDismantlePolicy to allow, block
 * or warn. Sneaking with a pickaxe on the machine confirms a warning; using the pickaxe without
 * sneaking shows details. Per-player state lives in two static maps that the tick, disconnect and
 * server-stop handlers prune. Nothing takes effect until register is called.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MachineDismantleGuard {
    /**
     * One pending warning or confirmation per player UUID. It is created on the first guarded
     * break attempt and dropped by the tick prune, a disconnect or a server stop.
     */
    private static final Map<UUID, MachineDismantlePolicy> POLICIES = new HashMap<>();
    /**
     * Game tick of each player's last shown inspection, used to limit detail messages to one per
     * 40 ticks.
     */
    private static final Map<UUID, Long> INSPECTIONS = new HashMap<>();
    private static boolean registered;

    private MachineDismantleGuard() {
    }

    public static void register() {
        // Repeated calls return here, so each listener is added only once and messages and policy
        // checks are not doubled.
        if (registered) return;
        registered = true;
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> {
            if (!(player instanceof final ServerPlayer serverPlayer)) return true;
            final var contents = contents(entity);
            // Blocks that are not one of the three machines are never intercepted.
            if (contents == null) return true;
            final var policy = POLICIES.computeIfAbsent(player.getUUID(), ignored -> new MachineDismantlePolicy());
            // Creative players always get ALLOW from the policy, which also clears any pending
            // warning.
            final var decision = policy.attempt(entity, contents.revision(), level.getGameTime(),
                    contents.protectedContents(), player.isCreative(), player.isShiftKeyDown());
            if (decision == MachineDismantlePolicy.Decision.WARN) {
                // Players who hide chat get a short overlay message in place of the full chat text
                // and the confirm hint.
                if (serverPlayer.getChatVisibility() == ChatVisiblity.HIDDEN) {
                    serverPlayer.sendOverlayMessage(Component.translatable(contents.lockedBatch()
                            ? "message.pumps_and_pistons.dismantle_locked_short"
                            : "message.pumps_and_pistons.dismantle_protected_short")
                            .withStyle(ChatFormatting.YELLOW));
                } else {
                    // A locked batch gets a plain message. Otherwise the text lists the block
                    // name, stored litres, active-input litres and heat time rounded up to whole
                    // seconds.
                    serverPlayer.sendSystemMessage((contents.lockedBatch()
                            ? Component.translatable("message.pumps_and_pistons.dismantle_locked")
                            : Component.translatable("message.pumps_and_pistons.dismantle_protected",
                                    state.getBlock().getName(), litres(contents.liquidMl()),
                                    litres(contents.activeInputMl()), seconds(contents.heatTicks())))
                            .withStyle(ChatFormatting.YELLOW));
                    serverPlayer.sendSystemMessage(Component.translatable("message.pumps_and_pistons.dismantle_confirm_hint")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            // Returning false cancels the break, so both WARN and BLOCK keep the block in place;
            // BLOCK does so with no message.
            return decision == MachineDismantlePolicy.Decision.ALLOW;
        });
        // Using a pickaxe on a machine shows its details, or confirms a pending dismantle while sneaking.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only a main-hand pickaxe use by a non-spectator is claimed. Everything else falls
            // through to normal block use.
            if (player.isSpectator() || hand != InteractionHand.MAIN_HAND
                    || !player.getItemInHand(hand).is(ItemTags.PICKAXES)) return InteractionResult.PASS;
            final var entity = level.getBlockEntity(hit.getBlockPos());
            final var contents = contents(entity);
            if (contents == null) return InteractionResult.PASS;
            final boolean inspect = !player.isShiftKeyDown();
            if (!player.isShiftKeyDown() && !inspect) return InteractionResult.PASS;
            // On the client the use is claimed with SUCCESS and nothing else happens; messages and
            // confirmations are produced on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (!(player instanceof final ServerPlayer serverPlayer) || !player.isAlive()) return InteractionResult.PASS;
            final long tick = level.getGameTime();
            if (inspect) {
                final Long previous = INSPECTIONS.get(player.getUUID());
                // Details are shown if there is no earlier inspection, if the game time went
                // backwards, or if at least 40 ticks have passed. For example, after an inspection
                // at tick 100 they show again at tick 140 but not at 139.
                if (previous == null || tick < previous || tick - previous >= 40L) {
                    INSPECTIONS.put(player.getUUID(), tick);
                    if (serverPlayer.getChatVisibility() == ChatVisiblity.HIDDEN) {
                        serverPlayer.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.machine_inspection_short")
                                .withStyle(ChatFormatting.GRAY));
                    } else if (entity instanceof final CompactRefineryBlockEntity refinery) {
                        refinery.showDetails(serverPlayer);
                    } else if (entity instanceof final PumpjackBlockEntity pumpjack) {
                        pumpjack.showDetails(serverPlayer);
                    } else if (entity instanceof final FuelPumpBlockEntity pump) {
                        pump.showDetails(serverPlayer);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // A sneaking use confirms only when a policy exists and the machine still counts as
            // protected. The policy itself checks the machine, the revision and the expiry.
            final var policy = POLICIES.get(player.getUUID());
            if (policy != null && contents.protectedContents()) {
                final var confirmation = policy.confirm(entity, contents.revision(), tick);
                if (confirmation != MachineDismantlePolicy.Confirmation.NONE) {
                    // CONTENTS_CHANGED means the revision moved since the warning and the policy
                    // has been cleared, so the next break starts a fresh warning.
                    final String key = confirmation == MachineDismantlePolicy.Confirmation.CONFIRMED
                            ? "message.pumps_and_pistons.dismantle_confirmed"
                            : "message.pumps_and_pistons.dismantle_contents_changed";
                    if (serverPlayer.getChatVisibility() == ChatVisiblity.HIDDEN) {
                        serverPlayer.sendOverlayMessage(Component.translatable(key + "_short").withStyle(ChatFormatting.RED));
                    } else {
                        serverPlayer.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.RED));
                    }
                }
            }
            return InteractionResult.SUCCESS;
        });
        // Each server tick drops a policy if its player is gone, dead or spectating; if its
        // machine was cleared, removed or is in another level; if its window expired; or if the
        // player is more than 8 blocks from the machine's centre.
        ServerTickEvents.END_SERVER_TICK.register(server -> POLICIES.entrySet().removeIf(entry -> {
            final var player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive() || player.isSpectator() || !(entry.getValue().machine() instanceof final BlockEntity entity)
                    || entity.isRemoved() || entity.getLevel() != player.level())
                return true;
            return !entry.getValue().valid(entity, player.level().getGameTime()) || player.distanceToSqr(
                    entity.getBlockPos().getX() + 0.5,
                    entity.getBlockPos().getY() + 0.5,
                    entity.getBlockPos().getZ() + 0.5) > 64;
        }));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            POLICIES.remove(handler.player.getUUID());
            INSPECTIONS.remove(handler.player.getUUID());
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            POLICIES.clear();
            INSPECTIONS.clear();
        });
    }

    /**
     * Reports ready only for a known machine with nothing protected. Otherwise refineries get
     * their own not-ready key, and all other blocks, including non-machines, get the liquids
     * tooltip key.
     */
    public static Component relocationStatus(final BlockEntity entity) {
        final var contents = contents(entity);
        return Component.translatable(contents != null && !contents.protectedContents()
                ? "message.pumps_and_pistons.dismantle_ready"
                : entity instanceof CompactRefineryBlockEntity
                        ? "message.pumps_and_pistons.dismantle_not_ready"
                        : "tooltip.pumps_and_pistons.machine_liquids_break");
    }

    /**
     * Snapshots what makes a machine protected. Pumps and pumpjacks contribute only liquid;
     * refineries add active input, heat and the batch lock.
     */
    private static Contents contents(final BlockEntity entity) {
        if (entity instanceof final FuelPumpBlockEntity pump) {
            return new Contents(pump.dismantleRevision(), pump.amountMl(), 0, 0, false);
        }
        if (entity instanceof final PumpjackBlockEntity pumpjack) {
            return new Contents(pumpjack.dismantleRevision(), pumpjack.crudeAmountMl(), 0, 0, false);
        }
        if (entity instanceof final CompactRefineryBlockEntity refinery) {
            // The three tank amounts are summed as long so their int total cannot overflow.
            return new Contents(refinery.dismantleRevision(), (long) refinery.crudeAmountMl()
                    + refinery.petrolAmountMl() + refinery.dieselAmountMl(), refinery.activeInputMl(),
                    refinery.storedHeatTicks(), refinery.isBatchPersistenceLocked());
        }
        return null;
    }

    private static String litres(final long ml) {
        return String.format(Locale.ROOT, "%.3f", ml / 1000.0);
    }

    /**
     * Ceiling division with negatives treated as 0: 21 ticks gives (21 + 19) / 20 = 2 seconds, and
     * 20 ticks gives 1.
     */
    public static long seconds(final int ticks) {
        return (Math.max(0, ticks) + 19L) / 20L;
    }

    /**
     * revision lets the policy detect content changes between the warning, the confirmation and
     * the break.
     */
    private record Contents(long revision, long liquidMl, int activeInputMl, int heatTicks,
                            boolean lockedBatch) {
        boolean protectedContents() {
            return MachineDismantlePolicy.protects(liquidMl, activeInputMl, heatTicks, lockedBatch);
        }
    }
}

/*
 * Runs the server side of a two-click hose transfer between machines. A first click on a machine
 * output records a per-player Selection holding the source, its fluid, the hand, an expiry tick
 * and a TransferHoseLifecycle. A second click on a compatible, unreserved target within reach
 * turns it into a Session. On each server tick, stale selections are pruned, and each session is
 * validated and moves a per-tick share of the configured flow through TransferHoseLogic until a
 * stop reason ends it. Both static maps are keyed by player UUID, and register() must run once to
 * hook the tick, death, disconnect and shutdown events. During play, every path that ends a
 * session calls finalSync.
 */
package dev.dorletix.pumpsandpistons.transfer;

import dev.dorletix.pumpsandpistons.FuelConfig;
import dev.dorletix.pumpsandpistons.FuelText;
import dev.dorletix.pumpsandpistons.PumpCanTransferManager;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;
import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class TransferHoseManager {
    /**
     * Pending first clicks, at most one per player. Each entry owns a lifecycle that must be
     * closed whenever the entry is dropped, except when it is handed on to a Session.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Active transfers, at most one per player. isPumpBusy and isReserved also scan this map to
     * treat endpoints as taken.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Guards register() so that repeated calls do not hook the same events twice.
     */
    private static boolean registered;

    private TransferHoseManager() {
    }

    /**
     * Builds an endpoint key from dimension and position, so the clicked face plays no part, and
     * scans every session. Unlike isReserved, it excludes no player.
     */
    public static boolean isPumpBusy(FuelPumpBlockEntity pump) {
        if (pump.getLevel() == null) {
            return false;
        }
        TransferPortRef.EndpointKey key = new TransferPortRef.EndpointKey(pump.getLevel().dimension(), pump.getBlockPos());
        return SESSIONS.values().stream().anyMatch(session -> session.source().endpointKey().equals(key)
                || session.target().endpointKey().equals(key));
    }

    /**
     * Counts only active sessions; a player with just a pending selection is not busy.
     */
    public static boolean isPlayerBusy(Player player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Sessions advance once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(TransferHoseManager::tick);
        // Death ends the player's selection and session silently, with the same final resync as
        // any other cancel.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                cancelPlayer(player.level().getServer(), player.getUUID());
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cancelPlayer(server, handler.player.getUUID()));
        // Runs while levels are still reachable, so finalSync can resend endpoint state before the
        // world goes away.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SELECTIONS.values().forEach(selection -> selection.lifecycle().close());
            SELECTIONS.clear();
            SESSIONS.values().forEach(session -> finalSync(server, session));
            SESSIONS.clear();
        });
        // The maps are static and outlive a server instance, so they are cleared again once it has
        // fully stopped.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SELECTIONS.clear();
            SESSIONS.clear();
        });
    }

    /**
     * Returns SUCCESS on every path, so the click is always consumed. Checks run in a fixed order:
     * hand item, can-transfer busy, sneak cancel, active-session cancel, protection, then either
     * source selection or a full target validation. Failures about the source drop the selection.
     * Target-side failures (full, too far, busy) keep it, so the player can click another target.
     */
    public static InteractionResult use(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        ServerLevel level = player.level();
        // Not holding a hose in this hand silently cancels both the selection and the session.
        if (!player.isAlive() || player.isSpectator() || !player.getItemInHand(hand).is(PumpsAndPistons.TRANSFER_HOSE)) {
            cancelPlayer(level.getServer(), player.getUUID());
            return InteractionResult.SUCCESS;
        }
        if (PumpCanTransferManager.isPlayerBusy(player)) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        TransferPortRef clicked = new TransferPortRef(level.dimension(), pos, face);
        // A sneak-click cancels everything. The message appears only if a selection or session
        // actually existed.
        if (player.isShiftKeyDown()) {
            Selection removedSelection = SELECTIONS.remove(player.getUUID());
            boolean changed = removedSelection != null;
            if (removedSelection != null) {
                removedSelection.lifecycle().close();
            }
            Session removed = SESSIONS.get(player.getUUID());
            if (removed != null) {
                finalSync(level.getServer(), removed);
                // Uses two-argument remove so that only this exact Session instance is removed,
                // matching the pattern used in tick.
                SESSIONS.remove(player.getUUID(), removed);
                changed = true;
            }
            if (changed) {
                feedback(player, "message.pumps_and_pistons.transfer_hose_cancelled", ChatFormatting.GRAY);
            }
            return InteractionResult.SUCCESS;
        }

        // A plain click during an active session ends it instead of starting a second one.
        Session cancelled = SESSIONS.get(player.getUUID());
        if (cancelled != null) {
            finalSync(level.getServer(), cancelled);
            SESSIONS.remove(player.getUUID(), cancelled);
            feedback(player, "message.pumps_and_pistons.transfer_hose_cancelled", ChatFormatting.GRAY);
            level.playSound(null, pos, SoundEvents.LEAD_UNTIED, SoundSource.PLAYERS, 0.55F, 0.9F);
            return InteractionResult.SUCCESS;
        }

        if (!player.mayInteract(level, pos)) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_protected", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        // With no selection, or an expired one, this click is treated as choosing a source.
        Selection selection = SELECTIONS.get(player.getUUID());
        if (selection == null || selection.expired(level.getServer().getTickCount())) {
            SELECTIONS.remove(player.getUUID());
            if (selection != null) {
                selection.lifecycle().close();
            }
            selectSource(player, hand, clicked, false);
            return InteractionResult.SUCCESS;
        }
        // Using the other hand, or a changed held item as reported by the lifecycle, invalidates
        // the selection.
        if (hand != selection.hand()
                || selection.lifecycle().checkPlayer(player, player.isAlive(), player.isSpectator(),
                player.getItemInHand(hand)) != TransferHoseLifecycle.Stop.NONE) {
            selection.lifecycle().close();
            SELECTIONS.remove(player.getUUID());
            feedback(player, "message.pumps_and_pistons.transfer_hose_item_changed", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        // Keys hold only dimension and position, so clicking another face of the source block
        // counts as the same endpoint.
        if (selection.source().endpointKey().equals(clicked.endpointKey())) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_same_endpoint", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        if (!selection.source().dimension().equals(clicked.dimension())) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_wrong_dimension", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        ServerLevel sourceLevel = level.getServer().getLevel(selection.source().dimension());
        if (sourceLevel == null || !sourceLevel.isLoaded(selection.source().pos())) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_source_lost", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        // The lifecycle compares the current source block entity against what it captured when the
        // source was picked.
        if (selection.lifecycle().checkSource(MachineTransferAccess.blockEntity(sourceLevel, selection.source()))
                != TransferHoseLifecycle.Stop.NONE) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_source_lost", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }
        // The source is re-read without a fluid filter. It must still hold the selected fluid and
        // at least 10 ml, the same minimum used by selectSource and passed to the transfer.
        TransferHoseLogic.Source source = MachineTransferAccess.source(sourceLevel, selection.source(), null);
        if (source == null || source.fluid() != selection.fluid() || source.availableMl() < 10) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_source_empty", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        TransferHoseLogic.Target target = MachineTransferAccess.target(level, clicked, selection.fluid());
        if (target == null || !target.accepts(selection.fluid())) {
            // The clicked block may itself be a usable source; switch to it instead of failing.
            if (selectSource(player, hand, clicked, true)) {
                return InteractionResult.SUCCESS;
            }
            feedback(player, "message.pumps_and_pistons.transfer_hose_target_incompatible", ChatFormatting.RED,
                    selection.fluid().displayName());
            return InteractionResult.SUCCESS;
        }
        if (target.capacityMl(selection.fluid()) < 10) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_target_full", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        double reach = FuelConfig.get().transferHoseReachBlocks;
        // Hose length is measured from block centre to block centre. For example, with a reach of
        // 8.0, blocks 9 apart on one axis give 9.0 and are rejected.
        if (center(selection.source().pos()).distanceTo(center(clicked.pos())) > reach) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_too_far", ChatFormatting.RED,
                    String.format(Locale.ROOT, "%.1f", reach));
            return InteractionResult.SUCCESS;
        }
        // The player's own session is excluded, but only other players' sessions can reserve an
        // endpoint here.
        if (isReserved(selection.source().endpointKey(), player.getUUID()) || isReserved(clicked.endpointKey(), player.getUUID())) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_busy", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }
        if (!player.mayInteract(sourceLevel, selection.source().pos())) {
            SELECTIONS.remove(player.getUUID());
            selection.lifecycle().close();
            feedback(player, "message.pumps_and_pistons.transfer_hose_protected", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        // The selection becomes a session. Its lifecycle is passed on rather than closed, now with
        // the target block entity attached, and the moved total starts at 0.
        SELECTIONS.remove(player.getUUID());
        selection.lifecycle().attachTarget(MachineTransferAccess.blockEntity(level, clicked));
        SESSIONS.put(player.getUUID(), new Session(player.getUUID(), hand, selection.source(), clicked,
                selection.fluid(), selection.lifecycle(), 0));
        level.playSound(null, pos, SoundEvents.LEAD_TIED, SoundSource.PLAYERS, 0.65F, 0.85F);
        feedback(player, "message.pumps_and_pistons.transfer_hose_started", ChatFormatting.AQUA,
                selection.fluid().displayName());
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns true when the click was handled (source chosen, or a busy message shown) and false
     * when the clicked block is not a usable source. The caller in use() relies on this to decide
     * whether to report an incompatible target.
     */
    private static boolean selectSource(ServerPlayer player, InteractionHand hand, TransferPortRef clicked, boolean replace) {
        ServerLevel level = player.level();
        TransferHoseLogic.Source source = MachineTransferAccess.source(level, clicked, null);
        if (source == null || source.availableMl() < 10) {
            if (!replace) {
                // Distinguishes a transfer machine that is merely empty from a block that has no
                // output at all.
                String key = MachineTransferAccess.isTransferMachine(level, clicked)
                        ? "message.pumps_and_pistons.transfer_hose_source_empty" : "message.pumps_and_pistons.transfer_hose_select_output";
                feedback(player, key, ChatFormatting.YELLOW);
            }
            return false;
        }
        if (isReserved(clicked.endpointKey(), player.getUUID())) {
            feedback(player, "message.pumps_and_pistons.transfer_hose_busy", ChatFormatting.YELLOW);
            return true;
        }
        // The expiry is stored as an absolute server tick at 20 ticks per second. For example, a
        // 30-second timeout selected at tick 1000 expires at tick 1600.
        int expiry = level.getServer().getTickCount()
                + FuelConfig.get().transferHoseSelectionTimeoutSeconds * 20;
        // The new lifecycle captures the player, the held stack and the source block entity. Any
        // replaced selection's lifecycle is closed just after.
        Selection previous = SELECTIONS.put(player.getUUID(), new Selection(clicked, source.fluid(), hand, expiry,
                new TransferHoseLifecycle(player, player.getItemInHand(hand),
                        MachineTransferAccess.blockEntity(level, clicked))));
        if (previous != null) {
            previous.lifecycle().close();
        }
        player.level().playSound(null, clicked.pos(), SoundEvents.LEAD_TIED, SoundSource.PLAYERS, 0.55F, 1.1F);
        feedback(player, replace ? "message.pumps_and_pistons.transfer_hose_source_changed"
                        : "message.pumps_and_pistons.transfer_hose_source_selected",
                ChatFormatting.AQUA, source.fluid().displayName());
        return true;
    }

    private static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        // Drops each selection that is expired or no longer valid for its player, closing its
        // lifecycle. The lookup yields null for a player who is not online.
        SELECTIONS.entrySet().removeIf(entry -> {
            Selection selection = entry.getValue();
            ServerPlayer listed = server.getPlayerList().getPlayer(entry.getKey());
            if (validSelection(server, listed, selection, now)) {
                return false;
            }
            selection.lifecycle().close();
            return true;
        });

        // Iterates a snapshot because sessions are removed inside the loop. The identity check
        // skips any session already removed or replaced earlier in this pass.
        for (Session session : List.copyOf(SESSIONS.values())) {
            if (SESSIONS.get(session.playerId()) != session) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId());
            Stop stop = validate(server, player, session);
            if (stop != Stop.NONE) {
                // The session is synced and removed even when its player is offline; only the
                // message needs a player.
                finalSync(server, session);
                if (player != null) {
                    stop(player, session, stop);
                }
                SESSIONS.remove(session.playerId(), session);
                continue;
            }

            // Target and source share a dimension, enforced when the session was created, so one
            // level serves both.
            ServerLevel level = server.getLevel(session.source().dimension());
            TransferHoseLogic.Source source = MachineTransferAccess.source(level, session.source(), session.fluid());
            TransferHoseLogic.Target target = MachineTransferAccess.target(level, session.target(), session.fluid());
            // The budget can be zero on ticks where the accrued flow is still below the minimum
            // chunk; those ticks move nothing.
            int perTick = session.nextTransferBudget(FuelConfig.get().transferHoseFlowMlPerSecond);
            if (perTick <= 0) {
                continue;
            }
            // Moves at most perTick millilitres, with 10 ml as the minimum amount, and reports how
            // much moved plus any reason to stop.
            TransferHoseLogic.Result result = TransferHoseLogic.transfer(source, target, perTick, 10);
            if (result.movedMl() > 0) {
                // Advancements are granted only on the first successful transfer of a session.
                if (session.movedMl() == 0) {
                    if (session.fluid() == IndustrialFluid.CRUDE
                            && level.getBlockEntity(session.source().pos()) instanceof PumpjackBlockEntity) {
                        OnboardingAdvancements.extractedCrude(player);
                    } else if (session.fluid() != IndustrialFluid.CRUDE
                            && level.getBlockEntity(session.source().pos()) instanceof CompactRefineryBlockEntity) {
                        OnboardingAdvancements.refinedFuel(player);
                    }
                    if (level.getBlockEntity(session.target().pos()) instanceof FuelPumpBlockEntity) {
                        OnboardingAdvancements.stockedPump(player);
                    }
                }
                session.addMoved(result.movedMl());
                // Limits the flow sound to once per second, on ticks divisible by 20.
                if (now % 20 == 0) {
                    level.playSound(null, session.target().pos(), SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS,
                            0.22F, 0.65F);
                }
            }
            // A stop reason ends the session after this tick's amount has already been counted.
            // The player is non-null here because validate dereferenced it before returning NONE.
            if (result.stopReason() != TransferHoseLogic.StopReason.NONE) {
                Stop reason = switch (result.stopReason()) {
                    case SOURCE_EMPTY -> Stop.SOURCE_EMPTY;
                    case TARGET_FULL -> Stop.TARGET_FULL;
                    case WRONG_FLUID -> Stop.WRONG_FLUID;
                    case INVALID_ENDPOINT -> Stop.ENDPOINT_LOST;
                    case NONE -> Stop.NONE;
                };
                finalSync(server, session);
                stop(player, session, reason);
                SESSIONS.remove(session.playerId(), session);
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: player and item, dimension, loaded chunks,
     * block entity identity, protection, range, endpoint resolution, then fluid compatibility.
     */
    private static Stop validate(MinecraftServer server, ServerPlayer player, Session session) {
        Stop playerState = playerState(player, session.hand(), session.lifecycle());
        if (playerState != Stop.NONE) {
            return playerState;
        }
        if (!player.level().dimension().equals(session.source().dimension())) {
            return Stop.WRONG_DIMENSION;
        }
        ServerLevel level = server.getLevel(session.source().dimension());
        if (level == null || !level.isLoaded(session.source().pos()) || !level.isLoaded(session.target().pos())) {
            return Stop.CHUNK_UNLOADED;
        }
        if (session.lifecycle().checkEndpoints(MachineTransferAccess.blockEntity(level, session.source()),
                MachineTransferAccess.blockEntity(level, session.target())) != TransferHoseLifecycle.Stop.NONE) {
            return Stop.ENDPOINT_LOST;
        }
        if (!player.mayInteract(level, session.source().pos()) || !player.mayInteract(level, session.target().pos())) {
            return Stop.PROTECTED;
        }
        double reach = FuelConfig.get().transferHoseReachBlocks;
        // Checks both the hose length between endpoints and the player's distance to each
        // endpoint. Squared distances avoid a square root; a reach of 8 compares against 64.
        if (center(session.source().pos()).distanceTo(center(session.target().pos())) > reach
                || player.distanceToSqr(center(session.source().pos())) > reach * reach
                || player.distanceToSqr(center(session.target().pos())) > reach * reach) {
            return Stop.OUT_OF_RANGE;
        }
        // Endpoints are re-resolved every tick, because a machine's contents or accepted fluid can
        // change between ticks.
        TransferHoseLogic.Source source = MachineTransferAccess.source(level, session.source(), session.fluid());
        TransferHoseLogic.Target target = MachineTransferAccess.target(level, session.target(), session.fluid());
        if (source == null || target == null) {
            return Stop.ENDPOINT_LOST;
        }
        if (source.fluid() != session.fluid() || !target.accepts(session.fluid())) {
            return Stop.WRONG_FLUID;
        }
        return Stop.NONE;
    }

    private static void stop(ServerPlayer player, Session session, Stop reason) {
        // NONE and PLAYER_LEFT produce no message or sound; a departed player cannot receive one.
        String key = switch (reason) {
            case NONE, PLAYER_LEFT -> null;
            case ITEM_CHANGED -> "message.pumps_and_pistons.transfer_hose_item_changed";
            case OUT_OF_RANGE -> "message.pumps_and_pistons.transfer_hose_out_of_range";
            case WRONG_DIMENSION -> "message.pumps_and_pistons.transfer_hose_wrong_dimension";
            case CHUNK_UNLOADED -> "message.pumps_and_pistons.transfer_hose_chunk_unloaded";
            case PROTECTED -> "message.pumps_and_pistons.transfer_hose_protected";
            case WRONG_FLUID -> "message.pumps_and_pistons.transfer_hose_fluid_changed";
            case ENDPOINT_LOST -> "message.pumps_and_pistons.transfer_hose_endpoint_lost";
            case SOURCE_EMPTY -> "message.pumps_and_pistons.transfer_hose_finished_source";
            case TARGET_FULL -> "message.pumps_and_pistons.transfer_hose_finished_target";
        };
        if (key != null) {
            // A natural finish (source empty or target full) is shown in green and any other stop
            // in yellow. Each message receives the session's moved total formatted through
            // FuelText.litres.
            feedback(player, key, reason == Stop.SOURCE_EMPTY || reason == Stop.TARGET_FULL
                            ? ChatFormatting.GREEN : ChatFormatting.YELLOW, FuelText.litres(session.movedMl(), 2));
            player.level().playSound(null, player.blockPosition(), SoundEvents.LEAD_UNTIED, SoundSource.PLAYERS, 0.55F, 0.9F);
        }
    }

    /**
     * An endpoint is reserved when it is the source or target of another player's session; the
     * caller's own session never blocks it.
     */
    private static boolean isReserved(TransferPortRef.EndpointKey endpoint, UUID exceptPlayer) {
        return SESSIONS.values().stream().anyMatch(session -> !session.playerId().equals(exceptPlayer)
                && (session.source().endpointKey().equals(endpoint) || session.target().endpointKey().equals(endpoint)));
    }

    /**
     * A null player is reported as not alive and not a spectator. The held stack is passed only if
     * it is still a hose, otherwise null, so the lifecycle can flag an item change. Lifecycle
     * ENDPOINT_LOST and CLOSED both map to ENDPOINT_LOST.
     */
    private static Stop playerState(ServerPlayer player, InteractionHand hand, TransferHoseLifecycle lifecycle) {
        return switch (lifecycle.checkPlayer(player, player != null && player.isAlive(),
                player != null && player.isSpectator(),
                player != null && player.getItemInHand(hand).is(PumpsAndPistons.TRANSFER_HOSE)
                        ? player.getItemInHand(hand) : null)) {
            case NONE -> Stop.NONE;
            case PLAYER_LEFT -> Stop.PLAYER_LEFT;
            case ITEM_CHANGED -> Stop.ITEM_CHANGED;
            case ENDPOINT_LOST, CLOSED -> Stop.ENDPOINT_LOST;
        };
    }

    /**
     * A selection has no target yet, so only the player's distance to the source is checked, not a
     * hose length.
     */
    private static boolean validSelection(MinecraftServer server, ServerPlayer player, Selection selection, int now) {
        if (selection.expired(now) || playerState(player, selection.hand(), selection.lifecycle()) != Stop.NONE) {
            return false;
        }
        if (!player.level().dimension().equals(selection.source().dimension())) {
            return false;
        }
        ServerLevel level = server.getLevel(selection.source().dimension());
        if (level == null || !level.isLoaded(selection.source().pos())) {
            return false;
        }
        double reach = FuelConfig.get().transferHoseReachBlocks;
        return player.mayInteract(level, selection.source().pos())
                && player.distanceToSqr(center(selection.source().pos())) <= reach * reach
                && selection.lifecycle().checkSource(MachineTransferAccess.blockEntity(level, selection.source()))
                == TransferHoseLifecycle.Stop.NONE;
    }

    /**
     * Ends everything for the player without any message or sound.
     */
    private static void cancelPlayer(MinecraftServer server, UUID playerId) {
        Selection selection = SELECTIONS.remove(playerId);
        if (selection != null) {
            selection.lifecycle().close();
        }
        Session session = SESSIONS.get(playerId);
        if (session != null) {
            finalSync(server, session);
            SESSIONS.remove(playerId, session);
        }
    }

    /**
     * Closes the lifecycle before resyncing. The target is resynced only when its key differs from
     * the source's, so a shared block is not sent twice.
     */
    private static void finalSync(MinecraftServer server, Session session) {
        session.lifecycle().close();
        syncIfLoaded(server, session.source(), session.lifecycle().originalSource());
        if (!session.source().endpointKey().equals(session.target().endpointKey())) {
            syncIfLoaded(server, session.target(), session.lifecycle().originalTarget());
        }
    }

    // Marks the endpoint dirty and resends it, but only if it is still the block entity the session started with.
    private static void syncIfLoaded(MinecraftServer server, TransferPortRef endpoint, Object original) {
        ServerLevel level = server.getLevel(endpoint.dimension());
        if (original == null || level == null || !level.isLoaded(endpoint.pos())) {
            return;
        }
        // Compares by identity, so a different block entity now at the same position is left
        // untouched. The isLoaded check above avoids touching unloaded chunks.
        BlockEntity current = MachineTransferAccess.blockEntity(level, endpoint);
        if (current == original) {
            current.setChanged();
            level.getChunkSource().blockChanged(endpoint.pos());
        }
    }

    private static Vec3 center(BlockPos pos) {
        return Vec3.atCenterOf(pos);
    }

    private static void feedback(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        // Shown as an overlay message, not in chat.
        player.sendOverlayMessage(Component.translatable(key, args).withStyle(color));
    }

    /**
     * Immutable snapshot of a first click. The lifecycle it holds is shared with the Session if
     * the selection is promoted.
     */
    private record Selection(TransferPortRef source, IndustrialFluid fluid, InteractionHand hand,
                             int expiresAtTick, TransferHoseLifecycle lifecycle) {
        boolean expired(int tick) {
            // Compares by difference rather than tick >= expiresAtTick, which stays correct across
            // int wraparound. The tick equal to the expiry already counts as expired.
            return tick - expiresAtTick >= 0;
        }
    }

    /**
     * Identity matters: tick compares instances to detect replaced sessions. movedMl and the flow
     * remainder are the only mutable state.
     */
    private static final class Session {
        private final UUID playerId;
        private final InteractionHand hand;
        private final TransferPortRef source;
        private final TransferPortRef target;
        private final IndustrialFluid fluid;
        private final TransferHoseLifecycle lifecycle;
        private int movedMl;
        /**
         * Numerator of the unspent fractional flow, carried from tick to tick; it starts at 0.
         */
        private int flowRemainderNumerator;

        private Session(UUID playerId, InteractionHand hand, TransferPortRef source, TransferPortRef target,
                        IndustrialFluid fluid, TransferHoseLifecycle lifecycle, int movedMl) {
            this.playerId = playerId;
            this.hand = hand;
            this.source = source;
            this.target = target;
            this.fluid = fluid;
            this.lifecycle = lifecycle;
            this.movedMl = movedMl;
        }

        UUID playerId() {
            return playerId;
        }

        InteractionHand hand() {
            return hand;
        }

        TransferPortRef source() {
            return source;
        }

        TransferPortRef target() {
            return target;
        }

        IndustrialFluid fluid() {
            return fluid;
        }

        TransferHoseLifecycle lifecycle() {
            return lifecycle;
        }

        int movedMl() {
            return movedMl;
        }

        void addMoved(int amountMl) {
            movedMl += amountMl;
        }

        // Per-tick amount from the per-second flow rate; the fractional remainder carries over between ticks.
        int nextTransferBudget(int flowMlPerSecond) {
            // Passes 20 ticks per second and a 10 ml minimum. It stores the returned carry before
            // returning the requested amount, so nothing is lost between ticks.
            TransferHoseLogic.FlowBudget budget = TransferHoseLogic.accrueFlowBudget(flowMlPerSecond,
                    flowRemainderNumerator, 20, 10);
            flowRemainderNumerator = budget.carriedNumerator();
            return budget.requestedMl();
        }
    }

    /**
     * Reasons a session ends. NONE means it continues, and stop() maps every other value to its
     * message key or to silence.
     */
    private enum Stop {
        NONE,
        PLAYER_LEFT,
        ITEM_CHANGED,
        OUT_OF_RANGE,
        WRONG_DIMENSION,
        CHUNK_UNLOADED,
        PROTECTED,
        WRONG_FLUID,
        ENDPOINT_LOST,
        SOURCE_EMPTY,
        TARGET_FULL
    }
}

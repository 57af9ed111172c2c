/*
 * Gates crowbar dismantling of a vehicle that still holds fuel behind a two-step server-side
 * confirmation. allow runs on each attempt: the first warns the player and sends the client a
 * challenge carrying a nonce. The client answers with a release payload handled by release, and a
 * later attempt with the same vehicle, hand and unchanged fuel is then allowed. Per-player Pending
 * entries live in the shared PENDING map, which tick, disconnect and server stop prune.
 * clientAttempt is a replaceable callback that beginClientAttempt forwards to and that does
 * nothing until set.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.network.DismantleChallengePayload;
import dev.dorletix.pumpsandpistons.network.DismantleReleasePayload;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.item.ItemStack;

public final class DismantleProtection {
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final AtomicLong NONCES = new AtomicLong();
    private static BiConsumer<AutomobileEntity, InteractionHand> clientAttempt = (auto, hand) -> {};

    private DismantleProtection() {
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(DismantleChallengePayload.TYPE, DismantleChallengePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DismantleReleasePayload.TYPE, DismantleReleasePayload.CODEC);
        // Replies are queued with server.execute before they touch PENDING.
        ServerPlayNetworking.registerGlobalReceiver(DismantleReleasePayload.TYPE, (payload, context) ->
                context.server().execute(() -> release(context.player(), payload)));
        ServerTickEvents.END_SERVER_TICK.register(DismantleProtection::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PENDING.remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING.clear());
    }

    public static void setClientAttempt(BiConsumer<AutomobileEntity, InteractionHand> callback) {
        clientAttempt = callback;
    }

    public static void beginClientAttempt(AutomobileEntity auto, InteractionHand hand) {
        clientAttempt.accept(auto, hand);
    }

    public static boolean allow(AutomobileEntity auto, ServerPlayer player, InteractionHand hand) {
        FuelledAutomobile fuelled = (FuelledAutomobile) auto;
        // Creative players and empty tanks skip confirmation and drop any leftover challenge.
        if (player.isCreative() || fuelled.pumpsandpistons$getFuelMl() <= 0) {
            PENDING.remove(player.getUUID());
            return true;
        }
        Pending pending = PENDING.get(player.getUUID());
        // A challenge is reused only for the same vehicle instance and hand while it stays valid.
        // Otherwise a fresh Pending with an unset confirmation replaces it, so the attempt below
        // warns.
        if (pending == null || pending.auto != auto || pending.hand != hand || !pending.valid(player)) {
            pending = new Pending(auto, hand, player.getItemInHand(hand));
            PENDING.put(player.getUUID(), pending);
        }
        // A nonce is drawn on every attempt but kept only when attempt issues a new challenge.
        DismantleConfirmation.Decision decision = pending.confirmation.attempt(
                pending.key(), auto.level().getGameTime(), NONCES.incrementAndGet());
        if (decision == DismantleConfirmation.Decision.ALLOW) {
            PENDING.remove(player.getUUID());
            return true;
        }
        // WAIT falls through to return false with no message, so repeated clicks before the
        // client's release do not warn again.
        if (decision == DismantleConfirmation.Decision.WARN) {
            String litres = FuelText.litres(fuelled.pumpsandpistons$getFuelMl(), 3);
            // Players with chat hidden get the short text as an overlay instead.
            if (player.getChatVisibility() == ChatVisiblity.HIDDEN) {
                player.sendOverlayMessage(Component.translatable(
                        "message.pumps_and_pistons.dismantle_fuel_short", litres)
                        .withStyle(ChatFormatting.YELLOW));
            } else {
                player.sendSystemMessage(Component.translatable(
                        "message.pumps_and_pistons.dismantle_fuel_warning", litres)
                        .withStyle(ChatFormatting.YELLOW));
            }
            // The client receives the entity id, hand ordinal and nonce, which release later
            // compares against.
            ServerPlayNetworking.send(player, new DismantleChallengePayload(
                    auto.getId(), hand.ordinal(), pending.confirmation.nonce()));
        }
        return false;
    }

    private static void release(ServerPlayer player, DismantleReleasePayload payload) {
        Pending pending = PENDING.get(player.getUUID());
        // Replies for another vehicle or an older nonce are ignored and leave the current
        // challenge in place.
        if (pending == null || pending.auto.getId() != payload.entityId()
                || pending.confirmation.nonce() != payload.nonce()) {
            return;
        }
        // A declined reply, or a challenge that is no longer valid, cancels the entry outright.
        if (!payload.released() || !pending.valid(player)) {
            PENDING.remove(player.getUUID());
            return;
        }
        // The key is rebuilt here, so fuel added or drained since the warning makes the release
        // fail and the next attempt warns again.
        pending.confirmation.release(pending.key(), pending.auto.level().getGameTime(), payload.nonce());
    }

    private static void tick(MinecraftServer server) {
        // Each tick drops entries whose player is offline or whose challenge is invalid, including
        // expired windows.
        PENDING.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            return player == null || !entry.getValue().valid(player);
        });
    }

    private static final class Pending {
        final AutomobileEntity auto;
        final InteractionHand hand;
        /**
         * The stack held when the challenge began; valid compares it by identity, so swapping or
         * replacing the held stack cancels the challenge.
         */
        final ItemStack crowbar;
        final DismantleConfirmation confirmation = new DismantleConfirmation();

        Pending(AutomobileEntity auto, InteractionHand hand, ItemStack crowbar) {
            this.auto = auto;
            this.hand = hand;
            this.crowbar = crowbar;
        }

        /**
         * The key includes the current fuel amount and type id, so any refuelling or consumption
         * stops it from matching.
         */
        DismantleConfirmation.Key key() {
            FuelledAutomobile fuelled = (FuelledAutomobile) auto;
            return new DismantleConfirmation.Key(auto.getUUID(), hand.ordinal(),
                    fuelled.pumpsandpistons$getFuelMl(), fuelled.pumpsandpistons$getFuelType().id());
        }

        boolean valid(ServerPlayer player) {
            return auto.isAlive() && player.isAlive() && !player.isSpectator()
                    && player.level() == auto.level()
                    && player.getItemInHand(hand) == crowbar
                    && crowbar.is(AutomobilityItems.CROWBAR.require())
                    && confirmation.matches(key(), auto.level().getGameTime());
        }
    }
}

/*
 * Client half of dismantle protection. begin, installed as the client attempt hook, records the
 * targeted vehicle, the hand, the held crowbar stack and the fuel state next to the shared
 * DismantleInputState. checkContext runs every client tick, on each challenge and on each use
 * query, and it invalidates the attempt as soon as anything recorded changes. Server challenges
 * and the physical key release meet in DismantleInputState, and send reports a release or a
 * cancellation with the server's nonce.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.DismantleProtection;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.network.DismantleChallengePayload;
import dev.dorletix.pumpsandpistons.network.DismantleReleasePayload;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.HitboxEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

public final class DismantleProtectionClient {
    private static final DismantleInputState STATE = new DismantleInputState();
    private static AutomobileEntity vehicle;
    private static InteractionHand hand;
    private static ItemStack crowbar;
    private static int amountMl;
    private static int fuelType;

    private DismantleProtectionClient() {}

    public static void register() {
        DismantleProtection.setClientAttempt(DismantleProtectionClient::begin);

        // Runs on the client thread, and the context is checked first, so a stale attempt is
        // cancelled instead of answered.
        ClientPlayNetworking.registerGlobalReceiver(DismantleChallengePayload.TYPE, (payload, context) -> context.client().execute(() -> {
            checkContext();
            DismantleInputState.Reply reply = STATE.challenge(payload.entityId(), payload.hand(), payload.nonce());
            if (reply != DismantleInputState.Reply.NONE) {
                send(payload.entityId(), payload.nonce(), reply == DismantleInputState.Reply.RELEASE);
            }
        }));

        ClientTickEvents.END_CLIENT_TICK.register(client -> checkContext());
        // A disconnect resets without sending, since no connection remains, and it also clears the
        // use block.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            STATE.reset();
            vehicle = null;
            crowbar = null;
        });
    }

    private static void begin(AutomobileEntity auto, InteractionHand nextHand) {
        Minecraft client = Minecraft.getInstance();
        // Switching to another vehicle or hand cancels the previous attempt with the server first.
        if (!STATE.matches(auto.getId(), nextHand.ordinal())) invalidate();
        STATE.begin(auto.getId(), nextHand.ordinal());
        vehicle = auto;
        hand = nextHand;
        // The exact stack instance is kept, because checkContext compares by identity, so swapping
        // or replacing the item cancels the attempt.
        crowbar = client.player.getItemInHand(hand);
        FuelledAutomobile fuelled = (FuelledAutomobile) auto;
        amountMl = fuelled.pumpsandpistons$getFuelMl();
        fuelType = fuelled.pumpsandpistons$getFuelType().id();
    }

    /** Whether vanilla use stays blocked until the use key is physically released. */
    public static boolean blocksUse() {
        checkContext();
        return STATE.blocksUse();
    }

    public static void onUseReleased() {
        Minecraft client = Minecraft.getInstance();
        // A release while a screen is open, while the window is unfocused or with no player counts
        // as a cancellation.
        boolean gameplay = client.player != null && client.gui.screen() == null && client.isWindowActive();
        checkContext();
        DismantleInputState.Reply reply = STATE.physicalRelease(gameplay);
        if (reply == DismantleInputState.Reply.CANCEL) invalidate();
        else if (reply == DismantleInputState.Reply.RELEASE) {
            send(STATE.entityId(), STATE.nonce(), true);
        }
    }

    public static void invalidate() {
        // A cancel is sent only once a server nonce exists to identify the attempt.
        if (STATE.nonce() != 0L) send(STATE.entityId(), STATE.nonce(), false);
        STATE.invalidate();
        vehicle = null;
        crowbar = null;
    }

    private static void checkContext() {
        if (!STATE.active()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.getConnection() == null || !client.isWindowActive()
                || client.gui.screen() != null || vehicle == null || !vehicle.isAlive()
                || client.player.level() != vehicle.level() || client.player.getItemInHand(hand) != crowbar) {
            invalidate();
            return;
        }
        FuelledAutomobile fuelled = (FuelledAutomobile) vehicle;
        // A change in fuel amount or fuel type since begin also ends the attempt.
        if (fuelled.pumpsandpistons$getFuelMl() != amountMl
                || fuelled.pumpsandpistons$getFuelType().id() != fuelType) {
            invalidate();
            return;
        }
        if (client.hitResult instanceof EntityHitResult hit) {
            // Looking at a hitbox counts as looking at its vehicle; any other entity or a target
            // that is not an entity cancels.
            Entity hitVehicle = hit.getEntity() instanceof HitboxEntity hitbox ? hitbox.automobile() : hit.getEntity();
            if (hitVehicle != vehicle) invalidate();
            return;
        }
        invalidate();
    }

    private static void send(int entityId, long nonce, boolean released) {
        Minecraft client = Minecraft.getInstance();
        // Sends nothing when disconnected or when the server cannot receive the payload.
        if (client.getConnection() != null && ClientPlayNetworking.canSend(DismantleReleasePayload.TYPE)) {
            ClientPlayNetworking.send(new DismantleReleasePayload(entityId, nonce, released));
        }
    }
}

/*
 * Wires up pump-can networking by registering the progress payload for server-to-client play
 * traffic and the hold payload for client-to-server play traffic. It then installs the server
 * receiver for hold packets. register must run before either payload type is sent.
 */
package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpCanTransferManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class PumpCanNetworking {
    private PumpCanNetworking() {
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(PumpCanProgressPayload.TYPE, PumpCanProgressPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PumpCanHoldPayload.TYPE, PumpCanHoldPayload.CODEC);
        // The hold update is queued on the server's executor rather than applied inside the
        // receiver callback, so handleHold runs as a server task with the sending player taken
        // from the packet context.
        ServerPlayNetworking.registerGlobalReceiver(PumpCanHoldPayload.TYPE, (payload, context) ->
                context.server().execute(() -> PumpCanTransferManager.handleHold(context.player(), payload.sessionId(), payload.holding())));
    }
}

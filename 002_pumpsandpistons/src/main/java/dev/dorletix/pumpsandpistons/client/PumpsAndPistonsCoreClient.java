/*
 * Wires up the client side: registers the pump/can transfer client and feeds the use-key state to
 * the refuel input guard at the start of each client tick. It resets that guard on disconnect and
 * gives the field manual bridge a screen opener. It also binds the fuel pump, pumpjack and compact
 * refinery block entities to their renderers.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.onboarding.FieldManualClientBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

/** Client entry point: can transfer client, use-key guard hooks, field manual
 * screen, and block entity renderers. */
public final class PumpsAndPistonsCoreClient implements ClientModInitializer {
    @Override public void onInitializeClient() {
        PumpCanTransferClient.register();
        // The second argument is true only when the game window has focus and no screen is open,
        // which tells the guard whether a press happened in the world.
        ClientTickEvents.START_CLIENT_TICK.register(client -> CanRefuelInputGuard.client()
                .observeUse(client.options.keyUse.isDown(),
                        client.isWindowActive() && client.gui.screen() == null));
        // Clearing the guard on disconnect keeps key state from leaking into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                CanRefuelInputGuard.client().reset());
        FieldManualClientBridge.register(FieldManualScreen::open);
        BlockEntityRenderers.register(
                PumpsAndPistons.FUEL_PUMP_ENTITY, FuelPumpBlockEntityRenderer::new);
        BlockEntityRenderers.register(
                PumpsAndPistons.PUMPJACK_ENTITY, PumpjackBlockEntityRenderer::new);
        BlockEntityRenderers.register(
                PumpsAndPistons.COMPACT_REFINERY_ENTITY,
                CompactRefineryBlockEntityRenderer::new);
    }
}

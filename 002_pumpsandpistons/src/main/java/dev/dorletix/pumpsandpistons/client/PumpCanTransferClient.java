/*
 * Mirrors a server-driven fuel transfer between a jerry can and a pump. Progress payloads are
 * applied on the client thread. A new session id captures the selected slot, the hand holding a
 * compatible can and the aimed pump. Each tick those must still match while use is held; otherwise
 * a non-holding message cancels. While a transfer is active a holding heartbeat is sent every
 * HEARTBEAT_INTERVAL_TICKS. Disconnecting resets the state, the tracking fields and the tick
 * counter.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.FuelCanItem;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.network.PumpCanHoldPayload;
import dev.dorletix.pumpsandpistons.network.PumpCanProgressPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Client side of pump/can fuel transfers.
 *
 * <p>Tracks transfer progress reported by the server, renders the transfer HUD, and sends
 * heartbeats while the use key is held, or a cancellation when the held can, selected slot
 * or aimed pump changes.
 */
public final class PumpCanTransferClient {
	private static final int HEARTBEAT_INTERVAL_TICKS = 4;

	private static final PumpCanTransferState STATE = new PumpCanTransferState();
	/**
	 * Counts end-of-tick events since connecting; it is the time base handed to STATE for
	 * staleness and expiry checks.
	 */
	private static long clientTick;
	private static long nextHeartbeatTick;
	private static int trackedSessionId;
	private static int selectedSlot;
	private static net.minecraft.core.BlockPos pumpTarget;
	private static net.minecraft.world.InteractionHand transferHand;

	private PumpCanTransferClient() {
	}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(PumpCanProgressPayload.TYPE, (payload, context) -> {
			Minecraft client = context.client();
			// Handled on the client thread, so the static fields are only touched there, alongside
			// tick and render.
			client.execute(() -> receive(client, payload));
		});
		ClientTickEvents.END_CLIENT_TICK.register(PumpCanTransferClient::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			STATE.reset();
			clearTracking();
			clientTick = 0L;
		});
		HudElementRegistry.attachElementAfter(
			VanillaHudElements.HOTBAR,
			PumpsAndPistons.id("pump_can_transfer"),
			(graphics, deltaTracker) -> render(graphics)
		);
	}

	private static void receive(Minecraft client, PumpCanProgressPayload payload) {
		// When STATE declines the update, tracking is left exactly as it was.
		if (!STATE.accept(
			payload.sessionId(),
			payload.sequence(),
			payload.active(),
			payload.direction(),
			payload.fuelType(),
			payload.transferredMl(),
			payload.plannedMl(),
			payload.canMl(),
			payload.pumpMl(),
			payload.pumpCapacityMl(),
			payload.outcome(),
			clientTick
		)) {
			return;
		}

		if (!payload.active()) {
			clearTracking();
			return;
		}

		// Only a new session id recaptures the target, so later updates are checked against the
		// slot, hand and pump seen at the session's start.
		if (trackedSessionId != payload.sessionId()) {
			captureTarget(client, payload.sessionId(), payload.fuelType());
		}

		if (!canContinue(client, payload.fuelType())) {
			cancelActive(client);
		}
	}

	private static void captureTarget(Minecraft client, int id, int fuelType) {
		trackedSessionId = id;
		selectedSlot = client.player == null ? -1 : client.player.getInventory().getSelectedSlot();
		pumpTarget = aimedPump(client);
		transferHand = null;
		if (client.player != null) {
			// The main hand is preferred. If neither hand holds a compatible can, transferHand
			// stays null and canContinue fails, so the transfer is cancelled at once.
			if (compatibleCan(client.player.getMainHandItem(), fuelType)) {
				transferHand = net.minecraft.world.InteractionHand.MAIN_HAND;
			} else if (compatibleCan(client.player.getOffhandItem(), fuelType)) {
				transferHand = net.minecraft.world.InteractionHand.OFF_HAND;
			}
		}
		// Makes a heartbeat due on the very next tick.
		nextHeartbeatTick = clientTick;
	}

	private static void tick(Minecraft client) {
		clientTick++;
		STATE.expireTerminal(clientTick);
		PumpCanTransferState.Snapshot state = STATE.snapshot();
		if (!state.active()) {
			return;
		}
		if (STATE.activeIsStale(clientTick) || !canContinue(client, state.fuelType())) {
			cancelActive(client);
			return;
		}
		// The deadline advances only after a successful send, so a failed send is retried on the
		// next tick.
		if (clientTick >= nextHeartbeatTick && send(client, state.sessionId(), true)) {
			nextHeartbeatTick = clientTick + HEARTBEAT_INTERVAL_TICKS;
		}
	}

	public static void onUseReleased() {
		int id = STATE.releaseCancellationSessionId();
		send(Minecraft.getInstance(), id, false);
		clearTracking();
	}

	private static void cancelActive(Minecraft client) {
		PumpCanTransferState.Snapshot state = STATE.snapshot();
		// When suppressActive returns false, no cancel is sent and tracking is kept.
		if (!STATE.suppressActive(state.sessionId())) {
			return;
		}
		send(client, state.sessionId(), false);
		clearTracking();
	}

	private static boolean canContinue(Minecraft client, int fuelType) {
		// A transfer continues only while no screen is open, the window is focused, use is held,
		// the slot is unchanged, the captured hand still holds a compatible can and the same pump
		// is aimed at.
		return client.player != null
			&& client.getConnection() != null
			&& client.gui.screen() == null
			&& client.isWindowActive()
			&& client.options.keyUse.isDown()
			&& client.player.getInventory().getSelectedSlot() == selectedSlot
			&& transferHand != null
			&& compatibleCan(client.player.getItemInHand(transferHand), fuelType)
			&& pumpTarget != null
			&& pumpTarget.equals(aimedPump(client));
	}

	private static boolean compatibleCan(net.minecraft.world.item.ItemStack stack, int fuelType) {
		// An empty jerry can suits any fuel type; a filled can only matches its own fuel id.
		return stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)
			|| stack.getItem() instanceof FuelCanItem can && can.fuelType().id() == fuelType;
	}

	private static net.minecraft.core.BlockPos aimedPump(Minecraft client) {
		if (client.level == null || !(client.hitResult instanceof BlockHitResult hit)) {
			return null;
		}
		// An immutable copy is stored, so later equals checks compare a fixed position.
		return client.level.getBlockEntity(hit.getBlockPos()) instanceof FuelPumpBlockEntity
			? hit.getBlockPos().immutable()
			: null;
	}

	private static boolean send(Minecraft client, int sessionId, boolean holding) {
		// Returns false without a connection or when the hold payload cannot be sent on this
		// connection.
		if (client.getConnection() == null || !ClientPlayNetworking.canSend(PumpCanHoldPayload.TYPE)) {
			return false;
		}

		ClientPlayNetworking.send(new PumpCanHoldPayload(sessionId, holding));
		return true;
	}

	private static void clearTracking() {
		trackedSessionId = 0;
		selectedSlot = -1;
		pumpTarget = null;
		transferHand = null;
		nextHeartbeatTick = 0L;
	}

	private static void render(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.gui.screen() != null) {
			return;
		}

		PumpCanTransferState.Snapshot state = STATE.snapshot();
		// An idle state or a stale active session shows nothing; any other phase, terminal ones
		// included, is drawn.
		if (state.phase() == PumpCanTransferState.Phase.IDLE || STATE.activeIsStale(clientTick)) {
			return;
		}

		// Any direction other than can to pump means pump to can.
		boolean toPump = state.direction() == PumpCanProgressPayload.DIR_TO_PUMP;
		// Source and destination swap with the direction. The capacity shown is the destination's:
		// the pump's when filling the pump, otherwise FuelCanItem.CAPACITY_ML.
		TransferHudRenderer.render(
			graphics,
			toPump ? TransferHudRenderer.Endpoint.CAN : TransferHudRenderer.Endpoint.PUMP,
			toPump ? TransferHudRenderer.Endpoint.PUMP : TransferHudRenderer.Endpoint.CAN,
			state.fuelType(),
			state.transferredMl(),
			toPump ? state.canMl() : state.pumpMl(),
			toPump ? state.pumpMl() : state.canMl(),
			toPump ? state.pumpCapacityMl() : FuelCanItem.CAPACITY_ML,
			state.active(),
			state.outcome() == PumpCanProgressPayload.OUTCOME_COMPLETED,
			terminalTitle(state.outcome())
		);
	}

	/**
	 * Maps an outcome to a translation key under hud.pumps_and_pistons.transfer; an unknown
	 * outcome reads as stopped.
	 */
	private static Component terminalTitle(int outcome) {
		String suffix = switch (outcome) {
			// A cancelled transfer shows no title.
			case PumpCanProgressPayload.OUTCOME_CANCELLED -> null;
			case PumpCanProgressPayload.OUTCOME_COMPLETED -> "finished";
			case PumpCanProgressPayload.OUTCOME_TOO_FAR -> "too_far.pump";
			case PumpCanProgressPayload.OUTCOME_ITEM_CHANGED -> "item_changed";
			case PumpCanProgressPayload.OUTCOME_PUMP_CHANGED -> "pump_unavailable";
			default -> "stopped";
		};
		return suffix == null
			? null
			: Component.translatable("hud.pumps_and_pistons.transfer." + suffix);
	}
}

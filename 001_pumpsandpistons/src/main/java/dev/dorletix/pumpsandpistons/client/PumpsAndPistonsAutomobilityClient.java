/*
 * Drives the client side of the fuel HUD and refuelling. Network receivers store server-sent
 * hose-selection and refuel-progress data in shared static UI state objects. A tick hook sends the
 * player's use-key hold state back to the server and raises low-fuel alerts. A HUD element
 * attached after the hotbar draws the vehicle fuel gauge, and also either a transfer overlay or a
 * hose-selection animation. The gauge reads fuel from the ridden vehicle every frame, while the
 * pulse fields written by the tick hook decide whether it flashes. A disconnect clears all of this
 * static state together.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.FuelHudMath;
import dev.dorletix.pumpsandpistons.FuelText;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.RefuelInputPolicy;
import dev.dorletix.pumpsandpistons.RefuelingManager;
import dev.dorletix.pumpsandpistons.network.HoseSelectionPayload;
import dev.dorletix.pumpsandpistons.network.RefuelHoldPayload;
import dev.dorletix.pumpsandpistons.network.RefuelProgressPayload;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class PumpsAndPistonsAutomobilityClient implements ClientModInitializer {
	/**
	 * This is three seconds. The renderer hides an active refuel overlay that has not been updated
	 * within this window, and the hold sender releases and suppresses it.
	 */
	private static final long ACTIVE_TIMEOUT_NANOS = 3_000_000_000L;
	private static final int HUD_BACKGROUND = 0xD916181A;
	private static final int HUD_TOP_EDGE = 0xFF3B3F42;
	private static final int HUD_BOTTOM_EDGE = 0xFF090A0B;
	private static final int HUD_EMPTY_SEGMENT = 0xFF303438;
	/**
	 * The progress receiver, the HUD renderer and the hold sender all share this object. Receivers
	 * queue their updates through execute before they touch it.
	 */
	private static final RefuelUiState REFUEL_UI = new RefuelUiState();
	private static final HoseSelectionUiState HOSE_SELECTION_UI = new HoseSelectionUiState();
	private static final LowFuelWarningState LOW_FUEL_WARNING = new LowFuelWarningState();
	/**
	 * tickLowFuelWarning sets this deadline. While System.nanoTime() is below it and the gauge
	 * state is LOW, CRITICAL or EMPTY, the gauge flashes. A value of 0 stops any flashing.
	 */
	private static long lowFuelPulseUntilNanos;
	/**
	 * Holds the signal that fired last, which picks the flash colour for CRITICAL versus other
	 * signals.
	 */
	private static LowFuelWarningState.Signal lowFuelPulse = LowFuelWarningState.Signal.NONE;

	@Override
	public void onInitializeClient() {
		FuelHudPreferences.load();
		DismantleProtectionClient.register();
		AdapterLoginHandshakeClient.register();

		ClientPlayNetworking.registerGlobalReceiver(HoseSelectionPayload.TYPE, (payload, context) ->
			context.client().execute(() -> HOSE_SELECTION_UI.accept(payload.active(), payload.fuelType()))
		);

		ClientPlayNetworking.registerGlobalReceiver(RefuelProgressPayload.TYPE, (payload, context) ->
			context.client().execute(() -> {
				// accept reports whether it took the payload, based on its session and sequence
				// data. Only an accepted payload can reset the hold sender.
				boolean accepted = REFUEL_UI.accept(
					payload.active(),
					payload.sessionId(),
					payload.sequence(),
					payload.mode(),
					payload.fuelType(),
					payload.outcome(),
					payload.transferredMl(),
					payload.plannedMl(),
					payload.tankMl(),
					payload.capacityMl(),
					payload.sourceRemainingMl(),
					System.nanoTime()
				);
				// An accepted inactive update ends the session, so the hold sender drops its
				// session bookkeeping. An ignored out-of-order packet cannot reset it.
				if (accepted && !payload.active()) {
					RefuelHoldSender.reset();
				}
			})
		);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			RefuelHoldSender.tick(client);
			tickLowFuelWarning(client);
		});
		// Every piece of static state is cleared here so that nothing from the old connection
		// carries over to the next one.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			RefuelHoldSender.reset();
			REFUEL_UI.reset();
			HOSE_SELECTION_UI.reset();
			LOW_FUEL_WARNING.reset();
			lowFuelPulseUntilNanos = 0L;
			lowFuelPulse = LowFuelWarningState.Signal.NONE;
		});

		// A single HUD element draws both the fuel gauge and the refuel overlay, in that order.
		HudElementRegistry.attachElementAfter(
			VanillaHudElements.HOTBAR,
			PumpsAndPistons.id("fuel_gauge"),
			(graphics, tickDelta) -> {
				renderGauge(graphics);
				renderRefuelProgress(graphics);
			}
		);
	}

	/**
	 * Draws only when no screen is open and the player rides an automobile that is a
	 * FuelledAutomobile requiring some fuel type. The layout comes from saved preferences and can
	 * be anchored to the position that MomentumHudBridge reports.
	 */
	private static void renderGauge(GuiGraphicsExtractor graphics) {
		var client = Minecraft.getInstance();
		if (client.player == null || client.gui.screen() != null) {
			return;
		}
		if (!(client.player.getVehicle() instanceof AutomobileEntity automobile)
			|| !(automobile instanceof FuelledAutomobile fuelled)
			|| fuelled.pumpsandpistons$getRequiredFuelType() == FuelType.NONE) {
			return;
		}

		int screenWidth = client.getWindow().getGuiScaledWidth();
		int screenHeight = client.getWindow().getGuiScaledHeight();
		int capacity = fuelled.pumpsandpistons$getCapacityMl();
		// Negative fuel readings are clamped to 0 before the state and segment maths.
		int amount = Math.max(0, fuelled.pumpsandpistons$getFuelMl());
		FuelType requiredFuel = fuelled.pumpsandpistons$getRequiredFuelType();
		FuelType storedType = fuelled.pumpsandpistons$getFuelType();
		// Fuel counts as wrong only if the tank holds some fuel of a known type that differs from
		// the required one. For example, a diesel vehicle holding 500 ml of another type is
		// contaminated, but with 0 ml left it is not.
		boolean contaminated = amount > 0
			&& storedType != FuelType.NONE
			&& storedType != requiredFuel;
		FuelHudMath.State state = FuelHudMath.state(amount, capacity, contaminated);
		if (state == FuelHudMath.State.UNAVAILABLE) {
			return;
		}

		FuelHudPreferences preferences = FuelHudPreferences.get();
		FuelHudLayout.Anchor momentumAnchor = MomentumHudBridge.read(screenWidth, screenHeight);
		FuelHudLayout.Layout layout = preferences.place(screenWidth, screenHeight, momentumAnchor);
		if (!layout.renderable()) {
			return;
		}
		// CRITICAL, EMPTY and WRONG_FUEL share one colour and LOW has its own. Every other state
		// uses a colour keyed by the required fuel: one for DIESEL and one for all other types.
		int color = switch (state) {
			case CRITICAL, EMPTY, WRONG_FUEL -> 0xFFE44747;
			case LOW -> 0xFFFFB52E;
			default -> requiredFuel == FuelType.DIESEL ? 0xFF4FB873 : 0xFFE7B448;
		};
		int filledSegments = FuelHudMath.filledSegments(amount, capacity, layout.segmentCount());
		// Flashing needs both an unexpired pulse deadline and a low-fuel state. NORMAL and
		// WRONG_FUEL never flash, even inside the window.
		boolean pulsing = System.nanoTime() < lowFuelPulseUntilNanos
			&& (state == FuelHudMath.State.LOW || state == FuelHudMath.State.CRITICAL || state == FuelHudMath.State.EMPTY);
		renderCompactFuelGauge(graphics, layout, filledSegments, color, state == FuelHudMath.State.WRONG_FUEL, pulsing);

		if (preferences.showDetails) {
			// The label names the stored fuel when the tank holds fuel of a known type, and
			// otherwise names the required fuel.
			FuelType typeToDisplay = amount > 0 && storedType != FuelType.NONE
				? storedType
				: requiredFuel;
			Component text = typeToDisplay.displayName().copy()
				.append("  " + FuelText.litres(amount, 1) + " / " + FuelText.litres(capacity, 1) + " L");
			int textWidth = client.font.width(text);
			FuelHudPreferences.Detail detail = FuelHudPreferences.detail(
				layout,
				momentumAnchor,
				screenWidth,
				screenHeight,
				textWidth
			);
			// detail can return null, and the text panel is then skipped while the compact gauge
			// stays drawn.
			if (detail != null) {
				renderPanelChrome(graphics, detail.x(), detail.y(), detail.width(), detail.height());
				graphics.text(client.font, text, detail.x() + 3, detail.y() + 2, color);
			}
		}
	}

	/**
	 * Draws the panel, the icon, the optional flash marks and then the segmented bar. Each segment
	 * is filled with the empty colour first, and filled segments are painted over it.
	 */
	private static void renderCompactFuelGauge(
		GuiGraphicsExtractor graphics,
		FuelHudLayout.Layout layout,
		int filledSegments,
		int color,
		boolean contaminated,
		boolean pulsing
	) {
		int x = layout.x();
		int y = layout.y();
		renderPanelChrome(graphics, x, y, layout.width(), layout.height());

		renderFuelPumpIcon(graphics, x + 2, y + 1, color, contaminated);
		// The flash toggles every 160 ms by the parity of nanoTime / 160_000_000, and the marks
		// appear on even periods. For example, 400 ms gives 2 and the marks show, while 500 ms
		// gives 3 and they are hidden.
		if (pulsing && ((System.nanoTime() / 160_000_000L) & 1L) == 0L) {
			int signalColor = lowFuelPulse == LowFuelWarningState.Signal.CRITICAL
				? 0xFFFF7470
				: 0xFFFFD37A;
			graphics.fill(x + 2, y + 1, x + 5, y + 2, signalColor);
			graphics.fill(x + 8, y + 1, x + 11, y + 2, signalColor);
		}

		int segmentsX = x + FuelHudLayout.BAR_OFFSET_X;
		int barTop = y + FuelHudLayout.BAR_OFFSET_Y;
		// The highlight is chosen by comparing against the bar colour constants used in
		// renderGauge, so both places must change together.
		int highlight = contaminated || color == 0xFFE44747 ? 0xFFFF7470
			: color == 0xFF4FB873 ? 0xFF82D498
				: 0xFFFFD37A;
		for (int index = 0; index < layout.segmentCount(); index++) {
			// Segments are spaced by their width and gap, starting right after the icon area.
			int segmentX = segmentsX + index * (FuelHudLayout.SEGMENT_WIDTH + FuelHudLayout.SEGMENT_SPACING);
			graphics.fill(segmentX, barTop, segmentX + FuelHudLayout.SEGMENT_WIDTH, barTop + FuelHudLayout.BAR_HEIGHT,
				HUD_EMPTY_SEGMENT);
			if (index < filledSegments) {
				// Wrong fuel is shown as alternating stripes
				int segmentColor = contaminated && (index & 1) == 1 ? 0xFF8F2525 : color;
				graphics.fill(segmentX, barTop, segmentX + FuelHudLayout.SEGMENT_WIDTH, barTop + FuelHudLayout.BAR_HEIGHT,
					segmentColor);
				// Each filled segment gets a one-pixel highlight row along its top edge.
				graphics.fill(segmentX, barTop, segmentX + FuelHudLayout.SEGMENT_WIDTH, barTop + 1, highlight);
			}
		}
	}

	/**
	 * Draws a pump icon spanning x..x+8 and y+2..y+9. When the fuel is wrong, the shell takes the
	 * warning colour and two five-pixel diagonals cross it, from (x+1,y+2) to (x+5,y+6) and from
	 * (x+5,y+2) to (x+1,y+6).
	 */
	private static void renderFuelPumpIcon(
		GuiGraphicsExtractor graphics,
		int x,
		int y,
		int accentColor,
		boolean contaminated
	) {
		int shellColor = contaminated ? 0xFFE44747 : 0xFFD8C7A6;
		graphics.fill(x + 1, y + 2, x + 6, y + 8, shellColor);
		graphics.fill(x + 2, y + 3, x + 5, y + 5, 0xFF24272A);
		// The accent row overwrites the lower half of the dark window, leaving a one-pixel dark
		// stripe above it.
		graphics.fill(x + 2, y + 4, x + 5, y + 5, accentColor);
		graphics.fill(x, y + 8, x + 7, y + 9, shellColor);
		graphics.fill(x + 6, y + 3, x + 8, y + 4, shellColor);
		graphics.fill(x + 7, y + 4, x + 8, y + 8, shellColor);
		if (contaminated) {
			for (int index = 0; index < 5; index++) {
				graphics.fill(x + 1 + index, y + 2 + index, x + 2 + index, y + 3 + index, 0xFFFFD37A);
				graphics.fill(x + 5 - index, y + 2 + index, x + 6 - index, y + 3 + index, 0xFFFFD37A);
			}
		}
	}

	private static void renderRefuelProgress(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.gui.screen() != null) {
			return;
		}
		long nowNanos = System.nanoTime();
		// Expired terminal overlays are cleared before the snapshot is read. The hose-selection
		// animation is drawn only while the refuel phase is IDLE.
		REFUEL_UI.expireTerminal(nowNanos);
		RefuelUiState.Snapshot snapshot = REFUEL_UI.snapshot();
		int screenWidth = client.getWindow().getGuiScaledWidth();
		int screenHeight = client.getWindow().getGuiScaledHeight();
		if (snapshot.phase() == RefuelUiState.Phase.IDLE) {
			HoseSelectionUiState.Snapshot hoseSelection = HOSE_SELECTION_UI.snapshot();
			if (hoseSelection.active()) {
				renderHoseSelection(graphics, screenWidth, screenHeight, hoseSelection, nowNanos);
			}
			return;
		}
		// Only active snapshots are timed out here, while terminal ones rely on expireTerminal.
		if (snapshot.active() && nowNanos - snapshot.lastUpdateNanos() > ACTIVE_TIMEOUT_NANOS) {
			// A stale active overlay stays hidden.
			return;
		}

		// The pump mode is drawn with a pump as the source; every other mode is drawn with a can.
		TransferHudRenderer.Endpoint source = snapshot.mode() == RefuelingManager.MODE_PUMP
			? TransferHudRenderer.Endpoint.PUMP
			: TransferHudRenderer.Endpoint.CAN;
		TransferHudRenderer.render(
			graphics,
			source,
			TransferHudRenderer.Endpoint.VEHICLE,
			snapshot.fuelType(),
			snapshot.transferredMl(),
			snapshot.sourceRemainingMl(),
			snapshot.tankMl(),
			snapshot.capacityMl(),
			snapshot.active(),
			snapshot.outcome() == RefuelProgressPayload.OUTCOME_COMPLETED,
			terminalTitle(snapshot)
		);
	}

	/**
	 * Draws a 104x13 panel centred above the action bar, and skips it when the panel comes out
	 * narrower than 34 px.
	 */
	private static void renderHoseSelection(
		GuiGraphicsExtractor graphics,
		int screenWidth,
		int screenHeight,
		HoseSelectionUiState.Snapshot selection,
		long nowNanos
	) {
		RefuelHudLayout.Layout layout = RefuelHudLayout.centered(screenWidth, screenHeight, 104, 13);
		if (!layout.renderable(34)) {
			return;
		}
		FuelType fuelType = FuelType.byId(selection.fuelType());
		int accentColor = fuelType == FuelType.DIESEL ? 0xFF4FB873 : 0xFFE7B448;
		renderPanelChrome(graphics, layout.x(), layout.y(), layout.width(), layout.height());
		renderFuelPumpIcon(graphics, layout.x() + 2, layout.y() + 1, accentColor, false);

		int flowY = layout.y() + 6;
		// The pulse index advances every 140 ms and wraps after seven steps. For example, at 300
		// ms it is 2, so dots 0 and 1 take the accent colour, dot 2 is bright and dots 3 to 6 stay
		// empty.
		int pulse = (int) ((nowNanos / 140_000_000L) % 7L);
		for (int index = 0; index < 7; index++) {
			// The seven dots are 3x2 px, sit 6 px apart and start 17 px from the panel's left
			// edge.
			int x = layout.x() + 17 + index * 6;
			int color = index == pulse ? 0xFFFFE4A8 : index < pulse ? accentColor : HUD_EMPTY_SEGMENT;
			graphics.fill(x, flowY, x + 3, flowY + 2, color);
		}
		// The chevron is three 2 px-wide blocks that step right and then back left, forming an
		// arrow pointing towards the vehicle.
		int arrowX = layout.x() + 58;
		graphics.fill(arrowX, flowY - 2, arrowX + 2, flowY, accentColor);
		graphics.fill(arrowX + 2, flowY - 1, arrowX + 4, flowY + 1, accentColor);
		graphics.fill(arrowX, flowY + 1, arrowX + 2, flowY + 3, accentColor);
		renderVehicleIcon(graphics, layout.x() + layout.width() - 16, layout.y() + 1, accentColor);
	}

	/**
	 * Draws a vehicle icon spanning x+1..x+13 and y+2..y+10. It has two dark windows, an accent
	 * block at the left end and two wheels in the bottom-edge colour.
	 */
	private static void renderVehicleIcon(
		GuiGraphicsExtractor graphics,
		int x,
		int y,
		int accentColor
	) {
		int shell = 0xFFD8C7A6;
		graphics.fill(x + 3, y + 2, x + 10, y + 4, shell);
		graphics.fill(x + 1, y + 4, x + 13, y + 8, shell);
		graphics.fill(x + 3, y + 3, x + 6, y + 5, 0xFF24272A);
		graphics.fill(x + 7, y + 3, x + 10, y + 5, 0xFF24272A);
		graphics.fill(x + 1, y + 5, x + 3, y + 7, accentColor);
		graphics.fill(x + 3, y + 7, x + 6, y + 10, HUD_BOTTOM_EDGE);
		graphics.fill(x + 9, y + 7, x + 12, y + 10, HUD_BOTTOM_EDGE);
	}

	/**
	 * Two background fills, one inset a pixel horizontally and the other vertically, leave the
	 * four corner pixels bare and so give rounded corners. Top and bottom edge lines are then
	 * drawn inset 2 px from the sides.
	 */
	private static void renderPanelChrome(
		GuiGraphicsExtractor graphics,
		int x,
		int y,
		int width,
		int height
	) {
		int right = x + width;
		int bottom = y + height;
		graphics.fill(x + 1, y, right - 1, bottom, HUD_BACKGROUND);
		graphics.fill(x, y + 1, right, bottom - 1, HUD_BACKGROUND);
		graphics.fill(x + 2, y + 1, right - 2, y + 2, HUD_TOP_EDGE);
		graphics.fill(x + 2, bottom - 2, right - 2, bottom - 1, HUD_BOTTOM_EDGE);
	}

	private static Component terminalTitle(RefuelUiState.Snapshot snapshot) {
		return switch (snapshot.outcome()) {
			// Interrupted and silent outcomes get a null title.
			case RefuelProgressPayload.OUTCOME_INTERRUPTED, RefuelProgressPayload.OUTCOME_SILENT -> null;
			case RefuelProgressPayload.OUTCOME_COMPLETED -> Component.translatable("hud.pumps_and_pistons.transfer.finished");
			case RefuelProgressPayload.OUTCOME_TOO_FAR -> Component.translatable("hud.pumps_and_pistons.transfer.too_far.vehicle");
			case RefuelProgressPayload.OUTCOME_HOSE_OUT_OF_RANGE -> Component.translatable("hud.pumps_and_pistons.transfer.hose_out_of_range");
			case RefuelProgressPayload.OUTCOME_KEEP_CAN_EQUIPPED -> Component.translatable("hud.pumps_and_pistons.transfer.keep_can");
			// The panel reads "empty" only when the source's remaining amount is exactly 0. Any
			// other amount is shown as the pump being unavailable.
			case RefuelProgressPayload.OUTCOME_PUMP_EMPTY ->
				Component.translatable(snapshot.sourceRemainingMl() == 0
					? "hud.pumps_and_pistons.transfer.empty.pump"
					: "hud.pumps_and_pistons.transfer.pump_unavailable");
			case RefuelProgressPayload.OUTCOME_STOP_VEHICLE -> Component.translatable("hud.pumps_and_pistons.transfer.stop_vehicle");
			case RefuelProgressPayload.OUTCOME_KEEP_HOSE_HAND_FREE -> Component.translatable("hud.pumps_and_pistons.transfer.free_hand");
			default -> Component.translatable("hud.pumps_and_pistons.transfer.stopped");
		};
	}

	/**
	 * Leaving the vehicle, or riding one with no required fuel, clears the pulse. When update
	 * returns NONE, an existing pulse runs until its deadline, unless the state is back to NORMAL,
	 * which cancels it at once.
	 */
	private static void tickLowFuelWarning(Minecraft client) {
		if (client.player == null
			|| !(client.player.getVehicle() instanceof AutomobileEntity automobile)
			|| !(automobile instanceof FuelledAutomobile fuelled)
			|| fuelled.pumpsandpistons$getRequiredFuelType() == FuelType.NONE) {
			lowFuelPulseUntilNanos = 0L;
			lowFuelPulse = LowFuelWarningState.Signal.NONE;
			return;
		}

		int amount = Math.max(0, fuelled.pumpsandpistons$getFuelMl());
		int capacity = fuelled.pumpsandpistons$getCapacityMl();
		FuelType requiredFuel = fuelled.pumpsandpistons$getRequiredFuelType();
		FuelType storedType = fuelled.pumpsandpistons$getFuelType();
		boolean contaminated = amount > 0
			&& storedType != FuelType.NONE
			&& storedType != requiredFuel;
		FuelHudMath.State state = FuelHudMath.state(amount, capacity, contaminated);
		LowFuelWarningState.Signal signal = LOW_FUEL_WARNING.update(automobile.getId(), state);
		if (signal == LowFuelWarningState.Signal.NONE) {
			if (state == FuelHudMath.State.NORMAL) {
				lowFuelPulseUntilNanos = 0L;
				lowFuelPulse = LowFuelWarningState.Signal.NONE;
			}
			return;
		}

		lowFuelPulse = signal;
		// A CRITICAL signal flashes for 3.6 s and any other signal for 2.6 s. The bell plays at
		// volume 0.24, with a lower pitch for CRITICAL.
		lowFuelPulseUntilNanos = System.nanoTime() + (signal == LowFuelWarningState.Signal.CRITICAL
			? 3_600_000_000L
			: 2_600_000_000L);
		client.player.playSound(
			SoundEvents.NOTE_BLOCK_BELL.value(),
			0.24F,
			signal == LowFuelWarningState.Signal.CRITICAL ? 0.72F : 1.05F
		);
	}

	/**
	 * Reports the use-key state for refuel modes that need a continuous hold. It sends at once on
	 * a new session or on any change, and while the key is held it repeats every 3 ticks as a
	 * heartbeat. A release also hides the local active overlay.
	 */
	private static final class RefuelHoldSender {
		private static final int HEARTBEAT_INTERVAL_TICKS = 3;

		private static int sessionId;
		private static int ticksSinceSend;
		private static boolean sent;
		private static boolean lastHolding;

		static void tick(Minecraft client) {
			RefuelUiState.Snapshot snapshot = REFUEL_UI.snapshot();
			if (!snapshot.active() || client.player == null || client.getConnection() == null) {
				reset();
				return;
			}
			if (!RefuelInputPolicy.requiresContinuousHold(snapshot.mode())) {
				reset();
				return;
			}
			if (REFUEL_UI.activeIsStale(System.nanoTime(), ACTIVE_TIMEOUT_NANOS)) {
				// Release once, then suppress the stale session.
				send(client, snapshot.sessionId(), false);
				REFUEL_UI.suppressActive(snapshot.sessionId());
				reset();
				return;
			}
			// For a new session, sent is set to false, so the first tick sends immediately.
			if (sessionId != snapshot.sessionId()) {
				sessionId = snapshot.sessionId();
				ticksSinceSend = HEARTBEAT_INTERVAL_TICKS;
				sent = false;
			}

			boolean holding = client.gui.screen() == null
				&& client.isWindowActive()
				&& client.options.keyUse.isDown();
			// For example, after a send resets the counter to 0, steady holding increments it to
			// 1, 2 and then 3, and the heartbeat fires on that third tick.
			ticksSinceSend++;
			if (!sent
				|| holding != lastHolding
				|| (holding && ticksSinceSend >= HEARTBEAT_INTERVAL_TICKS)) {
				// The bookkeeping is updated only after a successful send, so a failed send is
				// retried on the next tick.
				if (send(client, sessionId, holding)) {
					sent = true;
					lastHolding = holding;
					ticksSinceSend = 0;
					if (!holding) {
						REFUEL_UI.suppressActive(sessionId);
					}
				}
			}
		}

		/**
		 * Returns false when there is no connection or when the server cannot receive
		 * RefuelHoldPayload.
		 */
		private static boolean send(Minecraft client, int targetSessionId, boolean holding) {
			if (client.getConnection() != null && ClientPlayNetworking.canSend(RefuelHoldPayload.TYPE)) {
				ClientPlayNetworking.send(new RefuelHoldPayload(targetSessionId, holding));
				return true;
			}
			return false;
		}

		/**
		 * After a reset, sent is false, so the next tick that still has an active session sends
		 * immediately.
		 */
		static void reset() {
			sessionId = 0;
			ticksSinceSend = 0;
			sent = false;
			lastHolding = false;
		}
	}
}

/*
 * Registers five custom advancement triggers and fires each one only when the previous milestone
 * advancement, looked up by id on the server, is already done. This makes the milestones a strict
 * chain: survey, strike oil, refine, stock pump, first trip. The last milestone can also be
 * reached by distance, which recordFuelledTravel totals per player in an in-memory map. Disconnect
 * and server-stop hooks clear that map.
 */
package dev.dorletix.pumpsandpistons.onboarding;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.triggers.PlayerTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

/// Vanilla trigger plumbing for the onboarding milestones.
public final class OnboardingAdvancements {
    /// Travel distance needed for the first fuelled trip.
    private static final double FIRST_TRIP_DISTANCE_BLOCKS = 20.0D;

    public static final PlayerTrigger SURVEYED = new PlayerTrigger();
    public static final PlayerTrigger EXTRACTED_CRUDE = new PlayerTrigger();
    public static final PlayerTrigger REFINED_FUEL = new PlayerTrigger();
    public static final PlayerTrigger STOCKED_PUMP = new PlayerTrigger();
    public static final PlayerTrigger FIRST_FUELLED_TRIP = new PlayerTrigger();

    /**
     * Travel distance is held per player UUID only in memory, so it is lost on disconnect or
     * server stop and a player starts the 20-block total again.
     */
    private static final Map<UUID, Double> FUELLED_TRIP_PROGRESS = new HashMap<>();
    /**
     * This guard makes repeated register calls no-ops, which prevents the triggers from being
     * registered twice and the event listeners from being attached twice.
     */
    private static boolean registered;

    private OnboardingAdvancements() {}

    public static void register() {
        if (registered) return;
        Registry.register(BuiltInRegistries.TRIGGER_TYPES, PumpsAndPistons.id("surveyed"), SURVEYED);
        Registry.register(BuiltInRegistries.TRIGGER_TYPES, PumpsAndPistons.id("extracted_crude"), EXTRACTED_CRUDE);
        Registry.register(BuiltInRegistries.TRIGGER_TYPES, PumpsAndPistons.id("refined_fuel"), REFINED_FUEL);
        Registry.register(BuiltInRegistries.TRIGGER_TYPES, PumpsAndPistons.id("stocked_pump"), STOCKED_PUMP);
        Registry.register(BuiltInRegistries.TRIGGER_TYPES, PumpsAndPistons.id("first_fuelled_trip"), FIRST_FUELLED_TRIP);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                FUELLED_TRIP_PROGRESS.remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FUELLED_TRIP_PROGRESS.clear());
        registered = true;
    }

    public static void surveyed(ServerPlayer player) {
        SURVEYED.trigger(player);
    }

    public static void extractedCrude(ServerPlayer player) {
        // Each milestone after the first checks the advancement id of the step before it, so a
        // trigger fired out of order is ignored rather than queued.
        if (completed(player, "survey")) EXTRACTED_CRUDE.trigger(player);
    }

    public static void refinedFuel(ServerPlayer player) {
        if (completed(player, "strike_oil")) REFINED_FUEL.trigger(player);
    }

    public static void stockedPump(ServerPlayer player) {
        if (completed(player, "refine")) STOCKED_PUMP.trigger(player);
    }

    public static void firstFuelledTrip(ServerPlayer player) {
        if (completed(player, "stock_pump")) FIRST_FUELLED_TRIP.trigger(player);
    }

    /// Accumulates fuelled travel only after the pump-stocking milestone, then triggers once the
    /// first-trip distance is reached.
    public static void recordFuelledTravel(ServerPlayer player, double distanceBlocks) {
        // NaN, infinite, zero and negative distances are dropped, so the running total can only
        // grow.
        if (!Double.isFinite(distanceBlocks) || distanceBlocks <= 0.0D) return;
        if (!completed(player, "stock_pump")) return;
        // Once the first trip is done, any leftover entry is removed, so finished players do not
        // keep a map slot.
        if (completed(player, "first_trip")) {
            FUELLED_TRIP_PROGRESS.remove(player.getUUID());
            return;
        }
        // The distance is added to the stored total. For example, trips of 12 and then 9 blocks
        // give 21, which reaches 20, so the entry is cleared and the trigger fires.
        double accumulated = FUELLED_TRIP_PROGRESS.merge(player.getUUID(), distanceBlocks, Double::sum);
        if (accumulated >= FIRST_TRIP_DISTANCE_BLOCKS) {
            FUELLED_TRIP_PROGRESS.remove(player.getUUID());
            FIRST_FUELLED_TRIP.trigger(player);
        }
    }

    private static boolean completed(ServerPlayer player, String path) {
        // Without a server there is no advancement list to read, and every prerequisite then
        // counts as not done.
        if (player.level().getServer() == null) return false;
        AdvancementHolder advancement = player.level().getServer().getAdvancements()
                .get(PumpsAndPistons.id(path));
        // An advancement id that the server does not know also counts as not done, which blocks
        // every later milestone in the chain.
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }
}

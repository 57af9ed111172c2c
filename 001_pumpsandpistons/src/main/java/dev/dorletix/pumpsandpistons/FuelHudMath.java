/*
 * Maps tank amount and capacity to the bar's fill ratio, its lit segment count and its warning
 * state, and handles zero or negative inputs without dividing by zero.
 */
package dev.dorletix.pumpsandpistons;

/**
 * Fuel-bar ratio, segment and state rules.
 *
 * <p>This class exposes only primitives and uses no Minecraft HUD types.
 */
public final class FuelHudMath {
    public enum State { UNAVAILABLE, NORMAL, LOW, CRITICAL, EMPTY, WRONG_FUEL }

    private FuelHudMath() {}

    public static float ratio(int amountMl, int capacityMl) {
        if (capacityMl <= 0) return 0.0F;
        return Math.clamp((float) amountMl / capacityMl, 0.0F, 1.0F);
    }

    public static int filledSegments(int amountMl, int capacityMl, int segmentCount) {
        if (amountMl <= 0 || capacityMl <= 0 || segmentCount <= 0) return 0;
        int filled = Math.round(ratio(amountMl, capacityMl) * segmentCount);
        // A tank that is not empty lights at least one segment; for example, 30 of 1000 ml with 10
        // segments rounds to 0 but shows 1.
        return Math.clamp(Math.max(1, filled), 1, segmentCount);
    }

    public static State state(int amountMl, int capacityMl, boolean wrongFuel) {
        if (capacityMl <= 0) return State.UNAVAILABLE;
        // Wrong fuel outranks the level warnings only while the tank holds fuel; an empty tank
        // reports EMPTY.
        if (wrongFuel && amountMl > 0) return State.WRONG_FUEL;
        if (amountMl <= 0) return State.EMPTY;
        float ratio = ratio(amountMl, capacityMl);
        if (ratio <= 0.10F) return State.CRITICAL;
        if (ratio <= 0.25F) return State.LOW;
        return State.NORMAL;
    }
}

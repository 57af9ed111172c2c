/*
 * Stateless pump rules: whether a designation fits the stored fuel, the comparator output and how
 * often stock is synced while dispensing.
 */
package dev.dorletix.pumpsandpistons;

public final class FuelPumpLogic {
    // Minimum ticks between stock syncs while dispensing.
    public static final int DISPENSING_SYNC_INTERVAL_TICKS = 4;

    private FuelPumpLogic() {}

    public static boolean canSetDesignation(PumpDesignation requested, FuelType storedFuel, int amountMl) {
        if (requested == null) return false;
        // Any designation is allowed while the tank is empty or its fuel type is NONE.
        return amountMl <= 0 || storedFuel == FuelType.NONE || requested.accepts(storedFuel);
    }

    public static PumpDesignation reconcileDesignation(PumpDesignation persisted, FuelType storedFuel, int amountMl) {
        // A null or incompatible stored designation falls back to AUTO.
        PumpDesignation safe = persisted == null ? PumpDesignation.AUTO : persisted;
        return canSetDesignation(safe, storedFuel, amountMl) ? safe : PumpDesignation.AUTO;
    }

    /** Full tanks report 15; every non-empty partial tank reports at least 1 so tiny stock changes remain visible. */
    public static int comparatorSignal(int amountMl, int capacityMl) {
        if (amountMl <= 0 || capacityMl <= 0) return 0;
        int clamped = Math.min(amountMl, capacityMl);
        if (clamped >= capacityMl) return 15;
        // For example, 1 mL of 400,000 gives 1, and 200,000 mL gives 8.
        return 1 + (int) ((long) clamped * 14L / capacityMl);
    }

    public static boolean shouldSyncDispensingStock(long gameTime, long lastSyncGameTime,
            boolean comparatorChanged, boolean empty) {
        // Long.MIN_VALUE marks that no sync has happened yet. A game time earlier than the last
        // sync forces a sync instead of waiting out the interval.
        return comparatorChanged
            || empty
            || lastSyncGameTime == Long.MIN_VALUE
            || gameTime < lastSyncGameTime
            || gameTime - lastSyncGameTime >= DISPENSING_SYNC_INTERVAL_TICKS;
    }
}

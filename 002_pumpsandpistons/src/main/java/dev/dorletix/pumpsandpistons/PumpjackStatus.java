/*
 * Picks one pumpjack status from its conditions. Checks run in a fixed priority, so the first
 * failing condition wins, and RUNNING comes back only when all of them pass.
 */
package dev.dorletix.pumpsandpistons;

public final class PumpjackStatus {
    private PumpjackStatus() {}

    public static Reason resolve(boolean allowed, boolean locked, boolean fieldPresent,
            boolean depleted, boolean powered, int storedMl, int capacityMl) {
        if (!allowed) return Reason.WRONG_DIMENSION;
        if (locked) return Reason.LOCKED;
        if (!fieldPresent) return Reason.NO_FIELD;
        if (depleted) return Reason.DEPLETED;
        // A full pump reports FULL even without redstone power, since this is checked before
        // power.
        if (storedMl >= capacityMl) return Reason.FULL;
        if (!powered) return Reason.NEEDS_REDSTONE;
        return Reason.RUNNING;
    }

    public enum Reason { WRONG_DIMENSION, LOCKED, NO_FIELD, DEPLETED, FULL, NEEDS_REDSTONE, RUNNING }
}

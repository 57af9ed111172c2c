/*
 * Pure arithmetic and small state holders for moving fuel between a pump and a can. They cover how
 * much to pour or fill, how much to request at each step of a timed transfer, which hold packets
 * to accept, and when a held input ends. Amounts are clamped and passed through FuelMath with the
 * can storage quantum.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Objects;

final class PumpCanTransferLogic {
    private PumpCanTransferLogic() {
    }

    static int pourPlan(final int canMl, final int pumpMl, final int pumpCapacityMl) {
        // Negative can amounts and overfull pumps clamp to 0, so the value handed to quantizing is
        // never negative.
        final int freeMl = Math.max(0, pumpCapacityMl - pumpMl);
        return FuelMath.quantizeDownMl(Math.min(Math.max(0, canMl), freeMl), FuelCanStorage.STORAGE_QUANTUM_ML);
    }

    static FuelMath.ManualDrainPlan fillPlan(final int pumpMl, final int canMl) {
        // Can free space is measured against the can's capacity and never goes below 0.
        return FuelMath.manualDrainPlan(pumpMl, Math.max(0, FuelCanStorage.CURRENT_CAPACITY_ML - canMl),
                FuelCanStorage.STORAGE_QUANTUM_ML);
    }

    static int request(final int flowMlPerSecond, final int elapsedTicks, final int plannedMl,
                       final int movedMl) {
        // Remaining amount for this step: the cumulative target for the elapsed time minus what
        // has already moved, floored at 0.
        return Math.max(0, FuelMath.cumulativeTransferMl(flowMlPerSecond, elapsedTicks, plannedMl, FuelCanStorage.STORAGE_QUANTUM_ML) - movedMl);
    }

    static boolean acceptsHold(final int activeSessionId, final int packetSessionId,
                               final boolean holding) {
        // Session 0 means no active session. A packet carrying id 0 is accepted only as a release.
        return activeSessionId > 0
                && (packetSessionId == activeSessionId || packetSessionId == 0 && !holding);
    }

    enum HoldState {
        WAITING,
        HOLDING,
        RELEASED,
        TIMED_OUT
    }

    /** Tracks a held input; times out after 20 ticks without a hold update. */
    static final class Hold {
        private int ticks;
        private int lastHoldTick = -1;
        private boolean released;

        /**
         * A release is final: holds that arrive after it are ignored.
         */
        void update(final boolean holding) {
            if (!holding) {
                released = true;
            } else if (!released) {
                lastHoldTick = ticks;
            }
        }

        /**
         * ticks is incremented first. A hold recorded at 0 gives HOLDING through tick 20 and
         * TIMED_OUT at 21; with no hold at all, the 21st call times out.
         */
        HoldState tick() {
            ticks++;
            if (released) {
                return HoldState.RELEASED;
            }
            if (lastHoldTick < 0) {
                return ticks > 20 ? HoldState.TIMED_OUT : HoldState.WAITING;
            }
            return ticks - lastHoldTick > 20 ? HoldState.TIMED_OUT : HoldState.HOLDING;
        }
    }

    record ResumeKey(Object player, Object pump, Object stack, Object hand, int slot, Object dimension,
                     Object position, int fuelId, int amountMl, int count) {
        /**
         * pump and stack must be the very same objects, while the other parts compare with equals.
         * A null key never matches.
         */
        boolean matches(final ResumeKey current) {
            return current != null && Objects.equals(player, current.player) && pump == current.pump
                    && stack == current.stack && Objects.equals(hand, current.hand)
                    && slot == current.slot && Objects.equals(dimension, current.dimension)
                    && Objects.equals(position, current.position) && fuelId == current.fuelId
                    && amountMl == current.amountMl && count == current.count;
        }
    }
}

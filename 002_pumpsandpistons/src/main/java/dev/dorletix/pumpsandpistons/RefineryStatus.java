/*
 * Picks one status Reason for a refinery, checking its inputs in a fixed priority order:
 * persistence lock, batch in progress, crude, output tanks, residue, then heat. A Reason with a
 * translation suffix counts as stopped and maps to a message key; RUNNING and READY carry none.
 */
package dev.dorletix.pumpsandpistons;

public final class RefineryStatus {
    private RefineryStatus() {
    }

    public enum Reason {
        INVALID_BATCH("invalid_batch"),
        NEEDS_CRUDE("needs_crude"),
        NEEDS_HEAT("needs_heat"),
        PETROL_FULL("petrol_full"),
        DIESEL_FULL("diesel_full"),
        OUTPUTS_FULL("outputs_full"),
        RESIDUE_FULL("residue_full"),
        RUNNING(null),
        READY(null);

        private final String translationSuffix;

        Reason(String translationSuffix) {
            this.translationSuffix = translationSuffix;
        }

        public boolean stopped() {
            return translationSuffix != null;
        }

        /**
         * Throws for RUNNING and READY, so callers must check stopped() first.
         */
        public String translationKey() {
            if (!stopped()) {
                throw new IllegalStateException("A running or ready refinery has no stop reason");
            }
            return "message.pumps_and_pistons.refinery_stopped." + translationSuffix;
        }
    }

    public static Reason resolve(
            RefineryLogic.Mode mode,
            RefineryLogic.State contents,
            int tankCapacityMl,
            int residueCapacity,
            boolean persistenceLocked,
            boolean progressing,
            boolean fuelBacked,
            int burnTimeTicks
    ) {
        if (persistenceLocked) {
            return Reason.INVALID_BATCH;
        }

        // Heat is only missing when the refinery is fuel-backed and its burn time has run out.
        // Without fuel backing, burnTimeTicks is ignored.
        boolean needsHeat = fuelBacked && burnTimeTicks <= 0;
        // While a batch is progressing, only heat is reported. The crude and tank checks below
        // apply only before a batch starts.
        if (progressing) {
            return needsHeat ? Reason.NEEDS_HEAT : Reason.RUNNING;
        }

        RefineryLogic.Batch batch = RefineryLogic.recipe(mode);
        if (contents.crudeMl() < batch.crudeMl()) {
            return Reason.NEEDS_CRUDE;
        }

        // Both tanks are measured against one shared capacity here. The form matches
        // canStartBatch: BALANCED with 10,000 ml flags petrol above 5,000 and diesel above 6,000.
        boolean petrolFull = contents.petrolMl() > Math.max(0, tankCapacityMl) - batch.petrolMl();
        boolean dieselFull = contents.dieselMl() > Math.max(0, tankCapacityMl) - batch.dieselMl();
        // When both tanks lack space, one combined reason replaces the two single ones.
        if (petrolFull && dieselFull) {
            return Reason.OUTPUTS_FULL;
        }
        if (petrolFull) {
            return Reason.PETROL_FULL;
        }
        if (dieselFull) {
            return Reason.DIESEL_FULL;
        }

        if (contents.residueItems() > Math.max(0, residueCapacity) - batch.residueItems()) {
            return Reason.RESIDUE_FULL;
        }
        return needsHeat ? Reason.NEEDS_HEAT : Reason.READY;
    }
}

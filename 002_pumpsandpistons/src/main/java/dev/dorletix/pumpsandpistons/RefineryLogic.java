/*
 * Refinery batch arithmetic with no game state. Each Mode maps to a fixed Batch that takes 10,000
 * ml of crude and yields petrol, diesel and one residue item. canStartBatch checks a State's crude
 * and the space left in its petrol, diesel and residue stores against that Batch. finishBatch
 * applies the Batch only when that check passes. matchesRecipeSnapshot compares stored numbers
 * with the current recipe for a mode.
 */
package dev.dorletix.pumpsandpistons;

public final class RefineryLogic {
    public static final int DEFAULT_BATCH_INPUT_ML = 10_000;

    private RefineryLogic() {
    }

    public enum Mode {
        PETROL_FOCUS(0),
        BALANCED(1),
        DIESEL_FOCUS(2);

        private final int id;

        Mode(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * Steps through the modes in a fixed cycle, PETROL_FOCUS to BALANCED to DIESEL_FOCUS and
         * back, so three calls return to the starting mode.
         */
        public Mode next() {
            return switch (this) {
                case PETROL_FOCUS -> BALANCED;
                case BALANCED -> DIESEL_FOCUS;
                case DIESEL_FOCUS -> PETROL_FOCUS;
            };
        }

        /**
         * Any id other than 0 or 2, including negative or unknown ones, falls back to BALANCED, so
         * byId never returns null.
         */
        public static Mode byId(int id) {
            return switch (id) {
                case 0 -> PETROL_FOCUS;
                case 2 -> DIESEL_FOCUS;
                default -> BALANCED;
            };
        }
    }

    /**
     * All three recipes consume the same crude and produce the same residue; only the petrol and
     * diesel split changes. PETROL_FOCUS, for example, turns 10,000 ml into 7,000 petrol and 2,000
     * diesel.
     */
    public static Batch recipe(Mode mode) {
        return switch (mode) {
            case PETROL_FOCUS -> new Batch(DEFAULT_BATCH_INPUT_ML, 7_000, 2_000, 1);
            case BALANCED -> new Batch(DEFAULT_BATCH_INPUT_ML, 5_000, 4_000, 1);
            case DIESEL_FOCUS -> new Batch(DEFAULT_BATCH_INPUT_ML, 2_500, 6_500, 1);
        };
    }

    public static boolean matchesRecipeSnapshot(Mode mode, int crudeInputMl, int petrolOutputMl, int dieselOutputMl, int residueItems) {
        Batch batch = recipe(mode);
        return crudeInputMl == batch.crudeMl()
                && petrolOutputMl == batch.petrolMl()
                && dieselOutputMl == batch.dieselMl()
                && residueItems == batch.residueItems();
    }

    public static boolean canStartBatch(
            Mode mode,
            int crudeMl,
            int petrolMl,
            int dieselMl,
            int petrolTankCapacityMl,
            int dieselTankCapacityMl,
            int residueItems,
            int residueCapacity
    ) {
        Batch batch = recipe(mode);
        // Space is tested as stored <= capacity - output instead of stored + output <= capacity,
        // so a large stored value cannot overflow the sum. A negative capacity counts as zero.
        // Example: BALANCED with an 8,000 ml petrol tank passes only while petrol is at most
        // 3,000.
        return crudeMl >= batch.crudeMl()
                && petrolMl >= 0
                && dieselMl >= 0
                && petrolMl <= Math.max(0, petrolTankCapacityMl) - batch.petrolMl()
                && dieselMl <= Math.max(0, dieselTankCapacityMl) - batch.dieselMl()
                && residueItems >= 0
                && residueItems <= Math.max(0, residueCapacity) - batch.residueItems();
    }

    public static State finishBatch(
            Mode mode,
            State current,
            int petrolTankCapacityMl,
            int dieselTankCapacityMl,
            int residueCapacity
    ) {
        // When the batch is refused, the same State instance comes back, so nothing is consumed or
        // produced.
        if (!canStartBatch(mode, current.crudeMl(), current.petrolMl(), current.dieselMl(), petrolTankCapacityMl, dieselTankCapacityMl, current.residueItems(), residueCapacity)) {
            return current;
        }
        Batch batch = recipe(mode);
        return new State(
                current.crudeMl() - batch.crudeMl(),
                current.petrolMl() + batch.petrolMl(),
                current.dieselMl() + batch.dieselMl(),
                current.residueItems() + batch.residueItems()
        );
    }

    public record Batch(int crudeMl, int petrolMl, int dieselMl, int residueItems) {
    }

    public record State(int crudeMl, int petrolMl, int dieselMl, int residueItems) {
    }
}

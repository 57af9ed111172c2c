/*
 * Moves fluid between any Source and Target in whole quanta and reports how much moved and why it
 * stopped. accrueFlowBudget turns a per-second flow rate into a request for each tick. transfer
 * then checks fluid, stock and room, extracts the planned amount, inserts it, and returns any part
 * the target refused back to the source.
 */
package dev.dorletix.pumpsandpistons.transfer;

public final class TransferHoseLogic {
    public enum StopReason {
        NONE,
        SOURCE_EMPTY,
        TARGET_FULL,
        WRONG_FLUID,
        INVALID_ENDPOINT
    }

    public record Result(int movedMl, StopReason stopReason) {
    }

    /// Converts the per-second flow into whole quanta per tick, carrying the remainder forward so
    /// no fractional volume is lost.
    static FlowBudget accrueFlowBudget(
            int flowMlPerSecond,
            int carriedNumerator,
            int ticksPerSecond,
            int quantumMl
    ) {
        // Any non-positive rate, tick count or quantum gives a zero budget and clears the carry.
        if (flowMlPerSecond <= 0 || ticksPerSecond <= 0 || quantumMl <= 0)
            return new FlowBudget(0, 0);
        // Worked example: 250 mL/s at 20 ticks and a 10 mL quantum gives a denominator of 200. The
        // numerators then run 250, 300, 350 and 400, which yields 1, 1, 1 and 2 quanta, or 50 mL
        // every four ticks.
        long denominator = (long) ticksPerSecond * quantumMl;
        long numerator = (long) Math.max(0, carriedNumerator) + flowMlPerSecond;
        long quanta = numerator / denominator;
        long requested = quanta * quantumMl;
        // The request is capped at Integer.MAX_VALUE, and the carry is always less than the
        // denominator.
        return new FlowBudget((int) Math.min(Integer.MAX_VALUE, requested),
                (int) (numerator % denominator));
    }

    record FlowBudget(int requestedMl, int carriedNumerator) {
    }

    public interface Source {
        IndustrialFluid fluid();
        int availableMl();
        int extractMl(int requestedMl);
        void restoreMl(int amountMl);
    }

    public interface Target {
        boolean accepts(IndustrialFluid fluid);
        int capacityMl(IndustrialFluid fluid);
        int insertMl(IndustrialFluid fluid, int requestedMl);
    }

    private TransferHoseLogic() {
    }

    /// Moves whole quanta of millilitres. Partial downstream acceptance is returned
    /// to the source so no amount can be duplicated, destroyed, or mixed into another fluid.
    public static Result transfer(Source source, Target target, int requestedMl, int quantumMl) {
        // Missing endpoints and non-positive amounts all report an invalid endpoint, before the
        // fluid is checked.
        if (source == null || target == null || requestedMl <= 0 || quantumMl <= 0) {
            return new Result(0, StopReason.INVALID_ENDPOINT);
        }
        IndustrialFluid fluid = source.fluid();
        if (fluid == null || !target.accepts(fluid)) return new Result(0, StopReason.WRONG_FLUID);
        int available = Math.max(0, source.availableMl());
        // A source holding less than one quantum counts as empty, even if some millilitres remain.
        if (available < quantumMl) return new Result(0, StopReason.SOURCE_EMPTY);
        int capacity = Math.max(0, target.capacityMl(fluid));
        if (capacity < quantumMl) return new Result(0, StopReason.TARGET_FULL);
        // The plan is the smallest of the request, the stock and the room, rounded down to a whole
        // quantum. For example, a request of 95 with plenty of stock and room plans 90.
        int planned = quantizeDown(Math.min(requestedMl, Math.min(available, capacity)), quantumMl);
        if (planned <= 0) return new Result(0, StopReason.INVALID_ENDPOINT);

        // Results from the endpoints are clamped so a misbehaving endpoint cannot report more than
        // it was asked for, or a negative amount.
        int extracted = Math.clamp(source.extractMl(planned), 0, planned);
        if (extracted <= 0) return new Result(0, StopReason.SOURCE_EMPTY);
        int inserted = Math.clamp(target.insertMl(fluid, extracted), 0, extracted);
        int remainder = extracted - inserted;
        // The refused part goes back to the source it came from, so the fluid is not lost or
        // counted twice.
        if (remainder > 0) source.restoreMl(remainder);
        // Zero inserted after a successful extract means the target took nothing, and everything
        // was already returned.
        if (inserted <= 0) return new Result(0, StopReason.TARGET_FULL);
        return new Result(inserted, StopReason.NONE);
    }

    private static int quantizeDown(int amountMl, int quantumMl) {
        // This rounds down to a multiple of the quantum. For example, 95 with a quantum of 10
        // gives 95 − 5 = 90, and zero or negative amounts give 0.
        return amountMl <= 0 ? 0 : amountMl - Math.floorMod(amountMl, quantumMl);
    }
}

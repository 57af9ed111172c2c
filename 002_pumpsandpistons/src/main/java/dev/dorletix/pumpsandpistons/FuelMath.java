/*
 * Pure integer and double helpers for fuel burn, transfer progress, amounts rounded to a quantum,
 * drain splits and durability bar widths. Every method clamps negative inputs to zero and a
 * non-positive quantum to 1, so none of them divides by zero.
 */
package dev.dorletix.pumpsandpistons;

public final class FuelMath {
    private FuelMath() {}

    @Deprecated(forRemoval = false)
    public static double tickBurnMl(double horizontalDistance, double engineMultiplier,
            boolean occupiedAndActive, double mlPerBlock, double idleMlPerTick) {
        // NaN, infinite or negative distance counts as 0, and distance is capped at 10 blocks per
        // tick. For example, 0.5 blocks × 0.075 × 1.2 plus 0.015 idle gives 0.06 mL.
        double safeDistance = Double.isFinite(horizontalDistance)
            && horizontalDistance >= 0.0
            ? Math.min(horizontalDistance, 10.0) : 0.0;
        double safeMultiplier = Math.max(0.0, Double.isFinite(engineMultiplier)
            ? engineMultiplier : 0.0);
        double burn = safeDistance * Math.max(0.0, mlPerBlock) * safeMultiplier;
        if (occupiedAndActive) {
            burn += Math.max(0.0, idleMlPerTick);
        }
        return burn;
    }

    @Deprecated(forRemoval = false)
    public static double estimatedRangeBlocks(int amountMl, double engineMultiplier,
            double mlPerBlock) {
        double perBlock = Math.max(0.0, engineMultiplier) * Math.max(0.0, mlPerBlock);
        // A zero per-block cost means unlimited range. For example, 45,000 mL at 0.075 mL per
        // block and multiplier 1.0 gives 600,000 blocks.
        return perBlock <= 0.0 ? Double.POSITIVE_INFINITY
            : Math.max(0, amountMl) / perBlock;
    }

    /** Millilitres delivered after the elapsed ticks, rounded down to the quantum and capped at the maximum. */
    public static int cumulativeTransferMl(int flowMlPerSecond, int elapsedTicks, int maximumMl, int quantumMl) {
        int maximum = Math.max(0, maximumMl);
        // Computed in long over 20 ticks per second. For example, 5000 mL/s for 7 ticks is 1750,
        // which a 100 mL quantum rounds to 1700; the maximum is returned as is once it is reached.
        long raw = (long) Math.max(0, flowMlPerSecond) * Math.max(0, elapsedTicks) / 20L;
        if (raw >= maximum) return maximum;
        int quantum = Math.max(1, quantumMl);
        return (int) (raw / quantum * quantum);
    }

    public static int quantizeDownMl(int amountMl, int quantumMl) {
        int amount = Math.max(0, amountMl);
        int quantum = Math.max(1, quantumMl);
        // For example, 1234 with quantum 10 gives 1230.
        return amount - (amount % quantum);
    }

    public record ManualDrainPlan(int containerMl, int traceMl) {}

    /**
     * Splits stored fuel into the quantized amount a container can take and any remainder
     * smaller than one quantum.
     */
    public static ManualDrainPlan manualDrainPlan(int storedMl, int containerCapacityMl, int quantumMl) {
        int stored = Math.max(0, storedMl);
        int quantum = Math.max(1, quantumMl);
        // With 1005 mL stored, capacity 5000 and quantum 10, the container takes 1000 and the
        // trace is 5. A remainder of a whole quantum or more, left by a full container, gives a
        // trace of 0.
        int containerMl = quantizeDownMl(Math.min(stored, Math.max(0, containerCapacityMl)), quantum);
        int remainderMl = stored - containerMl;
        int traceMl = remainderMl > 0 && remainderMl < quantum ? remainderMl : 0;
        return new ManualDrainPlan(containerMl, traceMl);
    }

    public static int clampQuantizedMl(int amountMl, int capacityMl, int quantumMl) {
        return quantizeDownMl(Math.clamp(amountMl, 0, Math.max(0, capacityMl)), quantumMl);
    }

    /** Converts legacy item damage into the amount held by the remaining whole refill steps. */
    public static int amountFromLegacyDamage(int damage, int durabilitySteps, int mlPerStep) {
        int steps = Math.max(0, durabilitySteps);
        // Damage is clamped to the step count. For example, 10 steps with damage 3 at 500 mL per
        // step gives 3500.
        return (steps - Math.clamp(damage, 0, steps)) * Math.max(1, mlPerStep);
    }

    public static int remainingBarWidth(int amountMl, int capacityMl, int quantumMl, int maximumWidth) {
        int capacity = Math.max(1, capacityMl);
        int width = Math.max(0, maximumWidth);
        int amount = clampQuantizedMl(amountMl, capacity, quantumMl);
        // For example, 22,500 of 45,000 mL on a 13-pixel bar gives 6.5, which rounds to 7.
        return Math.clamp(Math.round((float) (width * amount) / capacity), 0, width);
    }
}

/*
 * Pure arithmetic for vehicle fuel burn: each tick's distance is sanitised and capped, and several
 * multipliers scale it for torque, load, speed and acceleration. tickBurnMl combines movement burn
 * and idle burn. consume turns that fractional burn into whole milliliters taken from the tank,
 * and the fraction is carried to the next call through its returned remainder. Inputs pass through
 * finiteOr or clamps, so NaN or infinite values fall back to defaults instead of spreading.
 */
package dev.dorletix.pumpsandpistons;

public final class FuelConsumptionMath {
    /**
     * Upper bound on the distance counted for a single tick.
     */
    public static final double MAX_CONTINUOUS_DISTANCE_PER_TICK = 10.0D;

    private FuelConsumptionMath() {
    }

    /**
     * @return the finite forward displacement that the continuous model may consume this tick.
     */
    public static double continuousDistance(double horizontalDistance) {
        // NaN, infinities and negative distances count as no movement; for example, 25.0 is capped
        // to 10.0.
        if (!Double.isFinite(horizontalDistance) || horizontalDistance < 0.0D) {
            return 0.0D;
        }
        return Math.min(horizontalDistance, MAX_CONTINUOUS_DISTANCE_PER_TICK);
    }

    public static double torqueMultiplier(double torque, double strength) {
        // A torque of 0.5 is neutral; for example, torque 1.5 with strength 2 gives 1 + 2 * 1.0 =
        // 3.0, and the result never drops below 0.25.
        double safeTorque = Math.clamp(finiteOr(torque, 0.5D), 0.0D, 1.5D);
        double safeStrength = Math.clamp(finiteOr(strength, 0.0D), 0.0D, 2.0D);
        return Math.max(0.25D, 1.0D + safeStrength * (safeTorque - 0.5D));
    }

    public static double vehicleLoadMultiplier(double frameWeight, int passengerCount,
            double frameStrength, double extraPassengerStrength) {
        double weight = Math.clamp(finiteOr(frameWeight, 0.5D), 0.0D, 1.5D);
        double frame = Math.clamp(finiteOr(frameStrength, 0.0D), 0.0D, 2.0D);
        double passenger = Math.clamp(finiteOr(extraPassengerStrength, 0.0D), 0.0D, 1.0D);
        // Only passengers beyond the first add load, counting at most four of them; a
        // passengerCount of 0 or 1 adds nothing.
        int extraPassengers = Math.clamp(passengerCount - 1, 0, 4);
        return Math.max(0.25D, 1.0D + frame * (weight - 0.5D) + passenger * extraPassengers);
    }

    public static double speedMultiplier(double actualSpeedBlocksPerTick,
            double ratedEngineSpeedBlocksPerTick, double baseMultiplier,
            double quadraticStrength, double maximumMultiplier) {
        double speed = continuousDistance(actualSpeedBlocksPerTick);
        // The floor of 0.1 keeps the ratio's divisor positive.
        double rated = Math.max(0.1D, finiteOr(ratedEngineSpeedBlocksPerTick, 0.1D));
        double ratio = speed / rated;
        double base = Math.clamp(finiteOr(baseMultiplier, 1.0D), 0.25D, 2.0D);
        double strength = Math.clamp(finiteOr(quadraticStrength, 0.0D), 0.0D, 4.0D);
        // The cap is at least base, so the clamp range stays valid; for example, base 1 and
        // strength 1 at exactly rated speed give 2.0 before capping.
        double maximum = Math.max(base, Math.clamp(finiteOr(maximumMultiplier, base), 0.25D, 5.0D));
        return Math.clamp(base + strength * ratio * ratio, 0.25D, maximum);
    }

    public static double observedAccelerationMultiplier(double actualSpeedBlocksPerTick,
            double previousSpeedBlocksPerTick, double ratedEngineSpeedBlocksPerTick, double maximumMultiplier) {
        double speed = continuousDistance(actualSpeedBlocksPerTick);
        double previous = continuousDistance(previousSpeedBlocksPerTick);
        double rated = Math.max(0.1D, finiteOr(ratedEngineSpeedBlocksPerTick, 0.1D));
        double maximum = Math.max(1.0D, finiteOr(maximumMultiplier, 1.0D));
        // The multiplier reaches its maximum once speed rises by 15% of rated speed in one tick;
        // for example, rated 1.0 and a gain of 0.075 give a ramp of 0.5, and slowing down gives
        // 1.0.
        double ramp = Math.clamp((speed - previous) / (rated * 0.15D), 0.0D, 1.0D);
        return 1.0D + (maximum - 1.0D) * ramp;
    }

    public static double observedHighSpeedMultiplier(double actualSpeedBlocksPerTick,
            double ratedEngineSpeedBlocksPerTick, double maximumMultiplier) {
        double speed = continuousDistance(actualSpeedBlocksPerTick);
        double rated = Math.max(0.1D, finiteOr(ratedEngineSpeedBlocksPerTick, 0.1D));
        double maximum = Math.max(1.0D, finiteOr(maximumMultiplier, 1.0D));
        // Ramps from 1.0 at rated speed up to the maximum at twice rated speed.
        double ramp = Math.clamp(speed / rated - 1.0D, 0.0D, 1.0D);
        return 1.0D + (maximum - 1.0D) * ramp;
    }

    public static double tickBurnMl(double horizontalDistance, boolean engineRunning,
            double mlPerBlock, double idleMlPerTick, double movementMultiplier, double idleFuelMultiplier) {
        if (!engineRunning) {
            return 0.0D;
        }
        double distance = continuousDistance(horizontalDistance);
        double movementBurn = distance * Math.max(0.0D, finiteOr(mlPerBlock, 0.0D))
                * Math.max(0.0D, finiteOr(movementMultiplier, 0.0D));
        double idleBurn = Math.max(0.0D, finiteOr(idleMlPerTick, 0.0D))
                * Math.max(0.0D, finiteOr(idleFuelMultiplier, 0.0D));
        double burn = movementBurn + idleBurn;
        // A product that overflows to infinity yields no burn instead of draining the tank.
        return Double.isFinite(burn) ? Math.max(0.0D, burn) : 0.0D;
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    /**
     * Consumes only fuel that is present in the tank. Whole milliliters are taken now;
     * the fractional rest is returned as a remainder for the next call.
     */
    public static Consumption consume(int availableMl, double previousRemainder, double burnMl) {
        int available = Math.max(0, availableMl);
        if (available == 0) {
            return new Consumption(0, 0.0D);
        }
        // The carried remainder is kept in [0, 1), so an invalid remainder adds at most less than
        // one milliliter.
        double fraction = Math.clamp(finiteOr(previousRemainder, 0.0D), 0.0D, Math.nextDown(1.0D));
        double requested = Math.max(0.0D, finiteOr(burnMl, 0.0D)) + fraction;
        // A request that meets or exceeds the tank empties it and drops the remainder.
        if (requested >= available) {
            return new Consumption(available, 0.0D);
        }
        // For example, a burn of 2.3 with remainder 0.9 requests 3.2, so 3 ml are taken and 0.2 is
        // carried.
        int whole = (int) requested;
        return new Consumption(whole, requested - whole);
    }

    public record Consumption(int consumedMl, double remainder) {
    }
}

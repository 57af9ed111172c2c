/*
 * Normalizes a vehicle's stored fuel into a consistent amount and type pair, and supplies clamping
 * helpers for capacity and fractional remainders. sanitize clamps the amount and replaces null
 * types with NONE. It then returns a State whose constructor enforces that a tank is empty exactly
 * when its type is NONE.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Objects;

public final class AutomobileFuelState {
    static final int MAX_SAFE_AMOUNT_ML = 2_000_000;

    private AutomobileFuelState() {
    }

    public static State sanitize(
            int amountMl,
            FuelType storedFuelType,
            FuelType requiredFuelType
    ) {
        int sanitizedAmountMl = Math.clamp(amountMl, 0, MAX_SAFE_AMOUNT_ML);
        FuelType sanitizedFuelType = storedFuelType == null ? FuelType.NONE : storedFuelType;
        FuelType required = requiredFuelType == null ? FuelType.NONE : requiredFuelType;

        // Zero fuel always becomes the empty state, discarding any stored type.
        if (sanitizedAmountMl == 0) {
            return new State(0, FuelType.NONE);
        }
        // Fuel without a type adopts the required type: 500 ml stored as NONE with DIESEL required
        // becomes 500 ml DIESEL. If nothing is required, the fuel is dropped.
        if (sanitizedFuelType == FuelType.NONE) {
            if (required == FuelType.NONE) {
                return new State(0, FuelType.NONE);
            }
            sanitizedFuelType = required;
        }
        return new State(sanitizedAmountMl, sanitizedFuelType);
    }

    public static int effectiveCapacity(int configuredCapacityMl, int amountMl) {
        // Never reports less than the amount held, so 80,000 ml against a configured 60,000 gives
        // 80,000; negative inputs count as 0.
        return Math.max(Math.max(0, configuredCapacityMl), Math.max(0, amountMl));
    }

    public static double sanitizeRemainder(double remainder) {
        // Only values in [0, 1) are kept; NaN, infinities and anything outside that range become
        // 0.
        return Double.isFinite(remainder) && remainder >= 0.0D && remainder < 1.0D
                ? remainder
                : 0.0D;
    }

    public record State(int amountMl, FuelType fuelType) {
        public State {
            Objects.requireNonNull(fuelType, "fuelType");
            if (amountMl < 0) {
                throw new IllegalArgumentException("amountMl must not be negative");
            }
            // Rejects both 0 ml with a named fuel and a positive amount typed NONE.
            if ((amountMl == 0) != (fuelType == FuelType.NONE)) {
                throw new IllegalArgumentException(
                        "empty tanks must use NONE and non-empty tanks must name a fuel"
                );
            }
        }
    }
}

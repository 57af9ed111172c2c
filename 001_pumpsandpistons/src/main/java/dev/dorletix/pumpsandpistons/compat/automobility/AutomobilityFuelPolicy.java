/*
 * Maps an Automobility engine to its fuel type, tank capacity and consumption factor. Defaults
 * come from suffixes of the engine model id and are passed with that path to AutomobilityConfig,
 * which returns the final value.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import dev.dorletix.pumpsandpistons.AutomobilityConfig;
import dev.dorletix.pumpsandpistons.FuelType;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;

public final class AutomobilityFuelPolicy {
    private AutomobilityFuelPolicy() {}

    public static FuelType fuelForEngine(AutomobileEngine engine) {
        if (engine == null || engine.isEmpty()) return FuelType.NONE;
        String path = engine.model().modelId().toString();
        // Creative engines need no fuel, iron and diamond engines take diesel, and all others take
        // gasoline.
        FuelType defaultFuel = path.endsWith("/creative") ? FuelType.NONE
                : path.endsWith("/iron") || path.endsWith("/diamond")
                ? FuelType.DIESEL : FuelType.GASOLINE;
        return AutomobilityConfig.get().fuelForEngine(path, defaultFuel);
    }

    public static int capacityForEngine(AutomobileEngine engine) {
        if (engine == null || engine.isEmpty()) return 0;
        String path = engine.model().modelId().toString();
        // Creative engines get an effectively unlimited tank and skip the config lookup.
        if (path.endsWith("/creative")) return Integer.MAX_VALUE;
        int defaultCapacity = path.endsWith("/diamond") ? 70_000
                : path.endsWith("/iron") ? 60_000 : path.endsWith("/gold") ? 50_000 : 45_000;
        return AutomobilityConfig.get().capacityForEngine(path, defaultCapacity);
    }

    public static double consumptionMultiplier(AutomobileEngine engine) {
        if (engine == null) return 1.0D;
        // Grows linearly with torque, and negative torque counts as 0. Torque 0 gives 0.80; torque
        // 1 gives 1.35.
        return 0.80D + Math.max(0.0D, engine.torque()) * 0.55D;
    }
}

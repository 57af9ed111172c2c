/*
 * Reads the current FuelConfig to decide which dimensions may hold crude oil and to build the
 * oil-field generator settings. The settings pair the saved-data generator version with the
 * configured field size, chance, capacity range and salt.
 */
package dev.dorletix.pumpsandpistons;

import net.minecraft.server.level.ServerLevel;

public final class FuelProductionRules {
    private FuelProductionRules() {}

    public static boolean crudeOilAllowed(ServerLevel level) {
        // Matched as an exact string against the configured list, such as "minecraft:overworld";
        // an empty list allows no dimension.
        String dimensionId = level.dimension().identifier().toString();
        return FuelConfig.get().crudeOilDimensions.contains(dimensionId);
    }

    public static CrudeReservoirSavedData.GeneratorSettings reservoirSettings() {
        FuelConfig config = FuelConfig.get();
        return new CrudeReservoirSavedData.GeneratorSettings(
            CrudeReservoirSavedData.GENERATOR_VERSION, config.oilFieldRegionSizeChunks, config.oilFieldChancePermille,
            config.oilFieldMinimumCapacityMl, config.oilFieldMaximumCapacityMl,
            config.oilFieldGeneratorSalt);
    }
}

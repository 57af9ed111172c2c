/*
 * Holds the fuel, pump, hose, oil-field, pumpjack, refinery and per-engine settings as one shared
 * instance, stored as JSON in the loader's config directory. load(Path) parses the file with Gson
 * and passes the result through upgradeLegacyDefaults, which replaces values that still equal an
 * older version's defaults. sanitize then forces every value into range, and only after that is
 * the result published for get(). When the file could be read and is not from a newer version, the
 * normalized settings are written back. An unreadable or newer file is left as it was.
 */
package dev.dorletix.pumpsandpistons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FuelConfig {
    /**
     * Written into every normalized file. Any stored version below this one goes through
     * upgradeLegacyDefaults' migration steps.
     */
    static final int CURRENT_CONFIG_VERSION = 5;
    static final int DEFAULT_PUMP_CAPACITY_ML = 400_000;
    static final int DEFAULT_CAN_FLOW_ML_PER_SECOND = 5_000;
    static final int DEFAULT_PUMP_FLOW_ML_PER_SECOND = 10_000;
    static final double DEFAULT_CONSUMPTION_ML_PER_BLOCK = 0.075;
    static final double DEFAULT_OCCUPIED_IDLE_ML_PER_TICK = 0.015;

    /**
     * Assumed when the JSON has no configVersion key, so such a file runs through every migration
     * step.
     */
    private static final int LEGACY_CONFIG_VERSION = 1;
    /**
     * A setting is migrated only when it still exactly equals one of these old defaults, so values
     * the user changed survive an upgrade.
     */
    private static final int LEGACY_DEFAULT_PUMP_CAPACITY_ML = 200_000;
    private static final int LEGACY_DEFAULT_CAN_FLOW_ML_PER_SECOND = 2_500;
    private static final int LEGACY_DEFAULT_PUMP_FLOW_ML_PER_SECOND = 5_000;
    private static final double VERSION_1_DEFAULT_OCCUPIED_IDLE_ML_PER_TICK = 0.08;
    private static final double VERSION_2_DEFAULT_OCCUPIED_IDLE_ML_PER_TICK = 0.10;
    private static final int VERSION_3_DEFAULT_STARTER_RESERVE_ML = 5_000;
    private static final double LEGACY_GAMEPLAY_CONSUMPTION_ML_PER_BLOCK = 9.0;
    private static final Logger LOGGER = LoggerFactory.getLogger("pumps_and_pistons");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as the built-in defaults so get() returns usable settings before load() runs. load()
     * replaces the reference instead of mutating the object.
     */
    private static FuelConfig instance = defaults();

    /**
     * Transient, so Gson neither writes nor reads these. load() sets them after parsing, and the
     * migration flag becomes false when the file was unreadable or from a newer version.
     */
    private transient boolean automobilityMigrationEligible = true;
    private transient boolean missingOnLoad;

    public int configVersion = CURRENT_CONFIG_VERSION;
    public double consumptionMlPerBlock = DEFAULT_CONSUMPTION_ML_PER_BLOCK;
    public double occupiedIdleMlPerTick = DEFAULT_OCCUPIED_IDLE_ML_PER_TICK;

    public double gasolineConsumptionMultiplier = 1.0;
    public double dieselConsumptionMultiplier = 0.90;
    public double gasolineIdleMultiplier = 1.0;
    public double dieselIdleMultiplier = 0.80;

    public double torqueConsumptionStrength = 0.20;
    public double frameWeightConsumptionStrength = 0.25;
    public double extraPassengerConsumption = 0.05;
    public double poweredInputConsumptionMultiplier = 1.12;
    public double boostConsumptionMultiplier = 1.65;
    public double speedConsumptionBase = 0.95;
    public double speedConsumptionStrength = 0.15;
    public double maximumSpeedConsumptionMultiplier = 1.60;

    public int starterReserveMl = 0;
    public int pumpCapacityMl = DEFAULT_PUMP_CAPACITY_ML;
    public double pumpReachBlocks = 6.0;
    public int pumpHoseSelectionTimeoutSeconds = 45;
    public int canFlowMlPerSecond = DEFAULT_CAN_FLOW_ML_PER_SECOND;
    public int pumpFlowMlPerSecond = DEFAULT_PUMP_FLOW_ML_PER_SECOND;
    public double transferHoseReachBlocks = 8.0;
    public int transferHoseFlowMlPerSecond = 5_000;
    public int transferHoseSelectionTimeoutSeconds = 30;

    public List<String> crudeOilDimensions = new ArrayList<>(List.of("minecraft:overworld"));
    public int oilFieldRegionSizeChunks = 16;
    public int oilFieldChancePermille = 200;
    public int oilFieldMinimumCapacityMl = 400_000;
    public int oilFieldMaximumCapacityMl = 900_000;
    public long oilFieldGeneratorSalt = 4707746317534507320L;
    public int surveySearchRadiusRegions = 1;
    public int surveyCooldownSeconds = 5;
    public int pumpjackBufferCapacityMl = 100_000;
    public int pumpjackExtractionMlPerSecond = 1_000;
    public boolean pumpjackRequiresRedstone = true;
    public int refineryTankCapacityMl = 100_000;
    public int refineryBatchTicks = 400;
    public boolean refineryRequiresHeat = true;

    /**
     * Keyed by engine model id, with FuelType names as values in any letter case. A file may omit
     * entries, because sanitize adds any default engine that is absent.
     */
    public Map<String, String> engineFuel = new LinkedHashMap<>();
    public Map<String, Integer> engineCapacityMl = new LinkedHashMap<>();

    public static FuelConfig get() {
        return instance;
    }

    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("pumps_and_pistons.json");
        instance = load(path);
    }

    /**
     * Reads, migrates, clamps and possibly rewrites the file, then returns the result without
     * touching the shared instance. Any parse failure falls back to defaults and suppresses both
     * the rewrite and migration eligibility.
     */
    static FuelConfig load(Path path) {
        // Checked before reading, so a first run can be told apart from an existing file.
        boolean missingOnLoad = !Files.exists(path);
        FuelConfig loaded = null;
        int storedVersion = CURRENT_CONFIG_VERSION;
        boolean writeNormalizedConfig = true;
        boolean migrationEligible = true;
        try {
            if (Files.isRegularFile(path)) {
                JsonObject root = ConfigFileIO.readObject(path);
                // The version is read from the raw tree because Gson would fill a missing
                // configVersion with the current default. That would hide a legacy file from
                // migration.
                storedVersion = readConfigVersion(root);
                // Fields absent from the JSON keep their initializers, because Gson builds the
                // object with the no-arg constructor. The engine maps start empty here until
                // sanitize fills them.
                loaded = GSON.fromJson(root, FuelConfig.class);
                if (storedVersion > CURRENT_CONFIG_VERSION) {
                    writeNormalizedConfig = false;
                    migrationEligible = false;
                    LOGGER.warn("{} uses newer config version {}; known settings will be read but the file will not be rewritten",
                        path, storedVersion);
                }
            }
        } catch (Exception exception) {
            // Malformed JSON or a non-numeric configVersion lands here, with loaded still null, so
            // the defaults are used instead.
            writeNormalizedConfig = false;
            migrationEligible = false;
            LOGGER.error("Could not read {}; runtime defaults will be used and the original file will be left untouched",
                path, exception);
        }
        // Migration runs before clamping, so legacy defaults are compared with the raw stored
        // values. For example, a version-1 file with pumpCapacityMl 200000 becomes 400000, while
        // 250000 is kept.
        FuelConfig normalized = sanitize(loaded == null ? defaults() : upgradeLegacyDefaults(loaded, storedVersion));
        normalized.automobilityMigrationEligible = migrationEligible;
        // A missing file is reported only when the load also stayed eligible for migration.
        normalized.missingOnLoad = missingOnLoad && migrationEligible;
        if (normalized.starterReserveMl > 0) {
            LOGGER.warn("starterReserveMl={} grants fuel to every newly assembled vehicle; reusable Automobility parts can repeat that grant. Use 0 for finite-fuel survival progression",
                normalized.starterReserveMl);
        }
        // Also runs when the file was missing, which creates it filled with defaults. A failed
        // write is only logged, and the normalized settings are still returned.
        if (writeNormalizedConfig) {
            try {
                ConfigFileIO.writeAtomically(path, GSON.toJson(normalized) + System.lineSeparator());
            } catch (IOException exception) {
                LOGGER.warn("Could not write normalized fuel configuration to {}", path, exception);
            }
        }
        return normalized;
    }

    /**
     * False after a read failure or a newer-version file, so callers can avoid seeding other
     * settings from a config that was not fully read.
     */
    boolean canSeedAutomobilityConfig() {
        return this.automobilityMigrationEligible;
    }

    boolean wasMissingOnLoad() {
        return this.missingOnLoad;
    }

    /**
     * The stored name is upper-cased with the root locale before the enum lookup, so case in the
     * file does not matter. A missing entry or an unknown name returns the fallback rather than
     * throwing.
     */
    public FuelType fuelForEngine(String engineModelId, FuelType fallback) {
        String configured = this.engineFuel.get(engineModelId);
        if (configured == null) return fallback;
        try {
            return FuelType.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }

    /**
     * A configured value is clamped to 1,000–2,000,000 mL, so 500 yields 1000. An engine with no
     * entry, such as the creative engine in the defaults, gets the caller's fallback.
     */
    public int capacityForEngine(String engineModelId, int fallback) {
        Integer configured = this.engineCapacityMl.get(engineModelId);
        return configured == null ? fallback : Math.clamp(configured, 1_000, 2_000_000);
    }

    /**
     * Builds a fresh instance on each call, so callers may mutate the result. The creative engine
     * maps to "none" and is given no capacity entry.
     */
    private static FuelConfig defaults() {
        FuelConfig config = new FuelConfig();
        config.engineFuel.put("automobility:engine/stone", "gasoline");
        config.engineFuel.put("automobility:engine/copper", "gasoline");
        config.engineFuel.put("automobility:engine/gold", "gasoline");
        config.engineFuel.put("automobility:engine/iron", "diesel");
        config.engineFuel.put("automobility:engine/diamond", "diesel");
        config.engineFuel.put("automobility:engine/creative", "none");
        config.engineCapacityMl.put("automobility:engine/stone", 45_000);
        config.engineCapacityMl.put("automobility:engine/copper", 45_000);
        config.engineCapacityMl.put("automobility:engine/gold", 50_000);
        config.engineCapacityMl.put("automobility:engine/iron", 60_000);
        config.engineCapacityMl.put("automobility:engine/diamond", 70_000);
        return config;
    }

    /**
     * Each step applies to files older than the version that changed that default and rewrites
     * only exact matches. For example, a version-1 file with occupiedIdleMlPerTick 0.08 becomes
     * 0.015.
     */
    static FuelConfig upgradeLegacyDefaults(FuelConfig config, int storedVersion) {
        if (storedVersion < 2) {
            if (config.pumpCapacityMl == LEGACY_DEFAULT_PUMP_CAPACITY_ML) {
                config.pumpCapacityMl = DEFAULT_PUMP_CAPACITY_ML;
            }
            if (config.canFlowMlPerSecond == LEGACY_DEFAULT_CAN_FLOW_ML_PER_SECOND) {
                config.canFlowMlPerSecond = DEFAULT_CAN_FLOW_ML_PER_SECOND;
            }
            if (config.pumpFlowMlPerSecond == LEGACY_DEFAULT_PUMP_FLOW_ML_PER_SECOND) {
                config.pumpFlowMlPerSecond = DEFAULT_PUMP_FLOW_ML_PER_SECOND;
            }
            if (Double.compare(config.occupiedIdleMlPerTick,
                    VERSION_1_DEFAULT_OCCUPIED_IDLE_ML_PER_TICK) == 0) {
                config.occupiedIdleMlPerTick = DEFAULT_OCCUPIED_IDLE_ML_PER_TICK;
            }
        }
        if (storedVersion < 3) {
            if (Double.compare(config.consumptionMlPerBlock,
                    LEGACY_GAMEPLAY_CONSUMPTION_ML_PER_BLOCK) == 0) {
                config.consumptionMlPerBlock = DEFAULT_CONSUMPTION_ML_PER_BLOCK;
            }
            // Only version-2 files can hold the 0.10 idle default. A version-1 value of 0.10 was
            // set by the user and is kept.
            if (storedVersion == LEGACY_CONFIG_VERSION + 1
                    && Double.compare(config.occupiedIdleMlPerTick,
                    VERSION_2_DEFAULT_OCCUPIED_IDLE_ML_PER_TICK) == 0) {
                config.occupiedIdleMlPerTick = DEFAULT_OCCUPIED_IDLE_ML_PER_TICK;
            }
        }
        // A version 3 or older file still at the old 5,000 mL starter reserve drops to 0; any
        // other value is kept.
        if (storedVersion < 4
                && config.starterReserveMl == VERSION_3_DEFAULT_STARTER_RESERVE_ML) {
            config.starterReserveMl = 0;
        }
        // A newer stored version is kept as it is, so the number is not lowered.
        if (storedVersion < CURRENT_CONFIG_VERSION) {
            config.configVersion = CURRENT_CONFIG_VERSION;
        }
        else {
            config.configVersion = storedVersion;
        }
        return config;
    }

    /**
     * Clamps every setting into its allowed range in place and returns the same object. Non-finite
     * doubles fall back to the default before clamping, and the engine maps gain every default
     * engine that is absent.
     */
    private static FuelConfig sanitize(FuelConfig config) {
        FuelConfig defaults = defaults();
        config.consumptionMlPerBlock = clampFinite(config.consumptionMlPerBlock,
            0.01, 1_000.0, defaults.consumptionMlPerBlock);
        config.occupiedIdleMlPerTick = clampFinite(config.occupiedIdleMlPerTick,
            0.0, 100.0, defaults.occupiedIdleMlPerTick);
        config.gasolineConsumptionMultiplier = clampFinite(config.gasolineConsumptionMultiplier, 0.1, 5.0, defaults.gasolineConsumptionMultiplier);
        config.dieselConsumptionMultiplier = clampFinite(config.dieselConsumptionMultiplier, 0.1, 5.0, defaults.dieselConsumptionMultiplier);
        config.gasolineIdleMultiplier = clampFinite(config.gasolineIdleMultiplier, 0.0, 5.0, defaults.gasolineIdleMultiplier);
        config.dieselIdleMultiplier = clampFinite(config.dieselIdleMultiplier, 0.0, 5.0, defaults.dieselIdleMultiplier);
        config.torqueConsumptionStrength = clampFinite(config.torqueConsumptionStrength, 0.0, 2.0, defaults.torqueConsumptionStrength);
        config.frameWeightConsumptionStrength = clampFinite(config.frameWeightConsumptionStrength, 0.0, 2.0, defaults.frameWeightConsumptionStrength);
        config.extraPassengerConsumption = clampFinite(config.extraPassengerConsumption, 0.0, 1.0, defaults.extraPassengerConsumption);
        config.poweredInputConsumptionMultiplier = clampFinite(config.poweredInputConsumptionMultiplier, 1.0, 5.0, defaults.poweredInputConsumptionMultiplier);
        config.boostConsumptionMultiplier = clampFinite(config.boostConsumptionMultiplier, 1.0, 8.0, defaults.boostConsumptionMultiplier);
        config.speedConsumptionBase = clampFinite(config.speedConsumptionBase, 0.25, 2.0, defaults.speedConsumptionBase);
        config.speedConsumptionStrength = clampFinite(config.speedConsumptionStrength, 0.0, 4.0, defaults.speedConsumptionStrength);
        // The lower bound is the already-clamped speedConsumptionBase, so the multiplier cap is
        // never below the base. For example, base 1.2 with maximum 1.0 gives 1.2.
        config.maximumSpeedConsumptionMultiplier = clampFinite(config.maximumSpeedConsumptionMultiplier, config.speedConsumptionBase, 5.0, defaults.maximumSpeedConsumptionMultiplier);
        config.starterReserveMl = Math.clamp(config.starterReserveMl, 0, 100_000);
        config.pumpCapacityMl = Math.clamp(config.pumpCapacityMl, 10_000, 2_000_000);
        config.pumpReachBlocks = clampFinite(config.pumpReachBlocks, 1.0, 32.0, defaults.pumpReachBlocks);
        // Zero or a negative value means the default of 45 seconds. Other values are clamped, so 5
        // becomes 10.
        config.pumpHoseSelectionTimeoutSeconds = config.pumpHoseSelectionTimeoutSeconds <= 0
            ? defaults.pumpHoseSelectionTimeoutSeconds
            : Math.clamp(config.pumpHoseSelectionTimeoutSeconds, 10, 300);
        config.canFlowMlPerSecond = Math.clamp(config.canFlowMlPerSecond, 100, 50_000);
        config.pumpFlowMlPerSecond = Math.clamp(config.pumpFlowMlPerSecond, 100, 100_000);
        config.transferHoseReachBlocks = clampFinite(config.transferHoseReachBlocks, 2.0, 32.0, defaults.transferHoseReachBlocks);
        config.transferHoseFlowMlPerSecond = Math.clamp(config.transferHoseFlowMlPerSecond, 200, 100_000);
        config.transferHoseSelectionTimeoutSeconds = config.transferHoseSelectionTimeoutSeconds <= 0
            ? defaults.transferHoseSelectionTimeoutSeconds
            : Math.clamp(config.transferHoseSelectionTimeoutSeconds, 5, 300);
        // Null blank entries are dropped, duplicates are removed keeping the first order, and at
        // most 64 entries are kept. An empty list stays empty.
        if (config.crudeOilDimensions == null) {
            config.crudeOilDimensions = new ArrayList<>(defaults.crudeOilDimensions);
        }
        else {
            config.crudeOilDimensions = config.crudeOilDimensions.stream()
                .filter(value -> value != null && !value.isBlank())
                .distinct()
                .limit(64)
                .collect(Collectors.toCollection(ArrayList::new));
        }
        config.oilFieldRegionSizeChunks = Math.clamp(config.oilFieldRegionSizeChunks, 1, 256);
        config.oilFieldChancePermille = Math.clamp(config.oilFieldChancePermille, 0, 1_000);
        config.oilFieldMinimumCapacityMl = Math.clamp(config.oilFieldMinimumCapacityMl, 0, 100_000_000);
        // The sum is done in long, so values near the 100,000,000 cap do not overflow. For
        // example, 123456 becomes 123460.
        if (config.oilFieldMinimumCapacityMl > 0) {
            // Round the minimum up to a whole 10 mL step.
            config.oilFieldMinimumCapacityMl = (int) Math.min(100_000_000L,
                ((long) config.oilFieldMinimumCapacityMl + OilFieldMath.EXTRACTION_QUANTUM_ML - 1L)
                    / OilFieldMath.EXTRACTION_QUANTUM_ML * OilFieldMath.EXTRACTION_QUANTUM_ML);
        }
        // Clamped after the minimum is final, so the range is never inverted, then rounded down to
        // a whole step. For example, 900005 becomes 900000.
        config.oilFieldMaximumCapacityMl = Math.clamp(config.oilFieldMaximumCapacityMl,
            config.oilFieldMinimumCapacityMl, 100_000_000);
        config.oilFieldMaximumCapacityMl = FuelMath.quantizeDownMl(
            config.oilFieldMaximumCapacityMl, OilFieldMath.EXTRACTION_QUANTUM_ML);
        config.surveySearchRadiusRegions = Math.clamp(config.surveySearchRadiusRegions, 0, 8);
        config.surveyCooldownSeconds = Math.clamp(config.surveyCooldownSeconds, 0, 300);
        config.pumpjackBufferCapacityMl = Math.clamp(config.pumpjackBufferCapacityMl, 20_000, 10_000_000);
        config.pumpjackExtractionMlPerSecond = Math.clamp(config.pumpjackExtractionMlPerSecond, 10, 100_000);
        config.refineryTankCapacityMl = Math.clamp(config.refineryTankCapacityMl, 10_000, 10_000_000);
        config.refineryBatchTicks = Math.clamp(config.refineryBatchTicks, 20, 72_000);
        // A null map takes the defaults' map directly; that instance is local to this call, so
        // nothing else shares it.
        if (config.engineFuel == null) {
            config.engineFuel = defaults.engineFuel;
        }
        if (config.engineCapacityMl == null) {
            config.engineCapacityMl = defaults.engineCapacityMl;
        }
        // putIfAbsent keeps user entries for known engines and only adds engines the file lacks.
        defaults.engineFuel.forEach(config.engineFuel::putIfAbsent);
        defaults.engineCapacityMl.forEach(config.engineCapacityMl::putIfAbsent);
        return config;
    }

    /**
     * NaN and infinities are replaced by the fallback before clamping. A finite value outside the
     * range is clamped instead of reset.
     */
    private static double clampFinite(double value, double min, double max, double fallback) {
        return Math.clamp(Double.isFinite(value) ? value : fallback, min, max);
    }

    /**
     * getAsInt throws for a non-numeric value, which load's catch turns into a fall back to the
     * defaults.
     */
    private static int readConfigVersion(JsonObject root) {
        return root.has("configVersion") ? root.get("configVersion").getAsInt() : LEGACY_CONFIG_VERSION;
    }
}

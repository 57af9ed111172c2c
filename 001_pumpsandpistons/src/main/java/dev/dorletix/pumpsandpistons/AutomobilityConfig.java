/*
 * Holds the Automobility fuel economy settings as one mutable static instance, built at load from
 * a JSON file, from a legacy FuelConfig, or from built-in defaults. load reads the file with Gson
 * and fills preset keys missing from older files with the realistic values. It falls back to
 * legacy migration when the file is absent or unreadable. Every load path ends in sanitize, which
 * clamps each number, rebuilds the engine maps and bumps the version. The result is written back
 * only for a readable, not-newer file or a file freshly seeded from a usable legacy source.
 * fuelForEngine and capacityForEngine answer per-engine lookups with caller fallbacks.
 */
package dev.dorletix.pumpsandpistons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Independent configuration for Automobility fuel. Engine fuel and capacity, consumption, idle,
 * boost and pump/can transfer rates are all configured here.
 */
public final class AutomobilityConfig {
    static final int CURRENT_CONFIG_VERSION = 2;
    private static final Logger LOGGER =
            LoggerFactory.getLogger("pumps_and_pistons_automobility");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Applied to migrated files and to files without preset keys, so they keep the unmultiplied
     * rate: realistic gives a multiplier of 1.
     */
    private static final String LEGACY_PRESET = "realistic";
    private static final double LEGACY_SURVIVAL_MULTIPLIER = 10.0D;

    /**
     * Holds unsanitized defaults until load runs, so get() before then sees the survival preset
     * with multiplier 50.
     */
    private static AutomobilityConfig instance = defaults();

    /**
     * Overwritten with the file's stored version during load; sanitize lifts anything at or below
     * 2 to 2 and leaves newer numbers as read.
     */
    public int configVersion = CURRENT_CONFIG_VERSION;
    /**
     * {@code "realistic"} uses the base economy formula unchanged. {@code "survival"}
     * multiplies the resulting rate by the separately configured multiplier.
     */
    public String consumptionPreset = "survival";
    public double survivalConsumptionMultiplier = 50.0D;
    public double consumptionMlPerBlock = 0.075D;
    public double occupiedIdleMlPerTick = 0.015D;
    public double gasolineConsumptionMultiplier = 1.0D;
    public double dieselConsumptionMultiplier = 0.9D;
    public double gasolineIdleMultiplier = 1.0D;
    public double dieselIdleMultiplier = 0.8D;
    public double torqueConsumptionStrength = 0.2D;
    public double frameWeightConsumptionStrength = 0.25D;
    public double extraPassengerConsumption = 0.05D;
    public double poweredInputConsumptionMultiplier = 1.12D;
    public double boostConsumptionMultiplier = 1.65D;
    public double speedConsumptionBase = 0.95D;
    public double speedConsumptionStrength = 0.15D;
    public double maximumSpeedConsumptionMultiplier = 1.6D;

    /**
     * Fuel has a finite survival role by default; a positive value grants that much fuel to every
     * newly assembled vehicle.
     */
    public int starterReserveMl = 0;
    public double pumpReachBlocks = 6.0D;
    public int pumpHoseSelectionTimeoutSeconds = 45;
    /**
     * Flow rates in ml per second; sanitize clamps the can rate to 100–50,000 and the pump rate to
     * 100–100,000.
     */
    public int canFlowMlPerSecond = 5_000;
    public int pumpFlowMlPerSecond = 10_000;

    /**
     * Keys are engine model ids and values are FuelType names, matched case-insensitively and
     * stored lowercase; insertion order is kept in the written file.
     */
    public Map<String, String> engineFuel = new LinkedHashMap<>();
    public Map<String, Integer> engineCapacityMl = new LinkedHashMap<>();

    public static AutomobilityConfig get() {
        return instance;
    }

    /**
     * Only the exact string "survival" scales the rate, which sanitize guarantees by
     * canonicalizing case. With defaults the base rate is multiplied by 50, while realistic yields
     * 1.
     */
    public double consumptionPresetMultiplier() {
        return "survival".equals(consumptionPreset) ? survivalConsumptionMultiplier : 1.0D;
    }

    /**
     * FuelConfig.get() is read at this moment, so whatever legacy state it holds at call time
     * drives any migration.
     */
    public static void load() {
        Path path = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("pumps_and_pistons_automobility.json");
        instance = load(path, FuelConfig.get());
    }

    static AutomobilityConfig load(Path path, FuelConfig legacy) {
        // Cleared on every path that must leave the disk untouched: an unreadable file, a newer
        // schema, or no usable legacy seed.
        boolean writeNormalized = true;
        AutomobilityConfig loaded;
        if (Files.isRegularFile(path)) {
            try {
                JsonObject root = ConfigFileIO.readObject(path);
                // Files written before versioning count as version 1; a non-numeric value throws
                // and lands in the catch below.
                int storedVersion = root.has("configVersion")
                        ? root.get("configVersion").getAsInt()
                        : 1;
                // Keys absent from the file keep the field initializers here, so an older file
                // would otherwise switch to survival with multiplier 50. The checks below
                // substitute realistic and 10 instead.
                loaded = GSON.fromJson(root, AutomobilityConfig.class);
                // New preset keys are intentionally lenient so existing deployments retain their
                // measured authoritative economy unless the owner opts into survival multiplication.
                if (!root.has("consumptionPreset") || root.get("consumptionPreset").isJsonNull()) {
                    loaded.consumptionPreset = LEGACY_PRESET;
                }
                if (!root.has("survivalConsumptionMultiplier")
                        || root.get("survivalConsumptionMultiplier").isJsonNull()) {
                    loaded.survivalConsumptionMultiplier = LEGACY_SURVIVAL_MULTIPLIER;
                }
                // A newer file is still applied for known keys but never rewritten, so settings
                // this code does not know stay on disk.
                if (storedVersion > CURRENT_CONFIG_VERSION) {
                    writeNormalized = false;
                    LOGGER.warn(
                            "{} uses newer config version {}; known settings will be read but the "
                                    + "file will not be rewritten",
                            path,
                            storedVersion
                    );
                }
                // Without this, a file lacking configVersion would keep the initializer value 2
                // instead of being treated as version 1.
                loaded.configVersion = storedVersion;
                LOGGER.info("Loaded authoritative Automobility fuel configuration from {}", path);
            } catch (Exception error) {
                writeNormalized = false;
                loaded = fromLegacy(legacy);
                LOGGER.error(
                        "Could not read {}; migrated legacy settings will be used for this runtime "
                                + "and the file will be left untouched",
                        path,
                        error
                );
            }
        } else {
            loaded = fromLegacy(legacy);
            if (legacy != null && legacy.canSeedAutomobilityConfig() && legacy.wasMissingOnLoad()) {
                // Without a legacy core file there is no older economy to preserve, so the new
                // file starts from the default preset and survival multiplier.
                AutomobilityConfig freshDefaults = defaults();
                loaded.consumptionPreset = freshDefaults.consumptionPreset;
                loaded.survivalConsumptionMultiplier = freshDefaults.survivalConsumptionMultiplier;
            }
            // Only a usable legacy source permits creating the file; otherwise the migrated or
            // default values are used for this run without writing.
            if (legacy != null && legacy.canSeedAutomobilityConfig()) {
                LOGGER.info(
                        "Creating Automobility fuel settings at {} with {} preset and survival "
                                + "multiplier {}",
                        path,
                        loaded.consumptionPreset,
                        loaded.survivalConsumptionMultiplier
                );
            } else {
                writeNormalized = false;
                LOGGER.warn(
                        "Not creating {} because the legacy core configuration could not be "
                                + "safely used as a migration source; runtime fallback values will "
                                + "be used until that file is recoverable",
                        path
                );
            }
        }

        // Sanitizing runs before the warning and the write, so both see clamped values; a reserve
        // of 250,000 is logged and saved as 100,000.
        AutomobilityConfig normalized = sanitize(loaded);
        if (normalized.starterReserveMl > 0) {
            LOGGER.warn(
                    "starterReserveMl={} grants fuel to every newly assembled vehicle; use 0 for "
                            + "finite-fuel survival progression",
                    normalized.starterReserveMl
            );
        }
        // A write failure is only logged; the normalized config is still returned and used.
        if (writeNormalized) {
            try {
                ConfigFileIO.writeAtomically(path, GSON.toJson(normalized) + System.lineSeparator());
            } catch (IOException error) {
                LOGGER.warn("Could not write normalized Automobility fuel configuration to {}", path, error);
            }
        }
        return normalized;
    }

    /**
     * Unknown engine ids and unrecognized fuel names both yield the fallback. The string "none"
     * maps to FuelType.NONE, as the default creative engine entry does.
     */
    public FuelType fuelForEngine(String engineModelId, FuelType fallback) {
        String configured = engineFuel.get(engineModelId);
        if (configured == null) {
            return fallback;
        }
        try {
            return FuelType.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public int capacityForEngine(String engineModelId, int fallback) {
        Integer configured = engineCapacityMl.get(engineModelId);
        // Applies the same 1,000–2,000,000 ml range as sanitizeCapacityMap again on lookup, so 500
        // returns 1,000. The upper bound equals AutomobileFuelState.MAX_SAFE_AMOUNT_ML.
        return configured == null ? fallback : Math.clamp(configured, 1_000, 2_000_000);
    }

    private static AutomobilityConfig fromLegacy(FuelConfig legacy) {
        AutomobilityConfig config = defaults();
        // Existing servers keep their existing economy during the one-time schema migration.
        config.consumptionPreset = LEGACY_PRESET;
        config.survivalConsumptionMultiplier = LEGACY_SURVIVAL_MULTIPLIER;
        // A null legacy source still yields defaults with the realistic preset and multiplier 10
        // set above.
        if (legacy == null) {
            return config;
        }
        // Values are copied as they are; range checks happen later in sanitize.
        config.consumptionMlPerBlock = legacy.consumptionMlPerBlock;
        config.occupiedIdleMlPerTick = legacy.occupiedIdleMlPerTick;
        config.gasolineConsumptionMultiplier = legacy.gasolineConsumptionMultiplier;
        config.dieselConsumptionMultiplier = legacy.dieselConsumptionMultiplier;
        config.gasolineIdleMultiplier = legacy.gasolineIdleMultiplier;
        config.dieselIdleMultiplier = legacy.dieselIdleMultiplier;
        config.torqueConsumptionStrength = legacy.torqueConsumptionStrength;
        config.frameWeightConsumptionStrength = legacy.frameWeightConsumptionStrength;
        config.extraPassengerConsumption = legacy.extraPassengerConsumption;
        config.poweredInputConsumptionMultiplier = legacy.poweredInputConsumptionMultiplier;
        config.boostConsumptionMultiplier = legacy.boostConsumptionMultiplier;
        config.speedConsumptionBase = legacy.speedConsumptionBase;
        config.speedConsumptionStrength = legacy.speedConsumptionStrength;
        config.maximumSpeedConsumptionMultiplier = legacy.maximumSpeedConsumptionMultiplier;
        config.starterReserveMl = legacy.starterReserveMl;
        config.pumpReachBlocks = legacy.pumpReachBlocks;
        config.pumpHoseSelectionTimeoutSeconds = legacy.pumpHoseSelectionTimeoutSeconds;
        config.canFlowMlPerSecond = legacy.canFlowMlPerSecond;
        config.pumpFlowMlPerSecond = legacy.pumpFlowMlPerSecond;
        // The maps are copied into new LinkedHashMaps, so sanitizing and later edits do not alter
        // the legacy config's own maps.
        config.engineFuel = legacy.engineFuel == null
                ? new LinkedHashMap<>()
                : new LinkedHashMap<>(legacy.engineFuel);
        config.engineCapacityMl = legacy.engineCapacityMl == null
                ? new LinkedHashMap<>()
                : new LinkedHashMap<>(legacy.engineCapacityMl);
        return config;
    }

    /**
     * The creative engine gets fuel "none" but no capacity entry, so capacityForEngine returns the
     * caller's fallback for it.
     */
    private static AutomobilityConfig defaults() {
        AutomobilityConfig config = new AutomobilityConfig();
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
     * Mutates and returns the given config, with null replaced by defaults. Non-finite doubles
     * take a fallback before clamping, and finite out-of-range values clamp to the nearest bound:
     * consumptionMlPerBlock 0 becomes 0.01.
     */
    private static AutomobilityConfig sanitize(AutomobilityConfig config) {
        AutomobilityConfig defaults = defaults();
        if (config == null) {
            config = defaults;
        }
        // Anything other than "survival" in any letter case, including null, becomes realistic;
        // "SURVIVAL" becomes "survival".
        config.consumptionPreset = "survival".equalsIgnoreCase(config.consumptionPreset)
                ? "survival"
                : LEGACY_PRESET;
        // Non-finite values fall back to 10, the legacy multiplier, not the field default of 50.
        config.survivalConsumptionMultiplier = finite(
                config.survivalConsumptionMultiplier,
                1.0D,
                100.0D,
                LEGACY_SURVIVAL_MULTIPLIER
        );
        config.consumptionMlPerBlock = finite(
                config.consumptionMlPerBlock,
                0.01D,
                1000.0D,
                defaults.consumptionMlPerBlock
        );
        config.occupiedIdleMlPerTick = finite(
                config.occupiedIdleMlPerTick,
                0.0D,
                100.0D,
                defaults.occupiedIdleMlPerTick
        );
        config.gasolineConsumptionMultiplier = finite(
                config.gasolineConsumptionMultiplier,
                0.1D,
                5.0D,
                defaults.gasolineConsumptionMultiplier
        );
        config.dieselConsumptionMultiplier = finite(
                config.dieselConsumptionMultiplier,
                0.1D,
                5.0D,
                defaults.dieselConsumptionMultiplier
        );
        config.gasolineIdleMultiplier = finite(
                config.gasolineIdleMultiplier,
                0.0D,
                5.0D,
                defaults.gasolineIdleMultiplier
        );
        config.dieselIdleMultiplier = finite(
                config.dieselIdleMultiplier,
                0.0D,
                5.0D,
                defaults.dieselIdleMultiplier
        );
        config.torqueConsumptionStrength = finite(
                config.torqueConsumptionStrength,
                0.0D,
                2.0D,
                defaults.torqueConsumptionStrength
        );
        config.frameWeightConsumptionStrength = finite(
                config.frameWeightConsumptionStrength,
                0.0D,
                2.0D,
                defaults.frameWeightConsumptionStrength
        );
        config.extraPassengerConsumption = finite(
                config.extraPassengerConsumption,
                0.0D,
                1.0D,
                defaults.extraPassengerConsumption
        );
        config.poweredInputConsumptionMultiplier = finite(
                config.poweredInputConsumptionMultiplier,
                1.0D,
                5.0D,
                defaults.poweredInputConsumptionMultiplier
        );
        config.boostConsumptionMultiplier = finite(
                config.boostConsumptionMultiplier,
                1.0D,
                8.0D,
                defaults.boostConsumptionMultiplier
        );
        config.speedConsumptionBase = finite(
                config.speedConsumptionBase,
                0.25D,
                2.0D,
                defaults.speedConsumptionBase
        );
        config.speedConsumptionStrength = finite(
                config.speedConsumptionStrength,
                0.0D,
                4.0D,
                defaults.speedConsumptionStrength
        );
        // The lower bound is the already sanitized speedConsumptionBase, so this step must follow
        // that one: a base of 1.2 with a maximum of 1.0 gives 1.2.
        config.maximumSpeedConsumptionMultiplier = finite(
                config.maximumSpeedConsumptionMultiplier,
                config.speedConsumptionBase,
                5.0D,
                defaults.maximumSpeedConsumptionMultiplier
        );
        // Starter reserve is limited to 0–100,000 ml.
        config.starterReserveMl = Math.clamp(config.starterReserveMl, 0, 100_000);
        config.pumpReachBlocks = finite(config.pumpReachBlocks, 1.0D, 32.0D, defaults.pumpReachBlocks);
        // Zero or negative restores the default 45 seconds; positive values clamp, so 5 becomes 10
        // and 600 becomes 300.
        config.pumpHoseSelectionTimeoutSeconds = config.pumpHoseSelectionTimeoutSeconds <= 0
                ? defaults.pumpHoseSelectionTimeoutSeconds
                : Math.clamp(config.pumpHoseSelectionTimeoutSeconds, 10, 300);
        config.canFlowMlPerSecond = Math.clamp(config.canFlowMlPerSecond, 100, 50_000);
        config.pumpFlowMlPerSecond = Math.clamp(config.pumpFlowMlPerSecond, 100, 100_000);
        config.engineFuel = sanitizeFuelMap(config.engineFuel, defaults.engineFuel);
        config.engineCapacityMl = sanitizeCapacityMap(config.engineCapacityMl, defaults.engineCapacityMl);
        // Newer versions are left as read, which matches the no-rewrite path in load.
        if (config.configVersion <= CURRENT_CONFIG_VERSION) {
            config.configVersion = CURRENT_CONFIG_VERSION;
        }
        return config;
    }

    /**
     * Builds a fresh map keeping at most 512 accepted entries in iteration order. It skips blank
     * keys, null values and names that are not FuelType constants. Defaults are then added only
     * for missing keys, so user entries override defaults and the result can exceed 512 by the
     * number of default keys.
     */
    private static Map<String, String> sanitizeFuelMap(
            Map<String, String> values,
            Map<String, String> defaults
    ) {
        Map<String, String> sanitized = new LinkedHashMap<>();
        if (values != null) {
            values.forEach((key, value) -> {
                if (sanitized.size() >= 512
                        || key == null
                        || key.isBlank()
                        || value == null) {
                    return;
                }
                try {
                    // valueOf only validates here; the stored string is the lowercase form, so
                    // "Diesel" is saved as "diesel".
                    FuelType.valueOf(value.toUpperCase(Locale.ROOT));
                    sanitized.put(key, value.toLowerCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    // Unknown fuels cannot be safely guessed. Defaults are merged below.
                }
            });
        }
        defaults.forEach(sanitized::putIfAbsent);
        return sanitized;
    }

    /**
     * Uses the same key filtering and 512-entry limit as the fuel map. Each capacity clamps to
     * 1,000–2,000,000, so 10 becomes 1,000, and defaults fill only the missing keys.
     */
    private static Map<String, Integer> sanitizeCapacityMap(
            Map<String, Integer> values,
            Map<String, Integer> defaults
    ) {
        Map<String, Integer> sanitized = new LinkedHashMap<>();
        if (values != null) {
            values.forEach((key, value) -> {
                if (sanitized.size() >= 512
                        || key == null
                        || key.isBlank()
                        || value == null) {
                    return;
                }
                sanitized.put(key, Math.clamp(value, 1_000, 2_000_000));
            });
        }
        defaults.forEach(sanitized::putIfAbsent);
        return sanitized;
    }

    /**
     * NaN or an infinity takes the fallback, which is then also clamped; finite values are just
     * clamped. Math.clamp throws if min exceeds max.
     */
    private static double finite(
            double value,
            double min,
            double max,
            double fallback
    ) {
        return Math.clamp(Double.isFinite(value) ? value : fallback, min, max);
    }
}

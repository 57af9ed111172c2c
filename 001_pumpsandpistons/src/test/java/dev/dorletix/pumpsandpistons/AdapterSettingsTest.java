/*
 * Exercises how the adapter's JSON settings are read. At startup they are migrated from the core
 * settings file. On load, malformed or out-of-range values are sanitized, and the file is
 * rewritten in canonical form only when it parsed and is not a newer config version. Fabric's
 * config directory is pointed at a temporary folder through a system property, which has to be set
 * before TestGame starts for the game to pick it up. AutomobilityConfig.load takes the core
 * FuelConfig as a second argument, and that argument decides both the preset defaults and whether
 * a fresh adapter file is seeded at all.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterSettingsTest {
    @TempDir
    Path folder;

    @Test
    void startupMigratesTheCoreSettingsAndWritesTheClientPreferences(@TempDir Path world) throws Exception {
        // A core file at configVersion 5 carries custom flow and consumption values. The
        // assertions below expect these values to reach the adapter file unchanged, with the
        // "realistic" preset and a multiplier of 1.0.
        Files.writeString(folder.resolve("pumps_and_pistons.json"),
                "{\"configVersion\": 5, \"pumpFlowMlPerSecond\": 20000, \"consumptionMlPerBlock\": 0.2}");
        // System properties are JVM-wide, so this setting stays in effect for any later test in
        // the same process.
        System.setProperty("fabric.configDir", folder.toString());
        try (TestGame game = TestGame.startWithClient(world)) {
            JsonObject adapter = ConfigFileIO.readObject(folder.resolve("pumps_and_pistons_automobility.json"));
            assertEquals(20_000, adapter.get("pumpFlowMlPerSecond").getAsInt());
            assertEquals(0.2, adapter.get("consumptionMlPerBlock").getAsDouble());
            assertEquals("realistic", adapter.get("consumptionPreset").getAsString());
            assertEquals(1.0, AutomobilityConfig.get().consumptionPresetMultiplier());
            // The client preferences file is created next to the adapter file, holding the
            // defaults "auto" and no details.
            JsonObject hud = ConfigFileIO.readObject(folder.resolve("pumps_and_pistons_automobility_client.json"));
            assertEquals("auto", hud.get("position").getAsString());
            assertFalse(hud.get("showDetails").getAsBoolean());
        }
    }

    @Test
    void adapterFileIsReadSanitizedAndOnlyRewrittenWhenSafe() throws Exception {
        Path file = folder.resolve("adapter.json");
        // The input mixes faults on purpose. It has an upper-case preset, a "NaN" string where a
        // number belongs, a maximum (1.0) below its base (1.5), a tiny can flow, an entry with the
        // unknown fuel "kerosene", and a capacity of 5.
        Files.writeString(file, "{\"configVersion\": 2, \"consumptionPreset\": \"SURVIVAL\", \"survivalConsumptionMultiplier\": \"NaN\","
                + " \"speedConsumptionBase\": 1.5, \"maximumSpeedConsumptionMultiplier\": 1.0, \"canFlowMlPerSecond\": 5,"
                + " \"engineFuel\": {\"automobility:engine/iron\": \"GASOLINE\", \"automobility:engine/x\": \"kerosene\"},"
                + " \"engineCapacityMl\": {\"automobility:engine/iron\": 5}}");
        AutomobilityConfig config = AutomobilityConfig.load(file, FuelConfig.get());
        // The preset name is lower-cased rather than rejected.
        assertEquals("survival", config.consumptionPreset);
        assertEquals(10.0, config.consumptionPresetMultiplier());
        // A maximum speed multiplier below the base of 1.5 comes back raised to 1.5.
        assertEquals(1.5, config.maximumSpeedConsumptionMultiplier);
        assertEquals(100, config.canFlowMlPerSecond);
        assertEquals("gasoline", config.engineFuel.get("automobility:engine/iron"));
        // The entry for engine/x with fuel "kerosene" is dropped entirely instead of being kept
        // with some default.
        assertFalse(config.engineFuel.containsKey("automobility:engine/x"));
        assertEquals(1_000, config.engineCapacityMl.get("automobility:engine/iron"));
        // Once the file has been sanitized it is written back with the canonical lower-case
        // preset.
        assertTrue(Files.readString(file).contains("\"consumptionPreset\": \"survival\""));

        String broken = "{ not json";
        Files.writeString(file, broken);
        assertEquals(10_000, AutomobilityConfig.load(file, FuelConfig.get()).pumpFlowMlPerSecond);
        assertEquals(broken, Files.readString(file));
        String newer = "{\"configVersion\": 7, \"pumpFlowMlPerSecond\": 12000}";
        Files.writeString(file, newer);
        // A file from configVersion 7 still has its values read, yet it is never rewritten, so its
        // newer content survives.
        assertEquals(12_000, AutomobilityConfig.load(file, FuelConfig.get()).pumpFlowMlPerSecond);
        assertEquals(newer, Files.readString(file));
    }

    @Test
    void missingCoreSettingsGiveTheSurvivalPresetAndAnUnusableCoreFileWritesNothing() throws Exception {
        // Each test gets its own temporary folder, so no core file exists here and FuelConfig.load
        // sees it as missing.
        FuelConfig missing = FuelConfig.load(folder.resolve("pumps_and_pistons.json"));
        AutomobilityConfig fresh = AutomobilityConfig.load(folder.resolve("fresh.json"), missing);
        assertEquals("survival", fresh.consumptionPreset);
        // With no core file at all, the survival preset's multiplier is 50.0.
        assertEquals(50.0, fresh.consumptionPresetMultiplier());

        Path brokenCore = folder.resolve("broken-core.json");
        // A JSON array is valid JSON but not an object, so the core file cannot be used. In that
        // case the adapter file is not created.
        Files.writeString(brokenCore, "[1, 2]");
        AutomobilityConfig.load(folder.resolve("unseeded.json"), FuelConfig.load(brokenCore));
        assertFalse(Files.exists(folder.resolve("unseeded.json")));
    }
}

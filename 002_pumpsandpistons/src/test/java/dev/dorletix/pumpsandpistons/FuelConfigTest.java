/*
 * Checks how FuelConfig loads its JSON file. It covers the defaults written when the file is
 * missing, the upgrade of old default values, clamping and list cleanup, and that files from a
 * newer version or that fail to parse are never rewritten. Most tests load separate temporary
 * files. The first instead points fabric.configDir at the test folder and uses the no-argument
 * load.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelConfigTest {
    @TempDir
    Path folder;

    @Test
    void startupWritesDefaultsIntoTheConfigFolder() throws Exception {
        // Setting the property is what makes the no-argument load write into the test folder,
        // where the file is read back below.
        System.setProperty("fabric.configDir", folder.toString());
        FuelConfig.load();
        Path file = folder.resolve("pumps_and_pistons.json");
        JsonObject written = ConfigFileIO.readObject(file);
        // The new file is written as version 5 with the 400,000 mL default capacity, and
        // wasMissingOnLoad reports that it was created.
        assertEquals(5, written.get("configVersion").getAsInt());
        assertEquals(400_000, written.get("pumpCapacityMl").getAsInt());
        assertEquals(400_000, FuelConfig.get().pumpCapacityMl);
        assertTrue(FuelConfig.get().wasMissingOnLoad());
        // The default engine map sends the iron engine to diesel.
        assertEquals("diesel", FuelConfig.get().engineFuel.get("automobility:engine/iron"));
    }

    @Test
    void oldDefaultsAreUpgradedButEditedValuesStay() throws Exception {
        // This file has no configVersion. After loading, 200,000 becomes 400,000, 0.08 becomes
        // 0.015, 9.0 becomes 0.075 and 5,000 becomes 0, while canFlowMlPerSecond keeps 3,000.
        Path file = write("{\"pumpCapacityMl\": 200000, \"canFlowMlPerSecond\": 3000, \"occupiedIdleMlPerTick\": 0.08,"
                + " \"consumptionMlPerBlock\": 9.0, \"starterReserveMl\": 5000}");
        FuelConfig config = FuelConfig.load(file);
        assertEquals(400_000, config.pumpCapacityMl);
        assertEquals(3_000, config.canFlowMlPerSecond);
        assertEquals(0.015, config.occupiedIdleMlPerTick);
        assertEquals(0.075, config.consumptionMlPerBlock);
        assertEquals(0, config.starterReserveMl);
        // The upgraded file is saved back with configVersion 5.
        assertEquals(5, ConfigFileIO.readObject(file).get("configVersion").getAsInt());

        // From version 3 the idle rate of 0.10 is kept, but the starter reserve still resets to 0,
        // so which values change depends on the version being upgraded from.
        FuelConfig version3 = FuelConfig.load(write("{\"configVersion\": 3, \"occupiedIdleMlPerTick\": 0.10, \"starterReserveMl\": 5000}"));
        assertEquals(0.10, version3.occupiedIdleMlPerTick);
        assertEquals(0, version3.starterReserveMl);
    }

    @Test
    void valuesAreClampedAndListsCleaned() throws Exception {
        FuelConfig config = FuelConfig.load(write("{\"configVersion\": 5, \"pumpCapacityMl\": 5, \"speedConsumptionBase\": 1.8,"
                + " \"maximumSpeedConsumptionMultiplier\": 1.2, \"pumpHoseSelectionTimeoutSeconds\": 0,"
                + " \"transferHoseSelectionTimeoutSeconds\": 1000, \"oilFieldMinimumCapacityMl\": 400005,"
                + " \"oilFieldMaximumCapacityMl\": 400015, \"crudeOilDimensions\": [\"minecraft:overworld\", \"\", \"minecraft:overworld\", \"x:y\"],"
                + " \"engineFuel\": {\"automobility:engine/iron\": \"gasoline\"}}"));
        // A capacity of 5 mL is raised to 10,000.
        assertEquals(10_000, config.pumpCapacityMl);
        // A maximum multiplier of 1.2 below the base of 1.8 is raised to 1.8.
        assertEquals(1.8, config.maximumSpeedConsumptionMultiplier);
        // A timeout of 0 ends up as 45 and one of 1,000 as 300.
        assertEquals(45, config.pumpHoseSelectionTimeoutSeconds);
        assertEquals(300, config.transferHoseSelectionTimeoutSeconds);
        // A minimum of 400,005 and a maximum of 400,015 both come out as 400,010.
        assertEquals(400_010, config.oilFieldMinimumCapacityMl);
        assertEquals(400_010, config.oilFieldMaximumCapacityMl);
        // The blank entry and the duplicate are dropped, and the first-seen order is kept.
        assertEquals(List.of("minecraft:overworld", "x:y"), config.crudeOilDimensions);
        // The file's entry turns the iron engine to gasoline. The diamond engine, which the file
        // does not list, still gives diesel instead of the NONE fallback, so default entries
        // remain alongside the file's own.
        assertEquals(FuelType.GASOLINE, config.fuelForEngine("automobility:engine/iron", FuelType.NONE));
        assertEquals(FuelType.DIESEL, config.fuelForEngine("automobility:engine/diamond", FuelType.NONE));
        // An explicit empty list stays empty rather than falling back to the defaults.
        assertEquals(List.of(), FuelConfig.load(write("{\"crudeOilDimensions\": []}")).crudeOilDimensions);
    }

    @Test
    void newerAndUnreadableFilesAreNeverRewritten() throws Exception {
        // The version 9 file also carries a key this version does not know.
        String newer = "{\"configVersion\": 9, \"pumpCapacityMl\": 250000, \"futureSetting\": true}";
        Path newerFile = write(newer);
        FuelConfig readNewer = FuelConfig.load(newerFile);
        assertEquals(250_000, readNewer.pumpCapacityMl);
        // The newer file keeps its exact text, its known value is still read, and Automobility
        // seeding is turned off.
        assertEquals(newer, Files.readString(newerFile));
        assertFalse(readNewer.canSeedAutomobilityConfig());

        String broken = "{\"pumpCapacityMl\": ";
        Path brokenFile = write(broken);
        FuelConfig fallback = FuelConfig.load(brokenFile);
        // Broken JSON falls back to the defaults and leaves the file as it was. wasMissingOnLoad
        // is false because the file did exist.
        assertEquals(400_000, fallback.pumpCapacityMl);
        assertEquals(broken, Files.readString(brokenFile));
        assertFalse(fallback.canSeedAutomobilityConfig());
        assertFalse(fallback.wasMissingOnLoad());
    }

    private Path write(String json) throws Exception {
        // Every call creates its own temporary file, so loads within one test never share a file.
        Path file = Files.createTempFile(folder, "pumps_and_pistons", ".json");
        Files.writeString(file, json);
        return file;
    }
}

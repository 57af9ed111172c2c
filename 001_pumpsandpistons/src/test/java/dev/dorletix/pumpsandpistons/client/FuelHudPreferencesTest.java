/*
 * Tests loading of the client HUD preferences. An upper-case position is lower-cased, an oversized
 * offset is clamped to 4096, and the cleaned file is written back. An unknown position falls back
 * to "auto". A newer configVersion is read but left untouched on disk, and unparseable content
 * falls back to "auto" while the file is kept.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelHudPreferencesTest {
    @Test
    void preferencesAreCanonicalizedAndNewerOrBrokenFilesKept(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("hud.json");
        Files.writeString(file, "{\"position\": \"TOP_LEFT\", \"offsetX\": 99999, \"showDetails\": true}");
        FuelHudPreferences read = FuelHudPreferences.load(file);
        assertEquals("top_left", read.position);
        assertEquals(4096, read.offsetX);
        assertTrue(Files.readString(file).contains("\"position\": \"top_left\""));
        // "centre" is not an accepted position, so it is replaced with "auto".
        assertEquals("auto", FuelHudPreferences.load(write(file, "{\"position\": \"centre\"}")).position);

        String newer = "{\"configVersion\": 2, \"position\": \"bottom_right\"}";
        assertEquals("bottom_right", FuelHudPreferences.load(write(file, newer)).position);
        // A file from configVersion 2 is not rewritten.
        assertEquals(newer, Files.readString(file));
        assertEquals("auto", FuelHudPreferences.load(write(file, "oops")).position);
        assertEquals("oops", Files.readString(file));
    }

    /**
     * Returns the path so that a write can be passed straight into load.
     */
    private static Path write(Path file, String content) throws Exception {
        Files.writeString(file, content);
        return file;
    }
}

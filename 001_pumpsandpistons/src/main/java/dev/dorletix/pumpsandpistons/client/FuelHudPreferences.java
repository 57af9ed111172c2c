/*
 * Loads, normalizes and applies the player's fuel gauge placement settings. load reads the JSON
 * config file through ConfigFileIO, lowercases and bounds the values, and writes the cleaned form
 * back unless the file declares a newer schema; get hands the held instance to callers. place
 * turns the chosen corner and offsets into gauge bounds inside the viewport. detail then picks a
 * spot for the extra info panel beside that gauge, clear of the speed dashboard rectangle.
 */
package dev.dorletix.pumpsandpistons.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.dorletix.pumpsandpistons.ConfigFileIO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** User-owned placement preferences for the vehicle fuel gauge. */
final class FuelHudPreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "pumps_and_pistons_automobility_client.json";
    private static final Set<String> POSITIONS = Set.of("auto", "top_left", "top_right", "bottom_left", "bottom_right");

    /**
     * Starts as defaults so get works before load is called; load replaces the instance rather
     * than changing it.
     */
    private static FuelHudPreferences current = new FuelHudPreferences();

    public int configVersion = 1;
    public String position = "auto";
    public int offsetX;
    public int offsetY;
    public boolean showDetails;

    static FuelHudPreferences get() {
        return current;
    }

    static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        current = load(file);
    }

    static FuelHudPreferences load(Path file) {
        return load(file, ConfigFileIO::writeAtomically);
    }

    @FunctionalInterface
    interface Writer {
        void write(Path file, String content) throws IOException;
    }

    /**
     * A missing file counts as a fresh install, so the defaults are written out. A read or parse
     * failure returns defaults and skips the write, which leaves the broken file in place for the
     * user to fix.
     */
    static FuelHudPreferences load(Path file, Writer writer) {
        FuelHudPreferences loaded = new FuelHudPreferences();
        boolean saveCanonicalForm = true;
        try {
            if (Files.isRegularFile(file)) {
                loaded = GSON.fromJson(ConfigFileIO.readObject(file), FuelHudPreferences.class);
                // Files from a newer schema version are not overwritten.
                saveCanonicalForm = loaded.configVersion <= 1;
            }
            loaded.position = loaded.position == null ? "auto" : loaded.position.toLowerCase(Locale.ROOT);
            if (!POSITIONS.contains(loaded.position)) loaded.position = "auto";
            // Offsets are bounded to plus or minus 4096, so adding them to a screen coordinate in
            // place cannot overflow.
            loaded.offsetX = Math.clamp(loaded.offsetX, -4096, 4096);
            loaded.offsetY = Math.clamp(loaded.offsetY, -4096, 4096);
        } catch (Exception error) {
            LoggerFactory.getLogger("pumps_and_pistons_automobility")
                    .warn("Cannot read fuel HUD preferences {}; preserving the file", file, error);
            return new FuelHudPreferences();
        }
        if (saveCanonicalForm) {
            loaded.configVersion = 1;
            try {
                writer.write(file, GSON.toJson(loaded) + System.lineSeparator());
            } catch (IOException error) {
                LoggerFactory.getLogger("pumps_and_pistons_automobility")
                        .warn("Cannot save fuel HUD preferences {}; using the loaded settings", file, error);
            }
        }
        return loaded;
    }

    FuelHudLayout.Layout place(int viewW, int viewH, FuelHudLayout.Anchor momentum) {
        FuelHudLayout.Layout base = FuelHudLayout.resolve(viewW, viewH, "auto".equals(position) ? momentum : null);
        if (!base.renderable()) return base;
        int x = base.x();
        int y = base.y();
        if (!"auto".equals(position)) {
            // Fixed corners sit 4 px from the edges. At the top, 18 instead of 4 leaves room for
            // detail to fit its 12 px panel plus a 2 px gap above the gauge (18 - 14 = 4).
            x = position.endsWith("right") ? viewW - base.width() - 4 : 4;
            y = position.startsWith("bottom") ? viewH - base.height() - 4 : (showDetails ? 18 : 4);
        }
        // Example: viewW 320, width 60 and top_right give x 256; offsetX 100 makes 356, which is
        // clamped to 260 so the gauge stays fully on screen.
        x = Math.clamp(x + offsetX, 0, Math.max(0, viewW - base.width()));
        y = Math.clamp(y + offsetY, 0, Math.max(0, viewH - base.height()));
        return new FuelHudLayout.Layout(x, y, base.width(), base.height());
    }

    record Detail(int x, int y, int width, int height) {}

    /** Chooses an unobstructed panel attached to the gauge or returns null to omit details this frame. */
    static Detail detail(FuelHudLayout.Layout gauge, FuelHudLayout.Anchor momentum,
            int viewW, int viewH, int textWidth) {
        int width = textWidth + 6;
        int height = 12;
        // This guard also keeps the clamp range below valid, since it ensures viewW - width - 4 is
        // at least 4.
        if (width > viewW - 8) return null;
        int x = Math.clamp(gauge.x(), 4, viewW - width - 4);
        // Tries the slot above the gauge first, then the one below. Each slot must fit on screen
        // and, when a dashboard rectangle exists, must not overlap it on both axes.
        for (int y : new int[]{gauge.y() - height - 2, gauge.y() + gauge.height() + 2}) {
            if (y < 0 || y + height > viewH) continue;
            if (momentum == null || x >= momentum.x() + momentum.width() || x + width <= momentum.x()
                    || y >= momentum.y() + momentum.height() || y + height <= momentum.y()) {
                return new Detail(x, y, width, height);
            }
        }
        return null;
    }
}

/*
 * Boots a test server in a temporary world and checks that the mod offers its legacy synthetic
 * fuel recipes as an optional built-in pack: listed, titled, not selected by default, and
 * selectable. It then reads the pack's own files out of the mod container with Gson, checking the
 * declared pack format range and that both jerry can recipes name items that exist in the
 * registry.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyPackTest {
    /**
     * The pack id as the server's pack repository lists it.
     */
    private static final String PACK = "pumps_and_pistons:legacy_synthetic_fuel";

    @Test
    void legacyRecipesAreOfferedButLeftForTheUserToEnable(@TempDir Path world) throws IOException {
        try (TestGame game = TestGame.start(world)) {
            PackRepository packs = game.server.getPackRepository();
            assertTrue(packs.getAvailableIds().contains(PACK));
            assertEquals("Legacy Synthetic Fuel Recipes", packs.getPack(PACK).title().getString());
            // Off by default; only an explicit selection turns it on.
            assertFalse(packs.getSelectedIds().contains(PACK));
            packs.setSelected(List.of(PACK));
            assertTrue(packs.getSelectedIds().contains(PACK));

            ModContainer mod = FabricLoader.getInstance().getModContainer("pumps_and_pistons").orElseThrow();
            JsonObject meta = read(mod, "pack.mcmeta").getAsJsonObject("pack");
            // The declared min and max formats must span format 101, and on failure the message
            // shows the whole pack object.
            assertTrue(meta.get("min_format").getAsInt() <= 101 && meta.get("max_format").getAsInt() >= 101, meta.toString());
            for (String fuel : List.of("gasoline", "diesel")) {
                JsonObject recipe = read(mod, "data/pumps_and_pistons/recipe/synthetic_" + fuel + "_jerry_can.json");
                assertEquals("pumps_and_pistons:" + fuel + "_jerry_can", recipe.getAsJsonObject("result").get("id").getAsString());
                // Every ingredient id must resolve in the item registry, so a renamed or removed
                // item fails here.
                recipe.getAsJsonArray("ingredients").forEach(item ->
                        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.parse(item.getAsString())), item.toString()));
            }
        }
    }

    /**
     * Resolves a file inside the bundled pack folder and parses it as a JSON object; orElseThrow
     * fails the test if the file is absent.
     */
    private static JsonObject read(ModContainer mod, String file) throws IOException {
        return JsonParser.parseString(Files.readString(mod.findPath("resourcepacks/legacy_synthetic_fuel/" + file).orElseThrow()))
                .getAsJsonObject();
    }
}

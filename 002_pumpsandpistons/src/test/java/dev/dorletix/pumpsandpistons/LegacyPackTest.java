package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyPackTest {
    private static final String PACK = "pumps_and_pistons:legacy_synthetic_fuel";

    @Test
    void legacyRecipesAreOfferedButLeftForTheUserToEnable(@TempDir Path world) {
        try (TestGame game = TestGame.start(world)) {
            PackRepository packs = game.server.getPackRepository();
            assertTrue(packs.getAvailableIds().contains(PACK));
            assertEquals("Legacy Synthetic Fuel Recipes", packs.getPack(PACK).title().getString());
            assertFalse(packs.getSelectedIds().contains(PACK));
            packs.setSelected(List.of(PACK));
            assertTrue(packs.getSelectedIds().contains(PACK));
        }
    }
}

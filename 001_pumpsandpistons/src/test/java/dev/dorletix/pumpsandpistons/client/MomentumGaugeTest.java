/*
 * Checks that, when the Momentum mod is loaded, the fuel gauge moves to sit next to Momentum's
 * dashboard instead of using its normal placement. A car with 30,000 ml of gasoline is ridden, and
 * the fill of the tested colour has to appear in the right half of the screen, within 60 gui
 * pixels of the bottom.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.TestGame;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs only with Momentum on the classpath (its own surefire execution). */
class MomentumGaugeTest {
    @Test
    void gaugeDocksToMomentumsDashboard(@TempDir Path world) {
        try (TestGame game = TestGame.startWithClient(world)) {
            // If Momentum is not loaded, the test fails here instead of checking the default
            // layout by mistake.
            assertTrue(FabricLoader.getInstance().isModLoaded("momentum"));
            AutomobileEntity car = AutomobilityEntities.AUTOMOBILE.create(game.level);
            car.setPos(0.5, 64, 2.5);
            game.level.addFreshEntity(car);
            game.tick(1);
            ((FuelledAutomobile) car).pumpsandpistons$insertFuel(FuelType.GASOLINE, 30_000);
            game.serverPlayer().startRiding(car);
            game.tick(3);
            GuiGraphicsExtractor.Fill gauge = game.client.lastGui.fills().stream()
                    .filter(fill -> fill.color() == 0xFFE7B448).findFirst().orElseThrow();
            int width = game.client.getWindow().getGuiScaledWidth();
            int height = game.client.getWindow().getGuiScaledHeight();
            // Uses integer halving of the scaled width, so on an odd width the midpoint rounds
            // down.
            assertTrue(gauge.x1() > width / 2 && gauge.y1() > height - 60, gauge.toString());
        }
    }
}

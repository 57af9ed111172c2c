/*
 * Checks the compact fuel gauge in the client HUD. It is drawn in the corner chosen in the client
 * preferences file, and it rings a note-block bell once for each warning level the tank falls
 * through. The config directory is set through a system property before the game starts, so the
 * bottom_left preference is read at startup. The IRON engine gives a 60,000 ml diesel tank, and
 * the test drains it step by step while counting the bells the client level has recorded.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.TestGame;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelGaugeTest {
    /** The compact gauge's frame in the chosen corner, and one bell per warning level. */
    @Test
    void gaugeSitsInTheChosenCornerAndWarnsOncePerLevel(@TempDir Path world, @TempDir Path config) throws Exception {
        Files.writeString(config.resolve("pumps_and_pistons_automobility_client.json"), "{\"position\": \"bottom_left\"}");
        System.setProperty("fabric.configDir", config.toString());
        try (TestGame game = TestGame.startWithClient(world)) {
            AutomobileEntity car = AutomobilityEntities.AUTOMOBILE.create(game.level);
            car.setEngine(AutomobileEngine.IRON);
            car.setPos(0.5, 64, 2.5);
            game.level.addFreshEntity(car);
            game.tick(1);
            FuelledAutomobile tank = (FuelledAutomobile) car;
            // 30,000 ml fills half of the iron engine's 60,000 ml tank.
            tank.pumpsandpistons$insertFuel(FuelType.DIESEL, 30_000);
            game.serverPlayer().startRiding(car);
            game.tick(3);
            GuiGraphicsExtractor.Fill diesel = game.client.lastGui.fills().stream()
                    .filter(fill -> fill.color() == 0xFF4FB873).findFirst().orElseThrow();
            // The gauge fill has to lie within 80 gui pixels of the left edge and 40 of the
            // bottom.
            assertTrue(diesel.x1() < 80 && diesel.y1() > game.client.getWindow().getGuiScaledHeight() - 40, diesel.toString());

            tank.pumpsandpistons$extractFuel(15_000);
            game.tick(3);
            tank.pumpsandpistons$extractFuel(1_000);
            game.tick(3);
            // Going from 30,000 to 15,000 and then to 14,000 ml produces one bell in total, so the
            // extra drop of 1,000 ml does not ring a second time.
            assertEquals(1, bells(game));
            tank.pumpsandpistons$extractFuel(9_000);
            game.tick(3);
            // Going down to 5,000 ml reaches the next level and adds exactly one more bell.
            assertEquals(2, bells(game));
            assertTrue(game.client.lastGui.fills().stream().anyMatch(fill -> fill.color() == 0xFFE44747));
            game.serverPlayer().stopRiding();
            game.tick(2);
            // After leaving the car, the fill of that colour is no longer drawn.
            assertTrue(game.client.lastGui.fills().stream().noneMatch(fill -> fill.color() == 0xFFE44747));
        }
    }

    private static long bells(TestGame game) {
        // Counts the bell sounds that the client level has recorded so far.
        return game.client.level.sounds.stream().filter(sound -> sound == SoundEvents.NOTE_BLOCK_BELL.value()).count();
    }
}

/*
 * Client tests of the confirmation needed before a crowbar dismantles a vehicle that still holds
 * fuel. Setup gives the car 12,500 ml of gasoline, puts a crowbar in the hand and aims at the car.
 * The first use only warns. Dismantling needs the use key released and pressed again. Opening a
 * screen, or losing window focus, between the two presses cancels the pending confirmation, so the
 * next press warns again. Warnings arrive as system messages, and their count shows how many
 * confirmations were started.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.TestGame;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrowbarProtectionTest {
    @TempDir
    Path world;
    private TestGame game;
    private AutomobileEntity car;

    @BeforeEach
    void start() {
        game = TestGame.startWithClient(world);
        car = AutomobilityEntities.AUTOMOBILE.create(game.level);
        car.setPos(0.5, 64, 2.5);
        game.level.addFreshEntity(car);
        game.tick(1);
        ((FuelledAutomobile) car).pumpsandpistons$insertFuel(FuelType.GASOLINE, 12_500);
        game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AutomobilityItems.CROWBAR.require()));
        game.tick(2);
        game.client.player.lookAt(car.position().add(0, 0.4, 0));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void firstUseWarnsAndOnlyASecondUseAfterReleasingDismantles() {
        game.use(true);
        // Holding the key for 12 ticks counts as one use, so the car stays in place.
        game.tick(12);
        assertFalse(car.isRemoved());
        // The warning reports the fuel in litres with three decimals, so 12,500 ml reads as 12.500
        // L.
        assertEquals("This vehicle still holds 12.500 L of fuel, which is lost if you dismantle it. Release and use the crowbar again to confirm.",
                game.serverPlayer().systemMessages.getLast().getString());
        // One message in total, not one for each held tick.
        assertEquals(1, game.serverPlayer().systemMessages.size());
        game.use(false);
        game.tick(2);
        game.use(true);
        game.tick(2);
        assertTrue(car.isRemoved());
    }

    @Test
    void openingAScreenOrLosingFocusCancelsTheConfirmation() {
        game.use(true);
        game.tick(2);
        // A screen opened while the key is held cancels the confirmation, even though it is closed
        // again before the release.
        FieldManualScreen.open();
        game.tick(2);
        game.client.gui.setScreen(null);
        game.use(false);
        game.tick(2);
        game.use(true);
        game.tick(2);
        assertFalse(car.isRemoved());
        // A second warning was sent instead of dismantling the car.
        assertEquals(2, game.serverPlayer().systemMessages.size());

        game.use(false);
        game.tick(2);
        game.client.getWindow().onFocus(game.client.getWindow().handle(), false);
        game.tick(2);
        game.client.getWindow().onFocus(game.client.getWindow().handle(), true);
        game.use(true);
        game.tick(2);
        assertFalse(car.isRemoved());
        assertEquals(3, game.serverPlayer().systemMessages.size());
    }
}

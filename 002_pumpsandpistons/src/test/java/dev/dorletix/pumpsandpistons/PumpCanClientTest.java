/*
 * Runs a test game with a client attached to check, from the player's side, a held-use pour from a
 * jerry can into a fuel pump. Each test starts with a pump near the player, a full 20000 ml
 * gasoline can in hand, and the client camera aimed at the pump. The client's use button is then
 * pressed and released while ticks pass, and the pump's stored amount and the HUD text are read
 * back.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PumpCanClientTest {
    private static final BlockPos PUMP = new BlockPos(0, 64, -2);

    @TempDir
    Path world;
    private TestGame game;

    @BeforeEach
    void start() {
        game = TestGame.startWithClient(world);
        game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.canFor(FuelType.GASOLINE, 20_000));
        // Two ticks pass before the client camera is aimed at the centre of the pump block.
        game.tick(2);
        game.client.player.lookAt(Vec3.atCenterOf(PUMP));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void heldUseKeepsThePourGoingWithTheHudUpAndReleaseStopsIt() {
        // Holding use for 30 ticks must move more than 4000 ml, with the HUD showing the pump
        // level as 7 / 400 L.
        game.use(true);
        game.tick(30);
        int poured = pump().amountMl();
        assertTrue(poured > 4_000, "poured " + poured);
        assertTrue(hudTexts().stream().anyMatch(text -> text.equals("7 / 400 L")), hudTexts().toString());

        // After release, the pump may gain up to one more 250 ml step, then stays flat for 20
        // further ticks.
        game.use(false);
        game.tick(10);
        assertEquals(poured + 250, pump().amountMl(), 250.0);
        int stopped = pump().amountMl();
        game.tick(20);
        assertEquals(stopped, pump().amountMl());
    }

    @Test
    void aConsumedUseBlocksRepeatsUntilTheUseButtonIsReleased() {
        // Held for 100 ticks, the whole 20000 ml is poured and the can becomes an empty jerry can;
        // 40 more ticks with the button still down must not start a fill.
        game.use(true);
        game.tick(100);
        assertEquals(20_000, pump().amountMl());
        assertTrue(game.client.player.getMainHandItem().is(PumpsAndPistons.EMPTY_JERRY_CAN));
        game.tick(40);
        assertEquals(20_000, pump().amountMl());

        // Releasing for one tick and pressing again starts a new use, which now draws fuel from
        // the pump back into the empty can.
        game.use(false);
        game.tick(1);
        game.use(true);
        game.tick(20);
        assertTrue(pump().amountMl() < 20_000, "filling the can again draws from the pump");
        game.use(false);
    }

    private FuelPumpBlockEntity pump() {
        return (FuelPumpBlockEntity) game.level.getBlockEntity(PUMP);
    }

    /**
     * Collects the text strings from the last frame the client GUI drew.
     */
    private List<String> hudTexts() {
        return game.client.lastGui.texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}

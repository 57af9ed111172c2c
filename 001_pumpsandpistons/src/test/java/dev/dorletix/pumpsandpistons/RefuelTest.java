/*
 * End-to-end refuelling tests on a TestGame that runs both a server and a client. They cover
 * refuelling a car by holding a jerry can, refuelling from a fuel pump's hose with an empty hand,
 * and the rule that a vehicle saved as invulnerable takes fuel only from a creative player. Each
 * test starts a fresh game with a new car. Input goes through game.use and game.tick. fuel() reads
 * the car's tank through FuelledAutomobile, and hud() collects the text drawn in the client's last
 * frame. Progress and stop messages are checked in hud(); pump and refusal messages are checked in
 * the player's overlay messages.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.AutomobilityEntities;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefuelTest {
    private static final BlockPos PUMP = new BlockPos(2, 64, 0);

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
        game.tick(2);
    }

    @AfterEach
    void stop() {
        // The hose test closes the game itself to check cleanup, so stop only closes a game that
        // is still running.
        if (game.server.isRunning()) {
            game.close();
        }
    }

    @Test
    void heldCanRefuelsTheCarWithProgressAndReleaseCancels() {
        // A full-size 20,000 ml gasoline can goes in the main hand before the client aims at the
        // car.
        game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.canFor(FuelType.GASOLINE, 20_000));
        game.tick(2);
        // The aim point is 0.4 blocks above the car's origin, which puts the crosshair on its
        // body.
        game.client.player.lookAt(car.position().add(0, 0.4, 0));
        game.use(true);
        game.tick(40);
        int poured = fuel();
        // After 40 ticks of holding, more than 5,000 ml should have gone in.
        assertTrue(poured > 5_000, "poured " + poured);
        // The progress line ends with this car's capacity, 45 L.
        assertTrue(hud().stream().anyMatch(text -> text.endsWith("/ 45 L")), hud().toString());
        game.use(false);
        game.tick(5);
        assertTrue(hud().contains("Stopped"), hud().toString());
        int stopped = fuel();
        game.tick(20);
        assertEquals(stopped, fuel());
        // Fuel is conserved: the can lost exactly what the car gained.
        assertEquals(20_000 - stopped, PumpsAndPistons.GASOLINE_JERRY_CAN.amountMl(game.serverPlayer().getMainHandItem()));

        game.use(true);
        game.tick(5);
        // If the can leaves the hand while use is still held, the hold is broken and the HUD asks
        // the player to hold the can.
        game.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.tick(2);
        assertTrue(hud().contains("Hold the can"), hud().toString());
        game.use(false);
    }

    @Test
    void pumpHoseRefuelsWithAFreeHandAndReturnsWhenTheServerStops() {
        game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        FuelPumpBlockEntity pump = (FuelPumpBlockEntity) game.level.getBlockEntity(PUMP);
        pump.insertForCan(FuelType.GASOLINE, 100_000);
        game.tick(2);
        game.client.player.lookAt(Vec3.atCenterOf(PUMP));
        click();
        // Using the pump with an empty hand picks up the hose and records this player as its
        // holder.
        assertEquals("Hose taken. Use an empty hand on a vehicle to refuel it.", game.serverPlayer().overlayMessages.getLast().getString());
        assertEquals(game.serverPlayer().getId(), pump.hoseHolderId());
        assertTrue(game.client.lastGui.fills().stream().anyMatch(fill -> fill.color() == 0xFFE7B448));

        game.client.player.lookAt(car.position().add(0, 0.4, 0));
        click();
        game.tick(20);
        // A click on the car with the hose in hand starts the transfer, and the pump records the
        // car as its active vehicle.
        assertEquals(car.getId(), pump.activeVehicleId());
        assertTrue(fuel() > 0);
        // What the pump lost equals what the car gained.
        assertEquals(100_000 - fuel(), pump.amountMl());

        var player = game.serverPlayer();
        // Shutting the server down hands the hose back (a holder id of -1) and clears the player's
        // busy flag.
        game.close();
        assertEquals(-1, pump.hoseHolderId());
        assertFalse(RefuelingManager.isPlayerBusy(player));
    }

    @Test
    void aVehicleMarkedInvulnerableInTheSaveTakesFuelOnlyFromCreativePlayers() {
        game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        ((FuelPumpBlockEntity) game.level.getBlockEntity(PUMP)).insertForCan(FuelType.GASOLINE, 100_000);
        // The predicate matches every saved entity, so after the restart the car is marked
        // Invulnerable.
        game.restart(() -> game.editSave("Entities", entry -> true, data -> data.putBoolean("Invulnerable", true)));
        Entity saved = game.level.getEntity(car.getUUID());
        // A new survival player joins at (1, 64, 1), next to the car and the pump.
        ServerPlayer player = game.join(new BlockPos(1, 64, 1));
        player.setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.canFor(FuelType.GASOLINE, 20_000));
        player.interactOn(saved, InteractionHand.MAIN_HAND, saved.position());
        // The held can is refused on the invulnerable car without any refuelling starting.
        assertFalse(RefuelingManager.isPlayerBusy(player));

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.useOn(player, PUMP, Direction.NORTH);
        player.interactOn(saved, InteractionHand.MAIN_HAND, saved.position());
        // The hose is refused too, with a message, while the player is in survival.
        assertEquals("You can't refuel this vehicle.", player.overlayMessages.getLast().getString());
        player.setGameMode(GameType.CREATIVE);
        player.interactOn(saved, InteractionHand.MAIN_HAND, saved.position());
        // After switching to creative, the same hose click starts refuelling.
        assertTrue(RefuelingManager.isPlayerBusy(player));
    }

    /**
     * One tick pressed, then two ticks released, so that both the press and the release reach the
     * server before the next step.
     */
    private void click() {
        game.use(true);
        game.tick(1);
        game.use(false);
        game.tick(2);
    }

    private int fuel() {
        return ((FuelledAutomobile) car).pumpsandpistons$getFuelMl();
    }

    private List<String> hud() {
        return game.client.lastGui.texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}

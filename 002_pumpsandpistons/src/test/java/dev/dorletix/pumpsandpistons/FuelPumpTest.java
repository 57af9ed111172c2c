/*
 * Drives a placed fuel pump through a player. It covers setting the fuel by sneak-use with a can,
 * pouring a held can into the pump, and filling an empty can until the hold is released. The
 * player joins with a PayloadClient subscribed to progress payloads. Tests take the session id
 * from the first progress payload and answer with hold payloads, ticking the game between sends so
 * the transfer moves forward.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.FuelPumpBlock;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.network.PumpCanHoldPayload;
import dev.dorletix.pumpsandpistons.network.PumpCanProgressPayload;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelPumpTest {
    private static final BlockPos PUMP = new BlockPos(0, 64, 0);

    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;
    /**
     * Records the progress payloads sent to the player and sends hold payloads back to the server.
     * Being an instance field, it is fresh for each test instance.
     */
    private final TestGame.PayloadClient client = new TestGame.PayloadClient();

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        player = game.join(new BlockPos(0, 64, 2), client, PumpCanProgressPayload.TYPE);
        // The player at z = 2 places the pump at the origin, which is why it faces south.
        game.place(player, new ItemStack(PumpsAndPistons.FUEL_PUMP_ITEM), PUMP);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void pumpFacesThePlacerShowsStatusAndTakesADesignation() {
        assertEquals(Direction.SOUTH, game.level.getBlockState(PUMP).getValue(FuelPumpBlock.FACING));
        // Sneaking with an empty hand shows the status instead of starting a transfer.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals("Auto pump: empty", last(player.overlayMessages));

        // Sneak-use with a diesel can sets the pump to the can's fuel and plays a lever click. An
        // empty can sets it back to AUTO.
        player.setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.canFor(FuelType.DIESEL, 5_000));
        assertTrue(game.useOn(player, PUMP, Direction.SOUTH).consumesAction());
        assertEquals(PumpDesignation.DIESEL, pump().designation());
        assertEquals("Pump set to Diesel.", last(player.overlayMessages));
        assertEquals(SoundEvents.LEVER_CLICK, game.level.sounds.getLast().sound());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN));
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals(PumpDesignation.AUTO, pump().designation());
    }

    @Test
    void heldCanPoursIntoThePumpAndDrivesTheComparator() {
        ItemStack can = PumpsAndPistons.canFor(FuelType.GASOLINE, 20_000);
        player.setItemInHand(InteractionHand.MAIN_HAND, can);
        game.useOn(player, PUMP, Direction.SOUTH);
        // The session id is taken from the first progress payload after the use.
        int session = progress().getFirst().sessionId();
        for (int tick = 0; tick < 100; tick++) {
            // The hold is sent again every fourth tick across 100 ticks, which here is enough to
            // move all 20,000 mL.
            if (tick % 4 == 0) {
                client.send(new PumpCanHoldPayload(session, true));
            }
            game.tick(1);
        }
        assertEquals(20_000, pump().amountMl());
        assertEquals(FuelType.GASOLINE, pump().fuelType());
        assertTrue(player.getMainHandItem().is(PumpsAndPistons.EMPTY_JERRY_CAN));
        // A finished pour ends with outcome 1. A released fill, in the next test, ends with
        // outcome 2.
        assertEquals(1, progress().getLast().outcome());
        // One full can in the pump gives a comparator signal of 1, and a comparator update was
        // recorded at the pump.
        assertEquals(1, game.level.getBlockState(PUMP).getAnalogOutputSignal(game.level, PUMP, Direction.NORTH));
        assertTrue(game.level.comparatorUpdates.contains(PUMP));

        // While gasoline is still inside, a sneak-use with a diesel can is refused and the
        // designation stays AUTO.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.canFor(FuelType.DIESEL, 100));
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals(PumpDesignation.AUTO, pump().designation());
        assertEquals("The pump still holds Gasoline. Empty it first.", last(player.overlayMessages));
    }

    @Test
    void releasedFillStopsAndTheNextUseResumesFilling() {
        // 30,000 mL goes straight into the pump, more than one can holds, so the fill can only end
        // by release.
        pump().insertForCan(FuelType.DIESEL, 30_000);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN));
        game.useOn(player, PUMP, Direction.SOUTH);
        int session = progress().getFirst().sessionId();
        client.send(new PumpCanHoldPayload(session, true));
        game.tick(8);
        // The hold is released after 8 ticks, and 2 more ticks let the release take effect.
        client.send(new PumpCanHoldPayload(session, false));
        game.tick(2);
        ItemStack filled = player.getMainHandItem();
        int partial = ((FuelCanItem) filled.getItem()).amountMl(filled);
        // The partial amount lies strictly between 0 and 20,000, and the pump lost exactly that
        // much.
        assertTrue(partial > 0 && partial < 20_000, "filled " + partial);
        assertEquals(30_000 - partial, pump().amountMl());
        assertEquals(2, progress().getLast().outcome());

        // Using the pump again starts a new transfer in the direction toward the can.
        game.useOn(player, PUMP, Direction.SOUTH);
        assertEquals(PumpCanTransferManager.DIR_TO_CAN, progress().getLast().direction());
    }

    private FuelPumpBlockEntity pump() {
        return (FuelPumpBlockEntity) game.level.getBlockEntity(PUMP);
    }

    private List<PumpCanProgressPayload> progress() {
        return client.received(PumpCanProgressPayload.class);
    }

    private static String last(List<net.minecraft.network.chat.Component> messages) {
        return messages.getLast().getString();
    }
}

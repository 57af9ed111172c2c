/*
 * Places a pumpjack through a joined player and follows it from idle to extracting. The test
 * checks the message shown without power, activation and extraction under a redstone block, the
 * comparator signal and status line, and trading crude with jerry cans in both directions.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.PumpjackBlock;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PumpjackTest {
    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;
    private BlockPos pumpjack;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        // The pumpjack goes one block above the ground from oilField, with the player two blocks
        // to its south.
        BlockPos ground = game.oilField();
        pumpjack = ground.above();
        player = game.join(pumpjack.relative(Direction.SOUTH, 2));
        game.place(player, new ItemStack(PumpsAndPistons.PUMPJACK_ITEM), pumpjack);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void poweredPumpjackExtractsAndTradesCrudeWithCans() {
        game.tick(5);
        assertFalse(game.level.getBlockState(pumpjack).getValue(PumpjackBlock.ACTIVE));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Using an empty hand on the unpowered pumpjack puts the missing-signal text in the
        // overlay message.
        game.useOn(player, pumpjack, Direction.SOUTH);
        assertEquals("Needs a redstone signal", player.overlayMessages.getLast().getString());

        // A redstone block to the east powers it; 40 ticks later it is active with 2000 ml, which
        // reads as comparator signal 1 from the north.
        game.level.setBlockAndUpdate(pumpjack.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        game.tick(40);
        assertTrue(game.level.getBlockState(pumpjack).getValue(PumpjackBlock.ACTIVE));
        assertEquals(2_000, machine().crudeAmountMl());
        assertEquals(1, game.level.getBlockState(pumpjack).getAnalogOutputSignal(game.level, pumpjack, Direction.NORTH));
        game.useOn(player, pumpjack, Direction.SOUTH);
        // The status shows litres with one decimal against a 100 L capacity.
        assertTrue(player.overlayMessages.getLast().getString().startsWith("Crude 2.0 / 100.0 L"), player.overlayMessages.getLast().getString());

        // A 5000 ml crude can empties fully into the pumpjack, so 2000 + 5000 = 7000, leaving an
        // empty can in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, PumpsAndPistons.crudeCanFor(5_000));
        game.useOn(player, pumpjack, Direction.SOUTH);
        assertEquals(7_000, machine().crudeAmountMl());
        assertTrue(player.getMainHandItem().is(PumpsAndPistons.EMPTY_JERRY_CAN));

        // Twenty more ticks add 1000 ml, so the empty can takes all 8000 ml and leaves the
        // pumpjack at 0.
        game.tick(20);
        game.useOn(player, pumpjack, Direction.SOUTH);
        ItemStack crude = player.getMainHandItem();
        assertTrue(crude.is(PumpsAndPistons.CRUDE_OIL_JERRY_CAN));
        assertEquals(8_000, PumpsAndPistons.CRUDE_OIL_JERRY_CAN.amountMl(crude));
        assertEquals(0, machine().crudeAmountMl());
    }

    private PumpjackBlockEntity machine() {
        return (PumpjackBlockEntity) game.level.getBlockEntity(pumpjack);
    }
}

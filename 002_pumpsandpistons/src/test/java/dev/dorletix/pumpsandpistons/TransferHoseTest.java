/*
 * Tests the transfer hose: a use on the source and then a use on the target start a flow that
 * server ticks carry on. Each way a flow ends is checked, through the player's last overlay
 * message or by the refinery's crude amount staying put. The endings covered are range, a sneak
 * click, a changed item, death, disconnect, an empty source and a removed block. Machines are set
 * directly into the level, and the pumpjack is preloaded with crude so no oil field is needed.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferHoseTest {
    private static final BlockPos PUMPJACK = new BlockPos(0, 64, 0);
    private static final BlockPos REFINERY = new BlockPos(3, 64, 0);

    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        // Set directly rather than placed by a player, so the blocks keep their default states.
        game.level.setBlockAndUpdate(PUMPJACK, PumpsAndPistons.PUMPJACK.defaultBlockState());
        game.level.setBlockAndUpdate(REFINERY, PumpsAndPistons.COMPACT_REFINERY.defaultBlockState());
        // 50,000 mL is more than any test moves, so the pumpjack never runs dry unless a test
        // wants it to.
        pumpjack().insertTransferredCrudeMl(50_000);
        // Stands between the two machines, within reach of both.
        player = game.join(new BlockPos(1, 64, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.TRANSFER_HOSE));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void hoseMovesCrudeAtItsRateUntilThePlayerWalksAway() {
        game.useOn(player, PUMPJACK, Direction.SOUTH);
        assertEquals("Source: Crude oil. Now use the hose on the target.", lastMessage());
        game.useOn(player, REFINERY, Direction.UP);
        assertEquals("Moving Crude oil.", lastMessage());
        // 20 ticks move 5,000 mL, 250 mL a tick if steady, leaving 50,000 - 5,000 = 45,000 in the
        // pumpjack.
        game.tick(20);
        assertEquals(5_000, refinery().crudeAmountMl());
        assertEquals(45_000, pumpjack().crudeAmountMl());

        // Thirty blocks east is out of range. One tick ends the flow, and the message gives the
        // total moved in litres with two decimals.
        player.teleportTo(game.level, 30.5, 64, 0.5, 0, 0);
        game.tick(1);
        assertEquals("Hose out of range. Moved 5.00 L.", lastMessage());
        // Further ticks must not move anything once the flow has ended.
        game.tick(20);
        assertEquals(5_000, refinery().crudeAmountMl());
    }

    @Test
    void sneakClickItemChangeDeathAndDisconnectEndTheFlow() {
        connect();
        player.setShiftKeyDown(true);
        game.useOn(player, REFINERY, Direction.UP);
        assertEquals("Hose transfer cancelled.", lastMessage());
        player.setShiftKeyDown(false);

        connect();
        // Changing the held item ends the flow on the next tick. The message is matched by its
        // start only.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        game.tick(1);
        assertTrue(lastMessage().startsWith("Keep the hose in the same hand."), lastMessage());

        // The hose goes back into the hand first, or connect would click with the stick.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.TRANSFER_HOSE));
        connect();
        // Records what has moved so far. After the death, five ticks must add nothing.
        int moved = refinery().crudeAmountMl();
        TestGame.kill(player);
        game.tick(5);
        assertEquals(moved, refinery().crudeAmountMl());

        // A second player on the north side starts a flow from the pumpjack's north face, then
        // disconnects. The amount must still not change.
        ServerPlayer second = game.join(new BlockPos(1, 64, -2));
        second.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.TRANSFER_HOSE));
        game.useOn(second, PUMPJACK, Direction.NORTH);
        game.useOn(second, REFINERY, Direction.UP);
        second.connection.disconnect(Component.literal("Left"));
        game.tick(5);
        assertEquals(moved, refinery().crudeAmountMl());
    }

    @Test
    void aPumpSourceThatRunsDryEndsAsSourceEmptyAndABrokenOneAsGone() {
        BlockPos from = new BlockPos(0, 64, 3);
        BlockPos to = new BlockPos(2, 64, 3);
        game.level.setBlockAndUpdate(from, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        game.level.setBlockAndUpdate(to, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
        FuelPumpBlockEntity source = (FuelPumpBlockEntity) game.level.getBlockEntity(from);
        // 3,000 mL is expected to run out within 20 ticks, giving the source-empty message with
        // the 3.00 L total.
        source.insertForCan(FuelType.GASOLINE, 3_000);
        game.useOn(player, from, Direction.NORTH);
        game.useOn(player, to, Direction.NORTH);
        game.tick(20);
        assertEquals("Source empty. Moved 3.00 L.", lastMessage());

        // Refilled with 50,000 mL so this flow cannot run dry in the few ticks before the source
        // block is removed.
        source.insertForCan(FuelType.GASOLINE, 50_000);
        game.useOn(player, from, Direction.NORTH);
        game.useOn(player, to, Direction.NORTH);
        game.tick(2);
        game.level.removeBlock(from, false);
        game.tick(1);
        assertTrue(lastMessage().startsWith("An end is gone."), lastMessage());
    }

    /**
     * Pumpjack south face as source, refinery top as target, then two ticks so the flow has
     * started.
     */
    private void connect() {
        game.useOn(player, PUMPJACK, Direction.SOUTH);
        game.useOn(player, REFINERY, Direction.UP);
        game.tick(2);
    }

    /**
     * Reads the newest overlay message; getLast throws if none has arrived.
     */
    private String lastMessage() {
        return player.overlayMessages.getLast().getString();
    }

    private PumpjackBlockEntity pumpjack() {
        return (PumpjackBlockEntity) game.level.getBlockEntity(PUMPJACK);
    }

    private CompactRefineryBlockEntity refinery() {
        return (CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY);
    }
}

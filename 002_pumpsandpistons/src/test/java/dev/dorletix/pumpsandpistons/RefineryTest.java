/*
 * Drives a compact refinery through the test game with player clicks on chosen faces, then checks
 * its tanks, messages, light level and drops. Each test gets a fresh world in a temporary folder,
 * started in start and stopped in stop. The player joins two blocks south of the refinery before
 * placing it, and the tests expect it to face south. That facing decides which face is the front,
 * which are the side ports and which has no port.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.CompactRefineryBlock;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefineryTest {
    private static final BlockPos REFINERY = new BlockPos(0, 64, 0);

    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        player = game.join(new BlockPos(0, 64, 2));
        game.place(player, new ItemStack(PumpsAndPistons.COMPACT_REFINERY_ITEM), REFINERY);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void batchRefinesCrudeIntoFuelsByModeAndPortsDrawThem() {
        // South facing makes south the front, where heat, mode and residue are handled, east a
        // side port and north the face with no port.
        assertEquals(Direction.SOUTH, game.level.getBlockState(REFINERY).getValue(CompactRefineryBlock.FACING));
        use(PumpsAndPistons.crudeCanFor(20_000), Direction.UP);
        use(new ItemStack(Items.COAL), Direction.SOUTH);
        assertEquals("Heat added.", player.overlayMessages.getLast().getString());
        // Sneaking with an empty hand switches the mode, and one press is expected to land on
        // diesel focus.
        player.setShiftKeyDown(true);
        use(ItemStack.EMPTY, Direction.SOUTH);
        assertEquals("Mode: Diesel focus", player.overlayMessages.getLast().getString());
        player.setShiftKeyDown(false);

        game.tick(1);
        assertEquals(6, game.level.getBlockState(REFINERY).getLightEmission());
        // Together with the tick above this makes 401 ticks. The expected result is 2,500 petrol
        // plus 6,500 diesel, 9,000 mL in all, from a 10,000 mL active input, plus one residue
        // item.
        game.tick(400);
        assertEquals(0, refinery().crudeAmountMl());
        assertEquals(10_000, refinery().activeInputMl());
        assertEquals(2_500, refinery().petrolAmountMl());
        assertEquals(6_500, refinery().dieselAmountMl());
        assertEquals(1, refinery().residueCount());

        // In diesel focus the east port fills an empty jerry can with all 6,500 mL and turns it
        // into a diesel can in the hand.
        use(new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN), Direction.EAST);
        assertEquals(PumpsAndPistons.DIESEL_JERRY_CAN, player.getMainHandItem().getItem());
        assertEquals(6_500, PumpsAndPistons.DIESEL_JERRY_CAN.amountMl(player.getMainHandItem()));
        use(new ItemStack(PumpsAndPistons.EMPTY_JERRY_CAN), Direction.NORTH);
        assertEquals("No port here. Crude is on top, petrol and diesel on the sides.", player.overlayMessages.getLast().getString());

        // An empty hand on the front takes the residue into the inventory.
        use(ItemStack.EMPTY, Direction.SOUTH);
        assertEquals(1, player.getInventory().countItem(PumpsAndPistons.BITUMEN_RESIDUE));
    }

    @Test
    void statusNamesWhatTheBatchLacksAndBreakingDropsResidue() {
        use(ItemStack.EMPTY, Direction.SOUTH);
        assertEquals("Needs 10.00 L more crude.", player.overlayMessages.getLast().getString());
        // Lava counts as heat, and the bucket comes back empty in the hand.
        use(new ItemStack(Items.LAVA_BUCKET), Direction.SOUTH);
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        use(PumpsAndPistons.crudeCanFor(20_000), Direction.UP);
        // 401 ticks matches the 1 + 400 of the other test, so the batch has finished and left
        // residue.
        game.tick(401);
        player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        assertTrue(player.gameMode.destroyBlock(REFINERY));
        // Searches a box around the refinery for dropped items, and getFirst throws if nothing
        // dropped.
        ItemEntity residue = game.level.getEntitiesOfClass(ItemEntity.class, new AABB(-2, 60, -2, 3, 70, 3)).getFirst();
        assertEquals(PumpsAndPistons.BITUMEN_RESIDUE, residue.getItem().getItem());
    }

    /**
     * Replaces the main-hand stack before clicking the middle of the face, so whatever the click
     * hands back is left in the hand for the test to read.
     */
    private void use(ItemStack stack, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.useOn(player, REFINERY, face);
    }

    private CompactRefineryBlockEntity refinery() {
        return (CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY);
    }
}

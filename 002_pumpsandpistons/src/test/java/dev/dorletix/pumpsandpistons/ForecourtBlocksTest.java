/*
 * Checks how forecourt and road blocks behave once a player places them. It covers the two-block
 * pylon's halves, light levels and single drop; the floodlight's need for a block above and its
 * pendant state; road marking, slab and stair placement; and how fascia pieces link to their
 * neighbours. Each test gets a fresh game with a player at (0, 64, 6). drops() collects item
 * entities in a box around the origin, so drop counts add up across the steps of one test.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.CanopyFasciaBlock;
import dev.dorletix.pumpsandpistons.block.CanopyFloodlightBlock;
import dev.dorletix.pumpsandpistons.block.RoadMarkingBlock;
import dev.dorletix.pumpsandpistons.block.RoadsidePylonBlock;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForecourtBlocksTest {
    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        player = game.join(new BlockPos(0, 64, 6));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void pylonStandsTwoBlocksTallLitAtTheTopAndFallsAsOne() {
        BlockPos pylon = new BlockPos(0, 64, 3);
        // Placing one pylon item fills both the target block and the one above, and the upper one
        // carries HALF = UPPER.
        game.place(player, new ItemStack(PumpsAndPistons.PETROL_ROADSIDE_PYLON_ITEM), pylon);
        assertEquals(DoubleBlockHalf.UPPER, game.level.getBlockState(pylon.above()).getValue(RoadsidePylonBlock.HALF));
        // Only the top half gives light, at level 12. The canopy light's 13 is read from its
        // default state, without placing it.
        assertEquals(0, game.level.getBlockState(pylon).getLightEmission());
        assertEquals(12, game.level.getBlockState(pylon.above()).getLightEmission());
        assertEquals(13, PumpsAndPistons.CANOPY_LIGHT.defaultBlockState().getLightEmission());

        // Breaking the upper half in survival also clears the lower half and yields exactly one
        // pylon item, not one per half.
        assertTrue(player.gameMode.destroyBlock(pylon.above()));
        assertTrue(game.level.getBlockState(pylon).isAir());
        assertEquals(1, drops().size());
        assertEquals(PumpsAndPistons.PETROL_ROADSIDE_PYLON_ITEM, drops().getFirst().getItem().getItem());

        player.setGameMode(GameType.CREATIVE);
        // In creative, breaking the upper half and then, after a new placement, the lower half
        // must clear both blocks each time. The drop count stays at 1, so neither creative break
        // adds an item.
        for (BlockPos broken : List.of(pylon.above(), pylon)) {
            game.place(player, new ItemStack(PumpsAndPistons.PETROL_ROADSIDE_PYLON_ITEM), pylon);
            player.gameMode.destroyBlock(broken);
            assertTrue(game.level.getBlockState(pylon).isAir() && game.level.getBlockState(pylon.above()).isAir());
        }
        assertEquals(1, drops().size());
    }

    @Test
    void floodlightHangsFromSupportAndDropsWhenItGoes() {
        BlockPos lamp = new BlockPos(1, 64, 3);
        // With nothing above, placement fails without consuming the action and leaves air.
        assertFalse(game.place(player, new ItemStack(PumpsAndPistons.CANOPY_FLOODLIGHT_ITEM), lamp).consumesAction());
        assertTrue(game.level.getBlockState(lamp).isAir());

        game.level.setBlockAndUpdate(lamp.above(), PumpsAndPistons.CANOPY_PANEL.defaultBlockState());
        game.place(player, new ItemStack(PumpsAndPistons.CANOPY_FLOODLIGHT_ITEM), lamp);
        // Under a canopy panel the lamp hangs as a pendant and faces south, toward the player at z
        // = 6.
        assertTrue(game.level.getBlockState(lamp).getValue(CanopyFloodlightBlock.PENDANT));
        assertEquals(Direction.SOUTH, game.level.getBlockState(lamp).getValue(CanopyFloodlightBlock.FACING));
        // Swapping the panel for stone keeps the lamp but clears PENDANT, so the flag follows the
        // kind of block above. Removing the block above altogether breaks the lamp and drops its
        // item.
        game.level.setBlockAndUpdate(lamp.above(), Blocks.STONE.defaultBlockState());
        assertFalse(game.level.getBlockState(lamp).getValue(CanopyFloodlightBlock.PENDANT));
        game.level.setBlockAndUpdate(lamp.above(), Blocks.AIR.defaultBlockState());
        assertTrue(game.level.getBlockState(lamp).isAir());
        assertEquals(PumpsAndPistons.CANOPY_FLOODLIGHT_ITEM, drops().getFirst().getItem().getItem());
    }

    @Test
    void roadSurfacesPlaceByLookAndDoubleUp() {
        BlockPos marking = new BlockPos(-1, 64, 3);
        game.place(player, new ItemStack(RoadworksContent.WHITE_ROAD_MARKING_ITEM), marking);
        // The marking faces north, and its shape is 3/16 of a block wide along X.
        assertEquals(Direction.NORTH, game.level.getBlockState(marking).getValue(RoadMarkingBlock.FACING));
        // The width is compared with a tolerance because it comes from double arithmetic.
        assertEquals(3.0 / 16.0, shapeWidthX(marking), 1.0E-9);

        BlockPos slab = new BlockPos(-2, 64, 3);
        game.place(player, new ItemStack(RoadworksContent.ASPHALT_SLAB_ITEM), slab);
        assertEquals(SlabType.BOTTOM, game.level.getBlockState(slab).getValue(SlabBlock.TYPE));
        // A fresh slab is put in hand, then used on the top face of the bottom slab to merge it
        // into DOUBLE.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(RoadworksContent.ASPHALT_SLAB_ITEM));
        game.useOn(player, slab, Direction.UP);
        assertEquals(SlabType.DOUBLE, game.level.getBlockState(slab).getValue(SlabBlock.TYPE));
        player.gameMode.destroyBlock(slab);
        // Breaking the double slab drops one stack of 2.
        assertEquals(2, drops().getFirst().getItem().getCount());

        BlockPos stairs = new BlockPos(2, 64, 3);
        game.place(player, new ItemStack(RoadworksContent.ASPHALT_STAIRS_ITEM), stairs);
        // The stairs end up facing north, the same as the marking.
        assertEquals(Direction.NORTH, game.level.getBlockState(stairs).getValue(StairBlock.FACING));
    }

    @Test
    void fasciaRunsJoinNeighboursFacingTheSameWay() {
        BlockPos first = new BlockPos(0, 64, 2);
        game.place(player, new ItemStack(PumpsAndPistons.CANOPY_TRIM_ITEM), first);
        game.place(player, new ItemStack(PumpsAndPistons.PETROL_CANOPY_SIGN_ITEM), first.east());
        // With trim at first and a sign to its east, first links RIGHT and the sign links LEFT, so
        // the two different blocks join one run. first has no western neighbour, so LEFT stays
        // false.
        assertTrue(game.level.getBlockState(first).getValue(CanopyFasciaBlock.RIGHT));
        assertFalse(game.level.getBlockState(first).getValue(CanopyFasciaBlock.LEFT));
        assertTrue(game.level.getBlockState(first.east()).getValue(CanopyFasciaBlock.LEFT));
    }

    private List<ItemEntity> drops() {
        // The box spans -8 to 8 on X and Z and 60 to 70 on Y, covering every position these tests
        // place or break.
        return game.level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 60, -8, 8, 70, 8));
    }

    private double shapeWidthX(BlockPos pos) {
        // Only the first box of the shape is read, which is enough while the shape is a single
        // box.
        var box = game.level.getBlockState(pos).getShape(game.level, pos).toAabbs().getFirst();
        return box.maxX - box.minX;
    }
}

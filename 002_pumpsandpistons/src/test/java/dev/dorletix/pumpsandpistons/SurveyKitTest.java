/*
 * Tests the oil survey kit's messages by searching the seeded world for regions whose reservoir
 * layout fits each case, then using a kit in the middle of such a region. Whether a region holds a
 * field is read straight from the reservoir data, so the expected text does not depend on knowing
 * the seed's layout. The reservoir query takes region * 16 + 8, while the kit is used at region *
 * 256 + 128, which is 16 times that value. Every survey first waits out the previous use's
 * cooldown.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurveyKitTest {
    @TempDir
    Path world;
    private TestGame game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        player = game.join(new BlockPos(0, 64, 0));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void surveyReportsTheFieldUnderfootThenCoolsDown() {
        // Richness is read from the same reservoir data, so the expected text matches whatever the
        // seed produced.
        assertEquals("Oil field here (" + richness(findRegion((x, z) -> field(x, z))) + "), 100% left",
                survey(findRegion((x, z) -> field(x, z))));
        ItemStack kit = player.getMainHandItem();
        // The kit just used is now on cooldown, so using it again at once adds no message.
        assertTrue(player.getCooldowns().isOnCooldown(kit));
        int messages = player.overlayMessages.size();
        game.useOn(player, player.blockPosition().below(), Direction.UP);
        assertEquals(messages, player.overlayMessages.size());
    }

    @Test
    void surveyPointsToANearbyFieldOrNone() {
        // Finds a region whose only field among its neighbours is at x + 1, z - 1. Positive x is
        // east and negative z is north, hence north-east.
        int[] beside = findRegion((x, z) -> onlyField(x, z, 1, -1));
        assertEquals("Oil field to the north-east (" + richness(new int[] {beside[0] + 1, beside[1] - 1}) + ")", survey(beside));
        // Needs a region with no field within one region in any direction.
        assertEquals("No oil field nearby.", survey(findRegion((x, z) -> !anyField(x, z, 1))));
    }

    @Test
    void depletedFieldsAndOtherDimensionsAreReported() {
        int[] lonely = findRegion((x, z) -> onlyField(x, z, 0, 0));
        // Taking Integer.MAX_VALUE from the middle of a region that has the only field around it
        // leaves that field empty.
        CrudeReservoirSavedData.extract(game.level, FuelProductionRules.reservoirSettings(), lonely[0] * 16 + 8, lonely[1] * 16 + 8, Integer.MAX_VALUE);
        assertEquals("The oil field here is depleted.", survey(lonely));

        // Waits 101 ticks, as survey does, so the kit used above has cooled down before the Nether
        // use.
        game.tick(101);
        player.teleportTo(game.server.getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.OIL_SURVEY_KIT));
        game.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
        assertEquals("There is no crude oil in this dimension.", player.overlayMessages.getLast().getString());
    }

    /** Uses a kit on the ground at the middle of the region, once the last use has cooled down. */
    private String survey(int[] region) {
        game.tick(101);
        BlockPos ground = new BlockPos(region[0] * 256 + 128, 63, region[1] * 256 + 128);
        player.teleportTo(game.level, ground.getX() + 0.5, 64, ground.getZ() + 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.OIL_SURVEY_KIT));
        game.useOn(player, ground, Direction.UP);
        return player.overlayMessages.getLast().getString();
    }

    /**
     * A region counts as a field when the reservoir survey at its middle reports one present.
     */
    private boolean field(int regionX, int regionZ) {
        return CrudeReservoirSavedData.survey(game.level, FuelProductionRules.reservoirSettings(), regionX * 16 + 8, regionZ * 16 + 8).present();
    }

    /**
     * Checks the (2 * radius + 1) squared regions around the given one, nine for radius 1, and
     * stops at the first field.
     */
    private boolean anyField(int regionX, int regionZ, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (field(regionX + dx, regionZ + dz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The only field among the region and its eight neighbours is at the given offset. */
    private boolean onlyField(int regionX, int regionZ, int offsetX, int offsetZ) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Each of the nine regions must hold a field exactly when it is at the offset. For
                // offset (1, -1), only dx = 1, dz = -1 may hold one, and any other field fails the
                // check.
                if (field(regionX + dx, regionZ + dz) != (dx == offsetX && dz == offsetZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The enum name is lowercased with the root locale, so the text does not depend on the
     * machine's default locale.
     */
    private String richness(int[] region) {
        return CrudeReservoirSavedData.survey(game.level, FuelProductionRules.reservoirSettings(), region[0] * 16 + 8, region[1] * 16 + 8)
                .richness().name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Scans x then z from -40 to 40, 6,561 regions, and returns the first match in that order.
     * With the fixed seed from TestGame the same region is found each run. The test fails with
     * AssertionError when nothing in range fits.
     */
    private int[] findRegion(BiPredicate<Integer, Integer> wanted) {
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                if (wanted.test(x, z)) {
                    return new int[] {x, z};
                }
            }
        }
        throw new AssertionError("No such region near the origin");
    }
}

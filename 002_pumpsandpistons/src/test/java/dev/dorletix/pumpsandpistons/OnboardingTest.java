/*
 * Plays through the onboarding advancements on a test server: survey, strike_oil, refine,
 * stock_pump and first_trip. It places a pumpjack, a refinery and a pump in a row, then drives a
 * joined player through item uses and hose links with ticks in between. It checks that each
 * advancement unlocks only after its earlier step and the matching result in the world.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;
import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnboardingTest {
    private static final BlockPos PUMPJACK = new BlockPos(0, 64, 0);
    private static final BlockPos REFINERY = new BlockPos(3, 64, 0);
    private static final BlockPos PUMP = new BlockPos(6, 64, 0);

    @Test
    void milestonesUnlockInOrderFromPlay(@TempDir Path world) {
        try (TestGame game = TestGame.start(world)) {
            ServerPlayer player = game.join(new BlockPos(3, 64, 2));
            game.level.setBlockAndUpdate(PUMPJACK, PumpsAndPistons.PUMPJACK.defaultBlockState());
            game.level.setBlockAndUpdate(REFINERY, PumpsAndPistons.COMPACT_REFINERY.defaultBlockState());
            game.level.setBlockAndUpdate(PUMP, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
            ((PumpjackBlockEntity) game.level.getBlockEntity(PUMPJACK)).insertTransferredCrudeMl(10_000);

            // Reporting extraction before any survey does not grant strike_oil, so the survey must
            // come first.
            OnboardingAdvancements.extractedCrude(player);
            assertFalse(done(game, player, "strike_oil"));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.OIL_SURVEY_KIT));
            // Using the survey kit on the ground beside the machines grants survey.
            game.useOn(player, new BlockPos(3, 63, 1), Direction.UP);
            assertTrue(done(game, player, "survey"));

            // Coal goes into the refinery first; the hose then links the pumpjack's south face to
            // the refinery's top.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
            game.useOn(player, REFINERY, Direction.SOUTH);
            hose(game, player, PUMPJACK, Direction.SOUTH, REFINERY, Direction.UP);
            // After 60 ticks with the link in place and the survey done, strike_oil is granted.
            game.tick(60);
            assertTrue(done(game, player, "strike_oil"));

            // Four hundred more ticks must produce petrol before the refinery's east face is hosed
            // to the pump; five ticks later, both refine and stock_pump are granted.
            game.tick(400);
            assertTrue(((CompactRefineryBlockEntity) game.level.getBlockEntity(REFINERY)).petrolAmountMl() > 0);
            hose(game, player, REFINERY, Direction.EAST, PUMP, Direction.SOUTH);
            game.tick(5);
            assertTrue(done(game, player, "refine"));
            assertTrue(done(game, player, "stock_pump"));

            // Travel adds up: 12 alone does not grant first_trip, but 12 + 8 = 20 does.
            OnboardingAdvancements.recordFuelledTravel(player, 12.0);
            assertFalse(done(game, player, "first_trip"));
            OnboardingAdvancements.recordFuelledTravel(player, 8.0);
            assertTrue(done(game, player, "first_trip"));
        }
    }

    /**
     * Selects the transfer hose and uses it first on the source face, then on the target face.
     */
    private static void hose(TestGame game, ServerPlayer player, BlockPos from, Direction fromFace, BlockPos to, Direction toFace) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.TRANSFER_HOSE));
        game.useOn(player, from, fromFace);
        game.useOn(player, to, toFace);
    }

    /**
     * Looks up the advancement by its mod id path on the server and reports whether this player
     * has completed it.
     */
    private static boolean done(TestGame game, ServerPlayer player, String path) {
        return player.getAdvancements().getOrStartProgress(game.server.getAdvancements().get(PumpsAndPistons.id(path))).isDone();
    }
}

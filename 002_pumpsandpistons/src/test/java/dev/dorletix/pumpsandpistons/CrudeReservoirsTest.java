/*
 * Tests crude reservoirs, which are tracked per chunk and saved to a data file. Each test starts a
 * fresh game in a temporary world, with a pumpjack above the test oil field and a redstone block
 * against its east side, and closes the game afterward. One test checks that extraction lowers the
 * field and that the numbers survive a restart. The other corrupts the file and checks that
 * extraction and surveys both lock while the file is left as written.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

import java.nio.file.Files;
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

class CrudeReservoirsTest {
    @TempDir
    Path world;
    private TestGame game;
    private BlockPos pumpjack;
    private Path dataFile;

    @BeforeEach
    void start() {
        game = TestGame.start(world);
        // The pumpjack goes one block above the position oilField reports.
        pumpjack = game.oilField().above();
        game.level.setBlockAndUpdate(pumpjack, PumpsAndPistons.PUMPJACK.defaultBlockState());
        game.level.setBlockAndUpdate(pumpjack.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // The saved data is expected at this path inside the world folder, and is checked once a
        // restart has written it.
        dataFile = world.resolve("data/pumps_and_pistons/crude_reservoirs.dat");
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void extractionLowersTheFieldAndSurvivesARestart() {
        // floorDiv rounds toward negative infinity, so block x = -1 maps to chunk -1, where plain
        // division would give 0.
        int chunkX = Math.floorDiv(pumpjack.getX(), 16);
        int chunkZ = Math.floorDiv(pumpjack.getZ(), 16);
        int initial = survey(chunkX, chunkZ).initialMl();
        game.tick(40);
        // 40 ticks must remove exactly 2,000 mL, which ties this test to the current extraction
        // rate.
        assertEquals(initial - 2_000, survey(chunkX, chunkZ).remainingMl());

        game.restart();
        // The file is only checked after a restart, and the reloaded initial and remaining amounts
        // must match those from before it.
        assertTrue(Files.exists(dataFile));
        CrudeReservoirSavedData.Survey reloaded = survey(chunkX, chunkZ);
        assertEquals(initial, reloaded.initialMl());
        assertEquals(initial - 2_000, reloaded.remainingMl());
    }

    @Test
    void unreadableDataLocksExtractionAndSurveys() throws Exception {
        // Ticking and restarting first makes sure the data file exists before it is overwritten.
        game.tick(20);
        game.restart();
        // Three arbitrary bytes give a file that cannot be read back as saved data.
        Files.write(dataFile, new byte[] {1, 2, 3});
        game.restart();
        int before = machine().crudeAmountMl();
        game.tick(40);
        // The pumpjack's own crude stays the same across 40 ticks, so nothing is extracted.
        assertEquals(before, machine().crudeAmountMl());

        ServerPlayer player = game.join(pumpjack.relative(Direction.SOUTH, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PumpsAndPistons.OIL_SURVEY_KIT));
        // The survey kit used on the ground near the pumpjack reports the lock in the action bar,
        // not in chat.
        game.useOn(player, pumpjack.below().south(), Direction.UP);
        assertEquals("The oil field data here can't be read, so extraction is locked.", player.overlayMessages.getLast().getString());
        // The file is still 3 bytes, so the unreadable data is kept rather than replaced with
        // fresh data.
        assertEquals(3, Files.size(dataFile));
    }

    private CrudeReservoirSavedData.Survey survey(int chunkX, int chunkZ) {
        // Reads a chunk's survey with the same reservoir settings that FuelProductionRules
        // supplies.
        return CrudeReservoirSavedData.survey(game.level, FuelProductionRules.reservoirSettings(), chunkX, chunkZ);
    }

    private PumpjackBlockEntity machine() {
        return (PumpjackBlockEntity) game.level.getBlockEntity(pumpjack);
    }
}

/*
 * Starts the game with a client and checks the mod's rendering from what reaches the client. It
 * looks at the pump's amount on the client, the exact set of textures drawn in the last frame, and
 * whether pumpjack beam and hose vertices change. A pump, a refinery and a pumpjack on oil-field
 * ground are set up, and a redstone block then powers the pumpjack. The last frame, drawn at a
 * half tick, checks that movement still shows between ticks in a world this old.
 */
package dev.dorletix.pumpsandpistons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.TestGame;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreClientTest {
    @Test
    void clientEntrypointDrawsMachinesFromTheServersUpdateTags(@TempDir Path world) throws IOException {
        // A world played past 2^24 ticks, where float game time no longer holds a partial tick.
        CompoundTag saved = new CompoundTag();
        // Written to the save file before start so the server loads this time. (1 << 24) + 2 is
        // 16,777,218 ticks.
        saved.putLong("Time", (1L << 24) + 2);
        NbtIo.writeCompressed(saved, world.resolve("blocks.dat"));
        try (TestGame game = TestGame.startWithClient(world)) {
            // Present only if the client entrypoint has registered its HUD element.
            assertTrue(HudElementRegistry.elements().containsKey(PumpsAndPistons.id("pump_can_transfer")));
            BlockPos pump = new BlockPos(0, 64, -2);
            BlockPos refinery = new BlockPos(2, 64, -2);
            // oilField floors ground in the middle of the nearest region with a field, and the
            // pumpjack goes one block above it.
            BlockPos pumpjack = game.oilField().above();
            game.level.setBlockAndUpdate(pump, PumpsAndPistons.FUEL_PUMP.defaultBlockState());
            game.level.setBlockAndUpdate(refinery, PumpsAndPistons.COMPACT_REFINERY.defaultBlockState());
            game.level.setBlockAndUpdate(pumpjack, PumpsAndPistons.PUMPJACK.defaultBlockState());
            ((FuelPumpBlockEntity) game.level.getBlockEntity(pump)).insertForCan(FuelType.DIESEL, 200_000);
            game.tick(2);

            assertEquals(200_000, ((FuelPumpBlockEntity) game.client.level.getBlockEntity(pump)).amountMl());
            Set<String> textures = game.client.lastSubmits.submissions().stream()
                    .map(submission -> submission.texture().toString()).collect(Collectors.toSet());
            // Compared as a set, so neither the order nor the number of submissions per texture
            // matters, only that exactly these five appear.
            assertEquals(Set.of("pumps_and_pistons:textures/block/fuel_gauge_overlay.png", "pumps_and_pistons:textures/block/fuel_hose.png",
                    "pumps_and_pistons:textures/block/fuel_pump_metal.png", "pumps_and_pistons:textures/block/pumpjack_metal.png",
                    "minecraft:textures/block/white_concrete.png"), textures);

            // With no power the beam is expected to stay still over ten ticks.
            List<SubmitNodeCollector.Vertex> idle = beam(game, pumpjack);
            game.tick(10);
            assertEquals(idle, beam(game, pumpjack));
            // A redstone block beside the pumpjack powers it, and the beam then moves between
            // ticks.
            game.level.setBlockAndUpdate(pumpjack.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
            game.tick(2);
            List<SubmitNodeCollector.Vertex> rocking = beam(game, pumpjack);
            game.tick(5);
            assertNotEquals(rocking, beam(game, pumpjack));
            List<SubmitNodeCollector.Submission> hose = drawn(game, "fuel_hose.png");
            rocking = beam(game, pumpjack);
            // A frame at partial tick 0.5 with no server tick must still move the beam and the
            // hose, so partial ticks are not lost at this game time.
            game.client.runFrame(0.5F);
            assertNotEquals(rocking, beam(game, pumpjack));
            assertNotEquals(hose, drawn(game, "fuel_hose.png"));
        }
    }

    /**
     * Keeps the last frame's submissions whose texture path ends with the given file name.
     */
    private static List<SubmitNodeCollector.Submission> drawn(TestGame game, String texture) {
        return game.client.lastSubmits.submissions().stream()
                .filter(submission -> submission.texture().getPath().endsWith(texture)).toList();
    }

    /**
     * Each vertex is rebuilt with its position relative to the pumpjack, so lists compare the same
     * wherever oilField put it.
     */
    private static List<SubmitNodeCollector.Vertex> beam(TestGame game, BlockPos pumpjack) {
        return drawn(game, "pumpjack_metal.png").stream()
                .flatMap(submission -> submission.vertices().stream())
                .map(vertex -> new SubmitNodeCollector.Vertex(vertex.position().subtract(pumpjack.getX(), pumpjack.getY(), pumpjack.getZ()),
                        vertex.color(), vertex.u(), vertex.v(), vertex.overlay(), vertex.light(), vertex.normal()))
                .toList();
    }
}

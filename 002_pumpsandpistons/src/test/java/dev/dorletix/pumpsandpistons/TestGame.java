package dev.dorletix.pumpsandpistons;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game as the start runs it: the mods' main entrypoints, then a server on a world folder with a
 * stone floor at y = 63. Players act through the server's own game mode.
 */
public final class TestGame implements AutoCloseable {
    public static final long SEED = 20_261L;

    public final Path world;
    public MinecraftServer server;
    public ServerLevel level;

    private TestGame(Path world) {
        this.world = world;
    }

    public static void loadMods() {
        Bootstrap.bootStrap();
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
    }

    public static TestGame start(Path world) {
        loadMods();
        TestGame game = new TestGame(world);
        game.boot();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                game.level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        return game;
    }

    private void boot() {
        server = new MinecraftServer(world, SEED);
        server.startServer();
        level = server.overworld();
    }

    /** Stops and saves, then starts again on the same folder. */
    public void restart() {
        server.stopServer();
        boot();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
    }

    /** A player standing at the block position, joined through a loopback connection. */
    public ServerPlayer join(BlockPos feet) {
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), "Tester");
        player.setPos(Vec3.atBottomCenterOf(feet));
        server.getPlayerList().placeNewPlayer(Connection.loopback()[1], player);
        return player;
    }

    /** Looks at the middle of the face and uses the main hand on it, in the game's order. */
    public InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        player.lookAt(hit);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, face, pos, false));
    }

    /** Places the stack's block on top of the block below the target, as a player would. */
    public InteractionResult place(ServerPlayer player, ItemStack stack, BlockPos target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return useOn(player, target.below(), Direction.UP);
    }

    @Override
    public void close() {
        server.stopServer();
    }
}

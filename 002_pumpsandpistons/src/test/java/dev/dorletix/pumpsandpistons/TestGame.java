package dev.dorletix.pumpsandpistons;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.networking.RegisterPayload;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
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

import org.lwjgl.glfw.GLFW;

/**
 * The game as the start runs it: the mods' main entrypoints, then a server on a world folder with a
 * stone floor at y = 63. Players act through the server's own game mode.
 */
public final class TestGame implements AutoCloseable {
    public static final long SEED = 20_261L;

    public final Path world;
    public MinecraftServer server;
    public ServerLevel level;
    /** The joined client, when started with one. */
    public Minecraft client;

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
        game.floor(new BlockPos(0, 63, 0));
        return game;
    }

    /**
     * As the start runs it: the mods' main and client entrypoints, the server, then a client that
     * logs in and joins at the spawn.
     */
    public static TestGame startWithClient(Path world) {
        TestGame game = start(world);
        FabricLoaderImpl.INSTANCE.runEntrypoints();
        game.client = new Minecraft("Tester", UUID.randomUUID());
        game.client.connect(game.server);
        game.tick(3);
        return game;
    }

    /** The joined client's player on the server. */
    public ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayers().getFirst();
    }

    /** Presses (true) or releases the use button, as the mouse does. */
    public void use(boolean pressed) {
        client.mouseHandler.onButton(client.getWindow().handle(), new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0), pressed ? 1 : 0);
    }

    /** Presses and releases a key, as the keyboard does. */
    public void key(int key) {
        client.keyboardHandler.keyPress(client.getWindow().handle(), 1, new KeyEvent(key, 0, 0));
        client.keyboardHandler.keyPress(client.getWindow().handle(), 0, new KeyEvent(key, 0, 0));
    }

    /** A stone floor of 17 x 17 blocks around the position. */
    public void floor(BlockPos centre) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlockAndUpdate(centre.offset(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
    }

    /** Floored ground in the middle of the region nearest the origin that holds an oil field. */
    public BlockPos oilField() {
        for (int distance = 0; ; distance++) {
            for (int x = -distance; x <= distance; x++) {
                for (int z = -distance; z <= distance; z++) {
                    if (CrudeReservoirSavedData.survey(level, FuelProductionRules.reservoirSettings(), x * 16 + 8, z * 16 + 8).present()) {
                        BlockPos ground = new BlockPos(x * 256 + 128, 63, z * 256 + 128);
                        floor(ground);
                        return ground;
                    }
                }
            }
        }
    }

    private void boot() {
        server = new MinecraftServer(world, SEED);
        server.startServer();
        level = server.overworld();
    }

    /** Stops and saves, then starts again on the same folder. */
    public void restart() {
        restart(() -> { });
    }

    /** As restart, running the edit on the saved folder while the server is down. */
    public void restart(Runnable whileStopped) {
        server.stopServer();
        whileStopped.run();
        boot();
    }

    /**
     * Edits the saved Data of each entry of the overworld save's list (BlockEntities or Entities)
     * that the filter takes, as an admin would while the server is down.
     */
    public void editSave(String list, Predicate<CompoundTag> entries, Consumer<CompoundTag> edit) {
        Path file = world.resolve("blocks.dat");
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            for (Tag tag : root.getListOrEmpty(list)) {
                CompoundTag entry = (CompoundTag) tag;
                if (entries.test(entry)) {
                    CompoundTag data = entry.getCompoundOrEmpty("Data");
                    edit.accept(data);
                    entry.put("Data", data);
                }
            }
            NbtIo.writeCompressed(root, file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** One game tick: the client's tick, the server's, then a client frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            if (client != null) {
                client.tick();
            }
            server.tickServer(() -> true);
            if (client != null) {
                client.runFrame(0.0F);
            }
        }
    }

    /** A player standing at the block position, joined through a loopback connection. */
    public ServerPlayer join(BlockPos feet) {
        return join(feet, new PayloadClient());
    }

    /** As above, with the test playing the client end that receives the given payloads. */
    public ServerPlayer join(BlockPos feet, PayloadClient client, CustomPacketPayload.Type<?>... channels) {
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), "Tester");
        player.setPos(Vec3.atBottomCenterOf(feet));
        Connection[] ends = Connection.loopback();
        client.connection = ends[0];
        ends[0].setListener(client);
        server.getPlayerList().placeNewPlayer(ends[1], player);
        client.send(new RegisterPayload(Stream.of(channels).map(CustomPacketPayload.Type::id).toList()));
        tick(1);
        return player;
    }

    /** Looks at the middle of the face and uses the main hand on it, in the game's order. */
    public InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        player.lookAt(hit);
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, face, pos, false));
    }

    /** Places the stack's block on top of the block below the target, as a player would. */
    public InteractionResult place(ServerPlayer player, ItemStack stack, BlockPos target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return useOn(player, target.below(), Direction.UP);
    }

    /** Player death as the game runs it. */
    public static void kill(ServerPlayer player) {
        player.kill(player.level());
    }

    /**
     * The client end of a player's connection, played by a test: it keeps every payload that
     * arrives and sends payloads to the server.
     */
    public static final class PayloadClient implements ClientGamePacketListener {
        public final List<CustomPacketPayload> received = new ArrayList<>();
        Connection connection;

        public void send(CustomPacketPayload payload) {
            connection.send(new ServerboundCustomPayloadPacket(payload));
        }

        public <T extends CustomPacketPayload> List<T> received(Class<T> type) {
            connection.tick();
            return received.stream().filter(type::isInstance).map(type::cast).toList();
        }

        @Override
        public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
            received.add(packet.payload());
        }
    }

    @Override
    public void close() {
        server.stopServer();
    }
}

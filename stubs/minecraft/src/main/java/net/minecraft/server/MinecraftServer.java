// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: runs an overworld and a nether from
// a world folder on the thread that started it, ticks them, and saves them when stopped.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldFolder;
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PackRepository packRepository = new PackRepository();
    private final List<ServerLoginPacketListenerImpl> logins = new ArrayList<>();
    private ServerAdvancementManager advancements;
    private Thread serverThread;
    private int tickCount;
    private boolean running;

    /** A world folder holds its seed in level.dat; a new folder takes the given one. */
    public MinecraftServer(Path worldFolder, long seed) {
        this.worldFolder = worldFolder;
        Path levelDat = worldFolder.resolve("level.dat");
        try {
            if (Files.exists(levelDat)) {
                this.seed = NbtIo.readCompressed(levelDat).getLongOr("Seed", seed);
            } else {
                this.seed = seed;
                CompoundTag root = new CompoundTag();
                root.putLong("Seed", seed);
                NbtIo.writeCompressed(root, levelDat);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void startServer() {
        Bootstrap.bootStrap();
        serverThread = Thread.currentThread();
        advancements = new ServerAdvancementManager();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder, seed));
        // Only the overworld and the nether are created here, while Minecraft's server also loads
        // the End dimension at start.
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("DIM-1"), seed));
        running = true;
    }

    /** Accepts a connection: the player logs in on it, then plays. */
    public void connect(Connection serverEnd) {
        logins.add(new ServerLoginPacketListenerImpl(this, serverEnd));
    }

    public void tickServer(BooleanSupplier haveTime) {
        tickCount++;
        logins.removeIf(ServerLoginPacketListenerImpl::tick);
        playerList.tickConnections();
        runAllTasks();
        for (ServerLevel level : levels.values()) {
            level.tick(haveTime);
        }
    }

    public void stopServer() {
        runAllTasks();
        playerList.removeAll();
        saveAllChunks();
        running = false;
    }

    public void saveAllChunks() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }

    /** Queues the task for the start of the next tick. */
    public void execute(Runnable task) {
        // This stub always queues the task, even when called on the server thread, whereas
        // Minecraft's server runs a task at once when it is already on its own thread.
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public HolderLookup.Provider registryAccess() {
        return overworld().registryAccess();
    }
}

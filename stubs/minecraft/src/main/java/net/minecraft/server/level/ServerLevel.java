// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a dimension run by the server.
// Sounds, particles and comparator updates are kept in lists that tests read. The level saves its
// blocks, block entities and entities to blocks.dat in its folder and reads them back on start.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundEntityStatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final SavedDataStorage dataStorage;
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticles> particles = new ArrayList<>();
    public final List<BlockPos> comparatorUpdates = new ArrayList<>();
    private final java.util.Set<Integer> trackedEntities = new java.util.HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder, long seed) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.seed = seed;
        this.dataStorage = new SavedDataStorage(folder.resolve("data"));
        load();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public void tick(BooleanSupplier haveTime) {
        // haveTime is ignored, and only game time, block entities, entities, block changes and
        // tracking run here, while Minecraft's level tick also runs weather, day time, scheduled
        // block ticks and chunk work.
        gameTime++;
        tickBlockEntitiesAndEntities();
        chunkSource.broadcastChanges();
        trackEntities();
    }

    /** Sends the whole level to a player that arrives in it. */
    public void sendLevelTo(ServerPlayer player) {
        blocks.forEach((pos, state) -> player.connection.send(new ClientboundBlockUpdatePacket(pos, state)));
        for (BlockEntity blockEntity : blockEntities.values()) {
            Packet<?> update = blockEntity.getUpdatePacket();
            if (update != null) {
                player.connection.send(update);
            }
        }
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player)) {
                player.connection.send(entityState(entity, entity.getEntityData().getAll()));
            }
        }
    }

    /**
     * The entity tracker: each tick every entity's position, vehicle and changed synched data go
     * to the level's players, removed entities are announced, and each player hears its own vehicle.
     */
    private void trackEntities() {
        java.util.Set<Integer> present = new java.util.HashSet<>();
        for (Entity entity : getAllEntities()) {
            present.add(entity.getId());
            if (entity instanceof ServerPlayer player) {
                if (player.connection != null) {
                    player.connection.send(entityState(player, Map.of()));
                }
            } else {
                // Every non-player entity is sent to all players in the level on each tick, while
                // Minecraft's tracker sends only to players in tracking range and on each entity
                // type's update interval.
                broadcast(entityState(entity, entity.getEntityData().packDirty()));
            }
        }
        for (Integer gone : trackedEntities) {
            if (!present.contains(gone)) {
                broadcast(new ClientboundRemoveEntityPacket(gone));
            }
        }
        trackedEntities.clear();
        trackedEntities.addAll(present);
    }

    private static ClientboundEntityStatePacket entityState(Entity entity, Map<Integer, Object> data) {
        return new ClientboundEntityStatePacket(entity.getId(), entity.getUUID(), entity.getType(), entity.getX(), entity.getY(),
                entity.getZ(), entity.getYRot(), entity.getVehicle() == null ? -1 : entity.getVehicle().getId(), data);
    }

    /** Sends a packet to every player in this level. */
    public void broadcast(Packet<?> packet) {
        for (ServerPlayer player : players()) {
            if (player.connection != null) {
                player.connection.send(packet);
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    @Override
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // The position is only recorded here and no neighbouring comparator is notified, whereas
        // Minecraft's level updates the comparators beside it.
        comparatorUpdates.add(pos.immutable());
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, pos.immutable(), sound, source, volume, pitch));
        // The sound goes to every player in the level at any distance, while Minecraft sends it
        // only to players within the sound's range for its volume.
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null) {
                player.connection.send(new ClientboundSoundPacket(sound, source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, volume, pitch));
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // No packet reaches any player here, and the return is the particle count, whereas
        // Minecraft's level sends a particle packet to each nearby player and returns how many
        // players it reached.
        particles.add(new SentParticles(particle, x, y, z, count));
        return count;
    }

    /** Writes blocks, block entities and non-player entities to blocks.dat, and the saved data. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("Time", gameTime);
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", entry.getKey().asLong());
            block.putString("Block", entry.getValue().getBlock().getId().toString());
            CompoundTag properties = new CompoundTag();
            entry.getValue().getValues().forEach((property, value) -> properties.putString(property.getName(), nameOf(property, value)));
            block.put("Properties", properties);
            blockList.add(block);
        }
        root.put("Blocks", blockList);
        ListTag blockEntityList = new ListTag();
        for (BlockEntity blockEntity : blockEntities.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", blockEntity.getBlockPos().asLong());
            entry.put("Data", blockEntity.saveWithoutMetadata(registryAccess()));
            blockEntityList.add(entry);
        }
        root.put("BlockEntities", blockEntityList);
        ListTag entityList = new ListTag();
        for (Entity entity : getAllEntities()) {
            Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (type == null || entity instanceof Player || entity.isRemoved()) {
                continue;
            }
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess());
            entity.saveWithoutId(output);
            CompoundTag entry = new CompoundTag();
            entry.putString("Type", type.toString());
            entry.put("Data", output.buildResult());
            entityList.add(entry);
        }
        root.put("Entities", entityList);
        try {
            NbtIo.writeCompressed(root, folder.resolve("blocks.dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        dataStorage.saveAndJoin();
    }

    private void load() {
        Path file = folder.resolve("blocks.dat");
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        gameTime = root.getLongOr("Time", 0L);
        for (Tag tag : root.getListOrEmpty("Blocks")) {
            CompoundTag block = (CompoundTag) tag;
            Block type = BuiltInRegistries.BLOCK.getValue(Identifier.parse(block.getStringOr("Block", "minecraft:air")));
            if (type == null) {
                continue;
            }
            BlockState state = type.defaultBlockState();
            CompoundTag properties = block.getCompoundOrEmpty("Properties");
            for (Property<?> property : type.getStateDefinition().getProperties()) {
                state = withValue(state, property, properties.getStringOr(property.getName(), ""));
            }
            blocks.put(BlockPos.of(block.getLongOr("Pos", 0L)), state);
        }
        for (Tag tag : root.getListOrEmpty("BlockEntities")) {
            CompoundTag entry = (CompoundTag) tag;
            BlockPos pos = BlockPos.of(entry.getLongOr("Pos", 0L));
            if (getBlockState(pos).getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, getBlockState(pos));
                setBlockEntity(blockEntity);
                blockEntity.loadWithComponents(entry.getCompoundOrEmpty("Data"), registryAccess());
            }
        }
        for (Tag tag : root.getListOrEmpty("Entities")) {
            CompoundTag entry = (CompoundTag) tag;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(entry.getStringOr("Type", "minecraft:pig")));
            if (type != null) {
                Entity entity = type.create(this);
                entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), entry.getCompoundOrEmpty("Data")));
                addFreshEntity(entity);
            }
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public record PlayedSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }
}

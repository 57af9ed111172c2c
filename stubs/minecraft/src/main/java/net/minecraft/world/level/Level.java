// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension's blocks, block entities and
// entities, shared by the server and the client copy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    private static final FuelValues FUEL_VALUES = new FuelValues();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public FuelValues fuelValues() {
        return FUEL_VALUES;
    }

    @Override
    public int getMinY() {
        // Fixed for every dimension in this stub; Minecraft takes the height from the dimension
        // type, so its Nether spans 0 to 255 rather than -64 to 319.
        return -64;
    }

    @Override
    public int getMaxY() {
        return 319;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only the height range is checked here; Minecraft also requires the chunk holding the
        // position to be loaded.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Replaces the state, swaps the block entity when the block changes, lets the six neighbours
     * update their shape (a neighbour whose shape update gives air is destroyed with its drops),
     * notifies comparators and, with UPDATE_CLIENTS on the server, sends the change to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        if (!isLoaded(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            existing.setRemoved();
            blockEntities.remove(pos);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if (old.getBlock() != state.getBlock()) {
            if (!old.isAir() && this instanceof ServerLevel serverLevel) {
                old.affectNeighborsAfterRemoval(serverLevel, pos, false);
            }
            state.onPlace(this, pos, old, false);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        // Shape updates here reach the six neighbours with no limit on how deep chained updates
        // go, and no neighbour gets a neighborChanged call; Minecraft caps that depth and, with
        // UPDATE_NEIGHBORS, also tells neighbours of the change.
        if (!isClientSide && (flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, random);
                if (updated != neighbor) {
                    if (updated.isAir() && !neighbor.isAir()) {
                        destroyBlock(neighborPos, true);
                    } else {
                        setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS);
                    }
                }
            }
            if (old.hasAnalogOutputSignal() || state.hasAnalogOutputSignal()) {
                updateNeighbourForOutputSignal(pos, state.getBlock());
            }
        }
        return true;
    }

    /** Tells whoever watches this level that a block changed; the server sends it to clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof ServerLevel serverLevel) {
            Block.dropResources(state, serverLevel, pos, getBlockEntity(pos));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** True when a neighbouring block is a signal source, as a redstone block is. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Any adjacent signal source counts, whatever signal it gives; Minecraft asks each side
        // for its signal strength and also counts power passed through solid blocks.
        for (Direction direction : Direction.values()) {
            if (getBlockState(pos.relative(direction)).isSignalSource()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty in this stub, so comparators never hear of a change; Minecraft updates the comparators
     * around the position.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /**
     * Empty in this stub: no sound is played or sent.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    /** Ticks every block entity whose block gives a ticker, then every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntitiesAndEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved() || !(blockEntity.getBlockState().getBlock() instanceof EntityBlock block)) {
                continue;
            }
            BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) {
                entities.remove(entity.getId());
            } else if (entity.getVehicle() == null) {
                entity.tick();
                for (Entity passenger : entity.getPassengers()) {
                    passenger.rideTick();
                }
            }
        }
    }

    /** The nearest block shape the segment hits, or a miss at its end. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        Vec3 step = to.subtract(from);
        int samples = (int) Math.ceil(step.length() / 0.05) + 1;
        java.util.Set<BlockPos> visited = new java.util.HashSet<>();
        for (int i = 0; i <= samples; i++) {
            Vec3 point = from.add(step.scale(i / (double) samples));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos candidate = pos.offset(dx, dy, dz);
                        if (!visited.add(candidate)) {
                            continue;
                        }
                        BlockState state = getBlockState(candidate);
                        BlockHitResult hit = state.isAir() ? null : state.getShape(this, candidate).clip(from, to, candidate);
                        if (hit != null && hit.getLocation().distanceToSqr(from) < bestDistance) {
                            bestDistance = hit.getLocation().distanceToSqr(from);
                            best = hit;
                        }
                    }
                }
            }
        }
        if (best != null) {
            return best;
        }
        Vec3 dir = step.normalize();
        return BlockHitResult.miss(to, Direction.getNearest(dir.x, dir.y, dir.z), BlockPos.containing(to.x, to.y, to.z));
    }
}

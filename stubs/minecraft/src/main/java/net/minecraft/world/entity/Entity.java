// Stand-in for Minecraft's net.minecraft.world.entity.Entity: anything that moves in a level.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    protected final SynchedEntityData entityData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
    }

    /** Ticks a passenger and keeps it on its vehicle. */
    public void rideTick() {
        tick();
        if (vehicle != null) {
            // The rider goes to three quarters of the vehicle's height here; Minecraft places it
            // by the vehicle's passenger attachment points.
            setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight() * 0.75, vehicle.getZ());
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isPickable() {
        // Minecraft's base Entity returns false here.
        return true;
    }

    /** The saved form of this entity, as written into the world. */
    public void saveWithoutId(ValueOutput output) {
        // Minecraft saves position and rotation as lists and the UUID as an int array; this stub
        // writes separate keys and leaves out the pitch.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("YRot", yRot);
        output.putBoolean("Invulnerable", invulnerable);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = input.getString("UUID").map(UUID::fromString).orElse(uuid);
        setPos(input.getDoubleOr("X", 0.0), input.getDoubleOr("Y", 0.0), input.getDoubleOr("Z", 0.0));
        setYRot((float) input.getDoubleOr("YRot", 0.0));
        invulnerable = input.getBooleanOr("Invulnerable", false);
        readAdditionalSaveData(input);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The look direction from the yaw and pitch in degrees. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here; Minecraft interpolates between the previous and current
        // rotation.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            ejectPassengers();
            stopRiding();
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public LivingEntity getControllingPassenger() {
        // Minecraft's base Entity returns null, and only some subclasses report a controlling
        // passenger.
        return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living ? living : null;
    }

    public boolean startRiding(Entity target) {
        // A rider that already has a vehicle is refused here; Minecraft dismounts it first and
        // also asks whether the vehicle accepts it.
        if (target == this || vehicle != null) {
            return false;
        }
        vehicle = target;
        target.passengers.add(this);
        setPos(target.getX(), target.getY() + target.getBbHeight() * 0.75, target.getZ());
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
    }

    public ServerLevel serverLevel() {
        return level instanceof ServerLevel serverLevel ? serverLevel : null;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }
}

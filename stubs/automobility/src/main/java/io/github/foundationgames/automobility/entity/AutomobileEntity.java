// Stand-in for Automobility's io.github.foundationgames.automobility.entity.AutomobileEntity: a car with
// engine and frame parts that drives straight along its yaw from its input. Written from the adapter's
// callers and mixins (the @Shadow fields and injection points fix the shape of this class).
package io.github.foundationgames.automobility.entity;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileFrame;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AutomobileEntity extends Entity {
    /** A driver and one passenger. */
    public static final int MAX_PASSENGERS = 2;
    /** engineSpeed gained per tick per unit of torque while accelerating. */
    private static final float ACCELERATION = 0.05F;
    private static final float BRAKING = 0.08F;
    private static final float COASTING = 0.02F;

    public final Input input = new Input();
    private float engineSpeed;
    private float hSpeed;
    private AutomobileEngine engine = AutomobileEngine.STONE;
    private AutomobileFrame frame = AutomobileFrame.STANDARD;

    public AutomobileEntity(EntityType<? extends AutomobileEntity> type, Level level) {
        super(type, level);
    }

    public AutomobileEngine getEngine() {
        return engine;
    }

    public void setEngine(AutomobileEngine engine) {
        this.engine = engine == null ? AutomobileEngine.EMPTY : engine;
    }

    public AutomobileFrame getFrame() {
        return frame;
    }

    public void setFrame(AutomobileFrame frame) {
        this.frame = frame == null ? AutomobileFrame.STANDARD : frame;
    }

    /** Speed along the yaw in blocks per tick, as moved on the last tick. */
    public float getHSpeed() {
        return hSpeed;
    }

    /** True while a driver (the controlling passenger) sits in a car with an engine. */
    public boolean engineRunning() {
        return getControllingPassenger() != null && !engine.isEmpty();
    }

    /** Whether the player may open this car's inventory: only a frame with storage has one. */
    public boolean hasInventory(Player player) {
        return frame.hasStorage();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setEngine(input.getString("engine").map(Identifier::tryParse).map(AutomobileEngine::byId).orElse(AutomobileEngine.STONE));
        setFrame(input.getString("frame").map(Identifier::tryParse).map(AutomobileFrame::byId).orElse(AutomobileFrame.STANDARD));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putString("engine", engine.id().toString());
        output.putString("frame", frame.id().toString());
    }

    /**
     * Accelerating (with the engine running) raises engineSpeed toward the engine's speed; braking,
     * or no input, lowers it toward 0. The car then moves along its yaw by that speed. No early
     * return, so injections at TAIL run every tick.
     */
    @Override
    public void tick() {
        super.tick();
        if (input.accelerating && engineRunning()) {
            engineSpeed = Math.min(engine.speed(), engineSpeed + ACCELERATION * Math.max(0.1F, engine.torque()));
        } else {
            engineSpeed = Math.max(0.0F, engineSpeed - (input.braking ? BRAKING : COASTING));
        }
        hSpeed = engineSpeed;
        if (hSpeed != 0.0F) {
            double yaw = Math.toRadians(getYRot());
            setPos(getX() - Math.sin(yaw) * hSpeed, getY(), getZ() + Math.cos(yaw) * hSpeed);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return handleInteraction(player, hand);
    }

    /**
     * Sneaking with an inventory opens it (the stand-in has no screen, so it only reports success);
     * an empty hand gets in; the crowbar dismantles the car on the server. Adapter mixins depend on
     * the layout: the fourth Level.isClientSide() call is the one in the crowbar branch, and that
     * branch ends in destroyAutomobile.
     */
    public InteractionResult handleInteraction(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown() && hasInventory(player)) {
            return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }
        if (stack.isEmpty()) {
            if (!level().isClientSide() && getPassengers().size() < MAX_PASSENGERS) {
                player.startRiding(this);
            }
            return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }
        if (stack.is(AutomobilityItems.CROWBAR.require())) {
            if (level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            destroyAutomobile(true, RemovalReason.KILLED);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /**
     * Takes the car apart: passengers get out and the car is removed. The stand-in has no part
     * items, so drop changes nothing.
     */
    public void destroyAutomobile(boolean drop, RemovalReason reason) {
        remove(reason);
    }

    /** Creates a hitbox part bound to this car at its position and adds it to the car's level. */
    public HitboxEntity spawnHitbox() {
        HitboxEntity hitbox = new HitboxEntity(AutomobilityEntities.HITBOX, level());
        hitbox.bind(this);
        level().addFreshEntity(hitbox);
        return hitbox;
    }

    /** The driver's controls, set by whoever drives (tests set them directly). */
    public static class Input {
        public boolean accelerating;
        public boolean braking;
    }
}

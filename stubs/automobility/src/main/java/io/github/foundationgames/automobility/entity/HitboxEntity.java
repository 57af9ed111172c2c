// Stand-in for Automobility's io.github.foundationgames.automobility.entity.HitboxEntity: an extra
// clickable part that follows its automobile. Use on it is use on the car.
package io.github.foundationgames.automobility.entity;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class HitboxEntity extends Entity {
    /** The car's entity id, so a client copy finds its car. */
    private static final EntityDataAccessor<Integer> AUTOMOBILE_ID =
            SynchedEntityData.defineId(HitboxEntity.class, EntityDataSerializers.INT);

    private AutomobileEntity automobile;
    /** The car's UUID, saved so the link survives a reload. */
    private UUID automobileUuid;

    public HitboxEntity(EntityType<? extends HitboxEntity> type, Level level) {
        super(type, level);
    }

    public void bind(AutomobileEntity car) {
        automobile = car;
        automobileUuid = car.getUUID();
        getEntityData().set(AUTOMOBILE_ID, car.getId());
        setPos(car.position());
    }

    /** The car this part belongs to, or null when it is not (or no longer) in the level. */
    public AutomobileEntity automobile() {
        if (automobile == null) {
            Entity found = automobileUuid != null ? level().getEntity(automobileUuid) : null;
            if (found == null) {
                found = level().getEntity(getEntityData().get(AUTOMOBILE_ID));
            }
            if (found instanceof AutomobileEntity car) {
                bind(car);
            }
        }
        return automobile;
    }

    /** Follows the car; on the server it goes away with it. */
    @Override
    public void tick() {
        super.tick();
        AutomobileEntity car = automobile();
        if (car != null && !car.isRemoved()) {
            setPos(car.position());
        } else if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        AutomobileEntity car = automobile();
        return car == null ? InteractionResult.PASS : car.interact(player, hand);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AUTOMOBILE_ID, -1);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        automobileUuid = input.getString("automobile").map(UUID::fromString).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (automobileUuid != null) {
            output.putString("automobile", automobileUuid.toString());
        }
    }
}

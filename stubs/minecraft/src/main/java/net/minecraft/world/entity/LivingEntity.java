// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health and hands.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    public InteractionHand swingingArm;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swingingArm = hand;
        swinging = true;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void setHealth(float health) {
        // Health has no upper bound here; Minecraft clamps it to the max-health attribute.
        this.health = Math.max(0.0F, health);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    public void kill(ServerLevel level) {
        setHealth(0.0F);
        die(DamageSource.GENERIC);
    }

    /**
     * Empty here; Minecraft's die drops loot and marks the entity dead.
     */
    public void die(DamageSource source) {
    }
}

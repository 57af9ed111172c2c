// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player on either side.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an inventory, its menu, item cooldowns and a game mode. Unlike Minecraft, none of this is
 * synced or saved, since the data and save hooks below are empty.
 */
public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, 0.6F, 1.8F);

    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    protected GameType currentGameType = GameType.SURVIVAL;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public GameType gameMode() {
        return currentGameType;
    }

    public boolean isCreative() {
        return currentGameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return currentGameType == GameType.SPECTATOR;
    }

    public abstract void sendOverlayMessage(Component message);

    @Override
    public abstract void sendSystemMessage(Component message);

    public boolean mayInteract(Level level, BlockPos pos) {
        return true;
    }

    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }

    public double entityInteractionRange() {
        return isCreative() ? 5.0 : 3.0;
    }

    /** Whether the block's cube is within reach of the eyes, plus the given allowance. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        double range = blockInteractionRange() + buffer;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, 0.0), eye.x - (pos.getX() + 1));
        double dy = Math.max(Math.max(pos.getY() - eye.y, 0.0), eye.y - (pos.getY() + 1));
        double dz = Math.max(Math.max(pos.getZ() - eye.z, 0.0), eye.z - (pos.getZ() + 1));
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /** The block the eyes look at within the distance (a ray through block shapes). */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition();
        return level.clip(eye, eye.add(getViewVector(partialTick).scale(distance)));
    }

    /** Turns the head to look at a point. */
    public void lookAt(Vec3 target) {
        Vec3 delta = target.subtract(getEyePosition());
        setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(delta.y, delta.horizontalDistance())));
    }

    /** Use on an entity: the entity's own interaction, then the item's on a living target. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = getItemInHand(hand);
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /**
     * throwRandomly is ignored here, and the entity gets no pickup delay or throw motion, while
     * Minecraft sets both.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
        if (!level.isClientSide()) {
            level.addFreshEntity(entity);
        }
        return entity;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

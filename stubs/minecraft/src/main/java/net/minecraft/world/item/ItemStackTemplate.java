// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate: an immutable recipe for a stack.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public ItemStack create() {
        return new ItemStack(item, count);
    }
}

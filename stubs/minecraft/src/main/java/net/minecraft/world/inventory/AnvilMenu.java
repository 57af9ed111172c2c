// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: renames a lone item, or merges
// two items of the same kind into one.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends ItemCombinerMenu {
    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId, playerInventory);
    }

    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        if (left.isEmpty() || !right.isEmpty() && !right.is(left.getItem())) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        resultSlots.setItem(0, left.copy());
    }
}

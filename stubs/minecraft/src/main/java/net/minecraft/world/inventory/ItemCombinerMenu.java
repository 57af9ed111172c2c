// Stand-in for Minecraft's net.minecraft.world.inventory.ItemCombinerMenu: two inputs and a result
// that is recomputed whenever an input changes.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * Unlike Minecraft, the inputs add no slots to the menu; a listener on the two-slot input
 * container recomputes the result on every change.
 */
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();
    protected final Inventory playerInventory;

    protected ItemCombinerMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.playerInventory = playerInventory;
        SimpleContainer inputs = new SimpleContainer(2);
        inputs.setListener(this::createResult);
        this.inputSlots = inputs;
    }

    public abstract void createResult();

    public Container getInputSlots() {
        return inputSlots;
    }

    public ResultContainer getResultSlots() {
        return resultSlots;
    }
}

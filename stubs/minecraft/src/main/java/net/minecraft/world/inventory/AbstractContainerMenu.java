// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: an open menu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** Sends changed slots to the viewing client; slots are read directly in this stand-in. */
    public void broadcastChanges() {
    }
}

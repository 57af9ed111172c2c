// Stand-in for Minecraft's net.minecraft.world.SimpleContainer: a fixed list of slots.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private Runnable listener = () -> { };

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * A new Runnable replaces the old one, whereas Minecraft's SimpleContainer keeps a list of
     * listeners.
     */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        listener.run();
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab whose
// entries are rebuilt by buildContents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Unlike Minecraft, entries are plain list appends: a duplicate stack is kept rather than
 * rejected, and building takes no display parameters.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.generator = generator;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void buildContents() {
        displayItems.clear();
        generator.accept(displayItems::add);
    }

    public List<ItemStack> getDisplayItems() {
        return List.copyOf(displayItems);
    }

    /** Receives the tab's entries in order. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(Output output);
    }
}

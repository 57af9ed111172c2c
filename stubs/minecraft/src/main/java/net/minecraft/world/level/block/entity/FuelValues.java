// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FuelValues: furnace burn times by item.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FuelValues {
    /**
     * Only these three items burn in this stub. Minecraft lists many more fuels, which give 0
     * here.
     */
    private final Map<Item, Integer> burnTimes = Map.of(Items.COAL, 1600, Items.LAVA_BUCKET, 20000, Items.STICK, 100);

    public int burnDuration(ItemStack stack) {
        return burnTimes.getOrDefault(stack.getItem(), 0);
    }
}

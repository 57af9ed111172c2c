package dev.dorletix.pumpsandpistons;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block items for the content blocks. Both factories run during static initialisation, so they only
 * build the items; registering them is left to the callers.
 */
final class ContentBlockItems {
    private ContentBlockItems() {
    }

    /**
     * The item id must equal the block id, since block items are named after their block.
     */
    static Item create(Block block, Identifier id) {
        return new BlockItem(block, properties(id));
    }

    /**
     * Adds one grey tooltip line per translation key, in the order given.
     */
    static Item createDescribed(Block block, Identifier id, String... tooltipKeys) {
        List<String> keys = List.of(tooltipKeys);
        return new BlockItem(block, properties(id)) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                        Consumer<Component> tooltip, TooltipFlag flag) {
                super.appendHoverText(stack, context, display, tooltip, flag);
                for (String key : keys) {
                    tooltip.accept(Component.translatable(key).withStyle(ChatFormatting.GRAY));
                }
            }
        };
    }

    private static Item.Properties properties(Identifier id) {
        return new Item.Properties()
                .useBlockDescriptionPrefix()
                .setId(ResourceKey.create(Registries.ITEM, id));
    }
}

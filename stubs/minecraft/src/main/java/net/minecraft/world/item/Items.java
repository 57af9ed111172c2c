// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mods and tests use.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;

/**
 * Holds only a few vanilla items, and tags are a fixed map: only the pickaxes tag has members, the
 * iron pickaxe alone, while Minecraft loads tags from data packs.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(properties("air")));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, properties("stone").useBlockDescriptionPrefix()));
    public static final Item REDSTONE_BLOCK = register("redstone_block",
            new BlockItem(Blocks.REDSTONE_BLOCK, properties("redstone_block").useBlockDescriptionPrefix()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(properties("iron_pickaxe").stacksTo(1)));
    public static final Item COAL = register("coal", new Item(properties("coal")));
    public static final Item STICK = register("stick", new Item(properties("stick")));
    public static final Item BUCKET = register("bucket", new Item(properties("bucket").stacksTo(16)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(properties("lava_bucket").stacksTo(1).craftRemainder(BUCKET)));

    private static final Map<TagKey<Item>, Set<Item>> TAGS = Map.of(ItemTags.PICKAXES, Set.of(IRON_PICKAXE));

    private Items() {
    }

    public static boolean isTagged(Item item, TagKey<Item> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(item);
    }

    private static Item.Properties properties(String path) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)));
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), item);
    }

}

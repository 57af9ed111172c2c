/*
 * Creates the asphalt blocks and four road-marking blocks with their items in static fields when
 * the class loads, then registers them when register() is called. Each block's properties carry a
 * resource key built from the same identifier later used to register it, so the two must stay
 * equal. Slab and stairs copy asphalt's properties and replace only the key. register() adds every
 * block and item to the built-in registries and appends the items to the building-blocks creative
 * tab.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.block.AsphaltStairBlock;
import dev.dorletix.pumpsandpistons.block.RoadMarkingBlock;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class RoadworksContent {
    public static final Identifier ASPHALT_ID = PumpsAndPistons.id("asphalt");
    public static final Identifier ASPHALT_SLAB_ID = PumpsAndPistons.id("asphalt_slab");
    public static final Identifier ASPHALT_STAIRS_ID = PumpsAndPistons.id("asphalt_stairs");
    public static final Identifier WHITE_ROAD_MARKING_ID = PumpsAndPistons.id("white_road_marking");
    public static final Identifier YELLOW_ROAD_MARKING_ID = PumpsAndPistons.id("yellow_road_marking");
    public static final Identifier WHITE_DASHED_ROAD_MARKING_ID = PumpsAndPistons.id("white_dashed_road_marking");
    public static final Identifier YELLOW_DASHED_ROAD_MARKING_ID = PumpsAndPistons.id("yellow_dashed_road_marking");

    /**
     * strength sets hardness 2.2 and blast resistance 6.0. Friction 0.78 lies between the default
     * 0.6 and ice's 0.98, so entities slide somewhat more on asphalt.
     */
    private static final BlockBehaviour.Properties ASPHALT_PROPERTIES =
            BlockBehaviour.Properties.of()
                    .strength(2.2F, 6.0F)
                    .sound(SoundType.STONE)
                    .friction(0.78F)
                    .setId(ResourceKey.create(Registries.BLOCK, ASPHALT_ID));

    /**
     * ASPHALT must be declared before the slab and stairs, because ofFullCopy and
     * defaultBlockState read from it and static fields initialise top to bottom.
     */
    public static final Block ASPHALT = new Block(ASPHALT_PROPERTIES);
    public static final Block ASPHALT_SLAB = new SlabBlock(
            BlockBehaviour.Properties.ofFullCopy(ASPHALT)
                    .setId(ResourceKey.create(Registries.BLOCK, ASPHALT_SLAB_ID))
    );
    /**
     * The stairs are based on asphalt's default block state.
     */
    public static final Block ASPHALT_STAIRS = new AsphaltStairBlock(
            ASPHALT.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(ASPHALT)
                    .setId(ResourceKey.create(Registries.BLOCK, ASPHALT_STAIRS_ID))
    );
    /**
     * All four markings share one property set, built by marking and differing only in their key.
     */
    public static final Block WHITE_ROAD_MARKING = marking(WHITE_ROAD_MARKING_ID);
    public static final Block YELLOW_ROAD_MARKING = marking(YELLOW_ROAD_MARKING_ID);
    public static final Block WHITE_DASHED_ROAD_MARKING = marking(WHITE_DASHED_ROAD_MARKING_ID);
    public static final Block YELLOW_DASHED_ROAD_MARKING = marking(YELLOW_DASHED_ROAD_MARKING_ID);

    /**
     * Items come after their blocks so each block exists when it is wrapped. Each item uses the
     * same identifier as its block.
     */
    public static final Item ASPHALT_ITEM = item(ASPHALT, ASPHALT_ID);
    public static final Item ASPHALT_SLAB_ITEM = item(ASPHALT_SLAB, ASPHALT_SLAB_ID);
    public static final Item ASPHALT_STAIRS_ITEM = item(ASPHALT_STAIRS, ASPHALT_STAIRS_ID);
    public static final Item WHITE_ROAD_MARKING_ITEM = item(WHITE_ROAD_MARKING, WHITE_ROAD_MARKING_ID);
    public static final Item YELLOW_ROAD_MARKING_ITEM = item(YELLOW_ROAD_MARKING, YELLOW_ROAD_MARKING_ID);
    public static final Item WHITE_DASHED_ROAD_MARKING_ITEM = item(WHITE_DASHED_ROAD_MARKING, WHITE_DASHED_ROAD_MARKING_ID);
    public static final Item YELLOW_DASHED_ROAD_MARKING_ITEM = item(YELLOW_DASHED_ROAD_MARKING, YELLOW_DASHED_ROAD_MARKING_ID);

    private RoadworksContent() {
    }

    /**
     * Each block and its item are registered under one shared identifier in the two registries.
     * The tab order below, white before yellow, differs from the registration order.
     */
    public static void register() {
        register(ASPHALT_ID, ASPHALT, ASPHALT_ITEM);
        register(ASPHALT_SLAB_ID, ASPHALT_SLAB, ASPHALT_SLAB_ITEM);
        register(ASPHALT_STAIRS_ID, ASPHALT_STAIRS, ASPHALT_STAIRS_ITEM);
        register(WHITE_ROAD_MARKING_ID, WHITE_ROAD_MARKING, WHITE_ROAD_MARKING_ITEM);
        register(YELLOW_ROAD_MARKING_ID, YELLOW_ROAD_MARKING, YELLOW_ROAD_MARKING_ITEM);
        register(WHITE_DASHED_ROAD_MARKING_ID, WHITE_DASHED_ROAD_MARKING, WHITE_DASHED_ROAD_MARKING_ITEM);
        register(YELLOW_DASHED_ROAD_MARKING_ID, YELLOW_DASHED_ROAD_MARKING, YELLOW_DASHED_ROAD_MARKING_ITEM);

        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).register(output -> {
            output.accept(ASPHALT_ITEM);
            output.accept(ASPHALT_SLAB_ITEM);
            output.accept(ASPHALT_STAIRS_ITEM);
            output.accept(WHITE_ROAD_MARKING_ITEM);
            output.accept(WHITE_DASHED_ROAD_MARKING_ITEM);
            output.accept(YELLOW_ROAD_MARKING_ITEM);
            output.accept(YELLOW_DASHED_ROAD_MARKING_ITEM);
        });
    }

    /**
     * Markings break almost at once. noCollision lets entities pass through them, and noOcclusion
     * keeps neighbouring faces drawn.
     */
    private static RoadMarkingBlock marking(Identifier id) {
        return new RoadMarkingBlock(BlockBehaviour.Properties.of()
                .strength(0.15F)
                .sound(SoundType.STONE)
                .noCollision()
                .noOcclusion()
                .setId(ResourceKey.create(Registries.BLOCK, id)));
    }

    private static Item item(Block block, Identifier id) {
        return ContentBlockItems.create(block, id);
    }

    /**
     * The block goes in first, then its item under the same id.
     */
    private static void register(Identifier id, Block block, Item item) {
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}

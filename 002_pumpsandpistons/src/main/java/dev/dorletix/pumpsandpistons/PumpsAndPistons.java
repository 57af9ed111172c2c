/*
 * Declares the mod's content and registers it during Fabric's startup. Class loading runs the
 * static initializers in textual order, which build the fuel-amount data component, every block,
 * and the items that depend on those blocks. onInitialize first checks that the Automobility
 * add-on pair is consistent, then runs the other subsystems' register hooks. It then puts the
 * component, blocks and items into the game registries, creates the three block entity types, and
 * adds entries to the Functional Blocks creative tab. canFor and crudeCanFor are shared factories
 * that build filled can stacks, and they return an empty stack for amounts they reject.
 */
package dev.dorletix.pumpsandpistons;

import com.mojang.serialization.Codec;

import dev.dorletix.pumpsandpistons.block.CanopyColumnBlock;
import dev.dorletix.pumpsandpistons.block.CanopyFasciaBlock;
import dev.dorletix.pumpsandpistons.block.CanopyFloodlightBlock;
import dev.dorletix.pumpsandpistons.block.CanopyPanelBlock;
import dev.dorletix.pumpsandpistons.block.CompactRefineryBlock;
import dev.dorletix.pumpsandpistons.block.DrainGrateBlock;
import dev.dorletix.pumpsandpistons.block.ForecourtKerbBlock;
import dev.dorletix.pumpsandpistons.block.FuelPumpBlock;
import dev.dorletix.pumpsandpistons.block.PumpjackBlock;
import dev.dorletix.pumpsandpistons.block.RoadsidePylonBlock;
import dev.dorletix.pumpsandpistons.block.SafetyBollardBlock;
import dev.dorletix.pumpsandpistons.block.WheelStopBlock;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;
import dev.dorletix.pumpsandpistons.network.PumpCanNetworking;
import dev.dorletix.pumpsandpistons.onboarding.FieldManualItem;
import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;
import dev.dorletix.pumpsandpistons.transfer.TransferHoseItem;
import dev.dorletix.pumpsandpistons.transfer.TransferHoseManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Fabric calls onInitialize once at startup, but the static fields below are already built as soon
 * as the class loads. Until onInitialize registers them, they are plain objects that are not yet
 * known to any registry.
 */
public final class PumpsAndPistons implements ModInitializer {
    /**
     * This is a compile-time constant, so its value is inlined wherever it is used. id() can
     * therefore use it safely while the Identifier fields below are still being initialised.
     */
    public static final String MOD_ID = "pumps_and_pistons";

    /**
     * These two mod IDs are only read in validateAdapterPair, which asks the loader whether each
     * mod is present.
     */
    private static final String AUTOMOBILITY_MOD_ID = "automobility";
    private static final String AUTOMOBILITY_COMPAT_MOD_ID = "pumps_and_pistons_automobility";

    /**
     * Each ID is built through id(), so it lives in the mod namespace. For example,
     * id("fuel_pump") gives pumps_and_pistons:fuel_pump. Each ID is passed both to setId when the
     * object is built and to Registry.register later, so one name is used for both steps.
     */
    public static final Identifier FUEL_PUMP_ID = id("fuel_pump");
    public static final Identifier EMPTY_CAN_ID = id("empty_jerry_can");
    public static final Identifier GASOLINE_CAN_ID = id("gasoline_jerry_can");
    public static final Identifier DIESEL_CAN_ID = id("diesel_jerry_can");
    public static final Identifier FUEL_AMOUNT_ID = id("fuel_amount_ml");
    public static final Identifier CANOPY_PANEL_ID = id("canopy_panel");
    public static final Identifier CANOPY_LIGHT_ID = id("canopy_light");
    public static final Identifier CANOPY_COLUMN_ID = id("canopy_column");
    public static final Identifier CANOPY_TRIM_ID = id("canopy_trim");
    public static final Identifier PETROL_CANOPY_SIGN_ID = id("petrol_canopy_sign");
    public static final Identifier DIESEL_CANOPY_SIGN_ID = id("diesel_canopy_sign");
    public static final Identifier SAFETY_BOLLARD_ID = id("safety_bollard");
    public static final Identifier WHEEL_STOP_ID = id("wheel_stop");
    public static final Identifier FORECOURT_KERB_ID = id("forecourt_kerb");
    public static final Identifier DRAIN_GRATE_ID = id("drain_grate");
    public static final Identifier PETROL_ROADSIDE_PYLON_ID = id("petrol_roadside_pylon");
    public static final Identifier DIESEL_ROADSIDE_PYLON_ID = id("diesel_roadside_pylon");
    public static final Identifier CANOPY_FLOODLIGHT_ID = id("canopy_floodlight");
    public static final Identifier CRUDE_OIL_CAN_ID = id("crude_oil_jerry_can");
    public static final Identifier COMPACT_REFINERY_ID = id("compact_refinery");
    public static final Identifier BITUMEN_RESIDUE_ID = id("bitumen_residue");
    public static final Identifier OIL_SURVEY_KIT_ID = id("oil_survey_kit");
    public static final Identifier PUMPJACK_ID = id("pumpjack");
    public static final Identifier FIELD_MANUAL_ID = id("field_manual");
    public static final Identifier TRANSFER_HOSE_ID = id("transfer_hose");

    /**
     * An integer stored on item stacks under FUEL_AMOUNT_ID. Codec.INT lets the value be saved
     * with the stack, and VAR_INT encodes it when stacks are synced to clients. canFor and
     * crudeCanFor fill it through the setAmount helpers, and it only becomes usable once
     * onInitialize has registered it.
     */
    public static final DataComponentType<Integer> FUEL_AMOUNT_COMPONENT = DataComponentType.<Integer>builder()
            .persistent(Codec.INT)
            .networkSynchronized(ByteBufCodecs.VAR_INT)
            .build();

    public static final Block FUEL_PUMP = new FuelPumpBlock(BlockBehaviour.Properties.of()
            .strength(3.5F, 6.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, FUEL_PUMP_ID)));

    /**
     * The fuel pump item is built straight from ContentBlockItems rather than through
     * describedBlockItem. The block must already exist at this point, and the field order above
     * guarantees that.
     */
    public static final Item FUEL_PUMP_ITEM = ContentBlockItems.createDescribed(FUEL_PUMP, FUEL_PUMP_ID,
            "tooltip.pumps_and_pistons.pump_break",
            "tooltip.pumps_and_pistons.machine_inspection");

    /**
     * Empty cans stack to 16, but every filled can below stacks to 1. That way each filled stack
     * is a single can carrying its own fuel amount.
     */
    public static final EmptyFuelCanItem EMPTY_JERRY_CAN = new EmptyFuelCanItem(new Item.Properties()
            .stacksTo(16)
            .setId(ResourceKey.create(Registries.ITEM, EMPTY_CAN_ID)));

    public static final FuelCanItem GASOLINE_JERRY_CAN = new FuelCanItem(FuelType.GASOLINE, new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, GASOLINE_CAN_ID)));

    public static final FuelCanItem DIESEL_JERRY_CAN = new FuelCanItem(FuelType.DIESEL, new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, DIESEL_CAN_ID)));

    public static final CrudeOilCanItem CRUDE_OIL_JERRY_CAN = new CrudeOilCanItem(new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, CRUDE_OIL_CAN_ID)));

    /**
     * The one plain Item here, with no custom class and the normal stack size of 64.
     */
    public static final Item BITUMEN_RESIDUE = new Item(new Item.Properties()
            .stacksTo(64)
            .setId(ResourceKey.create(Registries.ITEM, BITUMEN_RESIDUE_ID)));

    public static final SurveyKitItem OIL_SURVEY_KIT = new SurveyKitItem(new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, OIL_SURVEY_KIT_ID)));

    public static final FieldManualItem FIELD_MANUAL = new FieldManualItem(new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, FIELD_MANUAL_ID)));

    public static final TransferHoseItem TRANSFER_HOSE = new TransferHoseItem(new Item.Properties()
            .stacksTo(1)
            .setId(ResourceKey.create(Registries.ITEM, TRANSFER_HOSE_ID)));

    public static final Block CANOPY_PANEL = new CanopyPanelBlock(BlockBehaviour.Properties.of()
            .strength(2.2F, 6.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, CANOPY_PANEL_ID)));

    /**
     * Uses the same CanopyPanelBlock class as CANOPY_PANEL. The only difference is a fixed light
     * level of 13 in every state.
     */
    public static final Block CANOPY_LIGHT = new CanopyPanelBlock(BlockBehaviour.Properties.of()
            .strength(2.2F, 6.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .lightLevel(state -> 13)
            .setId(ResourceKey.create(Registries.BLOCK, CANOPY_LIGHT_ID)));

    public static final Block CANOPY_COLUMN = new CanopyColumnBlock(BlockBehaviour.Properties.of()
            .strength(3.5F, 7.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, CANOPY_COLUMN_ID)));

    public static final Block CANOPY_TRIM = new CanopyFasciaBlock(BlockBehaviour.Properties.of()
            .strength(1.8F, 5.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, CANOPY_TRIM_ID)));

    /**
     * Trim and both canopy signs share CanopyFasciaBlock and identical properties, so they differ
     * only by their registered ID.
     */
    public static final Block PETROL_CANOPY_SIGN = new CanopyFasciaBlock(BlockBehaviour.Properties.of()
            .strength(1.8F, 5.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, PETROL_CANOPY_SIGN_ID)));

    public static final Block DIESEL_CANOPY_SIGN = new CanopyFasciaBlock(BlockBehaviour.Properties.of()
            .strength(1.8F, 5.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, DIESEL_CANOPY_SIGN_ID)));

    public static final Block SAFETY_BOLLARD = new SafetyBollardBlock(BlockBehaviour.Properties.of()
            .strength(3.5F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, SAFETY_BOLLARD_ID)));

    public static final Block WHEEL_STOP = new WheelStopBlock(BlockBehaviour.Properties.of()
            .strength(2.5F, 6.0F)
            .sound(SoundType.STONE)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, WHEEL_STOP_ID)));

    public static final Block FORECOURT_KERB = new ForecourtKerbBlock(BlockBehaviour.Properties.of()
            .strength(2.8F, 7.0F)
            .sound(SoundType.STONE)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, FORECOURT_KERB_ID)));

    public static final Block DRAIN_GRATE = new DrainGrateBlock(BlockBehaviour.Properties.of()
            .strength(3.0F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, DRAIN_GRATE_ID)));

    /**
     * Both pylons pass the block state to RoadsidePylonBlock.lightLevel, so their brightness can
     * change per state. The canopy lights instead use a fixed value.
     */
    public static final Block PETROL_ROADSIDE_PYLON = new RoadsidePylonBlock(BlockBehaviour.Properties.of()
            .strength(3.5F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .lightLevel(RoadsidePylonBlock::lightLevel)
            .setId(ResourceKey.create(Registries.BLOCK, PETROL_ROADSIDE_PYLON_ID)));

    public static final Block DIESEL_ROADSIDE_PYLON = new RoadsidePylonBlock(BlockBehaviour.Properties.of()
            .strength(3.5F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .lightLevel(RoadsidePylonBlock::lightLevel)
            .setId(ResourceKey.create(Registries.BLOCK, DIESEL_ROADSIDE_PYLON_ID)));

    public static final Block CANOPY_FLOODLIGHT = new CanopyFloodlightBlock(BlockBehaviour.Properties.of()
            .strength(2.0F, 5.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .lightLevel(state -> 14)
            .setId(ResourceKey.create(Registries.BLOCK, CANOPY_FLOODLIGHT_ID)));

    /**
     * Emits light 6 while the ACTIVE property is true and 0 otherwise. ACTIVE must therefore be
     * part of this block's state definition, or getValue would fail.
     */
    public static final Block COMPACT_REFINERY = new CompactRefineryBlock(BlockBehaviour.Properties.of()
            .strength(4.0F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .lightLevel(state -> state.getValue(CompactRefineryBlock.ACTIVE) ? 6 : 0)
            .setId(ResourceKey.create(Registries.BLOCK, COMPACT_REFINERY_ID)));

    public static final Block PUMPJACK = new PumpjackBlock(BlockBehaviour.Properties.of()
            .strength(4.0F, 8.0F)
            .sound(SoundType.METAL)
            .noOcclusion()
            .setId(ResourceKey.create(Registries.BLOCK, PUMPJACK_ID)));

    /**
     * Static fields initialise top to bottom, so every block above must be declared before the
     * item that wraps it. If a block field is moved below its item, the item would be built around
     * null.
     */
    public static final Item CANOPY_PANEL_ITEM = blockItem(CANOPY_PANEL, CANOPY_PANEL_ID);
    public static final Item CANOPY_LIGHT_ITEM = blockItem(CANOPY_LIGHT, CANOPY_LIGHT_ID);
    public static final Item CANOPY_COLUMN_ITEM = blockItem(CANOPY_COLUMN, CANOPY_COLUMN_ID);
    public static final Item CANOPY_TRIM_ITEM = blockItem(CANOPY_TRIM, CANOPY_TRIM_ID);
    public static final Item PETROL_CANOPY_SIGN_ITEM = blockItem(PETROL_CANOPY_SIGN, PETROL_CANOPY_SIGN_ID);
    public static final Item DIESEL_CANOPY_SIGN_ITEM = blockItem(DIESEL_CANOPY_SIGN, DIESEL_CANOPY_SIGN_ID);
    public static final Item SAFETY_BOLLARD_ITEM = blockItem(SAFETY_BOLLARD, SAFETY_BOLLARD_ID);
    public static final Item WHEEL_STOP_ITEM = blockItem(WHEEL_STOP, WHEEL_STOP_ID);
    public static final Item FORECOURT_KERB_ITEM = blockItem(FORECOURT_KERB, FORECOURT_KERB_ID);
    public static final Item DRAIN_GRATE_ITEM = blockItem(DRAIN_GRATE, DRAIN_GRATE_ID);
    public static final Item PETROL_ROADSIDE_PYLON_ITEM = blockItem(PETROL_ROADSIDE_PYLON, PETROL_ROADSIDE_PYLON_ID);
    public static final Item DIESEL_ROADSIDE_PYLON_ITEM = blockItem(DIESEL_ROADSIDE_PYLON, DIESEL_ROADSIDE_PYLON_ID);
    public static final Item CANOPY_FLOODLIGHT_ITEM = blockItem(CANOPY_FLOODLIGHT, CANOPY_FLOODLIGHT_ID);
    /**
     * Described items take any number of tooltip translation keys. Both machines share the
     * inspection and liquids-on-break keys, and each adds its own use text.
     */
    public static final Item COMPACT_REFINERY_ITEM = describedBlockItem(COMPACT_REFINERY, COMPACT_REFINERY_ID,
            "tooltip.pumps_and_pistons.refinery_use",
            "tooltip.pumps_and_pistons.refinery_ports",
            "tooltip.pumps_and_pistons.machine_inspection",
            "tooltip.pumps_and_pistons.machine_liquids_break");
    public static final Item PUMPJACK_ITEM = describedBlockItem(PUMPJACK, PUMPJACK_ID,
            "tooltip.pumps_and_pistons.pumpjack_use",
            "tooltip.pumps_and_pistons.machine_inspection",
            "tooltip.pumps_and_pistons.machine_liquids_break");

    /**
     * These fields are not final and stay null until onInitialize assigns them. Any code that
     * reads them before startup has finished gets null.
     */
    public static BlockEntityType<FuelPumpBlockEntity> FUEL_PUMP_ENTITY;
    public static BlockEntityType<CompactRefineryBlockEntity> COMPACT_REFINERY_ENTITY;
    public static BlockEntityType<PumpjackBlockEntity> PUMPJACK_ENTITY;

    @Override
    public void onInitialize() {
        // Runs first so that a bad mod pairing throws before anything below is registered or any
        // subsystem is hooked up.
        validateAdapterPair();
        // Loads the config before any other register hook runs.
        FuelConfig.load();
        OnboardingAdvancements.register();
        MachineDismantleGuard.register();
        TransferHoseManager.register();
        PumpCanNetworking.register();
        PumpCanTransferManager.register();
        // The data component is registered before the item entries, ahead of any stack that
        // carries it being built for the creative tab.
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, FUEL_AMOUNT_ID, FUEL_AMOUNT_COMPONENT);
        // Blocks and items live in separate registries, so a block and its item can share the same
        // ID. That is why FUEL_PUMP_ID appears twice here.
        Registry.register(BuiltInRegistries.BLOCK, FUEL_PUMP_ID, FUEL_PUMP);
        Registry.register(BuiltInRegistries.ITEM, FUEL_PUMP_ID, FUEL_PUMP_ITEM);
        Registry.register(BuiltInRegistries.ITEM, EMPTY_CAN_ID, EMPTY_JERRY_CAN);
        Registry.register(BuiltInRegistries.ITEM, GASOLINE_CAN_ID, GASOLINE_JERRY_CAN);
        Registry.register(BuiltInRegistries.ITEM, DIESEL_CAN_ID, DIESEL_JERRY_CAN);
        Registry.register(BuiltInRegistries.ITEM, CRUDE_OIL_CAN_ID, CRUDE_OIL_JERRY_CAN);
        Registry.register(BuiltInRegistries.ITEM, BITUMEN_RESIDUE_ID, BITUMEN_RESIDUE);
        Registry.register(BuiltInRegistries.ITEM, OIL_SURVEY_KIT_ID, OIL_SURVEY_KIT);
        Registry.register(BuiltInRegistries.ITEM, FIELD_MANUAL_ID, FIELD_MANUAL);
        Registry.register(BuiltInRegistries.ITEM, TRANSFER_HOSE_ID, TRANSFER_HOSE);
        // Each helper call registers the block first and then its item under the same ID.
        registerBlockAndItem(CANOPY_PANEL_ID, CANOPY_PANEL, CANOPY_PANEL_ITEM);
        registerBlockAndItem(CANOPY_LIGHT_ID, CANOPY_LIGHT, CANOPY_LIGHT_ITEM);
        registerBlockAndItem(CANOPY_COLUMN_ID, CANOPY_COLUMN, CANOPY_COLUMN_ITEM);
        registerBlockAndItem(CANOPY_TRIM_ID, CANOPY_TRIM, CANOPY_TRIM_ITEM);
        registerBlockAndItem(PETROL_CANOPY_SIGN_ID, PETROL_CANOPY_SIGN, PETROL_CANOPY_SIGN_ITEM);
        registerBlockAndItem(DIESEL_CANOPY_SIGN_ID, DIESEL_CANOPY_SIGN, DIESEL_CANOPY_SIGN_ITEM);
        registerBlockAndItem(SAFETY_BOLLARD_ID, SAFETY_BOLLARD, SAFETY_BOLLARD_ITEM);
        registerBlockAndItem(WHEEL_STOP_ID, WHEEL_STOP, WHEEL_STOP_ITEM);
        registerBlockAndItem(FORECOURT_KERB_ID, FORECOURT_KERB, FORECOURT_KERB_ITEM);
        registerBlockAndItem(DRAIN_GRATE_ID, DRAIN_GRATE, DRAIN_GRATE_ITEM);
        registerBlockAndItem(PETROL_ROADSIDE_PYLON_ID, PETROL_ROADSIDE_PYLON, PETROL_ROADSIDE_PYLON_ITEM);
        registerBlockAndItem(DIESEL_ROADSIDE_PYLON_ID, DIESEL_ROADSIDE_PYLON, DIESEL_ROADSIDE_PYLON_ITEM);
        registerBlockAndItem(CANOPY_FLOODLIGHT_ID, CANOPY_FLOODLIGHT, CANOPY_FLOODLIGHT_ITEM);
        registerBlockAndItem(COMPACT_REFINERY_ID, COMPACT_REFINERY, COMPACT_REFINERY_ITEM);
        registerBlockAndItem(PUMPJACK_ID, PUMPJACK, PUMPJACK_ITEM);
        RoadworksContent.register();
        // Each block entity type is tied to one block, which was registered just above. The
        // created type is stored in the matching static field so the block and block entity
        // classes can reach it.
        FUEL_PUMP_ENTITY = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                FUEL_PUMP_ID,
                FabricBlockEntityTypeBuilder.create(FuelPumpBlockEntity::new, FUEL_PUMP).build()
        );
        COMPACT_REFINERY_ENTITY = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                COMPACT_REFINERY_ID,
                FabricBlockEntityTypeBuilder.create(CompactRefineryBlockEntity::new, COMPACT_REFINERY).build()
        );
        PUMPJACK_ENTITY = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PUMPJACK_ID,
                FabricBlockEntityTypeBuilder.create(PumpjackBlockEntity::new, PUMPJACK).build()
        );
        LegacySyntheticFuelPack.register();

        // The lambda is stored now but runs later, whenever the Functional Blocks tab builds its
        // contents. Entries appear in the order they are accepted.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> {
            output.accept(FUEL_PUMP_ITEM);
            output.accept(EMPTY_JERRY_CAN);
            // A full can has to pass FuelCanStorage.canStoreRefinedAmount, or canFor returns an
            // empty stack for this entry.
            output.accept(canFor(FuelType.GASOLINE, FuelCanStorage.CURRENT_CAPACITY_ML));
            // The diesel can gets the same full-capacity amount as the gasoline can, so it passes
            // or fails the same canStoreRefinedAmount check.
            output.accept(canFor(FuelType.DIESEL, FuelCanStorage.CURRENT_CAPACITY_ML));
            // Full crude cans go through crudeCanFor, which only enforces a minimum amount, not
            // canStoreRefinedAmount.
            output.accept(crudeCanFor(FuelCanStorage.CURRENT_CAPACITY_ML));
            output.accept(COMPACT_REFINERY_ITEM);
            output.accept(BITUMEN_RESIDUE);
            output.accept(PUMPJACK_ITEM);
            output.accept(OIL_SURVEY_KIT);
            output.accept(FIELD_MANUAL);
            output.accept(TRANSFER_HOSE);
            output.accept(CANOPY_PANEL_ITEM);
            output.accept(CANOPY_LIGHT_ITEM);
            output.accept(CANOPY_COLUMN_ITEM);
            output.accept(CANOPY_TRIM_ITEM);
            output.accept(PETROL_CANOPY_SIGN_ITEM);
            output.accept(DIESEL_CANOPY_SIGN_ITEM);
            output.accept(SAFETY_BOLLARD_ITEM);
            output.accept(WHEEL_STOP_ITEM);
            output.accept(FORECOURT_KERB_ITEM);
            output.accept(DRAIN_GRATE_ITEM);
            output.accept(PETROL_ROADSIDE_PYLON_ITEM);
            output.accept(DIESEL_ROADSIDE_PYLON_ITEM);
            output.accept(CANOPY_FLOODLIGHT_ITEM);
        });
    }

    /**
     * Builds an identifier in the mod namespace. It is public, so other classes can make IDs that
     * match the ones registered here.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Stops startup when AdapterPairSafety reports that the loaded or unloaded state of
     * Automobility and the compat mod is not a safe combination. When isSafe returns true it
     * returns at once and has no other effect.
     */
    private static void validateAdapterPair() {
        FabricLoader loader = FabricLoader.getInstance();
        boolean automobilityLoaded = loader.isModLoaded(AUTOMOBILITY_MOD_ID);
        boolean compatLoaded = loader.isModLoaded(AUTOMOBILITY_COMPAT_MOD_ID);
        if (AdapterPairSafety.isSafe(automobilityLoaded, compatLoaded)) {
            return;
        }
        // The IllegalStateException escapes onInitialize, and that stops the mod's startup. The
        // message names the missing or mismatched JAR and the choices open to the user.
        throw new IllegalStateException(
                "Automobility is installed without the matching Pumps & Pistons: Automobility JAR. "
                        + "Startup is blocked before any world can load and lose its AutoFuel* vehicle data. "
                        + "Install pumps-and-pistons-automobility with the same version as the core, "
                        + "or remove Automobility/the core together."
        );
    }

    /**
     * A thin wrapper over ContentBlockItems.create that lets the field list above stay short.
     */
    private static Item blockItem(Block block, Identifier id) {
        return ContentBlockItems.create(block, id);
    }

    /**
     * Passes the tooltip keys through in order, and the varargs array may be empty.
     */
    private static Item describedBlockItem(Block block, Identifier id, String... tooltipKeys) {
        return ContentBlockItems.createDescribed(block, id, tooltipKeys);
    }

    /**
     * Registers the block and the item under one ID. Only call it during onInitialize, together
     * with the other registrations.
     */
    private static void registerBlockAndItem(Identifier id, Block block, Item item) {
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    /**
     * Returns an empty stack for null, FuelType.NONE, or any amount that
     * FuelCanStorage.canStoreRefinedAmount rejects. Callers can check isEmpty() rather than catch
     * an error.
     */
    public static ItemStack canFor(FuelType type, int amountMl) {
        if (type == null || type == FuelType.NONE || !FuelCanStorage.canStoreRefinedAmount(amountMl)) {
            return ItemStack.EMPTY;
        }

        // DIESEL picks the diesel can, and every other type that gets this far gets the gasoline
        // can. For example, canFor(FuelType.DIESEL, FuelCanStorage.CURRENT_CAPACITY_ML) passes the
        // check and returns a diesel can holding that amount.
        Item item = type == FuelType.DIESEL ? DIESEL_JERRY_CAN : GASOLINE_JERRY_CAN;
        ItemStack stack = new ItemStack(item);
        // The amount is written only after the type and amount checks have passed, so a stack
        // returned from here always carries an amount that those checks accepted.
        FuelCanItem.setAmount(stack, amountMl);
        return stack;
    }

    /**
     * The only bound checked here is the lower one. Any amount below STORAGE_QUANTUM_ML, including
     * zero and negative values, gives an empty stack, and larger amounts are passed on unchanged.
     */
    public static ItemStack crudeCanFor(int amountMl) {
        if (amountMl < FuelCanStorage.STORAGE_QUANTUM_ML) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(CRUDE_OIL_JERRY_CAN);
        // The amount is written through CrudeOilCanItem.setAmount rather than FuelCanItem. Crude
        // cans therefore set their amount through their own item class.
        CrudeOilCanItem.setAmount(stack, amountMl);
        return stack;
    }
}

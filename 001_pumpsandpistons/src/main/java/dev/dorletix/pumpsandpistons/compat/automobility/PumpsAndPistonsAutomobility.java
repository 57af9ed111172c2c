/*
 * Connects the fuel-pump mod to Automobility when the mod initializes. It loads the config,
 * registers dismantle protection and the login handshake, declares the three network payloads, and
 * routes refueling through RefuelingManager. RefuelingManager is reached by a pump integration
 * handler, a fuel target provider and an entity-use callback. When a player clicks an entity, the
 * callback first asks FuelTargetRegistry whether it is a fuel target, then chooses a
 * RefuelingManager action from the held item. RefuelingManager is advanced every server tick and
 * cleared when the server stops. The mod's items are also appended to Automobility's creative tab.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import dev.dorletix.pumpsandpistons.AutomobilityConfig;
import dev.dorletix.pumpsandpistons.DismantleProtection;
import dev.dorletix.pumpsandpistons.FuelCanItem;
import dev.dorletix.pumpsandpistons.FuelPumpVehicleIntegration;
import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.RefuelingManager;
import dev.dorletix.pumpsandpistons.RoadworksContent;
import dev.dorletix.pumpsandpistons.api.FuelTargetQuery;
import dev.dorletix.pumpsandpistons.api.FuelTargetRegistry;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;
import dev.dorletix.pumpsandpistons.network.HoseSelectionPayload;
import dev.dorletix.pumpsandpistons.network.RefuelHoldPayload;
import dev.dorletix.pumpsandpistons.network.RefuelProgressPayload;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.HitboxEntity;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Fabric runs this as a ModInitializer; apart from the two constants it keeps no state.
 */
public final class PumpsAndPistonsAutomobility implements ModInitializer {
    public static final String MOD_ID = "pumps_and_pistons_automobility";
    /**
     * Key of the tab registered as automobility:automobility; it is used only to hook that tab's
     * output.
     */
    private static final ResourceKey<CreativeModeTab> AUTOMOBILITY_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("automobility", "automobility"));

    @Override
    public void onInitialize() {
        // Loaded before any handler below is registered, so the settings are in place before any
        // event fires.
        AutomobilityConfig.load();
        DismantleProtection.register();
        AdapterLoginHandshake.registerServer();
        // Each payload type is bound to its codec here; the first two are sent to the client, and
        // the hold payload comes from the client.
        PayloadTypeRegistry.clientboundPlay().register(HoseSelectionPayload.TYPE, HoseSelectionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RefuelProgressPayload.TYPE, RefuelProgressPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RefuelHoldPayload.TYPE, RefuelHoldPayload.CODEC);
        // Each hold packet forwards the client's session id and holding flag to RefuelingManager,
        // scheduled through the server's execute.
        ServerPlayNetworking.registerGlobalReceiver(RefuelHoldPayload.TYPE,
                (payload, context) -> context.server().execute(() -> RefuelingManager.updateHolding(
                        context.player(), payload.sessionId(), payload.holding())));
        // Every handler method delegates straight to RefuelingManager, so pump-side checks and
        // hose toggles see the same sessions as the entity-use path below.
        FuelPumpVehicleIntegration.register(new FuelPumpVehicleIntegration.Handler() {
            @Override
            public boolean isPlayerRefueling(Player player) {
                return RefuelingManager.isPlayerBusy(player);
            }

            @Override
            public boolean isPumpBusy(FuelPumpBlockEntity pump) {
                return RefuelingManager.isPumpBusy(pump);
            }

            @Override
            public InteractionResult togglePumpHose(Player player, FuelPumpBlockEntity pump) {
                return RefuelingManager.togglePumpHose(player, pump);
            }
        });
        // Adds the Automobility provider to FuelTargetRegistry, which the use callback below
        // queries through resolveTarget.
        FuelTargetRegistry.registerProvider(new AutomobilityFuelTargetProvider());
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Clicks on a hitbox part are redirected to the automobile it belongs to
            AutomobileEntity automobile = entity instanceof AutomobileEntity direct
                    ? direct
                    : entity instanceof HitboxEntity hitbox ? hitbox.automobile() : null;
            // Entities that are neither automobiles nor hitboxes are queried as they are, so other
            // registered providers can still match them.
            Entity targetEntity = automobile != null ? automobile : entity;
            // When no target resolves, PASS leaves the click to other handlers and vanilla
            // behaviour; the exact hit location goes into the query with the entity and the
            // player.
            if (FuelTargetRegistry.resolveTarget(new FuelTargetQuery(targetEntity, player, hitResult.getLocation())).isEmpty()) {
                return InteractionResult.PASS;
            }
            ItemStack stack = player.getItemInHand(hand);
            // A filled fuel can starts pouring into the resolved target.
            if (stack.getItem() instanceof FuelCanItem can) {
                // Sneaking on an automobile that has an inventory for this player passes, so
                // Automobility's own sneak interaction keeps working.
                if (automobile != null && player.isShiftKeyDown() && automobile.hasInventory(player)) {
                    return InteractionResult.PASS;
                }
                return RefuelingManager.startCan(stack, player, hand, targetEntity, can);
            }
            // An empty jerry can draws fuel out of the target instead, with the same sneak
            // exception.
            if (stack.is(PumpsAndPistons.EMPTY_JERRY_CAN)) {
                if (automobile != null && player.isShiftKeyDown() && automobile.hasInventory(player)) {
                    return InteractionResult.PASS;
                }
                return RefuelingManager.drainToCan(stack, player, hand, targetEntity);
            }
            // Any other held item, including an empty hand, falls through to hose attachment;
            // RefuelingManager decides the result.
            return RefuelingManager.tryAttachPumpHose(player, hand, targetEntity);
        });
        // Active refueling sessions advance once at the end of each server tick.
        ServerTickEvents.END_SERVER_TICK.register(RefuelingManager::tick);
        // Clearing on stop keeps sessions from one server from carrying into the next server
        // started in the same game process.
        ServerLifecycleEvents.SERVER_STOPPED.register(RefuelingManager::clear);
        // Items appear in Automobility's tab in the order they are accepted. The filled cans are
        // full stacks of their fuel.
        CreativeModeTabEvents.modifyOutputEvent(AUTOMOBILITY_TAB).register(output -> {
            output.accept(PumpsAndPistons.FUEL_PUMP_ITEM);
            output.accept(PumpsAndPistons.EMPTY_JERRY_CAN);
            output.accept(PumpsAndPistons.canFor(FuelType.GASOLINE, FuelCanItem.CAPACITY_ML));
            output.accept(PumpsAndPistons.canFor(FuelType.DIESEL, FuelCanItem.CAPACITY_ML));
            output.accept(PumpsAndPistons.crudeCanFor(FuelCanItem.CAPACITY_ML));
            output.accept(PumpsAndPistons.COMPACT_REFINERY_ITEM);
            output.accept(PumpsAndPistons.BITUMEN_RESIDUE);
            output.accept(PumpsAndPistons.PUMPJACK_ITEM);
            output.accept(PumpsAndPistons.OIL_SURVEY_KIT);
            output.accept(PumpsAndPistons.FIELD_MANUAL);
            output.accept(PumpsAndPistons.TRANSFER_HOSE);
            output.accept(PumpsAndPistons.CANOPY_PANEL_ITEM);
            output.accept(PumpsAndPistons.CANOPY_LIGHT_ITEM);
            output.accept(PumpsAndPistons.CANOPY_COLUMN_ITEM);
            output.accept(PumpsAndPistons.CANOPY_TRIM_ITEM);
            output.accept(PumpsAndPistons.PETROL_CANOPY_SIGN_ITEM);
            output.accept(PumpsAndPistons.DIESEL_CANOPY_SIGN_ITEM);
            output.accept(PumpsAndPistons.SAFETY_BOLLARD_ITEM);
            output.accept(PumpsAndPistons.WHEEL_STOP_ITEM);
            output.accept(PumpsAndPistons.FORECOURT_KERB_ITEM);
            output.accept(PumpsAndPistons.DRAIN_GRATE_ITEM);
            output.accept(PumpsAndPistons.PETROL_ROADSIDE_PYLON_ITEM);
            output.accept(PumpsAndPistons.DIESEL_ROADSIDE_PYLON_ITEM);
            output.accept(PumpsAndPistons.CANOPY_FLOODLIGHT_ITEM);
            output.accept(RoadworksContent.ASPHALT_ITEM);
            output.accept(RoadworksContent.ASPHALT_SLAB_ITEM);
            output.accept(RoadworksContent.ASPHALT_STAIRS_ITEM);
            output.accept(RoadworksContent.WHITE_ROAD_MARKING_ITEM);
            output.accept(RoadworksContent.WHITE_DASHED_ROAD_MARKING_ITEM);
            output.accept(RoadworksContent.YELLOW_ROAD_MARKING_ITEM);
            output.accept(RoadworksContent.YELLOW_DASHED_ROAD_MARKING_ITEM);
        });
    }
}

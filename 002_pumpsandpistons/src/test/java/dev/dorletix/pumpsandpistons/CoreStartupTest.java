/*
 * Runs the main entrypoint through TestGame.loadMods, then reads the registries to confirm the
 * core content is in place. It checks for no mixin errors, the fuel pump block and item under one
 * id, asphalt, the fuel amount component, the block entity types, five advancement triggers and
 * one payload id in each direction. It also checks that no block named fuel_pump_top exists.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.launch.MixinAgent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.CustomPayloadCodecs;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class CoreStartupTest {
    @Test
    void mainEntrypointRegistersTheCoreContent() {
        TestGame.loadMods();
        // The error list doubles as the failure message, so a failing run names the mixins that
        // broke.
        assertTrue(MixinAgent.errors().isEmpty(), MixinAgent.errors().toString());
        assertEquals(PumpsAndPistons.FUEL_PUMP, BuiltInRegistries.BLOCK.getValue(PumpsAndPistons.FUEL_PUMP_ID));
        assertEquals(PumpsAndPistons.FUEL_PUMP_ITEM, BuiltInRegistries.ITEM.getValue(PumpsAndPistons.FUEL_PUMP_ID));
        assertEquals(RoadworksContent.ASPHALT, BuiltInRegistries.BLOCK.getValue(RoadworksContent.ASPHALT_ID));
        assertEquals(PumpsAndPistons.FUEL_AMOUNT_COMPONENT, BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(PumpsAndPistons.FUEL_AMOUNT_ID));
        // The pumpjack entity type is only checked for non-null, not looked up by id.
        assertNotNull(PumpsAndPistons.PUMPJACK_ENTITY);
        assertEquals(PumpsAndPistons.COMPACT_REFINERY_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(PumpsAndPistons.COMPACT_REFINERY_ID));
        // Each trigger name is passed as the assertion message, so a failure names the missing
        // trigger.
        for (String trigger : new String[] {"surveyed", "extracted_crude", "refined_fuel", "stocked_pump", "first_fuelled_trip"}) {
            assertNotNull(BuiltInRegistries.TRIGGER_TYPES.getValue(PumpsAndPistons.id(trigger)), trigger);
        }
        // Progress is registered only as client-bound and hold only as server-bound, each under
        // its own versioned id.
        assertTrue(CustomPayloadCodecs.CLIENTBOUND.has(PumpsAndPistons.id("pump_can_progress_v2")));
        assertTrue(CustomPayloadCodecs.SERVERBOUND.has(PumpsAndPistons.id("pump_can_hold_v1")));
        assertFalse(BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("pumps_and_pistons", "fuel_pump_top")));
    }
}

/*
 * Checks the creative tabs after mod loading. In the functional blocks tab it checks the exact
 * count and order, and that the three fuel cans are full. In the building blocks tab it checks
 * that the roadworks blocks follow stone. A second test covers the can factories: what they reject
 * and how they clamp amounts.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CreativeTabsTest {
    @Test
    void tabsListTheCoreEntriesInOrderWithFullCans() {
        TestGame.loadMods();
        CreativeModeTab functional = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier());
        // buildContents has to run first, since getDisplayItems returns the list that call fills.
        functional.buildContents();
        List<ItemStack> entries = functional.getDisplayItems();
        // The exact count of 24 fails whenever an entry is added or removed, even if the checked
        // positions stay put.
        assertEquals(24, entries.size());
        assertEquals(PumpsAndPistons.FUEL_PUMP_ITEM, entries.get(0).getItem());
        assertEquals(PumpsAndPistons.EMPTY_JERRY_CAN, entries.get(1).getItem());
        assertEquals(PumpsAndPistons.GASOLINE_JERRY_CAN, entries.get(2).getItem());
        assertEquals(PumpsAndPistons.DIESEL_JERRY_CAN, entries.get(3).getItem());
        assertEquals(PumpsAndPistons.CRUDE_OIL_JERRY_CAN, entries.get(4).getItem());
        // Indices 2 to 4 are the gasoline, diesel and crude cans, and each must carry 20,000 mL.
        // The empty can at index 1 is not checked.
        for (int can = 2; can <= 4; can++) {
            assertEquals(20_000, entries.get(can).get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT));
        }
        assertEquals(PumpsAndPistons.TRANSFER_HOSE, entries.get(10).getItem());
        assertEquals(PumpsAndPistons.CANOPY_FLOODLIGHT_ITEM, entries.get(23).getItem());

        CreativeModeTab building = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.BUILDING_BLOCKS.identifier());
        building.buildContents();
        List<ItemStack> blocks = building.getDisplayItems();
        // Stone stays first, and the mod's asphalt follows directly at index 1.
        assertEquals(Items.STONE, blocks.get(0).getItem());
        assertEquals(RoadworksContent.ASPHALT_ITEM, blocks.get(1).getItem());
        assertEquals(RoadworksContent.YELLOW_DASHED_ROAD_MARKING_ITEM, blocks.get(7).getItem());
    }

    @Test
    void canFactoriesRejectWhatACanCannotHold() {
        TestGame.loadMods();
        // A NONE fuel type and a zero amount both give ItemStack.EMPTY, not an empty can item.
        assertEquals(ItemStack.EMPTY, PumpsAndPistons.canFor(FuelType.NONE, 20_000));
        assertEquals(ItemStack.EMPTY, PumpsAndPistons.canFor(FuelType.DIESEL, 0));
        // Crude at 9 mL gives no can, and 25,005 mL is cut down to 20,000. Gasoline at only 40 mL
        // still gives a gasoline can.
        assertEquals(ItemStack.EMPTY, PumpsAndPistons.crudeCanFor(9));
        assertEquals(20_000, PumpsAndPistons.crudeCanFor(25_005).get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT));
        assertEquals(PumpsAndPistons.GASOLINE_JERRY_CAN, PumpsAndPistons.canFor(FuelType.GASOLINE, 40).getItem());
    }
}

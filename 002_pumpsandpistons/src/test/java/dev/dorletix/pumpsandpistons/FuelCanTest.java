/*
 * Checks jerry can items without a world. It covers the tooltip and bar built from the fuel amount
 * component, the fallback to damage values when that component is missing, and how consume and
 * setAmount clamp. Mods are loaded once for the whole class.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FuelCanTest {
    @BeforeAll
    static void loadMods() {
        TestGame.loadMods();
    }

    @Test
    void canShowsItsStoredAmountInTooltipAndBar() {
        ItemStack can = PumpsAndPistons.canFor(FuelType.GASOLINE, 12_340);
        assertEquals(12_340, can.get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT));
        List<String> lines = can.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
        assertEquals("Gasoline Jerry Can", lines.get(0));
        // 12,340 mL is shown as 12.34 of 20.00 L.
        assertEquals("12.34 / 20.00 L", lines.get(1));
        assertTrue(can.isBarVisible());
        // 12,340 / 20,000 is 0.617 of the full bar; on the usual 13-pixel bar that is about 8.02,
        // so the width is 8.
        assertEquals(8, can.getBarWidth());
        // A full can hides the bar.
        assertFalse(PumpsAndPistons.canFor(FuelType.GASOLINE, 20_000).isBarVisible());
    }

    @Test
    void amountsResolveFromTheComponentThenLegacyDamageAndWritesDropDamage() {
        FuelCanItem diesel = PumpsAndPistons.DIESEL_JERRY_CAN;
        ItemStack legacy = new ItemStack(diesel);
        // A plain diesel can with neither the amount component nor damage reads 10,000 mL.
        assertEquals(10_000, diesel.amountMl(legacy));
        legacy.set(DataComponents.DAMAGE, 250);
        legacy.set(DataComponents.MAX_DAMAGE, 1_000);
        // Damage 250 of a maximum of 1,000 reads as (1,000 - 250) / 1,000 × 20,000 = 7,500 mL.
        assertEquals(7_500, diesel.amountMl(legacy));
        // Consuming 500 from 7,500 leaves 7,000, and both damage components are removed, so later
        // reads come from the amount component only.
        diesel.consume(legacy, 500);
        assertEquals(7_000, diesel.amountMl(legacy));
        assertFalse(legacy.has(DataComponents.DAMAGE));
        assertFalse(legacy.has(DataComponents.MAX_DAMAGE));
        // Consuming far more than is held stops at 0.
        diesel.consume(legacy, 99_999);
        assertEquals(0, diesel.amountMl(legacy));
        // Setting 25,000 is capped at the 20,000 capacity.
        FuelCanItem.setAmount(legacy, 25_000);
        assertEquals(20_000, diesel.amountMl(legacy));

        CrudeOilCanItem crude = PumpsAndPistons.CRUDE_OIL_JERRY_CAN;
        ItemStack crudeCan = new ItemStack(crude);
        // A new crude can starts full at 20,000 mL.
        assertEquals(20_000, crude.amountMl(crudeCan));
        // Asking for 1,235 removes and returns 1,230, and the amount drops by exactly that
        // returned value.
        assertEquals(1_230, crude.consume(crudeCan, 1_235));
        assertEquals(18_770, crude.amountMl(crudeCan));
    }
}

/*
 * Checks that an anvil refuses to combine two fuel cans while ordinary pickaxe repair still works.
 * The menu is built on a joined player's inventory. Each setItem on the input slots is expected to
 * update the result slot straight away, so the result can be read right after it.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnvilTest {
    @Test
    void anvilGivesNoResultWhenACanIsCombined(@TempDir Path world) {
        try (TestGame game = TestGame.start(world)) {
            ServerPlayer player = game.join(new BlockPos(0, 64, 0));
            AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
            anvil.getInputSlots().setItem(0, PumpsAndPistons.canFor(FuelType.GASOLINE, 5_000));
            // With only the left slot filled, the result is still a gasoline can, so the refusal
            // applies only when a second item is added.
            assertEquals(PumpsAndPistons.GASOLINE_JERRY_CAN, anvil.getResultSlots().getItem(0).getItem());
            anvil.getInputSlots().setItem(1, PumpsAndPistons.canFor(FuelType.GASOLINE, 8_000));
            // Adding a second can, 5,000 mL on top of 8,000 mL, must leave the result empty
            // instead of merging the two.
            assertTrue(anvil.getResultSlots().getItem(0).isEmpty());

            anvil.getInputSlots().setItem(0, new ItemStack(Items.IRON_PICKAXE));
            anvil.getInputSlots().setItem(1, new ItemStack(Items.IRON_PICKAXE));
            // The pickaxe pair shows the anvil still produces results for other items.
            assertEquals(Items.IRON_PICKAXE, anvil.getResultSlots().getItem(0).getItem());
        }
    }
}

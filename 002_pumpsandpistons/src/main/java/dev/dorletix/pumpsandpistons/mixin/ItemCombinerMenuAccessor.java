/*
 * Generates getters for ItemCombinerMenu's private input and result containers, so that
 * AnvilMenuMixin can read the inputs and clear the result.
 */
package dev.dorletix.pumpsandpistons.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ResultContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
    @Accessor("inputSlots")
    Container pumpsandpistons$getInputSlots();

    @Accessor("resultSlots")
    ResultContainer pumpsandpistons$getResultSlots();
}

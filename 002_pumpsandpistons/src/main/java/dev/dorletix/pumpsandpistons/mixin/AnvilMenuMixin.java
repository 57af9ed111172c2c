/*
 * Stops the anvil from producing a result when FuelCanRepairPolicy says its two inputs are fuel
 * cans that must not be merged. Cancelling at the head of createResult skips the game's own result
 * logic, so the result slot is emptied first to make sure no earlier output stays offered.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.FuelCanRepairPolicy;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leaves the anvil result empty when two fuel cans would be merged for repair.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {
    @Inject(method = "createResult", at = @At(value = "HEAD"), cancellable = true)
    private void pumpsandpistons$rejectFuelCanRepair(CallbackInfo callback) {
        // The cast works because ItemCombinerMenuAccessor is mixed into ItemCombinerMenu, and
        // AnvilMenu extends that class.
        ItemCombinerMenuAccessor access = (ItemCombinerMenuAccessor) this;
        Container inputs = access.pumpsandpistons$getInputSlots();
        // Slots 0 and 1 are the anvil's two input slots.
        if (FuelCanRepairPolicy.blocksFuelCanMerge(inputs.getItem(0), inputs.getItem(1))) {
            access.pumpsandpistons$getResultSlots().setItem(0, ItemStack.EMPTY);
            callback.cancel();
        }
    }
}

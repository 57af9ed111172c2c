/*
 * Empty can item with no stored amount; its only override routes sneak-use on a fuel pump through
 * the handler shared with FuelCanItem.
 */
package dev.dorletix.pumpsandpistons;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class EmptyFuelCanItem extends Item {
	public EmptyFuelCanItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return FuelCanItem.useOnPumpDesignation(context);
	}
}

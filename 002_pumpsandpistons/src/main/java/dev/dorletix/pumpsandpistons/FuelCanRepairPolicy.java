package dev.dorletix.pumpsandpistons;

import net.minecraft.world.item.ItemStack;

/** Blocks merging two present stacks when either of them is a fuel can. */
public final class FuelCanRepairPolicy {
	private FuelCanRepairPolicy() {
	}

	public static boolean blocksFuelCanMerge(ItemStack first, ItemStack second) {
		return blocksFuelCanMerge(
				!first.isEmpty(),
				first.getItem() instanceof FuelCanItem,
				!second.isEmpty(),
				second.getItem() instanceof FuelCanItem
		);
	}

	/**
	 * Blocks only when both slots hold items and at least one is a fuel can. A can next to an
	 * empty slot is allowed.
	 */
	static boolean blocksFuelCanMerge(boolean firstPresent, boolean firstIsFuelCan, boolean secondPresent, boolean secondIsFuelCan) {
		return firstPresent && secondPresent && (firstIsFuelCan || secondIsFuelCan);
	}
}

/*
 * Stores a crude oil amount in millilitres on an item stack's fuel-amount component and shows it
 * as a durability bar and a tooltip. amountMl reads the component and treats a missing value as a
 * full can. consume and setAmount write back through the same clamp-and-quantize helper, so reads
 * and writes share one range and step.
 */
package dev.dorletix.pumpsandpistons;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class CrudeOilCanItem extends Item {
	public CrudeOilCanItem(Properties properties) {
		super(properties);
	}

	public int amountMl(ItemStack stack) {
		Integer stored = stack.get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT);
		// An absent component counts as full; a present value goes through
		// FuelMath.clampQuantizedMl with the current capacity and the storage quantum.
		return stored == null ? FuelCanStorage.CURRENT_CAPACITY_ML
				: FuelMath.clampQuantizedMl(stored, FuelCanStorage.CURRENT_CAPACITY_ML, FuelCanStorage.STORAGE_QUANTUM_ML);
	}

	public int consume(ItemStack stack, int requestedMl) {
		int current = amountMl(stack);
		// Negative requests become zero, the request is capped at what the can holds and then
		// quantized down, so the returned amount can be less than requested.
		int consumed = FuelMath.quantizeDownMl(Math.min(current, Math.max(0, requestedMl)), FuelCanStorage.STORAGE_QUANTUM_ML);
		setAmount(stack, current - consumed);
		return consumed;
	}

	public static void setAmount(ItemStack stack, int amountMl) {
		stack.set(PumpsAndPistons.FUEL_AMOUNT_COMPONENT, FuelMath.clampQuantizedMl(amountMl, FuelCanStorage.CURRENT_CAPACITY_ML, FuelCanStorage.STORAGE_QUANTUM_ML));
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return amountMl(stack) < FuelCanStorage.CURRENT_CAPACITY_ML;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		return FuelMath.remainingBarWidth(amountMl(stack), FuelCanStorage.CURRENT_CAPACITY_ML, FuelCanStorage.STORAGE_QUANTUM_ML, 13);
	}

	@Override
	public int getBarColor(ItemStack stack) {
		float ratio = amountMl(stack) / (float) FuelCanStorage.CURRENT_CAPACITY_ML;
		// Hue and saturation stay fixed while brightness runs from 0.38 when empty to 0.70 when
		// full; a half-full can gives 0.38 + 0.32 * 0.5 = 0.54.
		return Mth.hsvToRgb(0.075F, 0.78F, 0.38F + 0.32F * ratio);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
		super.appendHoverText(stack, context, display, tooltip, tooltipFlag);
		tooltip.accept(Component.translatable("tooltip.pumps_and_pistons.can_amount", FuelText.litres(amountMl(stack), 2), FuelText.litres(FuelCanStorage.CURRENT_CAPACITY_ML, 2)).withStyle(ChatFormatting.GRAY));
		tooltip.accept(Component.translatable("tooltip.pumps_and_pistons.crude_can_use").withStyle(ChatFormatting.DARK_GRAY));
	}
}

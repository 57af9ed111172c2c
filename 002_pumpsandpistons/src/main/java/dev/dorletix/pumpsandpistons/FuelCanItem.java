/*
 * Fuel can item that keeps its fill level in millilitres on the fuel-amount component and reads
 * older stacks that still carry a damage value through FuelCanStorage. Using a can while sneaking
 * on a fuel pump forwards the click to the pump block's own item handling, and on the client an
 * action that goes through arms CanRefuelInputGuard. Each write sets the component and strips both
 * damage components, so a stack leaves its legacy form on its first change.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

public class FuelCanItem extends Item {
	public static final int CAPACITY_ML = FuelCanStorage.CURRENT_CAPACITY_ML;
	public static final int LEGACY_CAPACITY_ML = FuelCanStorage.LEGACY_CAPACITY_ML;
	@Deprecated(forRemoval = false)
	public static final int DURABILITY_STEPS = FuelCanStorage.LEGACY_DURABILITY_STEPS;
	public static final int ML_PER_STEP = FuelCanStorage.STORAGE_QUANTUM_ML;

	private final FuelType fuelType;

	public FuelCanItem(FuelType fuelType, Properties properties) {
		super(properties);
		this.fuelType = fuelType;
	}

	public FuelType fuelType() {
		return this.fuelType;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return useOnPumpDesignation(context);
	}

	/**
	 * Shared with EmptyFuelCanItem. Only a sneaking player aiming at a block whose entity is a
	 * FuelPumpBlockEntity goes on; anything else returns PASS.
	 */
	static InteractionResult useOnPumpDesignation(UseOnContext context) {
		Player player = context.getPlayer();
		if (player != null && player.isShiftKeyDown()) {
			if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FuelPumpBlockEntity) {
				// Rebuilds a block hit from the use context, so the block state's useItemOn can be
				// called directly with the held can.
				BlockHitResult hit = new BlockHitResult(
						context.getClickLocation(),
						context.getClickedFace(),
						context.getClickedPos(),
						context.isInside()
				);
				InteractionResult result = context.getLevel().getBlockState(context.getClickedPos()).useItemOn(context.getItemInHand(), context.getLevel(), player, context.getHand(), hit);
				// Client side only: arming the guard blocks further use until the use input is
				// released.
				if (context.getLevel().isClientSide() && result.consumesAction()) {
					CanRefuelInputGuard.client().beginUse();
				}
				return result;
			}
		}

		return InteractionResult.PASS;
	}

	public int amountMl(ItemStack stack) {
		Integer stored = stack.get(PumpsAndPistons.FUEL_AMOUNT_COMPONENT);
		// Damage is passed only when the component is present, so a stack with neither component
		// resolves as a full legacy can of LEGACY_CAPACITY_ML, 10_000 ml.
		Integer legacyDamage = stack.has(DataComponents.DAMAGE) ? stack.getOrDefault(DataComponents.DAMAGE, 0) : null;
		return FuelCanStorage.resolveAmountMl(stored, legacyDamage);
	}

	public void consume(ItemStack stack, int amountMl) {
		int current = amountMl(stack);
		// Unlike the crude can, the draw is not quantized and nothing is returned; a request above
		// the content empties the can.
		int consumed = Math.min(current, Math.max(0, amountMl));
		writeAmount(stack, current - consumed);
	}

	public static void setAmount(ItemStack stack, int amountMl) {
		writeAmount(stack, amountMl);
	}

	private static void writeAmount(ItemStack stack, int amountMl) {
		// Clamped to 0..CAPACITY_ML: 25_000 stores 20_000 and -5 stores 0.
		stack.set(PumpsAndPistons.FUEL_AMOUNT_COMPONENT, Math.clamp(amountMl, 0, CAPACITY_ML));
		// With damage removed, the fuel-amount component is the only source amountMl reads from
		// afterwards.
		stack.remove(DataComponents.DAMAGE);
		stack.remove(DataComponents.MAX_DAMAGE);
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		// Shown whenever the can is below current capacity, so a legacy can resolved at 10_000 ml
		// shows the bar.
		return amountMl(stack) < CAPACITY_ML;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		return FuelMath.remainingBarWidth(amountMl(stack), CAPACITY_ML, ML_PER_STEP, 13);
	}

	@Override
	public int getBarColor(ItemStack stack) {
		float ratio = amountMl(stack) / (float) CAPACITY_ML;
		// Hue runs from 0 when empty to one third when full, red shading to green, at full
		// saturation and brightness.
		return Mth.hsvToRgb(Math.max(0.0F, ratio) / 3.0F, 1.0F, 1.0F);
	}

	@Override
	public void appendHoverText(
			ItemStack stack,
			TooltipContext context,
			TooltipDisplay display,
			Consumer<Component> tooltip,
			TooltipFlag tooltipFlag
	) {
		super.appendHoverText(stack, context, display, tooltip, tooltipFlag);
		tooltip.accept(
				Component.translatable("tooltip.pumps_and_pistons.can_amount", FuelText.litres(amountMl(stack), 2), FuelText.litres(CAPACITY_ML, 2))
						.withStyle(ChatFormatting.GRAY)
		);
		tooltip.accept(Component.translatable("tooltip.pumps_and_pistons.can_use").withStyle(ChatFormatting.DARK_GRAY));
	}
}

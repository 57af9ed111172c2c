/*
 * Lists the three fluids a transfer hose can move and gives each one a chat colour for its
 * translated display name. It also maps each fluid to and from FuelType. The mapping only partly
 * round-trips: CRUDE maps to NONE, and NONE cannot be turned back into a fluid.
 */
package dev.dorletix.pumpsandpistons.transfer;

import dev.dorletix.pumpsandpistons.FuelType;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum IndustrialFluid {
    CRUDE(ChatFormatting.DARK_GRAY),
    PETROL(ChatFormatting.GOLD),
    DIESEL(ChatFormatting.DARK_GREEN);

    private final ChatFormatting color;

    IndustrialFluid(ChatFormatting color) {
        this.color = color;
    }

    public Component displayName() {
        // The translation key is built from the lower-cased constant name in the root locale, for
        // example fluid.pumps_and_pistons.petrol.
        return Component.translatable("fluid.pumps_and_pistons." + name().toLowerCase(Locale.ROOT)).withStyle(color);
    }

    public static IndustrialFluid fromFuelType(FuelType type) {
        return switch (type) {
            case GASOLINE -> PETROL;
            case DIESEL -> DIESEL;
            // Callers must rule out NONE before converting, because this case throws instead of
            // returning crude.
            case NONE -> throw new IllegalArgumentException("NONE is not transferable");
        };
    }

    public FuelType fuelType() {
        return switch (this) {
            // Crude has no fuel type, so targets that check fuelType treat crude as NONE.
            case CRUDE -> FuelType.NONE;
            case PETROL -> FuelType.GASOLINE;
            case DIESEL -> FuelType.DIESEL;
        };
    }
}

/*
 * Fuel kinds with explicit numeric ids and a chat colour. byId maps ids back and turns any unknown
 * id into NONE, so a stored value always decodes to some constant.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum FuelType {
    NONE(0, ChatFormatting.GRAY),
    GASOLINE(1, ChatFormatting.GOLD),
    DIESEL(2, ChatFormatting.DARK_GREEN);

    private final int id;
    private final ChatFormatting color;

    FuelType(final int id, final ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public int id() {
        return id;
    }

    public Component displayName() {
        // The key is built from the lower-cased constant name, so DIESEL gives
        // fuel_type.pumps_and_pistons.diesel.
        return Component.translatable("fuel_type.pumps_and_pistons." + name().toLowerCase(Locale.ROOT))
                .withStyle(color);
    }

    public static FuelType byId(final int id) {
        return switch (id) {
            case 1 -> GASOLINE;
            case 2 -> DIESEL;
            default -> NONE;
        };
    }
}

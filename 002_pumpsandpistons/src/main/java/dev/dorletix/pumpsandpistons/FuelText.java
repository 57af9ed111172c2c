/*
 * Formats millilitres as litres with 0 to 3 decimals. Locale.ROOT keeps a dot as the separator, so
 * 2500 mL at 1 place gives "2.5".
 */
package dev.dorletix.pumpsandpistons;

import java.util.Locale;

public final class FuelText {
    private FuelText() {
    }

    public static String litres(final int amountMl, final int decimalPlaces) {
        if (decimalPlaces < 0 || decimalPlaces > 3) {
            throw new IllegalArgumentException("decimalPlaces must be between 0 and 3");
        }
        return String.format(Locale.ROOT, "%." + decimalPlaces + "f", amountMl / 1000.0);
    }
}

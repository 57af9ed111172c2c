/*
 * Converts integer millilitres to litre strings, scales amounts to bar pixels, and classifies why
 * a transfer ended.
 */
package dev.dorletix.pumpsandpistons.client;

import java.math.BigDecimal;

/** Pure conversion/progress helpers for the HUD's fixed three-decimal units. */
public final class TransferHudMath {
    public enum Completion {
        TARGET_FULL,
        SOURCE_EMPTY,
        TRANSFERRED
    }

    private TransferHudMath() {}

    public static String litres(int amountMl) {
        // 1500 becomes "1.5", 2000 becomes "2", and any negative (unknown) amount becomes a dash.
        return amountMl < 0 ? "—" : BigDecimal.valueOf(amountMl, 3).stripTrailingZeros()
                .toPlainString();
    }

    public static int filledPixels(int amountMl, int capacityMl, int width) {
        if (amountMl <= 0 || capacityMl <= 0 || width <= 0) return 0;
        if (amountMl >= capacityMl) return width;
        // A long product avoids int overflow; for example, 250 of 1000 over 100 px gives 25.
        return (int) ((long) amountMl * width / capacityMl);
    }

    public static Completion completion(int targetMl, int targetCapacityMl, int sourceRemainingMl) {
        // A full target wins over an empty source; a capacity of 0 or less is treated as unknown
        // and skips this check.
        if (targetCapacityMl > 0 && targetMl >= targetCapacityMl) {
            return Completion.TARGET_FULL;
        }
        if (sourceRemainingMl == 0) return Completion.SOURCE_EMPTY;
        return Completion.TRANSFERRED;
    }
}

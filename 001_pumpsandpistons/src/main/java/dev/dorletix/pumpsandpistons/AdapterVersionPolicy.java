/*
 * Decides adapter compatibility by requiring equal protocol numbers and equal version strings,
 * where two null versions count as equal.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Objects;

public final class AdapterVersionPolicy {
    private AdapterVersionPolicy() {
    }

    public static boolean isCompatible(
            int expectedProtocol,
            String expectedVersion,
            int actualProtocol,
            String actualVersion
    ) {
        return expectedProtocol == actualProtocol
                && Objects.equals(expectedVersion, actualVersion);
    }
}

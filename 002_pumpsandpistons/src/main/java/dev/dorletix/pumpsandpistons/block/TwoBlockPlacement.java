/*
 * The lower block of a two-block placement must sit strictly below the allowed maximum height.
 */
package dev.dorletix.pumpsandpistons.block;

final class TwoBlockPlacement {
    private TwoBlockPlacement() {
    }

    static boolean fitsAt(int lowerY, int maxYInclusive) {
        return lowerY < maxYInclusive;
    }
}

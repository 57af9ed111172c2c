/*
 * Static helpers that turn a horizontal facing a quarter turn: left turns clockwise, right turns
 * counterclockwise.
 */
package dev.dorletix.pumpsandpistons.block;

import net.minecraft.core.Direction;

final class CanopyFasciaDirections {
    private CanopyFasciaDirections() {
    }

    static Direction left(Direction facing) {
        return facing.getClockWise();
    }

    static Direction right(Direction facing) {
        return facing.getCounterClockWise();
    }
}

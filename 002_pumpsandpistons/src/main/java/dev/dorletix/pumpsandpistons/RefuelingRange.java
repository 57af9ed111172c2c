/*
 * Reach checks for refuelling. Every distance arrives squared and is compared with a squared
 * reach, so no square root is taken. A non-finite or negative distance or hose length makes every
 * check false.
 */
package dev.dorletix.pumpsandpistons;

public final class RefuelingRange {
    public static final double CAN_REACH_BLOCKS = 5.0;

    private RefuelingRange() {
    }

    public static boolean canReach(double playerDistanceSqr) {
        return validDistance(playerDistanceSqr) && playerDistanceSqr <= CAN_REACH_BLOCKS * CAN_REACH_BLOCKS;
    }

    public static boolean canAttachPump(double playerDistanceSqr, double vehicleDistanceSqr, double hoseLengthBlocks) {
        if (!validReach(hoseLengthBlocks)) {
            return false;
        }
        // The player may stand one block beyond the hose length. A 4-block hose allows a squared
        // player distance up to 25, while the vehicle must be within 16.
        double playerReach = hoseLengthBlocks + 1.0;
        return validDistance(playerDistanceSqr)
                && validDistance(vehicleDistanceSqr)
                && playerDistanceSqr <= playerReach * playerReach
                && vehicleDistanceSqr <= hoseLengthBlocks * hoseLengthBlocks;
    }

    public static boolean remainsInPumpRange(
            double playerDistanceSqr,
            double vehicleDistanceSqr,
            double playerVehicleDistanceSqr,
            double hoseLengthBlocks
    ) {
        // Staying attached also needs the player within 5 blocks of the vehicle itself.
        return canAttachPump(playerDistanceSqr, vehicleDistanceSqr, hoseLengthBlocks)
                && canReach(playerVehicleDistanceSqr);
    }

    private static boolean validReach(double hoseLengthBlocks) {
        return Double.isFinite(hoseLengthBlocks) && hoseLengthBlocks >= 0.0;
    }

    private static boolean validDistance(double distanceSqr) {
        return Double.isFinite(distanceSqr) && distanceSqr >= 0.0;
    }
}

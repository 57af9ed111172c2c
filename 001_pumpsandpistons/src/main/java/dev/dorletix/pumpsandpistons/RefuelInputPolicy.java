package dev.dorletix.pumpsandpistons;

/** Interpretation of client-selected fuel-input modes. */
public final class RefuelInputPolicy {
    private RefuelInputPolicy() {}

    /**
     * Whether the given mode is the continuous one, which needs an actively renewed hold.
     */
    public static boolean requiresContinuousHold(int mode) {
        // Only the can mode is continuous. Every other value, unknown ones included, is not.
        return mode == RefuelingManager.MODE_CAN;
    }
}

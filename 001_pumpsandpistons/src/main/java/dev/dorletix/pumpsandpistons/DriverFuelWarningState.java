/*
 * Remembers the last driver, warning reason and required fuel type, so a repeated identical
 * warning is announced only once.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Objects;
import java.util.UUID;

public final class DriverFuelWarningState {
    public enum Reason { NONE, EMPTY, WRONG_FUEL }
    private UUID driver;
    private Reason reason = Reason.NONE;
    private int requiredType;

    /**
     * Returns true for a non-null driver and a non-NONE reason when any field differs, and always
     * stores the new values.
     */
    public boolean update(UUID nextDriver, Reason nextReason, int nextRequiredType) {
        boolean announce = nextDriver != null && nextReason != Reason.NONE
                && (!Objects.equals(driver, nextDriver) || reason != nextReason || requiredType != nextRequiredType);
        driver = nextDriver;
        reason = nextReason;
        requiredType = nextRequiredType;
        return announce;
    }
}

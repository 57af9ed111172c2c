/*
 * Turns per-frame fuel states into one-shot warnings: update maps the state to a severity and
 * returns a signal only when it rises above what was already announced for the current vehicle.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.FuelHudMath;

/**
 * Client-local warning edges. Each severity is announced once per vehicle until
 * the fuel state returns to normal or the vehicle changes.
 */
final class LowFuelWarningState {
    enum Signal { NONE, LOW, CRITICAL }

    private int vehicleId = Integer.MIN_VALUE;
    private int announcedSeverity;

    Signal update(int currentVehicleId, FuelHudMath.State currentState) {
        if (currentVehicleId != vehicleId) {
            vehicleId = currentVehicleId;
            announcedSeverity = 0;
        }

        int severity = switch (currentState) {
            case LOW -> 1;
            case CRITICAL, EMPTY -> 2;
            default -> 0;
        };

        if (severity == 0) {
            if (currentState == FuelHudMath.State.NORMAL) announcedSeverity = 0;
            return Signal.NONE;
        }
        // Example: LOW then CRITICAL yields LOW, then CRITICAL; a later drop back to LOW yields
        // NONE until NORMAL resets the count.
        if (severity <= announcedSeverity) return Signal.NONE;
        announcedSeverity = severity;
        return severity == 2 ? Signal.CRITICAL : Signal.LOW;
    }

    void reset() {
        vehicleId = Integer.MIN_VALUE;
        announcedSeverity = 0;
    }
}

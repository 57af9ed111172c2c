/*
 * Holds the last hose selection update for the HUD. accept stores it, recording an inactive
 * selection or a negative fuel type as 0, and snapshot copies both values into an immutable record
 * for reading.
 */
package dev.dorletix.pumpsandpistons.client;

/** Client-side hose selection state used for HUD presentation. */
final class HoseSelectionUiState {
    record Snapshot(boolean active, int fuelType) {}

    private boolean active;
    private int fuelType;

    void accept(boolean updateActive, int updateFuelType) {
        active = updateActive;
        fuelType = updateActive ? Math.max(0, updateFuelType) : 0;
    }

    Snapshot snapshot() {
        return new Snapshot(active, fuelType);
    }

    void reset() {
        active = false;
        fuelType = 0;
    }
}

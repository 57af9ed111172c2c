/*
 * Tracks client-side progress of one pump/can transfer session from numbered server updates,
 * rejecting malformed, older or out-of-order ones, and exposes an immutable Snapshot for display.
 * `accept` moves the phase from IDLE to ACTIVE or TERMINAL. `suppressActive` and
 * `releaseCancellationSessionId` drop an active session locally while keeping its id. The caller
 * must drive `activeIsStale` and `expireTerminal` with the current tick. Session ids only move
 * forward, and within one id the sequence must strictly increase.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.network.PumpCanProgressPayload;

/** Client-side ordering and display state for the authoritative pump ↔ can transfer. */
final class PumpCanTransferState {
    /**
     * Ticks without a fresh update before `activeIsStale` reports true; the caller decides what to
     * do then.
     */
    static final int ACTIVE_TIMEOUT_TICKS = 20;
    /**
     * Ticks a terminal result stays visible before `expireTerminal` returns the phase to IDLE.
     */
    static final int TERMINAL_DURATION_TICKS = 50;

    enum Phase {IDLE, ACTIVE, TERMINAL}
    record Snapshot(Phase phase, int sessionId, int sequence, int direction, int fuelType, int transferredMl,
                    int plannedMl, int canMl, int pumpMl, int pumpCapacityMl, int outcome, long lastUpdateTick) {
        boolean active() {
            return phase == Phase.ACTIVE;
        }
    }

    private Phase phase = Phase.IDLE;
    private int sessionId;
    private int sequence;
    private int direction;
    private int fuelType;
    private int transferredMl;
    private int plannedMl;
    private int outcome;
    /**
     * -1 marks an unknown amount; `TransferHudMath.litres` renders negatives as a dash.
     */
    private int canMl = -1;
    private int pumpMl = -1;
    private int pumpCapacityMl = -1;
    /**
     * Set by `suppressActive`: later active updates for the same id are refused, but a terminal
     * one still gets through.
     */
    private boolean suppressed;
    /**
     * Once a terminal update is accepted, every later update for that id is refused.
     */
    private boolean terminalAccepted;
    private long lastUpdateTick;
    private long terminalUntilTick;

    boolean accept(int id, int updateSequence, boolean active, int updateDirection, int updateFuelType,
            int transferred, int planned, int can, int pump, int pumpCapacity, int updateOutcome, long tick) {
        // Zero is the reset value of `sessionId`, so only positive ids count, and ids older than
        // the current one are dropped.
        if (id <= 0 || updateSequence <= 0 || id < sessionId) return false;
        if (updateDirection < PumpCanProgressPayload.DIR_TO_PUMP || updateDirection > PumpCanProgressPayload.DIR_TO_CAN
                || updateFuelType < 1 || updateFuelType > 2) return false;
        // Active updates must carry the active outcome. Terminal updates must carry one of the end outcomes.
        if (active
                ? updateOutcome != PumpCanProgressPayload.OUTCOME_ACTIVE
                : updateOutcome < PumpCanProgressPayload.OUTCOME_COMPLETED
                        || updateOutcome > PumpCanProgressPayload.OUTCOME_PUMP_CHANGED) return false;
        // Example: at session 5, sequence 3, updates (5,3) and (5,2) fail, while (5,4) passes
        // unless terminal was already accepted. If suppressed, (5,4,active) fails but
        // (5,4,terminal) passes.
        if (id == sessionId && (updateSequence <= sequence || terminalAccepted || active && suppressed)) return false;
        // A new id clears the per-session flags; the old sequence no longer matters because the
        // check above only applies to the same id.
        if (id != sessionId) {
            suppressed = false;
            terminalAccepted = false;
        }
        sessionId = id;
        sequence = updateSequence;
        direction = updateDirection;
        fuelType = updateFuelType;
        // Transferred and planned amounts are floored at 0, while can, pump and capacity are
        // floored at -1 to keep the unknown marker.
        transferredMl = Math.max(0, transferred);
        plannedMl = Math.max(0, planned);
        canMl = Math.max(-1, can);
        pumpMl = Math.max(-1, pump);
        pumpCapacityMl = Math.max(-1, pumpCapacity);
        outcome = updateOutcome;
        lastUpdateTick = tick;
        phase = active ? Phase.ACTIVE : Phase.TERMINAL;
        if (!active) terminalAccepted = true;
        // A terminal update at tick 1000 stays displayed until tick 1050.
        terminalUntilTick = active ? 0L : tick + TERMINAL_DURATION_TICKS;
        return true;
    }

    /**
     * Only acts on the matching active session; it keeps `sessionId` so the suppressed flag still
     * filters later updates for it.
     */
    boolean suppressActive(int id) {
        if (phase != Phase.ACTIVE || id != sessionId) return false;
        suppressed = true;
        phase = Phase.IDLE;
        terminalUntilTick = 0L;
        return true;
    }

    /**
     * Suppress a locally-active session and return the id that should be
     * cancelled on the server (or 0 when no local active session exists).
     */
    int releaseCancellationSessionId() {
        // Returns 0 when nothing is active, so no cancellation is needed.
        if (phase != Phase.ACTIVE) return 0;
        int activeId = sessionId;
        suppressActive(activeId);
        return activeId;
    }

    boolean activeIsStale(long tick) {
        // Example: a last update at tick 100 makes the session stale from tick 120.
        return phase == Phase.ACTIVE && tick - lastUpdateTick >= ACTIVE_TIMEOUT_TICKS;
    }

    void expireTerminal(long tick) {
        if (phase == Phase.TERMINAL && tick >= terminalUntilTick) phase = Phase.IDLE;
    }

    Snapshot snapshot() {
        return new Snapshot(phase, sessionId, sequence, direction, fuelType, transferredMl, plannedMl,
                canMl, pumpMl, pumpCapacityMl, outcome, lastUpdateTick);
    }

    /**
     * Restores the initial field values, so the next positive id starts a fresh session.
     */
    void reset() {
        phase = Phase.IDLE; outcome = 0; plannedMl = 0; transferredMl = 0; fuelType = 0; direction = 0;
        sequence = 0; sessionId = 0; pumpCapacityMl = -1; pumpMl = -1; canMl = -1; terminalAccepted = false;
        suppressed = false; terminalUntilTick = 0L; lastUpdateTick = 0L;
    }
}

/*
 * Tracks the client's view of one refuelling session from progress payloads, moving between IDLE,
 * ACTIVE and TERMINAL. accept filters each update by session id and sequence number. An active
 * update starts or advances a session. A final update records the outcome and marks the session
 * closed, so later updates for it are dropped; it then either shows the result for a fixed time or
 * goes straight to IDLE. suppressActive hides a running session until its final update,
 * expireTerminal and activeIsStale work from the caller's clock, and snapshot copies the fields
 * for rendering.
 */
package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.network.RefuelProgressPayload;

final class RefuelUiState {
    /**
     * 2.5 s in nanoseconds; it is added to the final update's timestamp to give
     * terminalUntilNanos.
     */
    static final long TERMINAL_DURATION_NANOS = 2_500_000_000L;

    enum Phase {
        IDLE,
        ACTIVE,
        TERMINAL
    }

    record Snapshot(
            Phase phase, int sessionId, int mode, int fuelType, int outcome,
            int transferredMl, int plannedMl, int tankMl, int capacityMl,
            int sourceRemainingMl, long lastUpdateNanos
    ) {
        boolean active() { return phase == Phase.ACTIVE; }
        boolean terminal() { return phase == Phase.TERMINAL; }
    }

    private Phase phase = Phase.IDLE;
    private int sessionId;
    private int sequence;
    /**
     * Session hidden by suppressActive. Its active updates are dropped, but its final update is
     * still taken, and taking it clears this back to 0.
     */
    private int suppressedSessionId;
    /**
     * Last session that received a final update; any later update for it, active or final, is
     * rejected.
     */
    private int closedSessionId;
    private int mode;
    private int fuelType;
    private int outcome;
    private int transferredMl;
    private int plannedMl;
    /**
     * -1 means unknown. Incoming values are clamped to at least -1, so any negative value reads as
     * unknown.
     */
    private int tankMl = -1;
    private int capacityMl = -1;
    private int sourceRemainingMl = -1;
    private long lastUpdateNanos;
    private long terminalUntilNanos;

    boolean accept(boolean active, int sessionId, int sequence, int mode, int fuelType,
                   int outcome, int transferredMl, int plannedMl, int tankMl,
                   int capacityMl, int sourceRemainingMl, long nowNanos) {
        // 0 is the "none" value of sessionId and of the suppressed and closed markers, so zero or
        // negative ids and sequences must never be accepted.
        if (sessionId <= 0 || sequence <= 0) return false;
        return active
                ? acceptActive(sessionId, sequence, mode, fuelType, transferredMl,
                plannedMl, tankMl, capacityMl, sourceRemainingMl, nowNanos)
                : acceptTerminal(sessionId, sequence, mode, fuelType, outcome,
                transferredMl, plannedMl, tankMl, capacityMl, sourceRemainingMl, nowNanos);
    }

    private boolean acceptActive(int sessionId, int sequence, int mode, int fuelType,
                                 int transferredMl, int plannedMl, int tankMl,
                                 int capacityMl, int sourceRemainingMl, long nowNanos) {
        if (sessionId == suppressedSessionId || sessionId == closedSessionId) return false;
        // Repeated or out-of-order updates for the shown session are dropped. If sequence 5 is
        // held, 5 or 4 returns false and 6 is taken. A different session id replaces the current
        // one at any sequence.
        if (phase == Phase.ACTIVE && sessionId == this.sessionId && sequence <= this.sequence) return false;
        // A session that is showing its result can't be reopened by a late active update.
        if (phase == Phase.TERMINAL && sessionId == this.sessionId) return false;
        this.phase = Phase.ACTIVE;
        this.sessionId = sessionId;
        this.sequence = sequence;
        this.mode = mode;
        this.fuelType = fuelType;
        this.outcome = 0;
        // Amounts are floored at 0 and tank figures at -1.
        this.transferredMl = Math.max(0, transferredMl);
        this.plannedMl = Math.max(0, plannedMl);
        this.tankMl = Math.max(-1, tankMl);
        this.capacityMl = Math.max(-1, capacityMl);
        this.sourceRemainingMl = Math.max(-1, sourceRemainingMl);
        this.lastUpdateNanos = nowNanos;
        // Clears any pending expiry left by an earlier terminal display.
        this.terminalUntilNanos = 0L;
        return true;
    }

    private boolean acceptTerminal(int sessionId, int sequence, int mode, int fuelType,
                                   int outcome, int transferredMl, int plannedMl,
                                   int tankMl, int capacityMl, int sourceRemainingMl,
                                   long nowNanos) {
        if (sessionId == closedSessionId) return false;
        final boolean visibleSession = this.sessionId == sessionId;
        final boolean suppressedSession = suppressedSessionId == sessionId;
        // While a session is on screen, a final update for a different session is ignored.
        if (phase == Phase.ACTIVE && !visibleSession) return false;
        if (phase == Phase.TERMINAL && !visibleSession) return false;
        // A client that has not yet seen any session accepts the final update directly.
        if (!visibleSession && !suppressedSession && this.sessionId != 0) return false;
        // The sequence is compared only for the shown session; a final update for a suppressed or
        // first-seen session is taken at any sequence.
        if (visibleSession && sequence <= this.sequence) return false;
        this.sessionId = sessionId;
        this.sequence = sequence;
        // Taking the final update ends suppression and closes the session, so stragglers for it
        // are dropped.
        this.suppressedSessionId = 0;
        this.closedSessionId = sessionId;
        this.mode = mode;
        this.fuelType = fuelType;
        this.outcome = outcome;
        this.transferredMl = Math.max(0, transferredMl);
        this.plannedMl = Math.max(0, plannedMl);
        this.tankMl = Math.max(-1, tankMl);
        this.capacityMl = Math.max(-1, capacityMl);
        this.sourceRemainingMl = Math.max(-1, sourceRemainingMl);
        this.lastUpdateNanos = nowNanos;
        // The silent outcome goes straight to IDLE with no terminal display. Every other outcome is
        // shown for TERMINAL_DURATION_NANOS (2.5 s).
        if (outcome == RefuelProgressPayload.OUTCOME_SILENT) {
            phase = Phase.IDLE;
            terminalUntilNanos = 0L;
        } else {
            phase = Phase.TERMINAL;
            terminalUntilNanos = nowNanos + TERMINAL_DURATION_NANOS;
        }
        return true;
    }

    /**
     * Acts only when the given session is the active one shown; otherwise it returns false and
     * changes nothing. Later active updates for the session are then rejected, but its final
     * update still passes acceptTerminal through the suppressed check.
     */
    boolean suppressActive(int sessionId) {
        if (phase != Phase.ACTIVE || this.sessionId != sessionId) return false;
        phase = Phase.IDLE;
        suppressedSessionId = sessionId;
        terminalUntilNanos = 0L;
        return true;
    }

    /**
     * The caller polls this with its clock. For example, a final update at t=1_000_000_000 stays
     * TERMINAL until t>=3_500_000_000.
     */
    void expireTerminal(long nowNanos) {
        if (phase == Phase.TERMINAL && nowNanos >= terminalUntilNanos) {
            phase = Phase.IDLE;
            terminalUntilNanos = 0L;
        }
    }

    /**
     * True when no active update has arrived for more than timeoutNanos. It leaves the state
     * unchanged, so the caller decides what follows.
     */
    boolean activeIsStale(long nowNanos, long timeoutNanos) {
        return phase == Phase.ACTIVE && nowNanos - lastUpdateNanos > timeoutNanos;
    }

    /**
     * Sequence and terminalUntilNanos are not part of the snapshot.
     */
    Snapshot snapshot() {
        return new Snapshot(phase, sessionId, mode, fuelType, outcome, transferredMl,
                plannedMl, tankMl, capacityMl, sourceRemainingMl, lastUpdateNanos);
    }

    /**
     * Clears the closed and suppressed markers as well, so a previously closed session id can be
     * accepted again.
     */
    void reset() {
        phase = Phase.IDLE;
        sessionId = 0;
        sequence = 0;
        suppressedSessionId = 0;
        closedSessionId = 0;
        mode = 0;
        fuelType = 0;
        outcome = 0;
        transferredMl = 0;
        plannedMl = 0;
        tankMl = capacityMl = sourceRemainingMl = -1;
        lastUpdateNanos = 0L;
        terminalUntilNanos = 0L;
    }
}

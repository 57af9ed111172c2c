/*
 * Tracks one refuel hold: update records the client's hold or release messages, and tick, called
 * once per game tick, reports whether the hold is waiting, live, released or expired.
 */
package dev.dorletix.pumpsandpistons;

/**
 * Converts held-key updates into a bounded lease. Every holding update resets the timeout;
 * a release update is terminal.
 */
final class RefuelHoldTracker {
    static final int INITIAL_PACKET_GRACE_TICKS = 20;
    static final int HEARTBEAT_TIMEOUT_TICKS = 20;

    enum State { WAITING, HOLDING, RELEASED, TIMED_OUT }

    private int ageTicks;
    private int lastHoldingTick = -1;
    private boolean confirmed;
    private boolean released;

    void update(boolean holding) {
        if (holding) {
            // Holding messages after a release are ignored, so a release cannot be undone.
            if (released) return;
            confirmed = true;
            lastHoldingTick = ageTicks;
        } else {
            released = true;
        }
    }

    State tick() {
        ageTicks++;
        if (released) return State.RELEASED;
        // Before the first holding message there are 20 ticks of grace, and the tracker times out
        // at tick 21.
        if (!confirmed) return ageTicks > INITIAL_PACKET_GRACE_TICKS ? State.TIMED_OUT : State.WAITING;
        return ageTicks - lastHoldingTick > HEARTBEAT_TIMEOUT_TICKS ? State.TIMED_OUT : State.HOLDING;
    }
}

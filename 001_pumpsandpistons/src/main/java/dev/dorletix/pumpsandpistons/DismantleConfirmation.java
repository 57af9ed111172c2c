/*
 * Tracks one dismantle confirmation challenge as a small state machine. attempt issues a challenge
 * (WARN), reports WAIT until release accepts the matching nonce, then returns ALLOW once and
 * clears. A challenge is bound to a Key and a 200-tick window, so any change to the key, or
 * expiry, restarts it.
 */
package dev.dorletix.pumpsandpistons;

import java.util.UUID;

public final class DismantleConfirmation {
    public static final int WINDOW_TICKS = 200;

    private Key key;
    private long nonce;
    private long issuedAt;
    private long expires;
    private boolean released;

    public enum Decision { WARN, WAIT, ALLOW }

    public record Key(UUID vehicle, int hand, int amountMl, int fuelType) {
    }

    public Decision attempt(Key next, long tick, long nextNonce) {
        if (!matches(next, tick)) {
            key = next;
            nonce = nextNonce;
            issuedAt = tick;
            expires = tick + WINDOW_TICKS;
            released = false;
            return Decision.WARN;
        }
        if (!released) {
            return Decision.WAIT;
        }
        clear();
        return Decision.ALLOW;
    }

    public boolean release(Key current, long tick, long suppliedNonce) {
        if (suppliedNonce != nonce || !matches(current, tick)) {
            return false;
        }
        released = true;
        return true;
    }

    /**
     * The window is half-open: a challenge issued at tick 1000 matches through 1199 and fails at
     * 1200.
     */
    public boolean matches(Key current, long tick) {
        return key != null && key.equals(current) && tick >= issuedAt && tick < expires;
    }

    public long nonce() {
        return nonce;
    }

    public void clear() {
        key = null;
        nonce = 0L;
        released = false;
    }
}

/*
 * Tracks whether a hose session is still bound to the same player, held item, source and target.
 * It stores weak references and compares by identity. Once any check fails, or close is called,
 * the stop reason is fixed, and every later check returns it. attachTarget may be called only
 * once, and only while the hose is not stopped.
 */
package dev.dorletix.pumpsandpistons.transfer;

import java.lang.ref.WeakReference;
import java.util.Objects;

final class TransferHoseLifecycle {
    enum Stop { NONE, PLAYER_LEFT, ITEM_CHANGED, ENDPOINT_LOST, CLOSED }

    /**
     * Weak references keep the hose from holding these objects alive. A collected referent yields
     * null, which never matches the current object, so the check fails.
     */
    private final WeakReference<Object> player;
    private final WeakReference<Object> item;
    private final WeakReference<Object> source;
    private WeakReference<Object> target;
    private Stop stop = Stop.NONE;

    TransferHoseLifecycle(Object player, Object item, Object source) {
        this.player = identity(player);
        this.item = identity(item);
        this.source = identity(source);
    }

    Stop checkPlayer(Object currentPlayer, boolean alive, boolean spectator, Object currentItem) {
        // The stop reason is sticky: after the first failure every check returns the same reason,
        // even if the player and item match again.
        if (stop != Stop.NONE) return stop;
        // A different player object, a dead player or a spectator counts as the player leaving.
        // That case is checked before the item, so it takes priority.
        if (!same(player, currentPlayer) || !alive || spectator) return invalidate(Stop.PLAYER_LEFT);
        if (!same(item, currentItem)) return invalidate(Stop.ITEM_CHANGED);
        return Stop.NONE;
    }

    Stop checkSource(Object currentSource) {
        if (stop != Stop.NONE) return stop;
        return same(source, currentSource) ? Stop.NONE : invalidate(Stop.ENDPOINT_LOST);
    }

    /**
     * Binding twice or after a stop is a programming error and throws, so a target is never
     * replaced silently.
     */
    void attachTarget(Object currentTarget) {
        if (stop != Stop.NONE || target != null) throw new IllegalStateException(
                "A stopped or already connected hose cannot bind a target");
        target = identity(currentTarget);
    }

    Stop checkEndpoints(Object currentSource, Object currentTarget) {
        // The source is checked first, so a lost source is reported before the target is looked
        // at. A hose with no bound target then always fails as endpoint-lost.
        if (checkSource(currentSource) != Stop.NONE) return stop;
        return target != null && same(target, currentTarget) ? Stop.NONE : invalidate(Stop.ENDPOINT_LOST);
    }

    Object originalSource() {
        return source.get();
    }

    Object originalTarget() {
        return target == null ? null : target.get();
    }

    void close() {
        // Close does not overwrite an earlier failure reason.
        if (stop == Stop.NONE) stop = Stop.CLOSED;
    }

    private Stop invalidate(Stop reason) {
        stop = reason;
        return reason;
    }

    private static WeakReference<Object> identity(Object value) {
        return new WeakReference<>(Objects.requireNonNull(value));
    }

    private static boolean same(WeakReference<Object> original, Object current) {
        // Equality is by reference rather than equals, so a new object that looks the same still
        // counts as a different endpoint.
        return current != null && original.get() == current;
    }
}

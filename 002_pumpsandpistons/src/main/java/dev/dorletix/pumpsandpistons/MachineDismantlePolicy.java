/*
 * Keeps one player's dismantle state: the machine object, the content revision seen, and a tick
 * window from issuedAt up to but not including expiresAt. A first protected break gets WARN and
 * opens a 300-tick window. confirm within that window restamps it to 200 ticks, and a sneaking
 * break inside it with the same revision gets ALLOW. For example, warned at 1000 and confirmed at
 * 1100, a break is allowed until tick 1299.
 */
package dev.dorletix.pumpsandpistons;

/** Turns abandonment of protected machine contents into a tick-stamped confirmation. */
public final class MachineDismantlePolicy {
    public static final long CONFIRM_TICKS = 200L;
    public static final long WARNING_TICKS = 300L;

    public enum Decision { ALLOW, BLOCK, WARN }
    public enum Confirmation { NONE, CONFIRMED, CONTENTS_CHANGED }

    private Object machine;
    private long revision;
    private long expiresAt;
    private long issuedAt;
    private boolean confirmed;

    public Decision attempt(final Object identity, final long contentRevision, final long tick,
                            final boolean protectedContents, final boolean creative, final boolean sneaking) {
        if (creative || !protectedContents) {
            clear();
            return Decision.ALLOW;
        }
        if (valid(identity, tick) && confirmed && revision == contentRevision && sneaking) {
            clear();
            return Decision.ALLOW;
        }
        // Other breaks inside an open window are blocked with no message, unless a confirmed state
        // sees a new revision, which falls through to a fresh warning.
        if (valid(identity, tick) && (!confirmed || revision == contentRevision)) return Decision.BLOCK;
        machine = identity;
        revision = contentRevision;
        issuedAt = tick;
        expiresAt = tick + WARNING_TICKS;
        confirmed = false;
        return Decision.WARN;
    }

    public Confirmation confirm(final Object identity, final long contentRevision, final long tick) {
        // Confirming twice, too late, or on another machine returns NONE and changes nothing.
        if (!valid(identity, tick) || confirmed) return Confirmation.NONE;
        if (revision != contentRevision) {
            clear();
            return Confirmation.CONTENTS_CHANGED;
        }
        issuedAt = tick;
        expiresAt = tick + CONFIRM_TICKS;
        confirmed = true;
        return Confirmation.CONFIRMED;
    }

    public boolean valid(final Object identity, final long tick) {
        // Machines are compared by reference. A tick before issuedAt also fails, so a clock that
        // moved backwards closes the window.
        return machine == identity && machine != null && tick >= issuedAt && tick < expiresAt;
    }

    public Object machine() { return machine; }

    public void clear() {
        machine = null;
        confirmed = false;
    }

    public static boolean protects(final long liquidMl, final int activeInputMl, final int heatTicks,
                                   final boolean lockedBatch) {
        return liquidMl > 0 || activeInputMl > 0 || heatTicks > 0 || lockedBatch;
    }
}

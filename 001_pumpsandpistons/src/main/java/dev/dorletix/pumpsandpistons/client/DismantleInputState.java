/*
 * Client-side state of one dismantle attempt, keyed by entity id and hand. begin starts the
 * attempt, challenge stores the server's nonce, and physicalRelease reports the key release once
 * both the release and the nonce are known.
 */
package dev.dorletix.pumpsandpistons.client;

final class DismantleInputState {
    enum Reply { NONE, RELEASE, CANCEL }

    private int entityId;
    private int hand;
    private long nonce;
    private boolean active;
    private boolean released;
    private boolean blocked;

    void begin(int entityId, int hand) {
        // The nonce survives a repeated begin on the same target and hand, so a challenge already
        // received is not lost.
        if (!active || this.entityId != entityId || this.hand != hand) nonce = 0L;
        this.entityId = entityId;
        this.hand = hand;
        active = true;
        released = false;
        blocked = true;
    }

    Reply challenge(int entityId, int hand, long nonce) {
        if (!active || this.entityId != entityId || this.hand != hand) return Reply.CANCEL;
        this.nonce = nonce;
        return released ? Reply.RELEASE : Reply.NONE;
    }

    Reply physicalRelease(boolean gameplayAvailable) {
        if (!gameplayAvailable) return Reply.CANCEL;
        // Use stays blocked from begin until a release during gameplay, even after invalidate;
        // only reset also clears the block.
        blocked = false;
        released = true;
        return active && nonce != 0L ? Reply.RELEASE : Reply.NONE;
    }

    boolean matches(int entityId, int hand) {
        return active && this.entityId == entityId && this.hand == hand;
    }

    boolean active() {
        return active;
    }

    boolean blocksUse() {
        return blocked;
    }

    int entityId() {
        return entityId;
    }

    long nonce() {
        return nonce;
    }

    void invalidate() {
        active = false;
        nonce = 0L;
        released = false;
    }

    void reset() {
        invalidate();
        blocked = false;
    }
}

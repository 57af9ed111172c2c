/*
 * Checks TransferHoseLifecycle with bare Objects as the player, hose, source and target, so only
 * sameness between them can matter. The first test shows that a stop, once reported, is reported
 * again by later checks, and that a player stop wins over an item change. The second shows that
 * endpoints fail until a target is attached, and that a target attaches only once and not after
 * close.
 */
package dev.dorletix.pumpsandpistons.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.dorletix.pumpsandpistons.transfer.TransferHoseLifecycle.Stop;

import org.junit.jupiter.api.Test;

class TransferHoseLifecycleTest {
    private final Object player = new Object();
    private final Object hose = new Object();
    private final Object source = new Object();
    private final Object target = new Object();

    @Test
    void stopsStickAndThePlayerIsCheckedBeforeTheItem() {
        TransferHoseLifecycle lifecycle = new TransferHoseLifecycle(player, hose, source);
        assertEquals(Stop.NONE, lifecycle.checkPlayer(player, true, false, hose));
        // Both the player flag and the held item are wrong here, yet PLAYER_LEFT is the stop
        // reported.
        assertEquals(Stop.PLAYER_LEFT, lifecycle.checkPlayer(player, false, false, new Object()));
        // Valid arguments no longer clear the earlier stop.
        assertEquals(Stop.PLAYER_LEFT, lifecycle.checkPlayer(player, true, false, hose));
        lifecycle.close();
        assertEquals(Stop.PLAYER_LEFT, lifecycle.checkSource(source));

        TransferHoseLifecycle swapped = new TransferHoseLifecycle(player, hose, source);
        assertEquals(Stop.ITEM_CHANGED, swapped.checkPlayer(player, true, false, new Object()));
    }

    @Test
    void endpointsMatchByIdentityAndTargetsBindOnce() {
        TransferHoseLifecycle lifecycle = new TransferHoseLifecycle(player, hose, source);
        // A fresh lifecycle with no target attached reports its endpoints as lost.
        assertEquals(Stop.ENDPOINT_LOST, new TransferHoseLifecycle(player, hose, source).checkEndpoints(source, target));
        lifecycle.attachTarget(target);
        assertThrows(IllegalStateException.class, () -> lifecycle.attachTarget(target));
        assertEquals(Stop.NONE, lifecycle.checkEndpoints(source, target));
        assertEquals(Stop.ENDPOINT_LOST, lifecycle.checkEndpoints(source, new Object()));

        TransferHoseLifecycle closed = new TransferHoseLifecycle(player, hose, source);
        closed.close();
        assertThrows(IllegalStateException.class, () -> closed.attachTarget(target));
    }
}

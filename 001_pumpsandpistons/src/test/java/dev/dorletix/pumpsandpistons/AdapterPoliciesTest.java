/*
 * Tests three small policy types without starting a game. AdapterVersionPolicy only calls two
 * sides compatible when both the protocol number and the version string agree.
 * DismantleConfirmation turns repeated crowbar attempts on one key into WARN, WAIT or ALLOW,
 * depending on whether a release carrying the nonce of the warning attempt came in between.
 * RefuelHoldTracker counts ticks between heartbeats and reports waiting, holding, timed out or
 * released. Each test builds fresh instances, so no state carries across assertions.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class AdapterPoliciesTest {
    @Test
    void versionsMustMatchInProtocolAndString() {
        assertTrue(AdapterVersionPolicy.isCompatible(1, "1.0.0", 1, "1.0.0"));
        // A null version string on both sides still matches, as long as the protocol numbers
        // agree.
        assertTrue(AdapterVersionPolicy.isCompatible(1, null, 1, null));
        assertFalse(AdapterVersionPolicy.isCompatible(1, "1.0.0", 2, "1.0.0"));
        assertFalse(AdapterVersionPolicy.isCompatible(1, "1.0.0", 1, "1.0.1"));
    }

    @Test
    void crowbarDismantleNeedsAReleaseWithTheIssuedNonce() {
        DismantleConfirmation confirmation = new DismantleConfirmation();
        DismantleConfirmation.Key key = new DismantleConfirmation.Key(UUID.randomUUID(), 0, 5000, 1);
        // The first attempt at tick 10 with nonce 77 issues the warning. Later releases have to
        // carry that same nonce 77 to count.
        assertEquals(DismantleConfirmation.Decision.WARN, confirmation.attempt(key, 10, 77));
        assertEquals(DismantleConfirmation.Decision.WAIT, confirmation.attempt(key, 11, 78));
        // A release carrying nonce 78, which came from the waiting attempt, is refused because
        // only the warning's nonce confirms.
        assertFalse(confirmation.release(key, 12, 78));
        assertFalse(confirmation.release(new DismantleConfirmation.Key(key.vehicle(), 0, 4990, 1), 12, 77));
        // The right key with nonce 77 is accepted, so the next attempt at tick 13 is allowed.
        assertTrue(confirmation.release(key, 12, 77));
        assertEquals(DismantleConfirmation.Decision.ALLOW, confirmation.attempt(key, 13, 79));
        // An ALLOW uses up the confirmation, so the attempt right after it starts the cycle again
        // with a fresh warning.
        assertEquals(DismantleConfirmation.Decision.WARN, confirmation.attempt(key, 14, 80));
        confirmation.release(key, 15, 80);
        // The release at tick 15 is followed by an attempt at tick 214, 199 ticks later. The test
        // expects that gap to fall outside the confirmation window, so the attempt warns again
        // instead of being allowed.
        assertEquals(DismantleConfirmation.Decision.WARN, confirmation.attempt(key, 214, 81));
    }

    @Test
    void refuelHoldsWaitForTheFirstHeartbeatThenTimeOut() {
        RefuelHoldTracker tracker = new RefuelHoldTracker();
        // With no update at all, the tracker reports WAITING for 20 ticks and times out on the
        // 21st.
        for (int tick = 0; tick < 20; tick++) {
            assertEquals(RefuelHoldTracker.State.WAITING, tracker.tick());
        }
        assertEquals(RefuelHoldTracker.State.TIMED_OUT, tracker.tick());

        RefuelHoldTracker held = new RefuelHoldTracker();
        held.tick();
        // The first heartbeat switches the tracker from waiting to holding and restarts the tick
        // count.
        held.update(true);
        for (int tick = 0; tick < 20; tick++) {
            assertEquals(RefuelHoldTracker.State.HOLDING, held.tick());
        }
        // Without another heartbeat, holding also lasts 20 ticks and times out on the 21st.
        assertEquals(RefuelHoldTracker.State.TIMED_OUT, held.tick());
        held.update(false);
        held.update(true);
        // A false update is remembered: the next tick reports RELEASED even though a true update
        // came after it.
        assertEquals(RefuelHoldTracker.State.RELEASED, held.tick());
        // Only the argument 1 asks for a continuous hold; 2 does not.
        assertTrue(RefuelInputPolicy.requiresContinuousHold(1));
        assertFalse(RefuelInputPolicy.requiresContinuousHold(2));
    }
}

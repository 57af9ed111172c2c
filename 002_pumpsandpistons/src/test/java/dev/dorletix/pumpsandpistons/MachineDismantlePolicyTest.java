/*
 * Exercises MachineDismantlePolicy, which guards breaking a machine behind a warning, an explicit
 * confirmation and a sneaking break within a limited span of ticks, along with the two-flag check
 * in AdapterPairSafety. The policy keeps pending state for each machine between attempt and
 * confirm calls, so the calls in each test must stay in their order.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.MachineDismantlePolicy.Confirmation;
import dev.dorletix.pumpsandpistons.MachineDismantlePolicy.Decision;

import org.junit.jupiter.api.Test;

class MachineDismantlePolicyTest {
    /**
     * Any object serves as a machine key, and another new Object() counts as a different machine.
     */
    private final Object machine = new Object();

    @Test
    void warnThenBlockThenConfirmedSneakingBreakPasses() {
        MachineDismantlePolicy policy = new MachineDismantlePolicy();
        // The first attempt warns, and a sneaking attempt before confirming is still blocked.
        assertEquals(Decision.WARN, policy.attempt(machine, 3, 100, true, false, false));
        assertEquals(Decision.BLOCK, policy.attempt(machine, 3, 150, true, false, true));
        // The confirmation is used up, so confirming again reports NONE, and a break without
        // sneaking is blocked even after confirming.
        assertEquals(Confirmation.CONFIRMED, policy.confirm(machine, 3, 160));
        assertEquals(Confirmation.NONE, policy.confirm(machine, 3, 170));
        assertEquals(Decision.BLOCK, policy.attempt(machine, 3, 170, true, false, false));
        // With the confirmation at tick 160, tick 359 still passes and tick 360 warns again, so
        // the confirmation lapses between those two ticks.
        assertEquals(Decision.ALLOW, policy.attempt(machine, 3, 359, true, false, true));
        assertEquals(Decision.WARN, policy.attempt(machine, 3, 360, true, false, true));
    }

    @Test
    void changedContentsWindowsAndOtherMachinesStartOver() {
        MachineDismantlePolicy policy = new MachineDismantlePolicy();
        policy.attempt(machine, 1, 0, true, false, false);
        // Confirming with a different second argument (2 instead of 1) reports CONTENTS_CHANGED
        // and drops the pending entry.
        assertEquals(Confirmation.CONTENTS_CHANGED, policy.confirm(machine, 2, 10));
        assertFalse(policy.valid(machine, 10));

        policy.attempt(machine, 1, 0, true, false, false);
        policy.confirm(machine, 1, 10);
        // After confirming with 1, a break with 2, a break on another machine, or one at a much
        // later tick all fall back to WARN.
        assertEquals(Decision.WARN, policy.attempt(machine, 2, 20, true, false, true));
        assertEquals(Decision.WARN, policy.attempt(new Object(), 2, 21, true, false, true));
        assertEquals(Decision.WARN, policy.attempt(machine, 2, 400, true, false, true));
        assertEquals(Confirmation.NONE, policy.confirm(machine, 2, 700));
    }

    @Test
    void creativeAndEmptyMachinesBreakFreelyAndClearThePending() {
        MachineDismantlePolicy policy = new MachineDismantlePolicy();
        policy.attempt(machine, 1, 0, true, false, false);
        // A true fifth flag allows the break at once and clears the pending warning, and a false
        // fourth flag also allows it.
        assertEquals(Decision.ALLOW, policy.attempt(machine, 1, 5, true, true, false));
        assertFalse(policy.valid(machine, 5));
        assertEquals(Decision.ALLOW, policy.attempt(machine, 1, 6, false, false, false));
        // protects is true when the last flag is set or the third value is nonzero, and false when
        // all values are zero and the flag is off.
        assertTrue(MachineDismantlePolicy.protects(0, 0, 0, true));
        assertTrue(MachineDismantlePolicy.protects(0, 0, 1, false));
        assertFalse(MachineDismantlePolicy.protects(0, 0, 0, false));
    }

    @Test
    void onlyAutomobilityWithoutItsAdapterIsUnsafe() {
        // Of the four flag pairs, only the first flag set without the second is unsafe.
        assertTrue(AdapterPairSafety.isSafe(false, false));
        assertTrue(AdapterPairSafety.isSafe(true, true));
        assertTrue(AdapterPairSafety.isSafe(false, true));
        assertFalse(AdapterPairSafety.isSafe(true, false));
    }
}

/*
 * Pins down, with plain JUnit assertions, the arithmetic behind moving fuel: the amount due after
 * some ticks, manual drain plans, gauge widths, conversion from legacy damage, pump and can plans,
 * and the hold state that keeps a held pour going. Each test calls static helpers or small records
 * of FuelMath and PumpCanTransferLogic directly, so no game instance runs.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FuelTransferMathTest {
    @Test
    void cumulativeTransferIsQuantizedAndCappedUnquantized() {
        // The expected values work out as rate × ticks / 20: 5000 × 3 / 20 = 750, already a
        // multiple of the 10 ml quantum.
        assertEquals(750, FuelMath.cumulativeTransferMl(5000, 3, 20000, 10));
        // 1010 × 5 / 20 = 252.5, rounded down to the 10 ml quantum, gives 250.
        assertEquals(250, FuelMath.cumulativeTransferMl(1010, 5, 20000, 10));
        // 5000 × 100 / 20 = 25000 exceeds the 1005 cap, and the cap comes back as is rather than
        // rounded to 1000.
        assertEquals(1005, FuelMath.cumulativeTransferMl(5000, 100, 1005, 10));
        // Maximal inputs must not overflow into a negative or small result; the answer is still
        // the 20000 cap.
        assertEquals(20000, FuelMath.cumulativeTransferMl(Integer.MAX_VALUE, Integer.MAX_VALUE, 20000, 10));
        // A negative rate yields nothing rather than a negative transfer.
        assertEquals(0, FuelMath.cumulativeTransferMl(-5000, 40, 20000, 10));
    }

    @Test
    void drainPlanSplitsOffOnlyATraceBelowOneQuantum() {
        // 1005 fits under the 2000 limit, and the 5 ml left below one 10 ml quantum is split off
        // as a trace rather than drained.
        assertEquals(new FuelMath.ManualDrainPlan(1000, 5), FuelMath.manualDrainPlan(1005, 2000, 10));
        // Capped at the 2000 limit; the 3005 ml left behind is more than a quantum, so no trace is
        // split off.
        assertEquals(new FuelMath.ManualDrainPlan(2000, 0), FuelMath.manualDrainPlan(5005, 2000, 10));
        assertEquals(new FuelMath.ManualDrainPlan(0, 0), FuelMath.manualDrainPlan(-40, 2000, 10));
    }

    @Test
    void barsAndLegacyDamageFollowTheStoredAmount() {
        // A full tank fills all 13 pixels, 10005 of 20000 gives 7 (half of 13 is not cut down to
        // 6), and a negative amount gives an empty bar.
        assertEquals(13, FuelMath.remainingBarWidth(20000, 20000, 10, 13));
        assertEquals(7, FuelMath.remainingBarWidth(10005, 20000, 10, 13));
        assertEquals(0, FuelMath.remainingBarWidth(-1, 20000, 10, 13));
        // Damage 1 of 4 leaves 3 steps of 2500, giving 7500; damage past the maximum clamps to 0,
        // and negative damage clamps to the full 4 × 2500.
        assertEquals(7500, FuelMath.amountFromLegacyDamage(1, 4, 2500));
        assertEquals(0, FuelMath.amountFromLegacyDamage(9, 4, 2500));
        assertEquals(10000, FuelMath.amountFromLegacyDamage(-3, 4, 2500));
    }

    @Test
    void pumpCanPlansRespectFreeSpaceOnBothSides() {
        // The can holds 20000, but the pump has only 400000 − 395005 = 4995 free, rounded down to
        // the quantum as 4990; a full pump gives 0.
        assertEquals(4990, PumpCanTransferLogic.pourPlan(20000, 395005, 400000));
        assertEquals(0, PumpCanTransferLogic.pourPlan(20000, 400000, 400000));
        // From a 100000 ml pump into a can already holding 5000, 15000 is planned, which fits a
        // 20000 ml can; from a 3007 ml pump, the 7 ml below a quantum stays behind as the trace.
        assertEquals(new FuelMath.ManualDrainPlan(15000, 0), PumpCanTransferLogic.fillPlan(100000, 5000));
        assertEquals(new FuelMath.ManualDrainPlan(3000, 7), PumpCanTransferLogic.fillPlan(3007, 0));
        // With 5000 × 2 / 20 = 500 due so far, 250 already sent leaves 250; 900 already sent is
        // past what is due, so nothing more is requested.
        assertEquals(250, PumpCanTransferLogic.request(5000, 2, 20000, 250));
        assertEquals(0, PumpCanTransferLogic.request(5000, 2, 20000, 900));
    }

    @Test
    void holdPacketsAcceptOnlyTheLiveSessionOrABareRelease() {
        // A matching session is accepted whether held or not, packet session 0 is accepted only as
        // a release, a different session id is refused, and with live session 0 nothing is
        // accepted.
        assertTrue(PumpCanTransferLogic.acceptsHold(4, 4, true));
        assertTrue(PumpCanTransferLogic.acceptsHold(4, 0, false));
        assertFalse(PumpCanTransferLogic.acceptsHold(4, 0, true));
        assertFalse(PumpCanTransferLogic.acceptsHold(4, 3, false));
        assertFalse(PumpCanTransferLogic.acceptsHold(0, 0, false));
    }

    @Test
    void holdTimesOutTwentyTicksAfterTheLastHeartbeatAndReleaseIsFinal() {
        // Before any heartbeat the hold reports WAITING.
        PumpCanTransferLogic.Hold hold = new PumpCanTransferLogic.Hold();
        for (int tick = 1; tick <= 5; tick++) {
            assertEquals(PumpCanTransferLogic.HoldState.WAITING, hold.tick());
        }
        // One heartbeat after tick 5 keeps HOLDING for exactly 20 ticks (6 through 25), and the
        // 21st reports TIMED_OUT.
        hold.update(true);
        for (int tick = 6; tick <= 25; tick++) {
            assertEquals(PumpCanTransferLogic.HoldState.HOLDING, hold.tick());
        }
        assertEquals(PumpCanTransferLogic.HoldState.TIMED_OUT, hold.tick());

        // A release followed by a later heartbeat still ends as RELEASED, so a release cannot be
        // undone.
        PumpCanTransferLogic.Hold released = new PumpCanTransferLogic.Hold();
        released.update(false);
        released.update(true);
        assertEquals(PumpCanTransferLogic.HoldState.RELEASED, released.tick());

        // With no heartbeat at all, the waiting hold also times out on its 21st tick.
        PumpCanTransferLogic.Hold silent = new PumpCanTransferLogic.Hold();
        for (int tick = 1; tick <= 20; tick++) {
            silent.tick();
        }
        assertEquals(PumpCanTransferLogic.HoldState.TIMED_OUT, silent.tick());
    }

    @Test
    void resumeNeedsTheSamePumpAndStackInstances() {
        Object pump = new Object();
        Object stack = new Object();
        // Matching compares the pump and stack objects by instance, not only the text and number
        // fields.
        PumpCanTransferLogic.ResumeKey key = new PumpCanTransferLogic.ResumeKey("p", pump, stack, "main", 0, "overworld", "0,64,0", 1, 5000, 1);
        assertTrue(key.matches(new PumpCanTransferLogic.ResumeKey("p", pump, stack, "main", 0, "overworld", "0,64,0", 1, 5000, 1)));
        // A fresh stack object, or an amount of 5010 instead of 5000, breaks the match.
        assertFalse(key.matches(new PumpCanTransferLogic.ResumeKey("p", pump, new Object(), "main", 0, "overworld", "0,64,0", 1, 5000, 1)));
        assertFalse(key.matches(new PumpCanTransferLogic.ResumeKey("p", pump, stack, "main", 0, "overworld", "0,64,0", 1, 5010, 1)));
        assertFalse(key.matches(null));
    }
}

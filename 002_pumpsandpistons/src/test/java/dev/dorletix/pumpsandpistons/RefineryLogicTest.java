/*
 * Tests the pure rules in RefineryLogic: cycling and decoding of refining modes, the fixed batch
 * for each mode, the check for whether a batch may start, and crediting a finished batch to the
 * state. Every call is static or goes through a record, so no game runs.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RefineryLogicTest {
    @Test
    void modesCycleAndUnknownIdsFallBackToBalanced() {
        // next wraps around, so PETROL_FOCUS goes to BALANCED and DIESEL_FOCUS to PETROL_FOCUS; id
        // 2 decodes to DIESEL_FOCUS, and an unknown id such as −7 falls back to BALANCED.
        assertEquals(RefineryLogic.Mode.BALANCED, RefineryLogic.Mode.PETROL_FOCUS.next());
        assertEquals(RefineryLogic.Mode.PETROL_FOCUS, RefineryLogic.Mode.DIESEL_FOCUS.next());
        assertEquals(RefineryLogic.Mode.DIESEL_FOCUS, RefineryLogic.Mode.byId(2));
        assertEquals(RefineryLogic.Mode.BALANCED, RefineryLogic.Mode.byId(-7));
    }

    @Test
    void recipesSplitTenLitresOfCrudeByMode() {
        // Each batch takes 10000 ml of crude, the petrol and diesel outputs shift with the mode,
        // and the fourth value is 1 in every mode.
        assertEquals(new RefineryLogic.Batch(10_000, 7_000, 2_000, 1), RefineryLogic.recipe(RefineryLogic.Mode.PETROL_FOCUS));
        assertEquals(new RefineryLogic.Batch(10_000, 5_000, 4_000, 1), RefineryLogic.recipe(RefineryLogic.Mode.BALANCED));
        assertEquals(new RefineryLogic.Batch(10_000, 2_500, 6_500, 1), RefineryLogic.recipe(RefineryLogic.Mode.DIESEL_FOCUS));
        // A saved snapshot matches only the current recipe for its mode, so the petrol-focus split
        // is rejected under BALANCED.
        assertTrue(RefineryLogic.matchesRecipeSnapshot(RefineryLogic.Mode.BALANCED, 10_000, 5_000, 4_000, 1));
        assertFalse(RefineryLogic.matchesRecipeSnapshot(RefineryLogic.Mode.BALANCED, 10_000, 7_000, 2_000, 1));
    }

    @Test
    void batchesNeedCrudeAndHeadroomInEveryOutput() {
        RefineryLogic.Mode petrol = RefineryLogic.Mode.PETROL_FOCUS;
        // Petrol 9000 + 7000 exactly reaches the 16000 cap and the count 63 + 1 reaches 64, so the
        // batch may start; each limit is inclusive.
        assertTrue(RefineryLogic.canStartBatch(petrol, 10_000, 9_000, 0, 16_000, 16_000, 63, 64));
        // Refused in turn: 9990 crude is short of 10000, 9010 + 7000 and 14010 + 2000 overshoot
        // 16000, 64 + 1 overshoots 64, and a negative petrol amount fails.
        assertFalse(RefineryLogic.canStartBatch(petrol, 9_990, 0, 0, 16_000, 16_000, 0, 64));
        assertFalse(RefineryLogic.canStartBatch(petrol, 10_000, 9_010, 0, 16_000, 16_000, 0, 64));
        assertFalse(RefineryLogic.canStartBatch(petrol, 10_000, 0, 14_010, 16_000, 16_000, 0, 64));
        assertFalse(RefineryLogic.canStartBatch(petrol, 10_000, 0, 0, 16_000, 16_000, 64, 64));
        assertFalse(RefineryLogic.canStartBatch(petrol, 10_000, -1, 0, 16_000, 16_000, 0, 64));
    }

    @Test
    void finishingABatchCreditsOutputsOrLeavesTheStateAlone() {
        RefineryLogic.State full = new RefineryLogic.State(25_000, 0, 0, 0);
        // 25000 − 10000 leaves 15000 crude, with the diesel-focus outputs credited.
        assertEquals(new RefineryLogic.State(15_000, 2_500, 6_500, 1),
                RefineryLogic.finishBatch(RefineryLogic.Mode.DIESEL_FOCUS, full, 100_000, 100_000, 64));
        RefineryLogic.State starved = new RefineryLogic.State(5_000, 0, 0, 0);
        // With only 5000 ml of crude, the same State instance comes back unchanged.
        assertSame(starved, RefineryLogic.finishBatch(RefineryLogic.Mode.BALANCED, starved, 100_000, 100_000, 64));
    }
}

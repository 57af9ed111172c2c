/*
 * Unit tests for the static fuel-burn arithmetic, with no game started. The tests cover clamping
 * of the per-tick distance, multipliers for torque, vehicle load, speed, acceleration and high
 * speed, and the per-tick burn, which is zero unless the engine runs and must stay finite. They
 * also cover turning a fractional burn into whole millilitres while the leftover fraction is
 * carried into the next tick.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FuelConsumptionMathTest {
    /**
     * A tolerance for comparing doubles, since multiplied floats rarely come out exact.
     */
    private static final double EPSILON = 1.0E-9;

    @Test
    void distanceIsFiniteAndCappedPerTick() {
        // NaN and negative distances count as no travel. An enormous distance is capped at 10 per
        // tick.
        assertEquals(0.0, FuelConsumptionMath.continuousDistance(Double.NaN));
        assertEquals(0.0, FuelConsumptionMath.continuousDistance(-1.0));
        assertEquals(10.0, FuelConsumptionMath.continuousDistance(Double.MAX_VALUE));
        assertEquals(0.4, FuelConsumptionMath.continuousDistance(0.4));
    }

    @Test
    void vehicleMultipliersFollowTorqueLoadAndSpeed() {
        // A torque of 1.5 with a factor of 2.0 gives 3.0. Zero torque does not give zero; it is
        // floored at 0.25. A NaN torque gives the neutral 1.0.
        assertEquals(3.0, FuelConsumptionMath.torqueMultiplier(1.5, 2.0), EPSILON);
        assertEquals(0.25, FuelConsumptionMath.torqueMultiplier(0.0, 2.0), EPSILON);
        assertEquals(1.0, FuelConsumptionMath.torqueMultiplier(Double.NaN, 2.0), EPSILON);
        assertEquals(2.5, FuelConsumptionMath.vehicleLoadMultiplier(1.0, 3, 1.0, 0.5), EPSILON);
        // Going from 3 to 9 in the integer argument adds only 1.0, from 2.5 to 3.5, so growth in
        // that argument is bounded.
        assertEquals(3.5, FuelConsumptionMath.vehicleLoadMultiplier(1.0, 9, 1.0, 0.5), EPSILON);
        assertEquals(2.0, FuelConsumptionMath.speedMultiplier(0.5, 0.5, 1.0, 1.0, 3.0), EPSILON);
        // At a speed of 5.0 the result stops at the fifth argument, 1.6.
        assertEquals(1.6, FuelConsumptionMath.speedMultiplier(5.0, 0.5, 0.95, 0.15, 1.6), EPSILON);
        // At zero speed the result is the third argument, 0.95, even though the fifth argument is
        // only 0.5.
        assertEquals(0.95, FuelConsumptionMath.speedMultiplier(0.0, 0.0, 0.95, 0.15, 0.5), EPSILON);
        // 0.575 is above the 0.5 threshold, and the result 1.325 lies halfway between 1.0 and
        // 1.65. The value 0.2, below the threshold, gives the neutral 1.0.
        assertEquals(1.325, FuelConsumptionMath.observedAccelerationMultiplier(0.575, 0.5, 1.0, 1.65), EPSILON);
        assertEquals(1.0, FuelConsumptionMath.observedAccelerationMultiplier(0.2, 0.5, 1.0, 1.65), EPSILON);
        assertEquals(1.325, FuelConsumptionMath.observedHighSpeedMultiplier(1.5, 1.0, 1.65), EPSILON);
    }

    @Test
    void burnNeedsARunningEngineAndStaysFinite() {
        // An engine that is not running burns nothing, whatever the rates are.
        assertEquals(0.0, FuelConsumptionMath.tickBurnMl(1.0, false, 0.075, 0.015, 1.0, 1.0));
        assertEquals(0.075 * 2 + 0.015 * 0.8, FuelConsumptionMath.tickBurnMl(1.0, true, 0.075, 0.015, 2.0, 0.8), EPSILON);
        // A product that would overflow to infinity gives a burn of 0 rather than a non-finite
        // value.
        assertEquals(0.0, FuelConsumptionMath.tickBurnMl(10.0, true, Double.MAX_VALUE, 0.0, Double.MAX_VALUE, 0.0));
    }

    @Test
    void consumptionTakesWholeMillilitresAndCarriesTheFraction() {
        // The carried 0.9 plus this tick's 2.3 makes 3.2, so 3 ml are taken and 0.2 is carried
        // forward.
        FuelConsumptionMath.Consumption step = FuelConsumptionMath.consume(100, 0.9, 2.3);
        assertEquals(3, step.consumedMl());
        assertEquals(0.2, step.remainder(), EPSILON);
        // The tank holds only 4 ml against a burn of 0.5 + 3.7 = 4.2. It is emptied to 4 ml taken,
        // and the remainder resets to 0.
        assertEquals(new FuelConsumptionMath.Consumption(4, 0.0), FuelConsumptionMath.consume(4, 0.5, 3.7));
        assertEquals(new FuelConsumptionMath.Consumption(0, 0.0), FuelConsumptionMath.consume(0, 0.5, 3.7));
        // A carried fraction of 5.0 with no burn this tick takes nothing, so the remainder alone
        // never draws fuel.
        assertEquals(0, FuelConsumptionMath.consume(100, 5.0, 0.0).consumedMl());
    }
}

/*
 * Adapts a FuelledAutomobile to the FuelTank API by forwarding each query, insert and extract to
 * the entity. It keeps no state of its own, so every read reflects the entity's current fuel.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.api.FuelTank;

import java.util.Objects;

final class AutomobilityFuelTank implements FuelTank {
    private final FuelledAutomobile fuelled;

    AutomobilityFuelTank(FuelledAutomobile fuelled) {
        // Fails at construction on null rather than on first use.
        this.fuelled = Objects.requireNonNull(fuelled, "fuelled");
    }

    @Override public FuelType requiredFuelType() { return fuelled.pumpsandpistons$getRequiredFuelType(); }
    @Override public FuelType storedFuelType() { return fuelled.pumpsandpistons$getFuelType(); }
    @Override public int amountMl() { return fuelled.pumpsandpistons$getFuelMl(); }
    @Override public int capacityMl() { return fuelled.pumpsandpistons$getCapacityMl(); }
    /**
     * Returns whatever the entity reports; the adapter adds no clamping or type check of its own.
     */
    @Override public int insert(FuelType fuelType, int requestedMl) {
        return fuelled.pumpsandpistons$insertFuel(fuelType, requestedMl);
    }
    @Override public int extract(int requestedMl) { return fuelled.pumpsandpistons$extractFuel(requestedMl); }
}

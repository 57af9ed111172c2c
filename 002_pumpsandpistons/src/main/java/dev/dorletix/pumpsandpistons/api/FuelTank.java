package dev.dorletix.pumpsandpistons.api;

import dev.dorletix.pumpsandpistons.FuelType;

/** Fuel tank owned by a resolved target. */
public interface FuelTank {
    FuelType requiredFuelType();
    FuelType storedFuelType();
    int amountMl();
    int capacityMl();
    /**
     * Should return between zero and requestedMl; the registry logs any other value and clamps it
     * into that range.
     */
    int insert(FuelType offeredType, int requestedMl);
    int extract(int requestedMl);
}

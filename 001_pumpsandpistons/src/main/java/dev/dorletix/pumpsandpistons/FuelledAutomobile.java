/*
 * Contract for reading a vehicle's tank amount, capacity and fuel types, and for inserting or
 * extracting fuel in milliliters.
 */
package dev.dorletix.pumpsandpistons;

/** Fuel tank access on Automobility vehicles. */
public interface FuelledAutomobile {
    int pumpsandpistons$getFuelMl();
    int pumpsandpistons$getCapacityMl();
    FuelType pumpsandpistons$getFuelType();
    FuelType pumpsandpistons$getRequiredFuelType();
    int pumpsandpistons$insertFuel(FuelType fuelType, int amountMl);
    int pumpsandpistons$extractFuel(int amountMl);
}

package dev.dorletix.pumpsandpistons.api;

/** Optional read-only consumption telemetry. */
public interface FuelConsumptionCapability {
    boolean active();
    /**
     * The registry rejects telemetry unless speed is finite and non-negative and load lies within
     * zero to one.
     */
    double speedBlocksPerTick();
    double loadFactor();
}

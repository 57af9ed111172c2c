package dev.dorletix.pumpsandpistons.api;

import java.util.Optional;

/** Resolves a candidate into one fuel target. */
public interface FuelTargetProvider {
    String id();
    /**
     * Higher priorities resolve first; equal priorities resolve in ID order.
     */
    default int priority() { return 0; }
    Optional<FuelTarget> resolve(FuelTargetQuery query);
}

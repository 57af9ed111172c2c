package dev.dorletix.pumpsandpistons.api;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Domain adapter for one third-party fuel tank. */
public interface FuelTarget {
    /**
     * Must be non-blank, have no leading or trailing whitespace or control characters, and be at
     * most 512 characters long.
     */
    String targetId();
    Vec3 hoseAnchor();
    boolean isStopped();
    boolean mayAccess(Player player);
    FuelTank tank();
    /** Optional read-only telemetry; empty by default. */
    default Optional<FuelConsumptionCapability> consumptionCapability() { return Optional.empty(); }
}

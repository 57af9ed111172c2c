/*
 * Bundles the object a provider is asked to resolve with an optional player and hit location. Only
 * the candidate is required; the other two may be null.
 */
package dev.dorletix.pumpsandpistons.api;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Immutable resolution context for one candidate. */
public record FuelTargetQuery(
    Object candidate,
    @Nullable Player player,
    @Nullable Vec3 hitLocation) {
    /**
     * Rejecting a null candidate here means providers can use candidate() without checking it
     * first.
     */
    public FuelTargetQuery {
        Objects.requireNonNull(candidate, "candidate");
    }

    public static FuelTargetQuery of(Object candidate) {
        return new FuelTargetQuery(candidate, null, null);
    }

    public @Nullable Player player() {
        return player;
    }

    public @Nullable Vec3 hitLocation() {
        return hitLocation;
    }
}

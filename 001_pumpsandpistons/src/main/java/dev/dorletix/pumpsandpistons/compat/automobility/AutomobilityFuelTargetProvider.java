/*
 * Lets the fuel system treat Automobility vehicles as refuelling targets. resolve accepts either
 * the automobile itself or one of its hitbox entities, and yields a Target only for a live
 * automobile that also implements FuelledAutomobile. The Target gives an id built from the
 * dimension and UUID, a hose anchor point, stop and access checks, and a new tank view on each
 * call. Its consumption capability reads engine state, speed and passenger count live from the
 * entity.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import dev.dorletix.pumpsandpistons.FuelledAutomobile;
import dev.dorletix.pumpsandpistons.api.FuelConsumptionCapability;
import dev.dorletix.pumpsandpistons.api.FuelTank;
import dev.dorletix.pumpsandpistons.api.FuelTarget;
import dev.dorletix.pumpsandpistons.api.FuelTargetProvider;
import dev.dorletix.pumpsandpistons.api.FuelTargetQuery;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.entity.HitboxEntity;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AutomobilityFuelTargetProvider implements FuelTargetProvider {
    @Override
    public String id() {
        return "pumps_and_pistons_automobility:automobiles";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public Optional<FuelTarget> resolve(FuelTargetQuery query) {
        // A hitbox entity resolves to its parent automobile, so both lead to the same target.
        AutomobileEntity automobile = query.candidate() instanceof AutomobileEntity direct
                ? direct
                : query.candidate() instanceof HitboxEntity hitbox
                ? hitbox.automobile()
                : null;
        if (automobile == null || automobile.isRemoved()
                || !(automobile instanceof FuelledAutomobile fuelled)) {
            return Optional.empty();
        }
        return Optional.of(new Target(automobile, fuelled));
    }

    private record Target(
            AutomobileEntity automobile,
            FuelledAutomobile fuelled
    ) implements FuelTarget {
        @Override
        public String targetId() {
            // Joining the dimension id and the UUID keeps the id unique across dimensions.
            return automobile.level().dimension().identifier()
                    + "/entity/" + automobile.getUUID();
        }

        @Override
        public Vec3 hoseAnchor() {
            // The height offset is 58% of the bounding-box height, clamped to 0.45..1.25 blocks. A
            // 1.0-block-tall vehicle gets 0.58; a 3-block one gets 1.25.
            return automobile.position().add(
                    0.0D, Math.clamp(automobile.getBbHeight() * 0.58D, 0.45D, 1.25D), 0.0D);
        }

        @Override
        public boolean isStopped() {
            // Stopped means horizontal speed within 0.08 in either direction, not exactly zero.
            return Math.abs(automobile.getHSpeed()) <= 0.08F;
        }

        @Override
        public boolean mayAccess(Player player) {
            // Invulnerable automobiles can be fuelled only by creative players.
            return !automobile.isInvulnerable() || player.isCreative();
        }

        @Override
        public FuelTank tank() {
            return new AutomobilityFuelTank(fuelled);
        }

        @Override
        public Optional<FuelConsumptionCapability> consumptionCapability() {
            return Optional.of(new FuelConsumptionCapability() {
                @Override
                public boolean active() {
                    return automobile.engineRunning();
                }

                @Override
                public double speedBlocksPerTick() {
                    // The sign is dropped so that movement in either direction counts.
                    return Math.abs(automobile.getHSpeed());
                }

                // With 0 passengers the factor is 0.25, and each passenger adds 0.15. Five
                // passengers reach the cap: 0.25 + 5 * 0.15 = 1.0.
                @Override
                public double loadFactor() {
                    // Passenger count stands in for engine load.
                    return Math.clamp(0.25D + automobile.getPassengers().size() * 0.15D,
                            0.0D, 1.0D);
                }
            });
        }
    }
}

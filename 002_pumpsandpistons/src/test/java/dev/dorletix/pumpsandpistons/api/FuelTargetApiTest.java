/*
 * Exercises the public fuel target API without a world. Providers registered with an id and a
 * priority turn a candidate name into a target, and a session on that target reserves it and
 * judges fills. Tank is a minimal FuelTank that takes only gasoline up to its capacity. Provider
 * answers only the candidate "boat" and throws when it has no target id. Registration goes through
 * static calls, so every provider registered here stays in the registry until its registration is
 * closed.
 */
package dev.dorletix.pumpsandpistons.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletix.pumpsandpistons.FuelType;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FuelTargetApiTest {
    /** Another mod's tank: holds gasoline up to its capacity. */
    private static final class Tank implements FuelTank {
        int amount;
        final int capacity;

        Tank(int capacity) {
            this.capacity = capacity;
        }

        @Override public FuelType requiredFuelType() { return FuelType.GASOLINE; }
        /**
         * Reports NONE while empty, so the stored type follows the contents.
         */
        @Override public FuelType storedFuelType() { return amount > 0 ? FuelType.GASOLINE : FuelType.NONE; }
        @Override public int amountMl() { return amount; }
        @Override public int capacityMl() { return capacity; }
        @Override public int insert(FuelType offered, int requested) {
            // Wrong fuel gets 0. Otherwise the request is cut to the free space: with capacity
            // 1,000 and 900 stored, a request of 600 takes 100.
            int accepted = offered == FuelType.GASOLINE ? Math.min(requested, capacity - amount) : 0;
            amount += accepted;
            return accepted;
        }
        /**
         * Takes at most what is stored, so amount never goes below zero.
         */
        @Override public int extract(int requested) {
            int taken = Math.min(requested, amount);
            amount -= taken;
            return taken;
        }
    }

    private record Provider(String id, int priority, String targetId, Tank tank) implements FuelTargetProvider {
        @Override
        public Optional<FuelTarget> resolve(FuelTargetQuery query) {
            if (!"boat".equals(query.candidate())) return Optional.empty();
            // Thrown only after the candidate matches, so this provider fails on "boat" and
            // answers nothing for other names.
            if (targetId == null) throw new IllegalStateException("broken provider");
            return Optional.of(new FuelTarget() {
                @Override public String targetId() { return targetId; }
                @Override public Vec3 hoseAnchor() { return Vec3.ZERO; }
                // Stopped and open to every player, so only fuel type and the session decide the
                // fill checks.
                @Override public boolean isStopped() { return true; }
                @Override public boolean mayAccess(Player player) { return true; }
                @Override public FuelTank tank() { return tank; }
            });
        }
    }

    @Test
    void highestPriorityProviderWinsAndASessionReservesItsTarget() {
        Tank tank = new Tank(1_000);
        FuelTargetRegistry.registerProvider(new Provider("othermod:boats", 5, "boat/1", tank));
        FuelTargetRegistry.registerProvider(new Provider("othermod:broken", 50, null, null));
        FuelTargetRegistry.ProviderRegistration fallback = FuelTargetRegistry.registerProvider(new Provider("othermod:fallback", 1, "boat/x", new Tank(5)));
        // The broken provider has the highest priority at 50 but throws, and the test expects
        // boats at 5 to win over fallback at 1.
        FuelTargetRegistry.ResolvedTarget target = FuelTargetRegistry.resolveTarget("boat").orElseThrow();
        assertEquals(new FuelTargetKey("othermod:boats", "boat/1"), target.key());
        assertTrue(FuelTargetRegistry.resolveTarget("car").isEmpty());

        FuelTargetSession session = FuelTargetSession.tryOpen(target).orElseThrow();
        // A second session on the same target cannot open while the first holds it.
        assertTrue(FuelTargetSession.tryOpen(FuelTargetRegistry.resolveTarget("boat").orElseThrow()).isEmpty());
        // Direct insertion gives 0 while the session is open, and 100 once it is closed.
        assertEquals(0, target.insertFuel(FuelType.GASOLINE, 100));
        assertEquals(FuelTargetSession.Status.READY, session.validateFill(target, FuelType.GASOLINE, true));
        assertEquals(FuelTargetSession.Status.WRONG_FUEL, session.validateFill(target, FuelType.DIESEL, true));
        // The test expects 500 mL from these arguments, and the same 500 ends up in the tank.
        assertEquals(500, session.reconcileInsertedFuel(target, FuelType.GASOLINE, 600, 250));
        assertEquals(500, tank.amountMl());
        session.close();
        assertEquals(FuelTargetSession.Status.SESSION_CLOSED, session.validateFill(target, FuelType.GASOLINE, true));
        assertEquals(100, target.insertFuel(FuelType.GASOLINE, 100));

        // Closing the fallback's registration leaves boats and broken, hence two.
        fallback.close();
        assertEquals(2, FuelTargetRegistry.registeredProviders().size());
        // An id already registered is refused with IllegalStateException whatever its priority. An
        // id not in namespace:path form is refused with IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> FuelTargetRegistry.registerProvider(new Provider("othermod:boats", 0, "b", tank)));
        assertThrows(IllegalArgumentException.class, () -> FuelTargetRegistry.registerProvider(new Provider("No Namespace", 0, "b", tank)));
    }
}

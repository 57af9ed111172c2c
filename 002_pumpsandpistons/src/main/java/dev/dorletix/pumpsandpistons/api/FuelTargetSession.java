/*
 * Wraps a TargetReservation so callers can check and fill a target they exclusively hold. tryOpen
 * takes the reservation. validateFill confirms the session is live and owns the given target, then
 * runs the shared inspectFill interlock. Inserts and extracts delegate to the reservation, and the
 * reconcile variants trim the result to whole quanta by undoing the remainder. close releases
 * ownership for the next holder.
 */
package dev.dorletix.pumpsandpistons.api;

import dev.dorletix.pumpsandpistons.FuelType;

import java.util.Objects;
import java.util.Optional;

/** Checked public wrapper around a live reservation. Close it to release ownership. */
public final class FuelTargetSession implements AutoCloseable {
    private final FuelTargetRegistry.TargetReservation reservation;

    private FuelTargetSession(FuelTargetRegistry.TargetReservation reservation) {
        this.reservation = reservation;
    }

    public static Optional<FuelTargetSession> tryOpen(FuelTargetRegistry.ResolvedTarget target) {
        Objects.requireNonNull(target, "target");
        // Empty when any holder already reserves the target's key.
        return target.tryReserve().map(FuelTargetSession::new);
    }

    public FuelTargetKey key() {
        return reservation.key();
    }

    public boolean isActive() {
        return reservation.isActive();
    }

    public enum Status {
        READY,
        ACCESS_DENIED,
        TARGET_MOVING,
        NO_FUEL_NEEDED,
        WRONG_FUEL,
        TANK_FULL,
        TARGET_UNAVAILABLE,
        TARGET_CHANGED,
        SESSION_CLOSED
    }

    /** Checks that this session is still live and owns the target before inspecting the fill. */
    public Status validateFill(FuelTargetRegistry.ResolvedTarget target, FuelType offeredType, boolean accessAllowed) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(offeredType, "offeredType");
        // A closed session reports SESSION_CLOSED before any ownership or tank check.
        if (!isActive()) {
            return Status.SESSION_CLOSED;
        }
        if (!reservation.owns(target)) {
            return Status.TARGET_CHANGED;
        }
        return inspectFill(target, offeredType, accessAllowed);
    }

    /** Fill interlock: checks access, tank state, fuel type, motion and capacity in that order. */
    public static Status inspectFill(
        FuelTargetRegistry.ResolvedTarget target,
        FuelType offeredType,
        boolean accessAllowed) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(offeredType, "offeredType");
        // Access is supplied by the caller; this check does not call target.mayAccess itself.
        if (!accessAllowed) {
            return Status.ACCESS_DENIED;
        }

        // Empty here means the adapter failed or reported an invalid tank.
        Optional<FuelTargetRegistry.TankSnapshot> optionalTank = target.tankSnapshot();
        if (optionalTank.isEmpty()) {
            return Status.TARGET_UNAVAILABLE;
        }
        FuelTargetRegistry.TankSnapshot tank = optionalTank.get();
        if (tank.requiredFuelType() == FuelType.NONE) {
            return Status.NO_FUEL_NEEDED;
        }
        if (tank.requiredFuelType() != offeredType) {
            return Status.WRONG_FUEL;
        }
        // Adapter failure also reads as not stopped, giving TARGET_MOVING.
        if (!target.isStopped()) {
            return Status.TARGET_MOVING;
        }
        // A full tank, or a zero-capacity tank that needs fuel, reports TANK_FULL.
        if (tank.amountMl() >= tank.capacityMl()) {
            return Status.TANK_FULL;
        }
        return Status.READY;
    }

    public int insertFuel(FuelTargetRegistry.ResolvedTarget target, FuelType fuelType, int requestedMl) {
        return reservation.insertFuel(target, fuelType, requestedMl);
    }

    /**
     * Inserts, then extracts any remainder beyond a whole quantum. Only requests of at least one full
     * quantum are normalized.
     */
    public int reconcileInsertedFuel(
        FuelTargetRegistry.ResolvedTarget target,
        FuelType fuelType,
        int requestedMl,
        int preferredQuantumMl) {
        int quantum = requireQuantum(preferredQuantumMl);
        int inserted = insertFuel(target, fuelType, requestedMl);
        // With a quantum of 250, a request of 1000 that inserts 600 removes the 100 remainder and
        // returns 500 if that extract succeeds. A request of 100 is below the quantum and is
        // returned raw.
        if (requestedMl >= quantum && inserted > 0 && inserted % quantum != 0) {
            int rolledBack = extractFuel(target, inserted % quantum);
            return inserted - rolledBack;
        }
        return inserted;
    }

    public int extractFuel(FuelTargetRegistry.ResolvedTarget target, int requestedMl) {
        return reservation.extractFuel(target, requestedMl);
    }

    /** Extracts, then reinserts any remainder beyond a whole quantum; only requests of at least one quantum are normalized. */
    public int reconcileExtractedFuel(
        FuelTargetRegistry.ResolvedTarget target,
        FuelType fuelType,
        int requestedMl,
        int preferredQuantumMl) {
        int quantum = requireQuantum(preferredQuantumMl);
        int extracted = extractFuel(target, requestedMl);
        if (requestedMl >= quantum && extracted > 0 && extracted % quantum != 0) {
            // With a quantum of 250, extracting 600 reinserts 100 and returns 500. If the reinsert
            // is refused, the full 600 is reported.
            int refunded = insertFuel(target, fuelType, extracted % quantum);
            return extracted - refunded;
        }
        return extracted;
    }

    @Override
    public void close() {
        reservation.close();
    }

    private static int requireQuantum(int quantumMl) {
        // Rejecting zero also prevents a division by zero in the modulo checks.
        if (quantumMl <= 0) {
            throw new IllegalArgumentException("preferredQuantumMl must be positive");
        }
        return quantumMl;
    }
}

/*
 * Keeps a process-wide, priority-ordered list of fuel target providers and an exclusive
 * reservation table for the targets they resolve. resolveTarget asks the providers in order and
 * wraps the first valid answer in a ResolvedTarget. ResolvedTarget guards every adapter call: it
 * catches failures and out-of-range values, logs them, and returns a fallback instead of
 * propagating. Quantities change through one of two paths, both under RESERVATION_LOCK.
 * ResolvedTarget's own insert and extract work only while no reservation exists for the key. A
 * TargetReservation mutates only while the map still holds its token. Providers live in a
 * copy-on-write list, and reservations live in a lock-guarded map.
 */
package dev.dorletix.pumpsandpistons.api;

import dev.dorletix.pumpsandpistons.FuelType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-global provider and exclusive target reservation registry.
 *
 * <p>While a target is reserved, only the holder of that reservation can change its quantity
 * through this API.</p>
 */
public final class FuelTargetRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("pumps_and_pistons/fuel-targets");
    /**
     * A provider ID has the form namespace:path, both lowercase and each starting with a letter or
     * digit, and only the path may contain slashes. For example, "pumps:diesel/tank" matches,
     * while "Pumps:tank" and ":tank" do not.
     */
    private static final Pattern PROVIDER_ID =
        Pattern.compile("[a-z0-9][a-z0-9_.-]*:[a-z0-9][a-z0-9/._-]*");
    /**
     * Higher priority comes first, and equal priorities fall back to natural ID order. With "b:x"
     * at 5, "a:x" at 5 and "c:x" at 0, the resolution order is a:x, b:x, c:x.
     */
    private static final Comparator<ProviderEntry> PROVIDER_ORDER =
        Comparator.comparingInt(ProviderEntry::priority).reversed().thenComparing(ProviderEntry::id);

    private static final Object PROVIDER_LOCK = new Object();
    /**
     * Writers replace the whole immutable list under PROVIDER_LOCK. The volatile field lets
     * readers iterate a consistent snapshot without locking, so a registration or close during
     * resolveTarget only affects later lookups.
     */
    private static volatile List<ProviderEntry> providers = List.of();

    private static final Object RESERVATION_LOCK = new Object();
    /**
     * Maps each reserved key to its current holder's token. The map is a plain HashMap, so every
     * access goes through RESERVATION_LOCK. Token identity, not key presence alone, tells a live
     * reservation apart from a later one on the same key.
     */
    private static final Map<FuelTargetKey, ReservationToken> reservations = new HashMap<>();

    private FuelTargetRegistry() { }

    /** Registers a provider in deterministic priority-then-ID order; closing removes this exact registration. */
    public static ProviderRegistration registerProvider(FuelTargetProvider provider) {
        Objects.requireNonNull(provider, "provider");
        String id = validateProviderId(provider.id());
        // ID and priority are read once and frozen into the entry, so a provider whose id() or
        // priority() later returns something else keeps its registered position.
        int priority = provider.priority();
        ProviderEntry entry = new ProviderEntry(id, priority, provider);
        synchronized (PROVIDER_LOCK) {
            // The duplicate check and the list swap happen under the same lock, so two concurrent
            // registrations of one ID cannot both succeed.
            if (providers.stream().anyMatch(existing -> existing.id().equals(id))) {
                throw new IllegalStateException("Fuel target provider is already registered: " + id);
            }
            ArrayList<ProviderEntry> updated = new ArrayList<>(providers);
            updated.add(entry);
            updated.sort(PROVIDER_ORDER);
            providers = List.copyOf(updated);
        }
        // The handle refers to this entry by identity, so closing it never removes a later
        // registration that reuses the same ID.
        return new ProviderRegistration(entry);
    }

    /** Returns an immutable snapshot in the same deterministic resolution order. */
    public static List<ProviderDescriptor> registeredProviders() {
        // Reads the volatile list once, so the snapshot cannot mix two registration states.
        return providers.stream()
            .map(entry -> new ProviderDescriptor(entry.id(), entry.priority()))
            .toList();
    }

    public static boolean hasTargetProviders() {
        return !providers.isEmpty();
    }

    /**
     * Convenience overload for callers with no player or hit location.
     */
    public static Optional<ResolvedTarget> resolveTarget(Object candidate) {
        return resolveTarget(FuelTargetQuery.of(candidate));
    }

    public static Optional<ResolvedTarget> resolveTarget(FuelTargetQuery query) {
        Objects.requireNonNull(query, "query");
        // The first provider, in priority order, that returns a target with a valid ID wins. A
        // provider that throws, returns null, or reports an invalid target ID is logged and
        // skipped, so lower-priority providers still get their turn. The result is empty if none
        // claims the candidate.
        for (ProviderEntry entry : providers) {
            try {
                Optional<FuelTarget> optional = entry.provider().resolve(query);
                if (optional == null) {
                    throw new IllegalStateException("resolve returned null instead of Optional");
                }
                if (optional.isEmpty()) {
                    continue;
                }
                FuelTarget target = Objects.requireNonNull(optional.get(), "resolved target");
                String targetId = validateTargetId(target.targetId());
                return Optional.of(new ResolvedTarget(entry, targetId, target));
            } catch (RuntimeException | LinkageError error) {
                LOGGER.error("Fuel target provider {} failed while resolving {}",
                    entry.id(), query.candidate().getClass().getName(), error);
            }
        }
        return Optional.empty();
    }

    public record ProviderDescriptor(String id, int priority) { }

    public static final class ProviderRegistration implements AutoCloseable {
        private final ProviderEntry entry;
        private final AtomicBoolean closed = new AtomicBoolean();

        private ProviderRegistration(ProviderEntry entry) {
            this.entry = entry;
        }

        public String id() {
            return entry.id();
        }

        @Override
        public void close() {
            // compareAndSet makes close idempotent: only the first call edits the list.
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            synchronized (PROVIDER_LOCK) {
                // Filters by identity, not by ID, so only this exact registration is dropped.
                providers = providers.stream()
                    .filter(candidate -> candidate != entry)
                    .toList();
            }
        }
    }

    /** One resolved adapter instance. Direct mutation is refused while the target is reserved. */
    public static final class ResolvedTarget {
        private final String providerId;
        private final int providerPriority;
        /**
         * Kept so that TargetReservation can require the very same provider instance, not just an
         * equal ID.
         */
        private final ProviderEntry providerEntry;
        private final String targetId;
        private final FuelTarget target;

        private ResolvedTarget(ProviderEntry providerEntry, String targetId, FuelTarget target) {
            this.providerEntry = providerEntry;
            this.providerId = providerEntry.id();
            this.providerPriority = providerEntry.priority();
            this.targetId = targetId;
            this.target = target;
        }

        public FuelTargetKey key() {
            return new FuelTargetKey(providerId, targetId);
        }

        public String providerId() {
            return providerId;
        }

        public int providerPriority() {
            return providerPriority;
        }

        public String targetId() {
            return targetId;
        }

        public Optional<Vec3> hoseAnchor() {
            try {
                Vec3 anchor = Objects.requireNonNull(target.hoseAnchor(), "hoseAnchor");
                // A NaN or infinite coordinate counts as an adapter failure and yields empty,
                // never a point.
                if (!Double.isFinite(anchor.x) || !Double.isFinite(anchor.y) || !Double.isFinite(anchor.z)) {
                    throw new IllegalStateException("hoseAnchor must be finite");
                }
                return Optional.of(anchor);
            } catch (RuntimeException | LinkageError error) {
                return failed("reading hose anchor", error, Optional.empty());
            }
        }

        /** Interlock query. False is the safe fallback when the adapter fails. */
        public boolean isStopped() {
            try {
                return target.isStopped();
            } catch (RuntimeException | LinkageError error) {
                // On adapter failure the target is treated as moving, which makes inspectFill
                // report TARGET_MOVING and block the fill.
                return failed("checking the motion interlock", error, false);
            }
        }

        /** Authorization query. Failure denies access rather than bypassing target protection. */
        public boolean mayAccess(Player player) {
            Objects.requireNonNull(player, "player");
            try {
                return target.mayAccess(player);
            } catch (RuntimeException | LinkageError error) {
                return failed("checking target protection", error, false);
            }
        }

        public Optional<TankSnapshot> tankSnapshot() {
            try {
                FuelTank tank = requireTank();
                FuelType required = Objects.requireNonNull(tank.requiredFuelType(), "requiredFuelType");
                FuelType stored = Objects.requireNonNull(tank.storedFuelType(), "storedFuelType");
                int amount = tank.amountMl();
                int capacity = tank.capacityMl();
                // For example, amount 1200 with capacity 1000 is rejected, so callers get empty
                // instead of an inconsistent snapshot; amount 0 with capacity 0 passes.
                if (amount < 0 || capacity < 0 || amount > capacity) {
                    throw new IllegalStateException("tank amount must be between zero and capacity");
                }
                return Optional.of(new TankSnapshot(required, stored, amount, capacity));
            } catch (RuntimeException | LinkageError error) {
                return failed("reading tank state", error, Optional.empty());
            }
        }

        public Optional<ConsumptionSnapshot> consumptionSnapshot() {
            try {
                Optional<FuelConsumptionCapability> optional = target.consumptionCapability();
                if (optional == null) {
                    throw new IllegalStateException("consumptionCapability returned null instead of Optional");
                }
                if (optional.isEmpty()) {
                    return Optional.empty();
                }
                FuelConsumptionCapability capability = Objects.requireNonNull(optional.get(), "consumption capability");
                double speed = capability.speedBlocksPerTick();
                double load = capability.loadFactor();
                // Speed must be finite and non-negative, and load must lie in 0..1. A load of 1.2
                // or a NaN speed yields empty.
                if (!Double.isFinite(speed) || speed < 0.0D || !Double.isFinite(load)
                    || load < 0.0D || load > 1.0D) {
                    throw new IllegalStateException("consumption telemetry is outside its declared range");
                }
                return Optional.of(new ConsumptionSnapshot(capability.active(), speed, load));
            } catch (RuntimeException | LinkageError error) {
                return failed("reading consumption telemetry", error, Optional.empty());
            }
        }

        /** Atomically claims this target for the returned reservation. Empty means another holder has it. */
        public Optional<TargetReservation> tryReserve() {
            FuelTargetKey key = key();
            synchronized (RESERVATION_LOCK) {
                // Any existing reservation blocks a new one, including one held by the same
                // caller, so reserving the same key twice returns empty the second time.
                if (reservations.containsKey(key)) {
                    return Optional.empty();
                }
                // A fresh token per reservation lets later checks tell this holder apart from any
                // later one on the same key.
                ReservationToken token = new ReservationToken();
                reservations.put(key, token);
                return Optional.of(new TargetReservation(key, providerEntry, token));
            }
        }

        public boolean isReserved() {
            synchronized (RESERVATION_LOCK) {
                return reservations.containsKey(key());
            }
        }

        public int insertFuel(FuelType fuelType, int requestedMl) {
            Objects.requireNonNull(fuelType, "fuelType");
            // A NONE fuel type or a non-positive amount returns 0 before locking or touching the
            // adapter.
            if (fuelType == FuelType.NONE || requestedMl <= 0) {
                return 0;
            }
            // The reservation check and the adapter call happen under one lock, so no reservation
            // can be taken between them. It also means every mutation through this registry runs
            // one at a time.
            synchronized (RESERVATION_LOCK) {
                if (reservations.containsKey(key())) {
                    return 0;
                }
                return insertFuelUnchecked(fuelType, requestedMl);
            }
        }

        public int extractFuel(int requestedMl) {
            if (requestedMl <= 0) {
                return 0;
            }
            synchronized (RESERVATION_LOCK) {
                if (reservations.containsKey(key())) {
                    return 0;
                }
                return extractFuelUnchecked(requestedMl);
            }
        }

        /**
         * Skips the reservation check; its callers already hold RESERVATION_LOCK and have checked
         * ownership.
         */
        private int insertFuelUnchecked(FuelType fuelType, int requestedMl) {
            try {
                int accepted = requireTank().insert(fuelType, requestedMl);
                return validateMutation("insert", accepted, requestedMl);
            } catch (RuntimeException | LinkageError error) {
                return failed("inserting fuel", error, 0);
            }
        }

        private int extractFuelUnchecked(int requestedMl) {
            try {
                int extracted = requireTank().extract(requestedMl);
                return validateMutation("extract", extracted, requestedMl);
            } catch (RuntimeException | LinkageError error) {
                return failed("extracting fuel", error, 0);
            }
        }

        private FuelTank requireTank() {
            return Objects.requireNonNull(target.tank(), "tank");
        }

        /**
         * Clamps out-of-range adapter results into 0..requestedMl. For example, 1500 reported for
         * a 1000 request becomes 1000, and -5 becomes 0. The tank itself is not adjusted.
         */
        private int validateMutation(String operation, int changedMl, int requestedMl) {
            if (changedMl < 0 || changedMl > requestedMl) {
                LOGGER.error("Fuel target provider {} returned invalid {} amount {} for request {} on {}",
                    providerId, operation, changedMl, requestedMl, targetId);
                return Math.clamp(changedMl, 0, requestedMl);
            }
            return changedMl;
        }

        /**
         * Logs the provider, operation and target with the cause, then returns the caller's
         * fallback.
         */
        private <T> T failed(String operation, Throwable error, T fallback) {
            LOGGER.error("Fuel target provider {} failed while {} on {}",
                providerId, operation, targetId, error);
            return fallback;
        }
    }

    /** Owns one live target lock until closed. */
    public static final class TargetReservation implements AutoCloseable {
        private final FuelTargetKey key;
        private final ProviderEntry providerEntry;
        private final ReservationToken token;
        private final AtomicBoolean closed = new AtomicBoolean();

        private TargetReservation(FuelTargetKey key, ProviderEntry providerEntry, ReservationToken token) {
            this.key = key;
            this.providerEntry = providerEntry;
            this.token = token;
        }

        public FuelTargetKey key() {
            return key;
        }

        /**
         * The closed flag is checked first without the lock. Otherwise the map must still hold
         * this exact token.
         */
        public boolean isActive() {
            if (closed.get()) {
                return false;
            }
            synchronized (RESERVATION_LOCK) {
                return reservations.get(key) == token;
            }
        }

        public boolean owns(ResolvedTarget target) {
            Objects.requireNonNull(target, "target");
            // Also requires the same provider entry instance, so a target resolved through a
            // re-registered provider with the same key is not owned.
            return isActive() && key.equals(target.key()) && providerEntry == target.providerEntry;
        }

        public int insertFuel(ResolvedTarget target, FuelType fuelType, int requestedMl) {
            Objects.requireNonNull(target, "target");
            Objects.requireNonNull(fuelType, "fuelType");
            if (fuelType == FuelType.NONE || requestedMl <= 0) {
                return 0;
            }
            synchronized (RESERVATION_LOCK) {
                // All checks run under the same lock as the mutation, so close cannot remove this
                // token's map entry partway through an insert.
                if (closed.get() || reservations.get(key) != token
                    || !key.equals(target.key()) || providerEntry != target.providerEntry) {
                    return 0;
                }
                return target.insertFuelUnchecked(fuelType, requestedMl);
            }
        }

        public int extractFuel(ResolvedTarget target, int requestedMl) {
            Objects.requireNonNull(target, "target");
            if (requestedMl <= 0) {
                return 0;
            }
            synchronized (RESERVATION_LOCK) {
                if (closed.get() || reservations.get(key) != token
                    || !key.equals(target.key()) || providerEntry != target.providerEntry) {
                    return 0;
                }
                return target.extractFuelUnchecked(requestedMl);
            }
        }

        @Override
        public void close() {
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            synchronized (RESERVATION_LOCK) {
                // Removes the entry only while it still holds this token, so a different holder's
                // reservation for the key is left in place.
                if (reservations.get(key) == token) {
                    reservations.remove(key);
                }
            }
        }
    }

    /**
     * Built only after validation: both types are non-null and 0 ≤ amountMl ≤ capacityMl.
     */
    public record TankSnapshot(
        FuelType requiredFuelType,
        FuelType storedFuelType,
        int amountMl,
        int capacityMl) { }

    /**
     * Built only with a finite non-negative speed and a load factor in 0..1.
     */
    public record ConsumptionSnapshot(
        boolean active,
        double speedBlocksPerTick,
        double loadFactor) { }

    private static String validateProviderId(String id) {
        Objects.requireNonNull(id, "provider id");
        if (!PROVIDER_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("Provider ID must be a lowercase namespaced ID: " + id);
        }
        return id;
    }

    private static String validateTargetId(String id) {
        Objects.requireNonNull(id, "target id");
        // For example, " tank" (leading space), an ID containing a tab or newline, and one longer
        // than 512 characters are all rejected.
        if (id.isBlank() || !id.equals(id.trim()) || id.length() > 512
            || id.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Target ID must be a non-blank stable identifier");
        }
        return id;
    }

    /**
     * Its identity ties registrations, resolved targets and reservations to one specific
     * registration.
     */
    private record ProviderEntry(String id, int priority, FuelTargetProvider provider) { }
    /**
     * Carries no state; only its identity is compared.
     */
    private static final class ReservationToken { }
}

/*
 * Reads and writes a refinery's in-progress batch in block save data, and sorts every load into
 * empty, active or locked. load reads either the nested payload compound or the top-level flat
 * keys into a StoredBatch, then runs schema, key-set, state-sentinel, recipe-id, completeness and
 * bounds checks in that order; the first failed check returns a locked result that carries the
 * stored data and a reason. saveActive writes only snapshots that pass the same checks, saveEmpty
 * writes the empty sentinel, and saveLocked writes preserved data back in the shape it was read.
 * LoadResult.ensureCompletionFits can still demote an active result to locked once the caller
 * supplies current output levels.
 */
package dev.dorletix.pumpsandpistons.block.entity;

import dev.dorletix.pumpsandpistons.RefineryLogic;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Schema 4 batches are stored nested under ActiveBatchPayload. Older schemas
 * are still read; anything that cannot be trusted is loaded as locked.
 */
final class RefineryBatchPersistence {
    static final int CURRENT_SCHEMA_VERSION = 4;
    static final int MAX_AMOUNT_ML = 10_000_000;
    static final int MAX_RESIDUE_ITEMS = 1;
    /**
     * Evaluates to 72,000 ticks; isValid rejects any larger processTicksTotal.
     */
    static final int MAX_PROCESS_TICKS = 40 * 60 * 30;
    static final String PAYLOAD_KEY = "ActiveBatchPayload";
    /**
     * From schema 3 the batch lives in the nested payload, and from schema 4 that payload must
     * also carry the BatchState sentinel.
     */
    private static final int NESTED_PAYLOAD_SCHEMA_VERSION = 3;
    private static final int STATEFUL_PAYLOAD_SCHEMA_VERSION = 4;
    static final String BATCH_STATE_KEY = "BatchState";
    static final String BATCH_STATE_EMPTY = "empty";
    static final String BATCH_STATE_ACTIVE = "active";
    /**
     * isValid requires inputMl to equal this exact value, so a batch with any other input amount
     * loads as locked.
     */
    private static final int PERSISTED_INPUT_ML = RefineryLogic.DEFAULT_BATCH_INPUT_ML;
    /**
     * Whitelist of payload keys: a payload holding any key outside this set is locked rather than
     * partly read.
     */
    private static final Set<String> PAYLOAD_FIELDS = Set.of(
            BATCH_STATE_KEY,
            "ActiveRecipeId",
            "ActiveInputMl",
            "ActivePetrolOutputMl",
            "ActiveDieselOutputMl",
            "ActiveResidueCount",
            "ProcessTicks",
            "ProcessTicksTotal");
    private static final String MOD_ID = "pumps_and_pistons";

    private RefineryBatchPersistence() {
    }

    /**
     * The stored data is parsed before the schema is judged, so even a locked result keeps
     * whatever fields were readable. The order of checks matters: later checks rely on earlier
     * ones, such as the schema-4 branch dereferencing payload only after a missing payload has
     * already returned.
     */
    static LoadResult load(ValueInput input, RefineryLogic.Mode fallbackMode) {
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(fallbackMode, "fallbackMode");
        // Kept boxed so StoredBatch can record that no version was saved, while the checks below
        // treat a missing version as 0.
        Integer storedSchema = input.getInt("SchemaVersion").orElse(null);
        int schema = storedSchema == null ? 0 : storedSchema;
        // A missing or undecodable payload yields null, and the flat top-level keys are read
        // instead.
        CompoundTag payload = input.read(PAYLOAD_KEY, CompoundTag.CODEC).orElse(null);
        StoredBatch stored = payload == null
                ? readFlat(input, storedSchema)
                : readPayload(payload, storedSchema);
        if (schema < 0 || schema > CURRENT_SCHEMA_VERSION) {
            return LoadResult.locked(stored, "unsupported batch schema " + schema);
        }
        // Schema 4 data without a readable payload cannot be interpreted, since flat keys are not
        // a valid form at that version.
        if (schema >= CURRENT_SCHEMA_VERSION && payload == null) {
            return LoadResult.locked(stored, "required active batch payload is missing or unreadable");
        }
        // Schemas 0 to 2 predate the nested form, so a payload at those versions contradicts its
        // own schema.
        if (payload != null
                && schema < NESTED_PAYLOAD_SCHEMA_VERSION) {
            return LoadResult.locked(
                    stored,
                    "nested active batch payload does not match schema " + schema);
        }
        // A schema-3 payload must not carry the sentinel that only schema 4 defines.
        if (payload != null
                && schema < STATEFUL_PAYLOAD_SCHEMA_VERSION
                && payload.keySet().contains(BATCH_STATE_KEY)) {
            return LoadResult.locked(
                    stored,
                    "stateful active batch payload does not match schema " + schema);
        }
        if (payload != null && !PAYLOAD_FIELDS.containsAll(payload.keySet())) {
            return LoadResult.locked(stored, "active batch payload contains unknown fields");
        }
        // payload is non-null here because schema 4 without a payload already returned. "empty" is
        // accepted only when the sentinel is the payload's sole key; any other sentinel value, or
        // none, locks.
        if (schema >= STATEFUL_PAYLOAD_SCHEMA_VERSION) {
            String batchState = payload.getString(BATCH_STATE_KEY).orElse(null);
            if (BATCH_STATE_EMPTY.equals(batchState)) {
                return payload.keySet().equals(Set.of(BATCH_STATE_KEY))
                        ? LoadResult.empty()
                        : LoadResult.locked(stored, "empty batch payload contains active data");
            }
            if (!BATCH_STATE_ACTIVE.equals(batchState)) {
                return LoadResult.locked(stored, "active batch payload has an invalid state sentinel");
            }
        } else if (stored.isEmpty(schema)) {
            return payload == null
                    ? LoadResult.empty()
                    : LoadResult.locked(stored, "empty active batch payload");
        }
        // Only schema 3 can reach this with a null payload, because schema 4 returned earlier.
        if (schema >= NESTED_PAYLOAD_SCHEMA_VERSION && payload == null) {
            return LoadResult.locked(stored, "missing active batch payload");
        }

        String recipeId = stored.recipeId();
        // Only schemas 0 and 1 may omit the recipe id; the caller's fallback mode supplies it.
        if ((recipeId == null || recipeId.isBlank()) && schema <= 1) {
            recipeId = recipeId(fallbackMode);
        }
        if (!isKnownRecipeId(recipeId)) {
            return LoadResult.locked(stored, "unknown or missing active recipe id");
        }
        if (!stored.hasCompleteSnapshot()) {
            return LoadResult.locked(stored, "incomplete active batch snapshot");
        }
        // Unboxing cannot meet null here because hasCompleteSnapshot has just confirmed that every
        // numeric field is present.
        Snapshot snapshot = new Snapshot(recipeId, stored.inputMl(), stored.petrolOutputMl(),
                stored.dieselOutputMl(), stored.residueItems(), stored.processTicks(), stored.processTicksTotal());
        if (!isValid(snapshot)) {
            return LoadResult.locked(stored, "active batch snapshot is outside safe bounds");
        }
        return LoadResult.active(snapshot, stored);
    }

    /**
     * Applies the same recipe and bounds rules as load so that a saved batch reloads as active; an
     * invalid snapshot throws IllegalArgumentException instead of being written.
     */
    static void saveActive(ValueOutput output, Snapshot snapshot) {
        Objects.requireNonNull(output, "output");
        Objects.requireNonNull(snapshot, "snapshot");
        if (!isKnownRecipeId(snapshot.recipeId()) || !isValid(snapshot)) {
            throw new IllegalArgumentException("Cannot persist an invalid refinery batch snapshot");
        }
        // writeCurrent ignores this schema value and the null raw payload; it always stamps the
        // current version and builds a fresh payload.
        writeCurrent(output, new StoredBatch(
                CURRENT_SCHEMA_VERSION,
                snapshot.recipeId(),
                snapshot.inputMl(),
                snapshot.petrolOutputMl(),
                snapshot.dieselOutputMl(),
                snapshot.residueItems(),
                snapshot.processTicks(),
                snapshot.processTicksTotal(),
                null));
    }

    /**
     * Writes a payload whose only key is the sentinel, which is exactly the key set load accepts
     * as empty.
     */
    static void saveEmpty(ValueOutput output) {
        Objects.requireNonNull(output, "output");
        output.putInt("SchemaVersion", CURRENT_SCHEMA_VERSION);
        CompoundTag payload = new CompoundTag();
        payload.putString(BATCH_STATE_KEY, BATCH_STATE_EMPTY);
        output.store(PAYLOAD_KEY, CompoundTag.CODEC, payload);
    }

    /**
     * Writes locked data back without validating it. A batch read from a payload is stored with
     * its original schema and the full original tag, unknown keys included. A flat batch is
     * rewritten key by key with null fields omitted, so the next load reads the same values and
     * absences.
     */
    static void saveLocked(ValueOutput output, StoredBatch stored) {
        Objects.requireNonNull(output, "output");
        Objects.requireNonNull(stored, "stored");
        if (stored.rawPayload() != null) {
            // A null schema version writes no SchemaVersion key, which a later load again reads as
            // schema 0.
            putInt(output, "SchemaVersion", stored.schemaVersion());
            output.store(PAYLOAD_KEY, CompoundTag.CODEC, stored.rawPayload());
            return;
        }
        writeFlat(output, stored);
    }

    /**
     * Builds "pumps_and_pistons:" plus the mode's constant name lower-cased with Locale.ROOT, so
     * the result does not depend on the default locale.
     */
    static String recipeId(RefineryLogic.Mode mode) {
        return MOD_ID + ":" + mode.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Known ids are exactly those generated from Mode constants; null or any other string,
     * including a differently cased one, is unknown.
     */
    private static boolean isKnownRecipeId(String recipeId) {
        if (recipeId == null) {
            return false;
        }
        for (RefineryLogic.Mode mode : RefineryLogic.Mode.values()) {
            if (recipeId(mode).equals(recipeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks ranges, not recipe ids. Example with an input of 1,000 ml: petrol 600 plus diesel 400
     * passes, 600 plus 500 exceeds the input and fails, and 0 plus 0 fails because some liquid
     * output is required.
     */
    private static boolean isValid(Snapshot snapshot) {
        if (snapshot.inputMl() != PERSISTED_INPUT_ML) {
            return false;
        }
        if (snapshot.petrolOutputMl() < 0 || snapshot.dieselOutputMl() < 0) {
            return false;
        }
        // Summed as long so that two large positive values cannot wrap to a negative int and slip
        // past the upper-bound check.
        long liquidOutput = (long) snapshot.petrolOutputMl() + snapshot.dieselOutputMl();
        if (liquidOutput <= 0L || liquidOutput > snapshot.inputMl()) {
            return false;
        }
        if (snapshot.residueItems() < 0 || snapshot.residueItems() > MAX_RESIDUE_ITEMS) {
            return false;
        }
        // processTicks may range from 0 up to and including processTicksTotal.
        return snapshot.processTicksTotal() > 0
                && snapshot.processTicksTotal() <= MAX_PROCESS_TICKS
                && snapshot.processTicks() >= 0
                && snapshot.processTicks() <= snapshot.processTicksTotal();
    }

    /**
     * A null raw payload marks the data as flat, which later steers saveLocked to writeFlat.
     */
    private static StoredBatch readFlat(ValueInput input, Integer schema) {
        return new StoredBatch(
                schema,
                input.getString("ActiveRecipeId").orElse(null),
                input.getInt("ActiveInputMl").orElse(null),
                input.getInt("ActivePetrolOutputMl").orElse(null),
                input.getInt("ActiveDieselOutputMl").orElse(null),
                input.getInt("ActiveResidueCount").orElse(null),
                input.getInt("ProcessTicks").orElse(null),
                input.getInt("ProcessTicksTotal").orElse(null),
                null);
    }

    /**
     * Keeps the whole compound as rawPayload so locked data, including keys this class does not
     * read, can be written back unchanged.
     */
    private static StoredBatch readPayload(CompoundTag payload, Integer schema) {
        return new StoredBatch(
                schema,
                payload.getString("ActiveRecipeId").orElse(null),
                payload.getInt("ActiveInputMl").orElse(null),
                payload.getInt("ActivePetrolOutputMl").orElse(null),
                payload.getInt("ActiveDieselOutputMl").orElse(null),
                payload.getInt("ActiveResidueCount").orElse(null),
                payload.getInt("ProcessTicks").orElse(null),
                payload.getInt("ProcessTicksTotal").orElse(null),
                payload);
    }

    /**
     * Omits any null numeric field. Coming from saveActive the recipe id is never null, because
     * Snapshot rejects null.
     */
    private static void writeCurrent(ValueOutput output, StoredBatch stored) {
        output.putInt("SchemaVersion", CURRENT_SCHEMA_VERSION);
        CompoundTag payload = new CompoundTag();
        payload.putString(BATCH_STATE_KEY, BATCH_STATE_ACTIVE);
        putInt(payload, "ActiveInputMl", stored.inputMl());
        putInt(payload, "ActivePetrolOutputMl", stored.petrolOutputMl());
        putInt(payload, "ActiveDieselOutputMl", stored.dieselOutputMl());
        putInt(payload, "ActiveResidueCount", stored.residueItems());
        putInt(payload, "ProcessTicks", stored.processTicks());
        putInt(payload, "ProcessTicksTotal", stored.processTicksTotal());
        if (stored.recipeId() != null) {
            payload.putString("ActiveRecipeId", stored.recipeId());
        }
        output.store(PAYLOAD_KEY, CompoundTag.CODEC, payload);
    }

    /**
     * Writes the same top-level keys that readFlat reads, so a flat batch round-trips.
     */
    private static void writeFlat(ValueOutput output, StoredBatch stored) {
        putInt(output, "SchemaVersion", stored.schemaVersion());
        if (stored.recipeId() != null) {
            output.putString("ActiveRecipeId", stored.recipeId());
        }
        putInt(output, "ActiveInputMl", stored.inputMl());
        putInt(output, "ActivePetrolOutputMl", stored.petrolOutputMl());
        putInt(output, "ActiveDieselOutputMl", stored.dieselOutputMl());
        putInt(output, "ActiveResidueCount", stored.residueItems());
        putInt(output, "ProcessTicks", stored.processTicks());
        putInt(output, "ProcessTicksTotal", stored.processTicksTotal());
    }

    /**
     * Both overloads skip null values, keeping absent fields absent instead of turning them into
     * 0.
     */
    private static void putInt(ValueOutput output, String key, Integer value) {
        if (value != null) {
            output.putInt(key, value);
        }
    }

    private static void putInt(CompoundTag output, String key, Integer value) {
        if (value != null) {
            output.putInt(key, value);
        }
    }

    enum Status {
        EMPTY,
        ACTIVE,
        LOCKED
    }

    /**
     * Built by load only after the recipe and bounds checks pass; the constructor itself enforces
     * only a non-null recipe id.
     */
    record Snapshot(String recipeId,
                    int inputMl,
                    int petrolOutputMl,
                    int dieselOutputMl,
                    int residueItems,
                    int processTicks,
                    int processTicksTotal) {
        Snapshot {
            Objects.requireNonNull(recipeId, "recipeId");
        }
    }

    /**
     * Fields are boxed so that a missing key (null) stays distinct from a stored 0, which both
     * isEmpty and hasCompleteSnapshot depend on.
     */
    record StoredBatch(Integer schemaVersion,
                       String recipeId,
                       Integer inputMl,
                       Integer petrolOutputMl,
                       Integer dieselOutputMl,
                       Integer residueItems,
                       Integer processTicks,
                       Integer processTicksTotal,
                       CompoundTag rawPayload) {
        StoredBatch {
            // The tag is copied both on construction and in the accessor, so neither the caller's
            // tag nor the held one can be changed through this record.
            rawPayload = rawPayload == null ? null : rawPayload.copy();
        }

        @Override
        public CompoundTag rawPayload() {
            return rawPayload == null ? null : rawPayload.copy();
        }

        boolean isEmpty(int schema) {
            boolean noReservedWork = zeroOrMissing(inputMl)
                    && zeroOrMissing(petrolOutputMl)
                    && zeroOrMissing(dieselOutputMl)
                    && zeroOrMissing(residueItems)
                    && zeroOrMissing(processTicks)
                    && zeroOrMissing(processTicksTotal);
            if (!noReservedWork) {
                return false;
            }
            // Up to schema 1, all-zero data counts as empty regardless of the
            // recipe id; later schemas also require the recipe id to be absent.
            return schema <= 1 || recipeId == null;
        }

        /**
         * Ignores recipeId, which load checks separately before calling this.
         */
        boolean hasCompleteSnapshot() {
            return inputMl != null
                    && petrolOutputMl != null
                    && dieselOutputMl != null
                    && residueItems != null
                    && processTicks != null
                    && processTicksTotal != null;
        }

        private static boolean zeroOrMissing(Integer value) {
            return value == null || value == 0;
        }
    }

    /**
     * snapshot is set only for ACTIVE, preserved for ACTIVE and LOCKED, and reason only for
     * LOCKED; the factories enforce these with requireNonNull.
     */
    record LoadResult(Status status, Snapshot snapshot, StoredBatch preserved, String reason) {
        static LoadResult empty() {
            return new LoadResult(Status.EMPTY, null, null, null);
        }

        static LoadResult active(Snapshot snapshot, StoredBatch stored) {
            return new LoadResult(Status.ACTIVE, Objects.requireNonNull(snapshot),
                    Objects.requireNonNull(stored), null);
        }

        static LoadResult locked(StoredBatch stored, String reason) {
            return new LoadResult(Status.LOCKED, null, Objects.requireNonNull(stored),
                    Objects.requireNonNull(reason));
        }

        boolean active() {
            return status == Status.ACTIVE;
        }

        boolean locked() {
            return status == Status.LOCKED;
        }

        /**
         * Only an active result can change. Example: with 900 ml of petrol already stored, a
         * snapshot adding 200 ml and a capacity of 1,000 ml, the sum of 1,100 exceeds capacity and
         * the result becomes locked. Negative stored amounts also lock, and the sums use long to
         * avoid overflow.
         */
        LoadResult ensureCompletionFits(int storedPetrolMl,
                                        int storedDieselMl,
                                        int storedResidueItems,
                                        int liquidCapacityMl,
                                        int residueCapacity) {
            if (!active()) {
                return this;
            }
            boolean fits = storedPetrolMl >= 0
                    && storedDieselMl >= 0
                    && storedResidueItems >= 0
                    && (long) storedPetrolMl + snapshot.petrolOutputMl() <= liquidCapacityMl
                    && (long) storedDieselMl + snapshot.dieselOutputMl() <= liquidCapacityMl
                    && (long) storedResidueItems + snapshot.residueItems() <= residueCapacity;
            return fits
                    ? this
                    : locked(preserved, "stored outputs leave no room for the reserved batch snapshot");
        }
    }
}

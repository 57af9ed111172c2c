/*
 * Turns a world seed, dimension and chunk position into a region's oil-field descriptor using only
 * integer hashing, so the same inputs always give the same result. All chunks in one region share
 * a seed and therefore a descriptor. A per-mille roll decides whether a field is present, a second
 * hash picks a capacity between the bounds in 10 mL steps, and that capacity is graded into a
 * richness band.
 */
package dev.dorletix.pumpsandpistons;

/** Deterministic helpers for the oil-field chunk map. */
public final class OilFieldMath {
    /** Granularity of field capacities in millilitres. */
    public static final int EXTRACTION_QUANTUM_ML = 10;

    private static final long X_SALT = 0x9e3779b97f4a7c15L;
    private static final long Z_SALT = 0xc2b2ae3d27d4eb4fL;
    private static final long DIMENSION_SALT = 0x165667b19e3779f9L;

    private OilFieldMath() {
    }

    /** Floor-divides chunk coordinates into the configured region grid. */
    public static Region regionForChunk(final int chunkX, final int chunkZ, final int regionSizeChunks) {
        // Size is clamped to 1..256, and floorDiv keeps negative chunks in the right cell: chunk
        // -1 with size 4 is region -1, not 0.
        final int size = Math.clamp(regionSizeChunks, 1, 256);
        return new Region(Math.floorDiv(chunkX, size), Math.floorDiv(chunkZ, size));
    }

    /**
     * Generates one stable region descriptor. Capacity is rounded to 10 mL and never exceeds max.
     */
    public static Descriptor describe(final long worldSeed, final String dimensionId,
                                      final int chunkX, final int chunkZ, final int regionSizeChunks,
                                      final int fieldChancePermille, final int minimumCapacityMl,
                                      final int maximumCapacityMl) {
        final Region region = regionForChunk(chunkX, chunkZ, regionSizeChunks);
        final int chance = Math.clamp(fieldChancePermille, 0, 1000);
        final int minimum = Math.max(0, minimumCapacityMl);
        final int maximum = Math.max(minimum, maximumCapacityMl);

        long seed = worldSeed;
        seed ^= region.x() * X_SALT;
        seed ^= region.z() * Z_SALT;
        seed ^= mix64(stableStringHash(dimensionId) * DIMENSION_SALT);
        seed = mix64(seed);

        // roll is 0..999, so a chance of 0 never passes the roll and 1000 always does.
        final int roll = (int) Long.remainderUnsigned(seed, 1000);
        // Bounds are rounded inward to whole quanta. Min 15 and max 95 give 2..9 quanta, so
        // capacities of 20..90 mL. Min 0 still needs one quantum, and min 15 with max 19 gives 2 >
        // 1, so no field.
        final int minimumQuanta = minimum <= 0
                ? 1
                : (int) Math.min(Integer.MAX_VALUE, (minimum + EXTRACTION_QUANTUM_ML - 1L) / EXTRACTION_QUANTUM_ML);
        final int maximumQuanta = maximum / EXTRACTION_QUANTUM_ML;
        if (roll >= chance || maximumQuanta < minimumQuanta) {
            return new Descriptor(region, 0, Richness.NONE);
        }

        final long range = maximumQuanta - (long) minimumQuanta + 1L;
        final long capacityHash = mix64(seed ^ 0xd6e8feb86659fd93L);
        final int quanta = minimumQuanta + (int) Long.remainderUnsigned(capacityHash, range);
        final int capacity = quanta * EXTRACTION_QUANTUM_ML;
        // fraction places the capacity within the bounds: 50 mL in 15..95 gives 35 / 80 ≈ 0.44,
        // which is STANDARD. Equal bounds count as the middle.
        final double fraction = maximum == minimum
                ? 0.5D
                : (capacity - minimum) / (double) (maximum - minimum);
        final Richness richness = fraction < 0.34D
                ? Richness.MODEST
                : fraction < 0.67D ? Richness.STANDARD : Richness.RICH;
        return new Descriptor(region, capacity, richness);
    }

    /**
     * Xor-shift and multiply rounds that spread each input bit over the output, so neighbouring
     * regions get unrelated seeds.
     */
    static long mix64(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    /**
     * Builds a 64-bit hash from the chars with an xor-then-multiply loop; null hashes like an
     * empty string.
     */
    private static long stableStringHash(final String value) {
        long hash = 0xcbf29ce484222325L;
        final String safe = value == null ? "" : value;
        for (int index = 0; index < safe.length(); index++) {
            hash ^= safe.charAt(index);
            hash *= 0x100000001b3L;
        }
        return hash;
    }

    public record Region(int x, int z) {
        /**
         * The key text is "x,z", for example "-1,3".
         */
        public String storageKey() {
            return x + "," + z;
        }
    }

    public record Descriptor(Region region, int initialCapacityMl, Richness richness) {
        public boolean present() {
            return initialCapacityMl > 0;
        }
    }

    public enum Richness {
        NONE,
        MODEST,
        STANDARD,
        RICH
    }
}

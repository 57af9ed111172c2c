// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded random source.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps java.util.Random in a final class, whereas Minecraft's RandomSource is an interface with
 * several implementations.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create() {
        return new RandomSource(System.nanoTime());
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public long nextLong() {
        return random.nextLong();
    }
}

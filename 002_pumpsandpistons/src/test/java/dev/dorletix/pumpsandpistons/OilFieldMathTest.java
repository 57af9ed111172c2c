/*
 * Tests the deterministic oil field rules in OilFieldMath. Chunks group into square regions, and a
 * field's presence, richness and starting capacity depend on the seed, dimension id and region,
 * not on the exact chunk. The describe calls take a seed, a dimension id, chunk x and z, a region
 * size, a chance value, and a minimum and maximum capacity. The tests cover region flooring,
 * stability across a region, chance and range limits, and variation by seed and dimension.
 */
package dev.dorletix.pumpsandpistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OilFieldMathTest {
    @Test
    void regionsFloorNegativeChunksAndClampTheSize() {
        // Negative chunks floor rather than truncate: −1 / 4 gives −1 and −5 / 4 gives −2, while 4
        // / 4 gives 1; a size of 0 acts as 1, leaving the coordinates unchanged.
        assertEquals(new OilFieldMath.Region(-1, 0), OilFieldMath.regionForChunk(-1, 3, 4));
        assertEquals(new OilFieldMath.Region(-2, 1), OilFieldMath.regionForChunk(-5, 4, 4));
        assertEquals(new OilFieldMath.Region(-7, 9), OilFieldMath.regionForChunk(-7, 9, 0));
        assertEquals("-1,3", new OilFieldMath.Region(-1, 3).storageKey());
    }

    @Test
    void everyChunkOfARegionGetsTheSameStableField() {
        // Chunks (0,0) and (15,15) fall in the same 16-chunk region and must give equal
        // descriptors.
        OilFieldMath.Descriptor first = OilFieldMath.describe(42L, "minecraft:overworld", 0, 0, 16, 1000, 400_000, 900_000);
        OilFieldMath.Descriptor same = OilFieldMath.describe(42L, "minecraft:overworld", 15, 15, 16, 1000, 400_000, 900_000);
        assertEquals(first, same);
        assertTrue(first.present());
        assertEquals(0, first.initialCapacityMl() % OilFieldMath.EXTRACTION_QUANTUM_ML);
        assertTrue(first.initialCapacityMl() >= 400_000 && first.initialCapacityMl() <= 900_000);
    }

    @Test
    void chanceDecidesPresenceAndCapacityStaysInsideTheRoundedRange() {
        int present = 0;
        for (int region = 0; region < 200; region++) {
            // A chance of 0 never yields a field; with 1000, the bounds 15 and 99 round inward to
            // 20 and 90.
            assertFalse(OilFieldMath.describe(region, "minecraft:overworld", region * 16, 0, 16, 0, 10, 100).present());
            OilFieldMath.Descriptor field = OilFieldMath.describe(region, "minecraft:overworld", region * 16, 0, 16, 1000, 15, 99);
            assertTrue(field.initialCapacityMl() >= 20 && field.initialCapacityMl() <= 90, field.toString());
            // A chance of 200 over 200 regions should hit about a fifth of them, and the 15 to 70
            // window allows for the spread.
            if (OilFieldMath.describe(region, "minecraft:overworld", 0, 0, 16, 200, 400_000, 900_000).present()) {
                present++;
            }
        }
        assertTrue(present > 15 && present < 70, "about one region in five holds a field: " + present);
        // A 95 to 99 range gives richness NONE, a range of exactly 500 is STANDARD, and a 0 to 10
        // range yields exactly 10.
        assertEquals(OilFieldMath.Richness.NONE, OilFieldMath.describe(1L, "x", 0, 0, 16, 1000, 95, 99).richness());
        assertEquals(OilFieldMath.Richness.STANDARD, OilFieldMath.describe(1L, "x", 0, 0, 16, 1000, 500, 500).richness());
        assertEquals(10, OilFieldMath.describe(1L, "x", 0, 0, 16, 1000, 0, 10).initialCapacityMl());
    }

    @Test
    void dimensionsAndRichnessThirdsDiffer() {
        int differing = 0;
        boolean modest = false;
        boolean rich = false;
        for (int seed = 0; seed < 100; seed++) {
            // The same seed in two dimensions must give different capacities in more than 90 of
            // 100 seeds.
            OilFieldMath.Descriptor overworld = OilFieldMath.describe(seed, "minecraft:overworld", 0, 0, 16, 1000, 0, 300_000);
            OilFieldMath.Descriptor nether = OilFieldMath.describe(seed, "minecraft:the_nether", 0, 0, 16, 1000, 0, 300_000);
            if (overworld.initialCapacityMl() != nether.initialCapacityMl()) {
                differing++;
            }
            // Over 0 to 300000, the thirds split near 100000 and 200000, and the checks leave a
            // small margin at each edge.
            modest |= overworld.richness() == OilFieldMath.Richness.MODEST && overworld.initialCapacityMl() < 102_000;
            rich |= overworld.richness() == OilFieldMath.Richness.RICH && overworld.initialCapacityMl() >= 201_000;
        }
        assertTrue(differing > 90);
        assertTrue(modest && rich);
        assertNotEquals(OilFieldMath.describe(1L, "a", 0, 0, 16, 1000, 0, 300_000), OilFieldMath.describe(2L, "a", 0, 0, 16, 1000, 0, 300_000));
    }
}

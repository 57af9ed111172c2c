package dev.dorletix.pumpsandpistons;

/** Storage rules shared by fuel cans. */
final class FuelCanStorage {
	static final int LEGACY_CAPACITY_ML = 10_000;
	static final int LEGACY_DURABILITY_STEPS = 1_000;
	static final int STORAGE_QUANTUM_ML = 10;
	static final int CURRENT_CAPACITY_ML = 20_000;

	private FuelCanStorage() {
	}

	/**
	 * Any positive amount is accepted, with no quantum check.
	 */
	static boolean canStoreRefinedAmount(int amountMl) {
		return amountMl > 0;
	}

	static int resolveAmountMl(Integer storedAmountMl, Integer legacyDamage) {
		// A stored amount takes priority over legacy damage when both are present.
		if (storedAmountMl != null) {
			return Math.clamp(storedAmountMl, 0, CURRENT_CAPACITY_ML);
		}
		if (legacyDamage != null) {
			return FuelMath.amountFromLegacyDamage(legacyDamage, LEGACY_DURABILITY_STEPS, STORAGE_QUANTUM_ML);
		}
		// No stored amount and no legacy damage: treat as a full legacy can.
		return LEGACY_CAPACITY_ML;
	}
}

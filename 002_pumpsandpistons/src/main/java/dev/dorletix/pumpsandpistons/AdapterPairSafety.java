/*
 * Returns unsafe only when automobilityLoaded is true and compatLoaded is false.
 */
package dev.dorletix.pumpsandpistons;

public final class AdapterPairSafety {
	private AdapterPairSafety() {
	}

	public static boolean isSafe(boolean automobilityLoaded, boolean compatLoaded) {
		return !automobilityLoaded || compatLoaded;
	}
}

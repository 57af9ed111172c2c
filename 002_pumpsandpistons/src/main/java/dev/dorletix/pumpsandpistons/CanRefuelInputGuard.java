/*
 * Holds one client-wide flag: beginUse sets it, and it stays set, so blocksUse reports true, until
 * a released use input is seen while gameplay input is available or reset is called.
 */
package dev.dorletix.pumpsandpistons;

public final class CanRefuelInputGuard {
	private static final CanRefuelInputGuard CLIENT = new CanRefuelInputGuard();

	private boolean awaitingRelease;

	public static CanRefuelInputGuard client() {
		return CLIENT;
	}

	public void beginUse() {
		awaitingRelease = true;
	}

	public void observeUse(boolean useDown, boolean gameplayInputAvailable) {
		if (gameplayInputAvailable && !useDown) {
			awaitingRelease = false;
		}
	}

	public boolean blocksUse() {
		return awaitingRelease;
	}

	public void reset() {
		awaitingRelease = false;
	}
}

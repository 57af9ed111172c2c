/*
 * Places a box centred horizontally and raised above the action bar. Its size is clamped to the
 * screen minus 4 px margins, and the clearance is larger on narrow screens.
 */
package dev.dorletix.pumpsandpistons.client;

final class RefuelHudLayout {
	static final int EDGE_MARGIN = 4;
	static final int ACTION_BAR_CLEARANCE = 82;
	static final int NARROW_ACTION_BAR_CLEARANCE = 96;
	static final int NARROW_VIEWPORT_WIDTH = 426;

	private RefuelHudLayout() {
	}

	static Layout centered(
		int screenWidth,
		int screenHeight,
		int desiredWidth,
		int height
	) {
		int width = Math.min(Math.max(1, desiredWidth), Math.max(1, screenWidth - EDGE_MARGIN * 2));
		int safeHeight = Math.min(Math.max(1, height), Math.max(1, screenHeight - EDGE_MARGIN * 2));
		int x = Math.max(EDGE_MARGIN, (screenWidth - width) / 2);
		int clearance = screenWidth < NARROW_VIEWPORT_WIDTH ? NARROW_ACTION_BAR_CLEARANCE : ACTION_BAR_CLEARANCE;
		int preferredBottom = screenHeight - clearance;
		// For example, a 400x240 screen with a desired 104x13 box gives width 104 and x = 148. The
		// screen is narrow because 400 < 426, so the clearance is 96, the bottom is 144 and y =
		// 131.
		int y = Math.max(EDGE_MARGIN, preferredBottom - safeHeight);
		return new Layout(x, y, width, safeHeight);
	}

	record Layout(int x, int y, int width, int height) {
		int bottom() {
			return y + height;
		}

		boolean renderable(int minimumWidth) {
			// A height under 10 px makes the box unrenderable whatever its width.
			return width >= minimumWidth && height >= 10;
		}
	}
}

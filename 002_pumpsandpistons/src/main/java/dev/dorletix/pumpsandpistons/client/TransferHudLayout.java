/*
 * Places the transfer HUD panel at the left edge, above the action bar area, and moves it above
 * the crosshair zone when the two would overlap. Width grows to fit the numeric text but is capped
 * by the screen minus margins, and a flag reports whether the result is too small to draw.
 */
package dev.dorletix.pumpsandpistons.client;

/** Pure geometry for the compact real-transfer HUD. */
public final class TransferHudLayout {
    public static final int WIDTH = 156;
    public static final int HEIGHT = 32;
    public static final int EDGE_MARGIN = 8;
    public static final int CROSSHAIR_CLEARANCE = 24;
    private static final int ACTION_BAR_CLEARANCE = 82;

    private TransferHudLayout() {}

    public record Layout(int x, int y, int width, int height, boolean renderable) {}

    public static Layout anchored(int screenWidth, int screenHeight, int minimumNumericWidth) {
        // Example: a 200-wide screen with a minimum of 100 gives min(156, 184) = 156.
        int width = Math.min(
                Math.max(WIDTH, minimumNumericWidth),
                Math.max(0, screenWidth - EDGE_MARGIN * 2));
        int x = EDGE_MARGIN;
        int y = screenHeight - ACTION_BAR_CLEARANCE - HEIGHT;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // This tests for overlap with a ±24 square around the screen centre.
        if (x + width > centerX - CROSSHAIR_CLEARANCE
                && y < centerY + CROSSHAIR_CLEARANCE
                && y + HEIGHT > centerY - CROSSHAIR_CLEARANCE) {
            y = centerY - CROSSHAIR_CLEARANCE - HEIGHT;
        }
        // The check uses y before clamping, so a panel pushed above the top margin is reported
        // unrenderable even though its returned y is clamped to 8.
        boolean renderable = width >= 132 && width >= minimumNumericWidth && y >= EDGE_MARGIN;
        return new Layout(x, Math.max(EDGE_MARGIN, y), width, HEIGHT, renderable);
    }
}

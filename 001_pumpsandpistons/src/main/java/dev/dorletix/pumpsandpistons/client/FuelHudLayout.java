/*
 * Chooses a screen rectangle for the fuel gauge from the screen size and an optional dashboard
 * anchor. A compact anchor docks the gauge directly above it. Other anchors, and compact ones
 * without room, go through the centred placements, and when all of them fail the gauge goes to a
 * fixed spot near the top. Layout then reports whether the rectangle can render and how many
 * segments fit.
 */
package dev.dorletix.pumpsandpistons.client;

/**
 * Geometry and anchoring for the fuel bar.
 * If a dashboard anchor is given, the bar docks to it; otherwise it falls back to fixed coordinates.
 */
final class FuelHudLayout {
    static final int EDGE_MARGIN = 4;
    static final int DOCK_GAP = 2;
    static final int LEGACY_DASHBOARD_GAP = 8;
    static final int AUTOMOBILITY_SPEEDOMETER_RESERVE = 104;
    static final int GAUGE_WIDTH = 64;
    static final int GAUGE_HEIGHT = 11;
    static final int SEGMENT_COUNT = 10;
    static final int SEGMENT_WIDTH = 4;
    static final int SEGMENT_SPACING = 1;
    static final int BAR_OFFSET_X = 13;
    static final int BAR_OFFSET_Y = 3;
    static final int BAR_HEIGHT = 6;

    private FuelHudLayout() {}

    static Layout resolve(int screenWidth, int screenHeight, Anchor momentum) {
        // Screens too small for the gauge plus both margins skip anchoring, for example a width
        // below 72 or a height below 19.
        if (screenWidth < GAUGE_WIDTH + EDGE_MARGIN * 2 || screenHeight < GAUGE_HEIGHT + EDGE_MARGIN * 2) {
            return fallback(screenWidth, screenHeight);
        }
        if (momentum == null) return fallback(screenWidth, screenHeight);

        if (momentum.compact()) {
            // Compact docking clamps only x to the screen and ignores the margins; if the gauge
            // does not fit above, the centred placements are tried.
            int dockedX = Math.clamp(momentum.x(), 0, Math.max(0, screenWidth - GAUGE_WIDTH));
            int dockedAbove = momentum.y() - DOCK_GAP - GAUGE_HEIGHT;
            if (dockedAbove >= 0) return new Layout(dockedX, dockedAbove, GAUGE_WIDTH, GAUGE_HEIGHT);
        }

        // Centered on the dashboard, trying above, below, right and then left of it.
        int centeredX = Math.clamp(momentum.x() + (momentum.width() - GAUGE_WIDTH) / 2,
                EDGE_MARGIN, Math.max(EDGE_MARGIN, screenWidth - GAUGE_WIDTH - EDGE_MARGIN));
        int above = momentum.y() - LEGACY_DASHBOARD_GAP - GAUGE_HEIGHT;
        if (above >= EDGE_MARGIN) return new Layout(centeredX, above, GAUGE_WIDTH, GAUGE_HEIGHT);

        int below = momentum.y() + momentum.height() + LEGACY_DASHBOARD_GAP;
        if (below + GAUGE_HEIGHT <= screenHeight - EDGE_MARGIN) {
            return new Layout(centeredX, below, GAUGE_WIDTH, GAUGE_HEIGHT);
        }

        int right = momentum.x() + momentum.width() + LEGACY_DASHBOARD_GAP;
        if (right + GAUGE_WIDTH <= screenWidth - EDGE_MARGIN) {
            return new Layout(right, clampY(momentum.y() + (momentum.height() - GAUGE_HEIGHT) / 2, screenHeight),
                    GAUGE_WIDTH, GAUGE_HEIGHT);
        }
        int left = momentum.x() - LEGACY_DASHBOARD_GAP - GAUGE_WIDTH;
        if (left >= EDGE_MARGIN) {
            return new Layout(left, clampY(momentum.y() + (momentum.height() - GAUGE_HEIGHT) / 2, screenHeight),
                    GAUGE_WIDTH, GAUGE_HEIGHT);
        }
        return fallback(screenWidth, screenHeight);
    }

    private static Layout fallback(int screenWidth, int screenHeight) {
        // On narrow screens the gauge shrinks, never below 1 pixel, and sits left of the
        // speedometer reserve but no closer than the margin to the left edge.
        int width = Math.min(GAUGE_WIDTH, Math.max(1, screenWidth - EDGE_MARGIN * 2));
        int x = Math.max(EDGE_MARGIN, screenWidth - width - AUTOMOBILITY_SPEEDOMETER_RESERVE);
        // Y is 18 pixels from the top, or higher on short screens, but never above the margin.
        int y = Math.min(EDGE_MARGIN + 14, Math.max(EDGE_MARGIN, screenHeight - GAUGE_HEIGHT - EDGE_MARGIN));
        return new Layout(x, y, width, Math.min(GAUGE_HEIGHT, Math.max(1, screenHeight - y)));
    }

    private static int clampY(int y, int screenHeight) {
        // Keeps side placements vertically inside the margins.
        return Math.clamp(y, EDGE_MARGIN, Math.max(EDGE_MARGIN, screenHeight - GAUGE_HEIGHT - EDGE_MARGIN));
    }

    record Anchor(int x, int y, int width, int height, boolean compact) {
        Anchor(int x, int y, int width, int height) { this(x, y, width, height, true); }
    }

    record Layout(int x, int y, int width, int height) {
        /**
         * The bar offset plus one segment must fit the width, and the full gauge the height.
         */
        boolean renderable() { return width >= BAR_OFFSET_X + SEGMENT_WIDTH && height >= GAUGE_HEIGHT; }

        /**
         * Each segment takes 4 pixels plus 1 of spacing, except the last; for example, a width of
         * 64 leaves 51, giving (51 + 1) / 5 = 10 segments.
         */
        int segmentCount() {
            int available = Math.max(0, width - BAR_OFFSET_X);
            return Math.clamp((available + SEGMENT_SPACING) / (SEGMENT_WIDTH + SEGMENT_SPACING),
                    0, SEGMENT_COUNT);
        }
    }
}

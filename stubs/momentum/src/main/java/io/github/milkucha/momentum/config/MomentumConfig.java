// Stand-in for Momentum's io.github.milkucha.momentum.config.MomentumConfig: the members that the
// adapter's client/MomentumHudBridge reads by reflection. Fields are public so a test can move or hide
// the dashboard.
package io.github.milkucha.momentum.config;

public class MomentumConfig {
    private static final MomentumConfig INSTANCE = new MomentumConfig();

    /** Momentum's gameplay switch, read from the object that gameplay() returns. */
    public boolean enabled = true;
    public BarHud barHud = new BarHud();

    public static MomentumConfig get() {
        return INSTANCE;
    }

    public static MomentumConfig gameplay() {
        return INSTANCE;
    }

    /** The speed dashboard: a bar near the bottom right, with its speed text above it. */
    public static class BarHud {
        public boolean enabled = true;
        /** Negative: placed from the right edge by xFraction of the view width. */
        public int x = -1;
        /** Negative: placed marginBottom pixels above the bottom of the view. */
        public int y = -1;
        public float xFraction = 0.02F;
        public int marginBottom = 6;
        public int totalWidth = 100;
        public int totalHeight = 8;
        public int textOffsetX = 0;
        public int textOffsetY = -11;
        public boolean compactDashboard = false;
    }
}

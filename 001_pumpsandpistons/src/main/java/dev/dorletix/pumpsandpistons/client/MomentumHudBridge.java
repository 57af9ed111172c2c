/*
 * Finds where the optional speed-dashboard mod draws its bar so the fuel gauge can avoid it.
 * adapter looks up that mod's config class and members by reflection once and caches the result,
 * which is null when the mod is missing or incompatible. read pulls the current bar settings
 * through the adapter, clamps them to the viewport and passes them to compactBounds or
 * dashboardBounds. Those return the occupied rectangle as an Anchor whose last flag is true only
 * for the compact layout. Any reflection or runtime failure yields null, meaning there is no
 * rectangle to avoid.
 */
package dev.dorletix.pumpsandpistons.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Read-only compatibility with Momentum's optional speed dashboard. The adapter
 * resolves Momentum's config class lazily by reflection and disables itself
 * when a required member is unavailable.
 */
final class MomentumHudBridge {
    private MomentumHudBridge() {}

    // Width reserved for the speed text drawn next to the bar.
    private static final int SPEED_TEXT_RESERVE = 72;
    private static final int PANEL_PADDING = 2;
    private static final int FONT_HEIGHT = 9;
    private static final int COMPACT_NARROW_VIEWPORT_WIDTH = 426;
    private static final int COMPACT_NARROW_BOTTOM_MARGIN = 58;
    private static final int COMPACT_TOP_POD_OFFSET = 13;

    /**
     * Caches every reflected member that read needs; compactDashboard may be null when the config
     * class lacks that field.
     */
    private record Adapter(Method getConfig, Method gameplay, Field gameplayEnabled, Field barHud,
            Field enabled, Field x, Field y, Field xFraction, Field marginBottom,
            Field totalWidth, Field totalHeight, Field textOffsetX, Field textOffsetY,
            Field compactDashboard) {}

    private static Adapter adapter;
    /**
     * Marks that the lookup has run, so an absent or failed lookup is not repeated every frame.
     */
    private static boolean initialized;

    /** Returns the screen bounds of Momentum's dashboard, or null when it is absent or disabled. */
    static FuelHudLayout.Anchor read(int viewW, int viewH) {
        Adapter current = adapter();
        if (current == null) return null;
        try {
            Object gameplay = current.gameplay.invoke(null);
            if (gameplay == null || !current.gameplayEnabled.getBoolean(gameplay)) return null;
            Object config = current.getConfig.invoke(null);
            Object bar = current.barHud.get(config);
            if (bar == null || !current.enabled.getBoolean(bar)) return null;

            // Width is kept between 24 and viewW - 8 (just 24 on tiny screens) and height between
            // 1 and 48, so odd config values cannot produce huge or empty bounds.
            int totalWidth = Math.clamp(current.totalWidth.getInt(bar), 24, Math.max(24, viewW - 8));
            int totalHeight = Math.clamp(current.totalHeight.getInt(bar), 1, 48);
            int configuredX = current.x.getInt(bar);
            int configuredY = current.y.getInt(bar);
            float fraction = Math.clamp(current.xFraction.getFloat(bar), 0, 1);
            int marginBottom = Math.clamp(current.marginBottom.getInt(bar), 0, viewH);
            int textOffsetX = current.textOffsetX.getInt(bar);
            int textOffsetY = current.textOffsetY.getInt(bar);
            boolean compactDashboard = current.compactDashboard != null
                    && current.compactDashboard.getBoolean(bar);
            if (compactDashboard) {
                return compactBounds(viewW, viewH, totalWidth, totalHeight, configuredX, configuredY,
                        fraction, marginBottom);
            }

            // A negative configured X means the position comes from xFraction.
            int barX = configuredX >= 0 ? configuredX : viewW - totalWidth - (int) (viewW * fraction);
            int barY = configuredY >= 0 ? configuredY : viewH - totalHeight - marginBottom;
            barX = Math.clamp(barX, 0, Math.max(0, viewW - totalWidth));
            barY = Math.clamp(barY, 0, Math.max(0, viewH - totalHeight));

            return dashboardBounds(barX, barY, totalWidth, totalHeight,
                    textOffsetX, textOffsetY, viewW, viewH);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any mismatch means Momentum is absent or changed; the gauge must still render.
            return null;
        }
    }

    private static Adapter adapter() {
        if (initialized) return adapter;
        initialized = true;
        if (!FabricLoader.getInstance().isModLoaded("momentum")) return null;
        try {
            Class<?> config = Class.forName("io.github.milkucha.momentum.config.MomentumConfig");
            Method getConfig = config.getMethod("get");
            Method gameplay = config.getMethod("gameplay");
            Field gameplayEnabled = config.getField("enabled");
            Field barHud = config.getField("barHud");
            Class<?> bar = Class.forName("io.github.milkucha.momentum.config.MomentumConfig$BarHud");
            Field compactDashboard;
            // Older config layouts without this field still work; read then treats the bar as
            // non-compact.
            try { compactDashboard = bar.getField("compactDashboard"); }
            catch (NoSuchFieldException legacyConfigSchema) { compactDashboard = null; }
            adapter = new Adapter(
                    getConfig, gameplay, gameplayEnabled, barHud,
                    bar.getField("enabled"), bar.getField("x"), bar.getField("y"),
                    bar.getField("xFraction"), bar.getField("marginBottom"),
                    bar.getField("totalWidth"), bar.getField("totalHeight"),
                    bar.getField("textOffsetX"), bar.getField("textOffsetY"),
                    compactDashboard);
        } catch (ReflectiveOperationException | LinkageError incompatibleMomentum) {
            adapter = null;
        }
        return adapter;
    }

    /** Computes the full-bar panel, including the speed text, which may lie outside the bar. */
    static FuelHudLayout.Anchor dashboardBounds(int barX, int barY, int barWidth, int barHeight,
            int textOffsetX, int textOffsetY, int viewW, int viewH) {
        int textX = barX + textOffsetX;
        int textY = barY + textOffsetY;
        // The panel spans both the bar and the speed text, padded by 2 px and clipped to the
        // screen. The text is taken as at most 72 px wide (never wider than the bar) and one 9 px
        // line tall.
        int minX = Math.max(0, Math.min(barX, textX) - PANEL_PADDING);
        int minY = Math.max(0, Math.min(barY, textY) - PANEL_PADDING);
        int maxX = Math.min(viewW, Math.max(barX + barWidth, textX + Math.min(barWidth, SPEED_TEXT_RESERVE))
                + PANEL_PADDING);
        int maxY = Math.min(viewH, Math.max(barY + barHeight, textY + FONT_HEIGHT)
                + PANEL_PADDING);
        // Width and height stay at least 1 even when clipping empties the panel.
        return new FuelHudLayout.Anchor(minX, minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY), false);
    }

    /** Computes the bounds of Momentum's compact dashboard. */
    static FuelHudLayout.Anchor compactBounds(int viewW, int viewH, int totalWidth, int totalHeight,
            int configuredX, int configuredY, float xFraction, int marginBottom) {
        int width = Math.max(1, totalWidth);
        int height = Math.max(1, totalHeight);
        int x = configuredX >= 0 ? configuredX
                : viewW - width - (int) (viewW * Math.clamp(xFraction, 0, 1));
        // The compact bar is lifted on narrow viewports.
        int effectiveBottomMargin = configuredY < 0 && viewW < COMPACT_NARROW_VIEWPORT_WIDTH
                ? Math.max(Math.max(0, marginBottom), COMPACT_NARROW_BOTTOM_MARGIN)
                : Math.max(0, marginBottom);
        int y = configuredY >= 0 ? configuredY : viewH - height - effectiveBottomMargin;
        int maxX = Math.max(0, viewW - width);
        int maxY = Math.max(0, viewH - height);
        x = Math.clamp(x, 0, maxX);
        y = Math.clamp(y, 0, maxY);
        // Leave COMPACT_TOP_POD_OFFSET pixels above the bar where the screen allows;
        // Math.min/max avoids an inverted range on very short viewports.
        y = Math.max(Math.min(COMPACT_TOP_POD_OFFSET, maxY), y);
        return new FuelHudLayout.Anchor(x, y, width, height, true);
    }
}

// Stand-in for Fabric API's HudElementRegistry: mods' HUD layers, drawn after the vanilla ones in
// the order they were attached.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element " + id + " is already attached");
        }
    }

    public static Map<Identifier, HudElement> elements() {
        return java.util.Collections.unmodifiableMap(ELEMENTS);
    }

    /** Draws the attached layers in order; called after the vanilla HUD. */
    public static void renderAll(net.minecraft.client.gui.GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker deltaTracker) {
        ELEMENTS.values().forEach(element -> element.render(graphics, deltaTracker));
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD (the hotbar and the
// overlay line; mods' HUD elements follow it) and the open screen. Chat and overlay lines are kept
// for tests.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    public final List<Component> chat = new ArrayList<>();
    public Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Opens a screen (sized to the window) or, with null, closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            for (var mapping : minecraft.options.keyMappings) {
                mapping.setDown(false);
            }
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public void addChatMessage(Component message) {
        chat.add(message);
    }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
    }

    /** The vanilla layers: the hotbar strip, then the overlay line above it. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        graphics.fill(width / 2 - 91, height - 22, width / 2 + 91, height, 0x80000000);
        if (overlayMessage != null) {
            graphics.centeredText(minecraft.font, overlayMessage, width / 2, height - 59, 0xFFFFFFFF);
        }
    }
}

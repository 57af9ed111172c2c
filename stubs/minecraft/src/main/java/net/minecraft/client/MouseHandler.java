// Stand-in for Minecraft's net.minecraft.client.MouseHandler: mouse input from the window, in gui
// coordinates. Buttons reach the open screen, or else press their key binding; moving with a
// button held drags on the screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private MouseButtonInfo heldButton;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Action 1 presses, 0 releases. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button);
        heldButton = action == 1 ? button : null;
        Screen screen = minecraft.gui.screen();
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.matchesMouse(event) && (screen == null || action == 0)) {
                mapping.setDown(action == 1);
                if (action == 1) {
                    mapping.click();
                }
            }
        }
        if (screen != null) {
            if (action == 1) {
                screen.mouseClicked(event, false);
            } else {
                screen.mouseReleased(event);
            }
        }
    }

    /**
     * Unlike onButton, the window handle is ignored and x and y are kept as given; Minecraft
     * checks the handle and scales window pixels to gui units.
     */
    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (screen != null && heldButton != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
        }
    }

    /**
     * Without an open screen, scrolling does nothing here; in Minecraft it changes the hotbar
     * slot.
     */
    public void onScroll(long window, double horizontal, double vertical) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(xpos, ypos, horizontal, vertical);
        }
    }
}

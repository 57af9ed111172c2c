// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: key input from the window. With a
// screen open the key goes to the screen; otherwise it presses or releases its key binding.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Action 1 presses, 0 releases, 2 repeats. */
    public void keyPress(long window, int action, KeyEvent event) {
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        Screen screen = minecraft.gui.screen();
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.matches(event) && (screen == null || action == 0)) {
                mapping.setDown(action != 0);
                if (action == 1) {
                    mapping.click();
                }
            }
        }
        if (screen != null) {
            if (action == 0) {
                screen.keyReleased(event);
            } else {
                screen.keyPressed(event);
            }
        }
    }
}

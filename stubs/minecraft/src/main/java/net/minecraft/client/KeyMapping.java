// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named binding to a key or a mouse
// button, with its held state (set by the keyboard and mouse handlers).
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class KeyMapping {
    /** What the code of a binding means: a GLFW key code or a GLFW mouse button number. */
    public enum Type { KEYSYM, MOUSE }

    private final String name;
    private final Type type;
    private final int code;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, Type type, int code) {
        this.name = name;
        this.type = type;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** A press, for the next tick to act on once. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return type == Type.KEYSYM && event.key() == code;
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return type == Type.MOUSE && event.button() == code;
    }
}

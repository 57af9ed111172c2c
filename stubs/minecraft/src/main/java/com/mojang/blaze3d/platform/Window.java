// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window, without a real
// window behind it: a fixed handle, a GUI-scaled size and the focus state.
package com.mojang.blaze3d.platform;

public final class Window {
    private static final long HANDLE = 0x5157L;

    private final int guiScaledWidth = 480;
    private final int guiScaledHeight = 270;
    private boolean focused = true;

    public long handle() {
        return HANDLE;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public boolean isFocused() {
        return focused;
    }

    /** The focus callback: an event for this window's handle sets its focus; other handles are ignored. */
    public void onFocus(long handle, boolean focused) {
        if (handle == HANDLE) {
            this.focused = focused;
        }
    }
}

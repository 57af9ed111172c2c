// Stand-in for Minecraft's net.minecraft.client.Options: the client settings; here only the key bindings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyMapping.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    /** Every binding, for the input handlers to press and release. */
    public final KeyMapping[] keyMappings = {keyUse};
}

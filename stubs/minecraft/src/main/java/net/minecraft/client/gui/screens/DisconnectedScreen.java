// Stand-in for Minecraft's net.minecraft.client.gui.screens.DisconnectedScreen: shows why the
// connection was closed.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Component reason;

    public DisconnectedScreen(Component reason) {
        super(Component.translatable("disconnect.lost"));
        this.reason = reason;
    }

    public Component getReason() {
        return reason;
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.screens.DisconnectedScreen: shows why the
// connection was closed: its title is the reason.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    public DisconnectedScreen(Component reason) {
        super(reason);
    }
}

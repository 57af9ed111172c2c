// Stand-in for Minecraft's net.minecraft.network.PacketListener: one end of a connection.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public interface PacketListener {
    default void onDisconnect(Component reason) {
    }
}

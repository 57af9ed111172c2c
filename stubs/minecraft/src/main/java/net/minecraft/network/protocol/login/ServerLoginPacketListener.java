// Stand-in for Minecraft's net.minecraft.network.protocol.login.ServerLoginPacketListener.
package net.minecraft.network.protocol.login;

import net.minecraft.network.PacketListener;

/**
 * Lacks Minecraft's key and acknowledgement handlers.
 */
public interface ServerLoginPacketListener extends PacketListener {
    void handleHello(ServerboundHelloPacket packet);

    void handleCustomQueryPacket(ServerboundCustomQueryAnswerPacket packet);
}

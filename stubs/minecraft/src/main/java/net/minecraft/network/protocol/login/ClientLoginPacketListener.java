// Stand-in for Minecraft's net.minecraft.network.protocol.login.ClientLoginPacketListener.
package net.minecraft.network.protocol.login;

import net.minecraft.network.PacketListener;

/**
 * Declares only two of Minecraft's handlers.
 */
public interface ClientLoginPacketListener extends PacketListener {
    void handleCustomQuery(ClientboundCustomQueryPacket packet);

    void handleLoginFinished(ClientboundLoginFinishedPacket packet);
}

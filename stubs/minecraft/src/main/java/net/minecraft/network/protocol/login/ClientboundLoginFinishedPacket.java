// Stand-in for Minecraft's net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket: login
// is done and play begins.
package net.minecraft.network.protocol.login;

import net.minecraft.network.protocol.Packet;

public record ClientboundLoginFinishedPacket() implements Packet<ClientLoginPacketListener> {
    @Override
    public void handle(ClientLoginPacketListener listener) {
        listener.handleLoginFinished(this);
    }
}

// Stand-in for Minecraft's net.minecraft.network.protocol.login.ServerboundHelloPacket: the joining player's name and id.
package net.minecraft.network.protocol.login;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ServerboundHelloPacket(String name, UUID profileId) implements Packet<ServerLoginPacketListener> {
    @Override
    public void handle(ServerLoginPacketListener listener) {
        listener.handleHello(this);
    }
}

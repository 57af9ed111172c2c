// Stand-in for Minecraft's net.minecraft.network.protocol.login.ClientboundCustomQueryPacket: a mod's
// login question on a channel, with its bytes.
package net.minecraft.network.protocol.login;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ClientboundCustomQueryPacket(int transactionId, Identifier channel, byte[] data) implements Packet<ClientLoginPacketListener> {
    @Override
    public void handle(ClientLoginPacketListener listener) {
        listener.handleCustomQuery(this);
    }

    public FriendlyByteBuf buffer() {
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
    }
}

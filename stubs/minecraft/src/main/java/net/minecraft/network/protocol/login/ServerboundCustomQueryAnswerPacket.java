// Stand-in for Minecraft's net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket:
// the answer to a login question; null data means the client did not understand it.
package net.minecraft.network.protocol.login;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public record ServerboundCustomQueryAnswerPacket(int transactionId, byte[] data) implements Packet<ServerLoginPacketListener> {
    @Override
    public void handle(ServerLoginPacketListener listener) {
        listener.handleCustomQueryPacket(this);
    }

    public FriendlyByteBuf buffer() {
        return data == null ? null : new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
    }
}

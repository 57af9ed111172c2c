// Stand-in for Minecraft's net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ServerGamePacketListener>, TransmittedPacket {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }

    /**
     * Minecraft has no transmit; here the payload round-trips through its registered codec.
     */
    @Override
    public Packet<?> transmit() {
        return new ServerboundCustomPayloadPacket(CustomPayloadCodecs.SERVERBOUND.transmit(payload));
    }
}

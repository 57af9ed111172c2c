// Stand-in for Minecraft's net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener>, TransmittedPacket {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }

    /**
     * Minecraft has no transmit; here the payload round-trips through its registered codec.
     */
    @Override
    public Packet<?> transmit() {
        return new ClientboundCustomPayloadPacket(CustomPayloadCodecs.CLIENTBOUND.transmit(payload));
    }
}

// Part of the Fabric API stand-in: the channel list each side sends when play starts, so that
// canSend knows which payloads the other side can receive.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.CustomPayloadCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegisterPayload(List<Identifier> channels) implements CustomPacketPayload {
    public static final Type<RegisterPayload> TYPE = new Type<>(Identifier.withDefaultNamespace("register"));
    public static final StreamCodec<FriendlyByteBuf, RegisterPayload> CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.channels.size());
        payload.channels.forEach(buf::writeIdentifier);
    }, buf -> {
        List<Identifier> channels = new ArrayList<>();
        for (int count = buf.readVarInt(); count > 0; count--) {
            channels.add(buf.readIdentifier());
        }
        return new RegisterPayload(channels);
    });

    static {
        CustomPayloadCodecs.CLIENTBOUND.register(TYPE, CODEC);
        CustomPayloadCodecs.SERVERBOUND.register(TYPE, CODEC);
    }

    @Override
    public Type<RegisterPayload> type() {
        return TYPE;
    }
}

// Stand-in for Fabric API's PayloadTypeRegistry: registers the codec of a custom payload for one
// direction, so the connection can write and read it.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.CustomPayloadCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(CustomPayloadCodecs.CLIENTBOUND);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(CustomPayloadCodecs.SERVERBOUND);

    private final CustomPayloadCodecs codecs;

    private PayloadTypeRegistry(CustomPayloadCodecs codecs) {
        this.codecs = codecs;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    /**
     * Returns nothing here, unlike Fabric API, whose register returns the payload's registered
     * type and codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        @SuppressWarnings("unchecked")
        StreamCodec<? super RegistryFriendlyByteBuf, T> cast = (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
        codecs.register(type, cast);
    }
}

package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DismantleReleasePayload(
        int entityId,
        long nonce,
        boolean released
) implements CustomPacketPayload {
    public static final Type<DismantleReleasePayload> TYPE = new Type<>(PumpsAndPistons.id("dismantle_release_v1"));
    /**
     * The composite codec reads fields back in the order listed here, so reordering these pairs
     * changes the wire layout for both sides at once.
     */
    public static final StreamCodec<FriendlyByteBuf, DismantleReleasePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DismantleReleasePayload::entityId,
                    ByteBufCodecs.VAR_LONG, DismantleReleasePayload::nonce,
                    ByteBufCodecs.BOOL, DismantleReleasePayload::released,
                    DismantleReleasePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Defines a network payload that carries an entity id, a hand index and a long nonce under its own
 * type identifier. The codec encodes the three components in declaration order, using
 * variable-length integers for the two ints and a variable-length long for the nonce.
 */
package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DismantleChallengePayload(
        int entityId,
        int hand,
        long nonce
) implements CustomPacketPayload {
    /**
     * Peers match incoming bytes to this codec by this id, so changing the encoded fields without
     * changing the id would let a peer with the old layout misdecode them.
     */
    public static final Type<DismantleChallengePayload> TYPE = new Type<>(PumpsAndPistons.id("dismantle_challenge_v1"));
    public static final StreamCodec<FriendlyByteBuf, DismantleChallengePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DismantleChallengePayload::entityId,
                    ByteBufCodecs.VAR_INT, DismantleChallengePayload::hand,
                    ByteBufCodecs.VAR_LONG, DismantleChallengePayload::nonce,
                    DismantleChallengePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Defines a network payload that reports a session id together with a holding flag. The composite
 * codec writes the session id as a variable-length int and then the flag as a boolean, and it
 * rebuilds the record through its canonical constructor.
 */
package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RefuelHoldPayload(int sessionId, boolean holding) implements CustomPacketPayload {
    public static final Type<RefuelHoldPayload> TYPE = new Type<>(PumpsAndPistons.id("refuel_hold_v1"));

    public static final StreamCodec<FriendlyByteBuf, RefuelHoldPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RefuelHoldPayload::sessionId,
            ByteBufCodecs.BOOL, RefuelHoldPayload::holding,
            RefuelHoldPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

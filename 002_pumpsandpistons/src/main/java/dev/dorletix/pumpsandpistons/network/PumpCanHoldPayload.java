/*
 * Serverbound payload that carries a session id and a holding flag, written as a var-int followed
 * by a boolean. PumpCanNetworking registers it and passes its two fields to
 * PumpCanTransferManager.handleHold for the sending player.
 */
package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PumpCanHoldPayload(int sessionId, boolean holding) implements CustomPacketPayload {

    public static final Type<PumpCanHoldPayload> TYPE = new Type<>(PumpsAndPistons.id("pump_can_hold_v1"));

    /**
     * Fields are encoded in the order listed here and decoded back through the canonical
     * constructor, so adding or reordering a field changes the wire layout on both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, PumpCanHoldPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            PumpCanHoldPayload::sessionId,
            ByteBufCodecs.BOOL,
            PumpCanHoldPayload::holding,
            PumpCanHoldPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

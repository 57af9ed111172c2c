/*
 * Defines a network payload pairing an active flag with a fuel type number. Its codec is built
 * from an explicit writer and reader instead of a composite, so the two lambdas have to keep the
 * same field order by hand.
 */
package dev.dorletix.pumpsandpistons.network;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HoseSelectionPayload(boolean active, int fuelType) implements CustomPacketPayload {
    public static final Type<HoseSelectionPayload> TYPE = new Type<>(PumpsAndPistons.id("hose_selection_v1"));
    public static final StreamCodec<FriendlyByteBuf, HoseSelectionPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBoolean(payload.active);
                buffer.writeVarInt(payload.fuelType);
            },
            buffer -> new HoseSelectionPayload(buffer.readBoolean(), buffer.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

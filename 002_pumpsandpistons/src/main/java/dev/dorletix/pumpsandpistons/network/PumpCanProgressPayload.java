/*
 * Clientbound snapshot of one pump-can transfer session: its direction, fuel type, the millilitres
 * moved and planned, the can and pump levels, and an outcome code. The sequence field allows
 * snapshots of the same session to be told apart. Integer constants define the direction and
 * outcome values, and a hand-written codec fixes the field order on the wire.
 */
package dev.dorletix.pumpsandpistons.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PumpCanProgressPayload(
        int sessionId,
        int sequence,
        boolean active,
        int direction,
        int fuelType,
        int transferredMl,
        int plannedMl,
        int canMl,
        int pumpMl,
        int pumpCapacityMl,
        int outcome
) implements CustomPacketPayload {
    /**
     * The direction field carries one of these two values.
     */
    public static final int DIR_TO_PUMP = 1;
    public static final int DIR_TO_CAN = 2;
    /**
     * The outcome field carries one of these codes, where zero means the session is still running
     * and the others name why it ended.
     */
    public static final int OUTCOME_ACTIVE = 0;
    public static final int OUTCOME_COMPLETED = 1;
    public static final int OUTCOME_CANCELLED = 2;
    public static final int OUTCOME_TOO_FAR = 3;
    public static final int OUTCOME_ITEM_CHANGED = 4;
    public static final int OUTCOME_PUMP_CHANGED = 5;

    /**
     * The channel id is built from a literal namespace instead of the mod's id helper, and its
     * path carries a version suffix, so a change to the field layout should come with a new path.
     */
    public static final Type<PumpCanProgressPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("pumps_and_pistons", "pump_can_progress_v2")
    );

    public static final StreamCodec<FriendlyByteBuf, PumpCanProgressPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.sessionId);
                buffer.writeVarInt(payload.sequence);
                // The active flag is the only field written as a boolean. Every other field is a
                // var-int, so any new field placed before it shifts the whole layout.
                buffer.writeBoolean(payload.active);
                buffer.writeVarInt(payload.direction);
                buffer.writeVarInt(payload.fuelType);
                buffer.writeVarInt(payload.transferredMl);
                buffer.writeVarInt(payload.plannedMl);
                buffer.writeVarInt(payload.canMl);
                buffer.writeVarInt(payload.pumpMl);
                buffer.writeVarInt(payload.pumpCapacityMl);
                buffer.writeVarInt(payload.outcome);
            },
            buffer -> new PumpCanProgressPayload(
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Defines a network payload that reports the state of a refuel session: whether it is running, its
 * session id, a sequence number, mode, fuel type, an outcome code and five millilitre quantities.
 * The hand-written codec encodes the active flag as a boolean and all ten ints as variable-length
 * ints, with the reader taking them in the same order as the writer. The two factories fix how the
 * active flag relates to the outcome. active() always pairs true with OUTCOME_ACTIVE, and
 * terminal() pairs false with the outcome the caller passes in.
 */
package dev.dorletix.pumpsandpistons.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RefuelProgressPayload(
        boolean active,
        int sessionId,
        int sequence,
        int mode,
        int fuelType,
        int outcome,
        int transferredMl,
        int plannedMl,
        int tankMl,
        int capacityMl,
        int sourceRemainingMl
) implements CustomPacketPayload {
    /**
     * Outcome codes travel as plain ints, so both sides must agree on these values. Zero marks a
     * running session and the other values name ways a session ended.
     */
    public static final int OUTCOME_ACTIVE = 0;
    public static final int OUTCOME_COMPLETED = 1;
    public static final int OUTCOME_INTERRUPTED = 2;
    public static final int OUTCOME_TOO_FAR = 3;
    public static final int OUTCOME_HOSE_OUT_OF_RANGE = 4;
    public static final int OUTCOME_KEEP_CAN_EQUIPPED = 5;
    public static final int OUTCOME_PUMP_EMPTY = 6;
    public static final int OUTCOME_STOP_VEHICLE = 7;
    public static final int OUTCOME_SILENT = 8;
    public static final int OUTCOME_KEEP_HOSE_HAND_FREE = 9;

    /**
     * The id is built straight from a literal namespace and path, so it does not go through the
     * shared id helper that the other payloads use.
     */
    public static final Type<RefuelProgressPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("pumps_and_pistons", "refuel_progress_v3")
    );
    /**
     * Each writeVarInt here must line up with a readVarInt at the same position below. A negative
     * value still round-trips but takes five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, RefuelProgressPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBoolean(payload.active);
                buffer.writeVarInt(payload.sessionId);
                buffer.writeVarInt(payload.sequence);
                buffer.writeVarInt(payload.mode);
                buffer.writeVarInt(payload.fuelType);
                buffer.writeVarInt(payload.outcome);
                buffer.writeVarInt(payload.transferredMl);
                buffer.writeVarInt(payload.plannedMl);
                buffer.writeVarInt(payload.tankMl);
                buffer.writeVarInt(payload.capacityMl);
                buffer.writeVarInt(payload.sourceRemainingMl);
            },
            buffer -> new RefuelProgressPayload(
                    buffer.readBoolean(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt()
            )
    );

    /**
     * Sets active to true and the outcome to OUTCOME_ACTIVE, so callers cannot build a running
     * payload that carries an end code.
     */
    public static RefuelProgressPayload active(int sessionId, int sequence, int mode, int fuelType, int transferredMl,
                                               int plannedMl, int tankMl, int capacityMl, int sourceRemainingMl) {
        return new RefuelProgressPayload(true, sessionId, sequence, mode, fuelType, OUTCOME_ACTIVE,
                transferredMl, plannedMl, tankMl, capacityMl, sourceRemainingMl);
    }

    /**
     * Sets active to false and passes the outcome through unchecked, so an out-of-range or
     * OUTCOME_ACTIVE value is encoded as given.
     */
    public static RefuelProgressPayload terminal(int sessionId, int sequence, int mode, int fuelType, int outcome,
                                                 int transferredMl, int plannedMl, int tankMl, int capacityMl,
                                                 int sourceRemainingMl) {
        return new RefuelProgressPayload(false, sessionId, sequence, mode, fuelType, outcome,
                transferredMl, plannedMl, tankMl, capacityMl, sourceRemainingMl);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

// Part of the stand-in for Minecraft's network: one packet carrying what the server's entity
// tracker sends (spawn, position, vehicle and changed synched data), so client copies stay in step.
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;

public record ClientboundEntityStatePacket(int id, java.util.UUID uuid, EntityType<?> type, double x, double y, double z,
                                           float yRot, int vehicleId, Map<Integer, Object> data)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleEntityState(this);
    }
}

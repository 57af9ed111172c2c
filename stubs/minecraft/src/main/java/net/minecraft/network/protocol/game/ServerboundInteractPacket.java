// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundInteractPacket: use on an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft adds an action type and sneak flag.
 */
public record ServerboundInteractPacket(int entityId, InteractionHand hand, Vec3 location) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleInteract(this);
    }
}

// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket: the
// sneak state (sent here as an action) and finished block breaking.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerAction(this);
    }

    public enum Action {
        STOP_DESTROY_BLOCK, PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY
    }
}

// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundGameEventPacket: here only
// the game mode change.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

public record ClientboundGameEventPacket(GameType gameType) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleGameEvent(this);
    }
}

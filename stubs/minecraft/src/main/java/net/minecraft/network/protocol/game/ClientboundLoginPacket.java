// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLoginPacket: the first play
// packet, naming the player's entity id, its level and that level's game time, game mode and position
// (sent again on teleport).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public record ClientboundLoginPacket(int playerId, ResourceKey<Level> dimension, long gameTime, GameType gameType, double x, double y, double z) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLogin(this);
    }
}

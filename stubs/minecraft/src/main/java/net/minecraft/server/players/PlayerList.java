// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the connected players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins the player through its connection's server end and puts it into its level. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        player.level().addFreshEntity(player);
        players.add(player);
        player.connection.send(new ClientboundLoginPacket(player.getId(), player.level().dimension(), player.level().getGameTime(), player.gameMode(), player.getX(), player.getY(), player.getZ()));
        player.level().sendLevelTo(player);
    }

    /**
     * This only drops the player from the list and its level; Minecraft also saves the player's
     * data and tells other players it left.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
        }
    }

    public void tickConnections() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.connection.tick();
        }
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }
}

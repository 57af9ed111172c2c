// Stand-in for Minecraft's net.minecraft.server.network.ServerLoginPacketListenerImpl: the server end
// of a connection while a player logs in. Once the client has said hello and nothing holds the
// login back, the player is placed into the overworld and play begins.
package net.minecraft.server.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.ServerLoginPacketListener;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class ServerLoginPacketListenerImpl implements ServerLoginPacketListener {
    public static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    private final MinecraftServer server;
    public final Connection connection;
    private String name;
    private UUID profileId;
    private boolean done;

    public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection) {
        this.server = server;
        this.connection = connection;
        connection.setListener(this);
    }

    @Override
    public void handleHello(ServerboundHelloPacket packet) {
        this.name = packet.name();
        this.profileId = packet.profileId();
    }

    /** Answers to mod queries are handled by the loader; the game itself asks none. */
    @Override
    public void handleCustomQueryPacket(ServerboundCustomQueryAnswerPacket packet) {
    }

    /** Finishes the login once the hello has arrived; true when this connection is done logging in. */
    public boolean tick() {
        connection.tick();
        if (!done && connection.isConnected() && name != null) {
            done = true;
            ServerPlayer player = new ServerPlayer(server, server.overworld(), profileId, name);
            player.setPos(Vec3.atBottomCenterOf(SPAWN));
            connection.send(new ClientboundLoginFinishedPacket());
            server.getPlayerList().placeNewPlayer(connection, player);
        }
        return done || !connection.isConnected();
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }
}

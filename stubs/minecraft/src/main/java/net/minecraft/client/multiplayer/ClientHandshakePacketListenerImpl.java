// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl: the
// client end while logging in. The game answers no login question itself; when login finishes,
// the connection moves on to play.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.login.ClientLoginPacketListener;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;

public class ClientHandshakePacketListenerImpl implements ClientLoginPacketListener {
    private final Minecraft minecraft;
    public final Connection connection;

    public ClientHandshakePacketListenerImpl(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    @Override
    public void handleCustomQuery(ClientboundCustomQueryPacket packet) {
        connection.send(new ServerboundCustomQueryAnswerPacket(packet.transactionId(), null));
    }

    @Override
    public void handleLoginFinished(ClientboundLoginFinishedPacket packet) {
        // Login goes straight to play with a new listener, unlike Minecraft, which acknowledges
        // the finished login and passes through the configuration phase first.
        minecraft.startPlaying(new ClientPacketListener(minecraft, connection));
    }

    @Override
    public void onDisconnect(Component reason) {
        minecraft.clearClientLevel(reason);
    }
}

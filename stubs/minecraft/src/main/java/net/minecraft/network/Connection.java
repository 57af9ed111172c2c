// Stand-in for Minecraft's net.minecraft.network.Connection: one end of an in-memory loopback
// connection. Packets wait in the receiving end's queue until it ticks; custom payloads are written
// by their codec on sending and read back on arrival.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.TransmittedPacket;

public class Connection {
    private final Deque<Packet<?>> inbound = new ArrayDeque<>();
    private Connection peer;
    private PacketListener listener;
    private boolean connected = true;
    private Component disconnectReason;

    /** Two ends joined to each other, the client end first. */
    public static Connection[] loopback() {
        Connection client = new Connection();
        Connection server = new Connection();
        client.peer = server;
        server.peer = client;
        return new Connection[] {client, server};
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void send(Packet<?> packet) {
        if (!connected || peer == null || !peer.connected) {
            return;
        }
        peer.inbound.add(packet instanceof TransmittedPacket transmitted ? transmitted.transmit() : packet);
    }

    /** Handles every packet that has arrived, in order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        while (connected && !inbound.isEmpty()) {
            Packet packet = inbound.poll();
            packet.handle(listener);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }

    /** Closes both ends; each listener hears the reason once. */
    public void disconnect(Component reason) {
        if (!connected) {
            return;
        }
        connected = false;
        disconnectReason = reason;
        if (listener != null) {
            listener.onDisconnect(reason);
        }
        if (peer != null) {
            peer.disconnect(reason);
        }
    }
}

// Stand-in for Fabric API's ClientPlayNetworking: payload receivers on the client, and sending to a
// server that registered the channel.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.impl.networking.RegisterPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static Set<Identifier> serverChannels = Set.of();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && serverChannels.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }

    /** Tells the server which payloads this client receives; sent when play starts. */
    public static void sendChannels(Minecraft client) {
        send(new RegisterPayload(List.copyOf(RECEIVERS.keySet())));
    }

    /** Routes a payload from the server; true when it was a channel list or had a receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(Minecraft client, CustomPacketPayload payload) {
        if (payload instanceof RegisterPayload register) {
            serverChannels = Set.copyOf(register.channels());
            return true;
        }
        PlayPayloadHandler<CustomPacketPayload> receiver = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (receiver == null) {
            return false;
        }
        receiver.receive(payload, () -> client);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}

// Stand-in for Fabric API's ServerPlayNetworking: payload receivers on the server, and sending to a
// player whose client registered the channel.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.impl.networking.RegisterPayload;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Map<ServerGamePacketListenerImpl, Set<Identifier>> CLIENT_CHANNELS = new WeakHashMap<>();

    private ServerPlayNetworking() {
    }

    /**
     * Any payload type gets a receiver in this stub, unlike Fabric API, which throws
     * IllegalArgumentException when no codec is registered for that id.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && CLIENT_CHANNELS.getOrDefault(player.connection, Set.of()).contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /** Tells a joining player which payloads the server receives. */
    public static void sendChannels(ServerPlayer player) {
        player.connection.send(new ClientboundCustomPayloadPacket(new RegisterPayload(List.copyOf(RECEIVERS.keySet()))));
    }

    /** Routes a payload from the player's client; true when it was a channel list or had a receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerGamePacketListenerImpl handler, MinecraftServer server, CustomPacketPayload payload) {
        if (payload instanceof RegisterPayload register) {
            CLIENT_CHANNELS.put(handler, Set.copyOf(register.channels()));
            return true;
        }
        PlayPayloadHandler<CustomPacketPayload> receiver = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (receiver == null) {
            return false;
        }
        ServerPlayer player = handler.player;
        receiver.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public ServerPlayer player() {
                return player;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}

// Stand-in for Fabric API's ServerLoginNetworking: receivers for the answers to login queries. The
// login waits until every query sent to the client is answered (or the client cannot answer it).
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBufUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

public final class ServerLoginNetworking {
    private static final Map<Identifier, LoginQueryResponseHandler> RECEIVERS = new HashMap<>();
    private static final Map<ServerLoginPacketListenerImpl, Map<Integer, Identifier>> PENDING = new WeakHashMap<>();
    private static int nextTransactionId;

    private ServerLoginNetworking() {
    }

    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryResponseHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Fires QUERY_START for a client that has said hello. */
    public static void startQueries(ServerLoginPacketListenerImpl handler, MinecraftServer server) {
        Map<Integer, Identifier> pending = PENDING.computeIfAbsent(handler, ignored -> new HashMap<>());
        ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(handler, server, (channel, buf) -> {
            int transactionId = ++nextTransactionId;
            pending.put(transactionId, channel);
            handler.connection.send(new ClientboundCustomQueryPacket(transactionId, channel, ByteBufUtil.getBytes(buf)));
        }, future -> { });
    }

    /** Hands an answer to its channel's receiver; null bytes mean the client did not understand. */
    public static void receive(ServerLoginPacketListenerImpl handler, MinecraftServer server, int transactionId, FriendlyByteBuf buf) {
        Identifier channel = PENDING.getOrDefault(handler, Map.of()).remove(transactionId);
        LoginQueryResponseHandler receiver = channel == null ? null : RECEIVERS.get(channel);
        if (receiver != null) {
            receiver.receive(server, handler, buf != null, buf, future -> { }, (answerChannel, answer) -> { });
        }
    }

    /** True while a query sent on this login is still unanswered. */
    public static boolean waiting(ServerLoginPacketListenerImpl handler) {
        return !PENDING.getOrDefault(handler, Map.of()).isEmpty();
    }

    @FunctionalInterface
    public interface LoginQueryResponseHandler {
        void receive(MinecraftServer server, ServerLoginPacketListenerImpl handler, boolean understood, FriendlyByteBuf buf,
                     LoginSynchronizer synchronizer, LoginPacketSender responseSender);
    }

    @FunctionalInterface
    public interface LoginSynchronizer {
        void waitFor(Future<?> future);
    }
}

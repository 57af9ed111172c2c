// Stand-in for Fabric API's ClientLoginNetworking: receivers that answer the server's login queries.
// A query without a receiver is left to the game, which answers that it did not understand.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBufUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.resources.Identifier;

public final class ClientLoginNetworking {
    private static final Map<Identifier, LoginQueryRequestHandler> RECEIVERS = new HashMap<>();

    private ClientLoginNetworking() {
    }

    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryRequestHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Answers the query through its receiver; false when there is none. */
    public static boolean receive(Minecraft client, ClientHandshakePacketListenerImpl handler, ClientboundCustomQueryPacket query) {
        LoginQueryRequestHandler receiver = RECEIVERS.get(query.channel());
        if (receiver == null) {
            return false;
        }
        receiver.receive(client, handler, query.buffer(), listener -> { }).thenAccept(answer -> handler.connection.send(
                new ServerboundCustomQueryAnswerPacket(query.transactionId(), answer == null ? null : ByteBufUtil.getBytes(answer))));
        return true;
    }

    @FunctionalInterface
    public interface LoginQueryRequestHandler {
        CompletableFuture<FriendlyByteBuf> receive(Minecraft client, ClientHandshakePacketListenerImpl handler, FriendlyByteBuf buf,
                                                   Consumer<?> callbacksConsumer);
    }
}

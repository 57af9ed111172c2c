package dev.dorletix.pumpsandpistons.client;

import dev.dorletix.pumpsandpistons.compat.automobility.AdapterLoginHandshake;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.minecraft.network.FriendlyByteBuf;

public final class AdapterLoginHandshakeClient {
    private AdapterLoginHandshakeClient() {}

    public static void register() {
        ClientLoginNetworking.registerGlobalReceiver(AdapterLoginHandshake.QUERY_ID, (client, handler, request, callback) -> {
            // The query fields are read to consume them, and their values are not used.
            request.readVarInt();
            request.readUtf(AdapterLoginHandshake.MAX_VERSION_LENGTH);
            FriendlyByteBuf response = new FriendlyByteBuf(Unpooled.buffer());
            // The reply carries the protocol version followed by the local version, and the string
            // is capped at the same length as the read.
            response.writeVarInt(AdapterLoginHandshake.PROTOCOL_VERSION);
            response.writeUtf(AdapterLoginHandshake.localVersion(), AdapterLoginHandshake.MAX_VERSION_LENGTH);
            return CompletableFuture.completedFuture(response);
        });
    }
}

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
            request.readUtf(96);
            FriendlyByteBuf response = new FriendlyByteBuf(Unpooled.buffer());
            // The reply carries 1 followed by the local version, and the string is capped at the
            // same 96 characters as the read.
            response.writeVarInt(1);
            response.writeUtf(AdapterLoginHandshake.localVersion(), 96);
            return CompletableFuture.completedFuture(response);
        });
    }
}

/*
 * Checks at login that the connecting client runs the same Automobility adapter. When the
 * login-query phase starts, the server sends its protocol number and adapter version, and the
 * registered receiver reads the client's reply. The client is disconnected with a translatable
 * message that carries an English fallback if it does not understand the query, if
 * AdapterVersionPolicy rejects its protocol and version, or if its reply can't be read.
 * registerServer must run on the server before clients join.
 */
package dev.dorletix.pumpsandpistons.compat.automobility;

import dev.dorletix.pumpsandpistons.AdapterVersionPolicy;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Exchanges the adapter version before any play-state packet is exposed. */
public final class AdapterLoginHandshake {
    /**
     * Written first in the query and expected as the first VarInt of the reply.
     */
    public static final int PROTOCOL_VERSION = 1;
    public static final Identifier QUERY_ID = Identifier.fromNamespaceAndPath(
            "pumps_and_pistons_automobility", "version");
    /**
     * Upper bound for the version string both when writing the query and when reading the reply. A
     * longer reply string makes readUtf throw, which ends as an invalid-response disconnect.
     */
    public static final int MAX_VERSION_LENGTH = 96;

    private AdapterLoginHandshake() {}

    public static void registerServer() {
        ServerLoginNetworking.registerGlobalReceiver(QUERY_ID, (
                server, handler, understood, response, synchronizer, sender) -> {
            final String expected = localVersion();
            // understood is false when the client has no handler for QUERY_ID, which is treated as
            // a missing adapter.
            if (!understood || response == null) {
                handler.disconnect(missingAdapterMessage(expected));
                return;
            }
            // The reply must be a VarInt protocol followed by the version string, in that order; a
            // compatible reply lets login continue with no further action.
            try {
                final int protocol = response.readVarInt();
                final String version = response.readUtf(MAX_VERSION_LENGTH);
                if (!AdapterVersionPolicy.isCompatible(
                        PROTOCOL_VERSION, expected, protocol, version)) {
                    handler.disconnect(mismatchMessage(
                            expected, version, PROTOCOL_VERSION, protocol));
                }
            } catch (RuntimeException malformedResponse) {
                handler.disconnect(invalidResponseMessage());
            }
        });
        // Sends the query when the login-query phase starts, before the play state; the receiver
        // registered above handles the reply.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) -> {
            FriendlyByteBuf request = new FriendlyByteBuf(Unpooled.buffer());
            request.writeVarInt(PROTOCOL_VERSION);
            request.writeUtf(localVersion(), MAX_VERSION_LENGTH);
            sender.sendPacket(QUERY_ID, request);
        });
    }

    /**
     * Throws IllegalStateException if the adapter mod is not loaded.
     */
    public static String localVersion() {
        return FabricLoader.getInstance()
                .getModContainer("pumps_and_pistons_automobility")
                .orElseThrow(() -> new IllegalStateException(
                        "Pumps & Pistons adapter metadata is missing"))
                .getMetadata().getVersion().getFriendlyString();
    }

    static Component invalidResponseMessage() {
        // Literal fallback keeps this message available even if its language file is absent.
        return Component.translatableWithFallback(
                "disconnect.pumps_and_pistons.adapter.invalid_response",
                "Pumps & Pistons: the client adapter returned an invalid version response.");
    }

    static Component missingAdapterMessage(String serverVersion) {
        return Component.translatableWithFallback(
                "disconnect.pumps_and_pistons.adapter.missing",
                "Pumps & Pistons: install the Automobility adapter %1$s (with the matching core) before joining this server.",
                serverVersion);
    }

    static Component mismatchMessage(String serverVersion, String clientVersion,
                                     int serverProtocol, int clientProtocol) {
        return Component.translatableWithFallback(
                "disconnect.pumps_and_pistons.adapter.mismatch",
                "Pumps & Pistons adapter mismatch: server %1$s (protocol %2$s), client %3$s (protocol %4$s). Reinstall the same core and adapter release on both sides.",
                serverVersion, serverProtocol, clientVersion, clientProtocol);
    }
}

// Stand-in for Fabric API's ServerLoginConnectionEvents: QUERY_START fires when a client has said
// hello, so mods can send their login queries before play begins.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

public final class ServerLoginConnectionEvents {
    public static final Event<QueryStart> QUERY_START = EventFactory.createArrayBacked(QueryStart.class, listeners -> (handler, server, sender, synchronizer) -> {
        for (QueryStart listener : listeners) {
            listener.onLoginStart(handler, server, sender, synchronizer);
        }
    });

    private ServerLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface QueryStart {
        void onLoginStart(ServerLoginPacketListenerImpl handler, MinecraftServer server, LoginPacketSender sender,
                          ServerLoginNetworking.LoginSynchronizer synchronizer);
    }
}

// Stand-in for Fabric API's LoginPacketSender: sends a login query to the client.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface LoginPacketSender {
    void sendPacket(Identifier channel, FriendlyByteBuf buf);
}

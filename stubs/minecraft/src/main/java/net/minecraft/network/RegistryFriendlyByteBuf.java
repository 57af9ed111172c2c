// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the buffer that play payloads
// and data components are coded with. Nothing registry-specific is needed here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}

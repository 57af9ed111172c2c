// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a packet handled by listener type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}

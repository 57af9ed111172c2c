// Part of the stand-in for Minecraft's network: a packet that goes over the wire as bytes, so the
// loopback connection hands on what its codec wrote and read back rather than the object itself.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

public interface TransmittedPacket {
    Packet<?> transmit();
}

// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: handles play
// packets sent to the client. Every handler defaults to ignoring the packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public interface ClientGamePacketListener extends PacketListener {
    default void handleLogin(ClientboundLoginPacket packet) {
    }

    default void handleGameEvent(ClientboundGameEventPacket packet) {
    }

    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
    }

    default void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
    }

    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }

    default void handleSystemChat(ClientboundSystemChatPacket packet) {
    }

    /**
     * Minecraft declares this on ClientCommonPacketListener.
     */
    default void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }

    default void handleEntityState(ClientboundEntityStatePacket packet) {
    }

    default void handleRemoveEntity(ClientboundRemoveEntityPacket packet) {
    }

    /**
     * Minecraft names this handleSoundEvent.
     */
    default void handleSound(ClientboundSoundPacket packet) {
    }
}

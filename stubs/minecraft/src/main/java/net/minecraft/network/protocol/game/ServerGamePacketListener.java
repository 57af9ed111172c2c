// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener: handles play
// packets sent to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

public interface ServerGamePacketListener extends PacketListener {
    /**
     * Minecraft declares this on ServerCommonPacketListener.
     */
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);

    void handleUseItem(ServerboundUseItemPacket packet);

    void handleInteract(ServerboundInteractPacket packet);

    void handlePlayerAction(ServerboundPlayerActionPacket packet);

    void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet);
}

// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server
// end of a player's connection; replays the client's actions through the player's game mode.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;

/**
 * Each handler acts at once on the calling thread, whereas Minecraft first moves packet handling
 * onto the server thread and checks reach before using items or entities.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    public final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void tick() {
        connection.tick();
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }

    @Override
    public void onDisconnect(Component reason) {
        server.getPlayerList().remove(player);
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
    }

    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        InteractionResult result = player.gameMode.useItemOn(player, player.level(), player.getItemInHand(packet.hand()), packet.hand(), packet.hitResult());
        if (result instanceof InteractionResult.Success success && success.swingSource()) {
            player.swing(packet.hand(), true);
        }
    }

    @Override
    public void handleUseItem(ServerboundUseItemPacket packet) {
        player.gameMode.useItem(player, player.level(), player.getItemInHand(packet.hand()), packet.hand());
    }

    @Override
    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = player.level().getEntity(packet.entityId());
        if (target != null) {
            player.interactOn(target, packet.hand(), packet.location());
        }
    }

    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        switch (packet.action()) {
            case STOP_DESTROY_BLOCK -> player.gameMode.destroyBlock(packet.pos());
            case PRESS_SHIFT_KEY -> player.setShiftKeyDown(true);
            case RELEASE_SHIFT_KEY -> player.setShiftKeyDown(false);
        }
    }

    @Override
    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
        // Minecraft takes only a slot from this packet and ignores slots outside the hotbar; this
        // stub also moves and turns the player from the packet and does not check the slot.
        player.getInventory().setSelectedSlot(packet.slot());
        player.setPos(packet.x(), packet.y(), packet.z());
        player.setYRot(packet.yRot());
        player.setXRot(packet.xRot());
    }
}

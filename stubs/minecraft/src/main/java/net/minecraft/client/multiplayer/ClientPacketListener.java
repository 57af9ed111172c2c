// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client end of
// the play connection. It builds the client level and player, and keeps blocks, block entities,
// entities, the inventory and the HUD in step with the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityStatePacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void handleLogin(ClientboundLoginPacket packet) {
        LocalPlayer previous = minecraft.player;
        // A login packet that comes again is taken here as a move or a dimension change, which
        // Minecraft handles with separate respawn and position packets.
        if (previous != null && minecraft.level.dimension().equals(packet.dimension())) {
            previous.setPos(packet.x(), packet.y(), packet.z());
            return;
        }
        ClientLevel level = new ClientLevel(packet.dimension(), packet.gameTime());
        LocalPlayer player = new LocalPlayer(minecraft, level, this);
        if (previous != null) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                player.getInventory().setItem(slot, previous.getInventory().getItem(slot));
            }
        }
        player.setPos(packet.x(), packet.y(), packet.z());
        player.setId(packet.playerId());
        player.setGameMode(packet.gameType());
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, this);
    }

    @Override
    public void handleGameEvent(ClientboundGameEventPacket packet) {
        minecraft.player.setGameMode(packet.gameType());
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        minecraft.player.getInventory().setItem(packet.slot(), packet.item());
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setBlock(packet.pos(), packet.blockState(), 0);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.pos());
        // A missing block entity is created from the block before loading, unlike Minecraft, which
        // loads the data only into one already present of the packet's type.
        if (blockEntity == null && minecraft.level.getBlockState(packet.pos()).getBlock() instanceof EntityBlock block) {
            blockEntity = block.newBlockEntity(packet.pos(), minecraft.level.getBlockState(packet.pos()));
            minecraft.level.setBlockEntity(blockEntity);
        }
        if (blockEntity != null && blockEntity.getType() == packet.type()) {
            blockEntity.loadWithComponents(packet.getTag(), minecraft.level.registryAccess());
        }
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) {
            minecraft.gui.setOverlayMessage(packet.content());
        } else {
            minecraft.gui.addChatMessage(packet.content());
        }
    }

    @Override
    public void handleSound(ClientboundSoundPacket packet) {
        // Only the sound event is kept, unlike Minecraft, which plays the sound in the world at
        // the packet's position.
        minecraft.level.sounds.add(packet.sound());
    }

    /** Creates the client copy on first sight, then follows position, vehicle and synched data. */
    @Override
    public void handleEntityState(ClientboundEntityStatePacket packet) {
        ClientLevel level = minecraft.level;
        Entity entity = level.getEntity(packet.id());
        if (entity == null) {
            if (packet.id() == minecraft.player.getId()) {
                return;
            }
            entity = packet.type().create(level);
            entity.setId(packet.id());
            entity.setUUID(packet.uuid());
            level.addFreshEntity(entity);
        }
        if (entity != minecraft.player) {
            entity.setPos(packet.x(), packet.y(), packet.z());
            entity.setYRot(packet.yRot());
            entity.getEntityData().assignValues(packet.data());
        }
        Entity vehicle = packet.vehicleId() < 0 ? null : level.getEntity(packet.vehicleId());
        if (entity.getVehicle() != vehicle) {
            entity.stopRiding();
            if (vehicle != null) {
                entity.startRiding(vehicle);
            }
        }
    }

    @Override
    public void handleRemoveEntity(ClientboundRemoveEntityPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) {
            entity.discard();
            minecraft.level.removeEntity(entity);
        }
    }

    /**
     * Every custom payload is dropped, unlike Minecraft, which passes the ones it knows to their
     * handlers.
     */
    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }

    @Override
    public void onDisconnect(Component reason) {
        minecraft.clearClientLevel(reason);
    }
}

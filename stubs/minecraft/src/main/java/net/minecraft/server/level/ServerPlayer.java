// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player on the
// server. Chat and overlay lines sent to the player are also kept in lists that tests read.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final String name;
    private PlayerAdvancements advancements;
    private ChatVisiblity chatVisibility = ChatVisiblity.FULL;
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();
    private final ItemStack[] sentSlots = new ItemStack[41];

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level);
        this.server = server;
        this.name = name;
        setUUID(uuid);
        java.util.Arrays.fill(sentSlots, ItemStack.EMPTY);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean setGameMode(GameType mode) {
        boolean changed = gameMode() != mode;
        // The mode is set and the packet sent even when the mode is unchanged, while Minecraft's
        // player returns false at once and sends nothing in that case.
        this.currentGameType = mode;
        if (connection != null) {
            connection.send(new ClientboundGameEventPacket(mode));
        }
        return changed;
    }

    /** Sends every inventory slot that changed since the last tick to the client. */
    @Override
    public void tick() {
        super.tick();
        if (connection == null) {
            return;
        }
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            ItemStack current = getInventory().getItem(slot);
            if (!ItemStack.matches(current, sentSlots[slot])) {
                sentSlots[slot] = current.copy();
                connection.send(new ClientboundContainerSetSlotPacket(slot, current.copy()));
            }
        }
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(server.getAdvancements());
        }
        return advancements;
    }

    public ChatVisiblity getChatVisibility() {
        return chatVisibility;
    }

    public void updateOptions(ClientInformation information) {
        this.chatVisibility = information.chatVisibility();
    }

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        // The packet goes out whatever the player's chat visibility, while Minecraft's player
        // drops non-overlay system chat when the client hides chat.
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, false));
        }
    }

    @Override
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, true));
        }
    }

    /** Moves the player, to another level when given one. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        boolean otherLevel = target != level;
        if (otherLevel) {
            level.removeEntity(this);
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        if (connection != null) {
            // A login packet is sent for every teleport here, even within one level, whereas
            // Minecraft sends a position packet for a move and a respawn packet for a change of
            // dimension.
            connection.send(new ClientboundLoginPacket(getId(), target.dimension(), target.getGameTime(), gameMode(), x, y, z));
            if (otherLevel) {
                target.sendLevelTo(this);
            }
        }
    }
}

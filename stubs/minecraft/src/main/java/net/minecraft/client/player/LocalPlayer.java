// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player on the client. Chat
// and overlay lines go to the HUD; sounds it plays are kept on its level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void setGameMode(GameType gameType) {
        this.currentGameType = gameType;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        minecraft.gui.setOverlayMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.addChatMessage(message);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        ((ClientLevel) level).sounds.add(sound);
    }
}

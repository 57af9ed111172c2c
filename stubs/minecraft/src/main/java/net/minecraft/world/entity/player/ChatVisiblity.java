// Stand-in for Minecraft's net.minecraft.world.entity.player.ChatVisiblity (spelled as in the game).
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL, SYSTEM, HIDDEN
}

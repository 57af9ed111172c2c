// Stand-in for Minecraft's net.minecraft.ChatFormatting: the text colours the mods use.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, DARK_GRAY, GRAY, GREEN, AQUA, RED, GOLD, YELLOW, WHITE
}

// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: the data kinds a save can hold.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE
}

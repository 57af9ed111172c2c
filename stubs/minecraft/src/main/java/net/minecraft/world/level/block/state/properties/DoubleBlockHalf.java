// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: the part of a two-block-tall block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}

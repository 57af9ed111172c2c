// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: read access to a world.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    int getMinY();

    int getMaxY();
}

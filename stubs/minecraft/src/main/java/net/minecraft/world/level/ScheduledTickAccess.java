// Stand-in for Minecraft's net.minecraft.world.level.ScheduledTickAccess: handed to shape updates.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}

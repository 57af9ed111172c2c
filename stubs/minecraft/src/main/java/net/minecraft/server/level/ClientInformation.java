// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation: the options a client reports.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.ChatVisiblity;

public record ClientInformation(String language, ChatVisiblity chatVisibility) {
}

// Stand-in for Minecraft's net.minecraft.world.item.component.TooltipDisplay: which tooltip parts show.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}

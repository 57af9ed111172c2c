package dev.dorletix.pumpsandpistons;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FuelItemTransferGuard {
    /**
     * One second at 20 ticks per second.
     */
    public static final int REPLACEMENT_COOLDOWN_TICKS = 20;

    private FuelItemTransferGuard() {}

    /** Puts the replacement stack's item on cooldown for the given player. */
    public static void guardReplacementItem(Player player, ItemStack stack) {
        player.getCooldowns().addCooldown(stack, REPLACEMENT_COOLDOWN_TICKS);
    }
}

package dev.dorletix.pumpsandpistons.onboarding;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Opens the field manual. The screen lives on the client, so the item only reaches it through
 * FieldManualClientBridge and never names a client class.
 */
public final class FieldManualItem extends Item {
    public FieldManualItem(Properties properties) {
        super(properties);
    }

    /**
     * Opens only on the logical client; in single player the opener is set in the same JVM, and the
     * server thread must not build a screen.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            FieldManualClientBridge.open();
        }
        return InteractionResult.SUCCESS;
    }
}

package dev.dorletix.pumpsandpistons.transfer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Hands every click on a block to TransferHoseManager, which picks the source, the target or a
 * cancel. The face matters because the refinery's ports are chosen by face.
 */
public final class TransferHoseItem extends Item {
    public TransferHoseItem(Properties properties) {
        super(properties);
    }

    /**
     * The manager tracks this exact stack, so the item never swaps it during a session.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }
        return TransferHoseManager.use(player, context.getHand(), context.getClickedPos(), context.getClickedFace());
    }
}

// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: runs the client
// side of an interaction, then sends it for the server to run the server side.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        connection.send(new ServerboundUseItemOnPacket(hand, hit));
        return result;
    }

    /** The same order as on the server, against the client's level. */
    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        boolean skipBlock = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            InteractionResult result = state.useItemOn(stack, minecraft.level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult emptyHand = state.useWithoutItem(minecraft.level, player, hit);
                if (emptyHand.consumesAction()) {
                    return emptyHand;
                }
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        // Works on a copy, so the held stack never changes on the client, unlike Minecraft, which
        // uses the held stack and restores its count only in creative mode.
        ItemStack copy = stack.copy();
        InteractionResult result = copy.useOn(new UseOnContext(minecraft.level, player, hand, copy, hit));
        return result;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = player.getCooldowns().isOnCooldown(stack) ? InteractionResult.PASS : stack.copy().use(minecraft.level, player, hand);
        connection.send(new ServerboundUseItemPacket(hand));
        return result;
    }

    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        InteractionResult result = player.interactOn(entity, hand, hit.getLocation());
        connection.send(new ServerboundInteractPacket(entity.getId(), hand, hit.getLocation()));
        return result;
    }

    public boolean destroyBlock(BlockPos pos) {
        // Only sends the action and reports true, leaving the client's block in place, unlike
        // Minecraft, which removes the block on the client and returns whether it did.
        connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos));
        return true;
    }
}

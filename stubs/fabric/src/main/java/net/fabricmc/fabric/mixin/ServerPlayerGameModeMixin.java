// Part of the Fabric API stand-in: UseBlockCallback before a block is used, and
// PlayerBlockBreakEvents.BEFORE before a player breaks one on the server.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {
    @Shadow
    @Final
    protected ServerPlayer player;

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void fabric$useBlock(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit,
                                 CallbackInfoReturnable<InteractionResult> callback) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(user, level, hand, hit);
        if (result != InteractionResult.PASS) {
            callback.setReturnValue(result);
        }
    }

    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void fabric$beforeBreak(BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
        var level = player.level();
        // Fabric API also fires PlayerBlockBreakEvents.CANCELED on a veto and AFTER once the block
        // breaks, and this mixin fires neither.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, level.getBlockState(pos), level.getBlockEntity(pos))) {
            level.getChunkSource().blockChanged(pos);
            callback.setReturnValue(false);
        }
    }
}

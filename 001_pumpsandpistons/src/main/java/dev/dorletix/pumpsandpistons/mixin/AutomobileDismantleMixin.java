/*
 * Hooks into AutomobileEntity.handleInteraction to guard against dismantling a vehicle that still
 * holds fuel. On the client, a non-creative player interacting with an automobile holding more
 * than zero millilitres begins a DismantleProtection attempt. On the server, just before
 * destroyAutomobile would run, DismantleProtection.allow decides. If it refuses, the method
 * returns SUCCESS_SERVER and the automobile is not destroyed.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.DismantleProtection;
import dev.dorletix.pumpsandpistons.FuelledAutomobile;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AutomobileEntity.class)
public abstract class AutomobileDismantleMixin {
    /**
     * The ordinal is zero-based, so this runs before the fourth isClientSide() call inside
     * handleInteraction.
     */
    @Inject(
            method = "handleInteraction",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;isClientSide()Z", ordinal = 3)
    )
    private void pumpsandpistons$beginCrowbarGesture(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // The cast goes through Object because the mixin class itself is not declared as a
        // subclass of AutomobileEntity.
        AutomobileEntity auto = (AutomobileEntity)(Object) this;
        // Creative players and empty vehicles skip the gesture entirely, matching fuel checks done
        // through the FuelledAutomobile accessor.
        if (auto.level().isClientSide() && !player.isCreative()
                && ((FuelledAutomobile) auto).pumpsandpistons$getFuelMl() > 0) {
            DismantleProtection.beginClientAttempt(auto, hand);
        }
    }

    @Inject(
            method = "handleInteraction",
            at = @At(value = "INVOKE", target = "Lio/github/foundationgames/automobility/entity/AutomobileEntity;destroyAutomobile(ZLnet/minecraft/world/entity/Entity$RemovalReason;)V"),
            cancellable = true
    )
    private void pumpsandpistons$protectStoredFuel(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        AutomobileEntity auto = (AutomobileEntity)(Object) this;
        // Only server players are checked; when allow refuses, setting the return value cancels
        // the method before destroyAutomobile is reached.
        if (player instanceof ServerPlayer serverPlayer && !DismantleProtection.allow(auto, serverPlayer, hand)) {
            cir.setReturnValue(InteractionResult.SUCCESS_SERVER);
        }
    }
}

/*
 * Cancels startUseItem at its start while DismantleProtectionClient.blocksUse() is true, so
 * holding the use input does nothing until the protection clears.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.client.DismantleProtectionClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftDismantleInputMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void pumpsandpistons$waitForCrowbarRelease(CallbackInfo ci) {
        if (DismantleProtectionClient.blocksUse()) ci.cancel();
    }
}

/*
 * Clears the pending crowbar confirmation in DismantleProtectionClient whenever a non-null screen
 * is set. Passing null, as when a screen closes, leaves the confirmation pending.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.client.DismantleProtectionClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class DismantleScreenMixin {
    @Inject(method = "setScreen", at = @At("HEAD"))
    private void pumpsandpistons$cancelCrowbarConfirmation(Screen screen, CallbackInfo ci) {
        if (screen != null) DismantleProtectionClient.invalidate();
    }
}

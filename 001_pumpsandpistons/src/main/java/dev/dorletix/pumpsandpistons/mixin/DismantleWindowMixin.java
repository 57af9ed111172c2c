/*
 * Invalidates the pending crowbar confirmation when the game window loses focus. The null checks
 * skip focus callbacks that arrive before the client or its window exist, and the handle check
 * ignores other windows.
 */
package dev.dorletix.pumpsandpistons.mixin;

import com.mojang.blaze3d.platform.Window;

import dev.dorletix.pumpsandpistons.client.DismantleProtectionClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Window.class)
public abstract class DismantleWindowMixin {
    @Inject(method = "onFocus", at = @At("HEAD"))
    private void pumpsandpistons$cancelCrowbarConfirmation(long window, boolean focused, CallbackInfo ci) {
        var client = Minecraft.getInstance();
        if (!focused && client != null && client.getWindow() != null && window == client.getWindow().handle()) {
            DismantleProtectionClient.invalidate();
        }
    }
}

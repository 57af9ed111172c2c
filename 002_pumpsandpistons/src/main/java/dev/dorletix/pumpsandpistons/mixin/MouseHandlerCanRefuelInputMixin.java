/*
 * The mouse counterpart of the keyboard release hook. When the button bound to "use" is released
 * in the game's own window, it notifies PumpCanTransferClient. During focused gameplay with no
 * screen open, it also reports the release to CanRefuelInputGuard. The click itself is left to
 * proceed.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;
import dev.dorletix.pumpsandpistons.client.PumpCanTransferClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerCanRefuelInputMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void pumpsandpistons$observeCanUseRelease(long window,
            MouseButtonInfo button, int action, CallbackInfo callback) {
        // Only button releases are of interest.
        if (action != 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The MouseButtonEvent is built with zero coordinates only to carry the button into the
        // binding check.
        if (window == client.getWindow().handle()
                && client.options.keyUse.matchesMouse(
                        new MouseButtonEvent(0.0, 0.0, button))) {
            PumpCanTransferClient.onUseReleased();
            // The guard is only updated while the window is focused and no screen is open, which
            // matches what MinecraftCanRefuelInputMixin reports.
            if (client.isWindowActive() && client.gui.screen() == null) {
                CanRefuelInputGuard.client().observeUse(false, true);
            }
        }
    }
}

/*
 * Watches raw keyboard events for release of whichever key is bound to "use". A matching release
 * in the game's own window always notifies PumpCanTransferClient. During focused gameplay with no
 * screen open, it also reports the release to the client CanRefuelInputGuard. The event itself is
 * never cancelled.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;
import dev.dorletix.pumpsandpistons.client.PumpCanTransferClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerCanRefuelInputMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void pumpsandpistons$observeCanUseRelease(long window, int action,
            KeyEvent keyEvent, CallbackInfo callback) {
        // Only key releases are of interest.
        if (action != 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Events from other windows and keys not bound to use are ignored.
        if (window == client.getWindow().handle()
                && client.options.keyUse.matches(keyEvent)) {
            PumpCanTransferClient.onUseReleased();
            // The guard is only updated under the same focused, no-screen condition that
            // MinecraftCanRefuelInputMixin passes to it.
            if (client.isWindowActive() && client.gui.screen() == null) {
                CanRefuelInputGuard.client().observeUse(false, true);
            }
        }
    }
}

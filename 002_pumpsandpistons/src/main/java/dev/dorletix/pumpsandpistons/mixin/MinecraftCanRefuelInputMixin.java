/*
 * Before the game starts using an item, passes the current use-key state and whether gameplay
 * input is live to CanRefuelInputGuard, then cancels the use if the guard blocks it. The release
 * reports from the keyboard and mouse mixins update the same guard.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.CanRefuelInputGuard;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftCanRefuelInputMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void pumpsandpistons$waitForCanUseRelease(CallbackInfo callback) {
        Minecraft client = (Minecraft) (Object) this;
        CanRefuelInputGuard guard = CanRefuelInputGuard.client();
        // The state is observed before blocksUse is queried, so the decision reflects the key as
        // it is right now.
        guard.observeUse(client.options.keyUse.isDown(),
                client.isWindowActive() && client.gui.screen() == null);
        if (guard.blocksUse()) {
            callback.cancel();
        }
    }
}

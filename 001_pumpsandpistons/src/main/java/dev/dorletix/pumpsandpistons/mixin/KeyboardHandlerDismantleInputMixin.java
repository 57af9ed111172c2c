/*
 * Reports releases of the use key to DismantleProtectionClient.onUseReleased, pairing with the
 * use-item guard that consults blocksUse. Only GLFW release actions in the game's own window
 * count; presses and repeats pass through untouched.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.client.DismantleProtectionClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerDismantleInputMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void pumpsandpistons$observeCrowbarUseRelease(
            long window, int action, KeyEvent event, CallbackInfo ci) {
        if (action != GLFW.GLFW_RELEASE) return;
        Minecraft client = Minecraft.getInstance();
        if (window != client.getWindow().handle()) return;
        if (client.options.keyUse.matches(event)) DismantleProtectionClient.onUseReleased();
    }
}

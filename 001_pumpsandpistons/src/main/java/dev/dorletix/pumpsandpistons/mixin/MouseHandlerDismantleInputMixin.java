/*
 * Mouse counterpart to the keyboard release hook. A button release in the game window is wrapped
 * in a MouseButtonEvent so keyUse.matchesMouse can test whether that button is bound to use; if it
 * is, DismantleProtectionClient.onUseReleased is told, and any other action or window returns
 * early.
 */
package dev.dorletix.pumpsandpistons.mixin;

import dev.dorletix.pumpsandpistons.client.DismantleProtectionClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerDismantleInputMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void pumpsandpistons$observeCrowbarUseRelease(
            long window, MouseButtonInfo button, int action, CallbackInfo ci) {
        if (action != GLFW.GLFW_RELEASE) return;
        Minecraft client = Minecraft.getInstance();
        if (window != client.getWindow().handle()) return;
        if (client.options.keyUse.matchesMouse(
                new MouseButtonEvent(0.0, 0.0, button))) {
            DismantleProtectionClient.onUseReleased();
        }
    }
}

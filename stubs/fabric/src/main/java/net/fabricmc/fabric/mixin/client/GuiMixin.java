// Part of the Fabric API stand-in: draws the HUD elements that mods attached, after the vanilla HUD.
package net.fabricmc.fabric.mixin.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {
    @Inject(method = "render", at = @At("TAIL"))
    private void fabric$renderAttached(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo callback) {
        HudElementRegistry.renderAll(graphics, deltaTracker);
    }
}

// Part of the Fabric API stand-in: fires the server tick and lifecycle events and offers the
// built-in packs, as Fabric API does through its own mixins.
package net.fabricmc.fabric.mixin;

import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    @Inject(method = "startServer", at = @At("TAIL"))
    private void fabric$addBuiltinPacks(CallbackInfo callback) {
        ResourceLoader.builtinPacks().forEach(((MinecraftServer) (Object) this).getPackRepository()::addPack);
    }

    @Inject(method = "tickServer", at = @At("TAIL"))
    private void fabric$endTick(BooleanSupplier haveTime, CallbackInfo callback) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick((MinecraftServer) (Object) this);
    }

    @Inject(method = "stopServer", at = @At("HEAD"))
    private void fabric$stopping(CallbackInfo callback) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping((MinecraftServer) (Object) this);
    }

    @Inject(method = "stopServer", at = @At("TAIL"))
    private void fabric$stopped(CallbackInfo callback) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped((MinecraftServer) (Object) this);
    }
}

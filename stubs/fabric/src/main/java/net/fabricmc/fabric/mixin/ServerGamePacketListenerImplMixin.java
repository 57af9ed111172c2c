// Part of the Fabric API stand-in: routes custom payloads to their receivers and fires DISCONNECT.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow
    @Final
    private MinecraftServer server;

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void fabric$receive(ServerboundCustomPayloadPacket packet, CallbackInfo callback) {
        if (ServerPlayNetworking.receive((ServerGamePacketListenerImpl) (Object) this, server, packet.payload())) {
            callback.cancel();
        }
    }

    @Inject(method = "onDisconnect", at = @At("HEAD"))
    private void fabric$disconnect(Component reason, CallbackInfo callback) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect((ServerGamePacketListenerImpl) (Object) this, server);
    }
}

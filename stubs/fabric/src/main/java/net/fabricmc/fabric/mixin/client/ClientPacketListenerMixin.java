// Part of the Fabric API stand-in: the client's channel list when play starts, payloads routed to
// their receivers, and DISCONNECT.
package net.fabricmc.fabric.mixin.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "handleLogin", at = @At("TAIL"))
    private void fabric$sendChannels(ClientboundLoginPacket packet, CallbackInfo callback) {
        ClientPlayNetworking.sendChannels(minecraft);
    }

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void fabric$receive(ClientboundCustomPayloadPacket packet, CallbackInfo callback) {
        if (ClientPlayNetworking.receive(minecraft, packet.payload())) {
            callback.cancel();
        }
    }

    @Inject(method = "onDisconnect", at = @At("HEAD"))
    private void fabric$disconnect(Component reason, CallbackInfo callback) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect((ClientPacketListener) (Object) this, minecraft);
    }
}

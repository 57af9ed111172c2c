// Part of the Fabric API stand-in: answers login queries that a mod's receiver understands.
package net.fabricmc.fabric.mixin.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientHandshakePacketListenerImpl.class)
public abstract class ClientHandshakePacketListenerImplMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "handleCustomQuery", at = @At("HEAD"), cancellable = true)
    private void fabric$answer(ClientboundCustomQueryPacket packet, CallbackInfo callback) {
        if (ClientLoginNetworking.receive(minecraft, (ClientHandshakePacketListenerImpl) (Object) this, packet)) {
            callback.cancel();
        }
    }
}

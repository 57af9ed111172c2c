// Part of the Fabric API stand-in: login queries. Mods send them when the client says hello, their
// answers go to the receivers, and the login waits until every query is answered.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLoginPacketListenerImpl.class)
public abstract class ServerLoginPacketListenerImplMixin {
    @Shadow
    @Final
    private MinecraftServer server;

    @Inject(method = "handleHello", at = @At("TAIL"))
    private void fabric$startQueries(ServerboundHelloPacket packet, CallbackInfo callback) {
        ServerLoginNetworking.startQueries((ServerLoginPacketListenerImpl) (Object) this, server);
    }

    /**
     * Not cancellable, so the vanilla handler still runs after the receivers, whereas Fabric API
     * cancels it when the answer belongs to one of its own queries.
     */
    @Inject(method = "handleCustomQueryPacket", at = @At("HEAD"))
    private void fabric$receiveAnswer(ServerboundCustomQueryAnswerPacket packet, CallbackInfo callback) {
        ServerLoginNetworking.receive((ServerLoginPacketListenerImpl) (Object) this, server, packet.transactionId(), packet.buffer());
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/Connection;tick()V", shift = At.Shift.AFTER), cancellable = true)
    private void fabric$waitForAnswers(CallbackInfoReturnable<Boolean> callback) {
        ServerLoginPacketListenerImpl handler = (ServerLoginPacketListenerImpl) (Object) this;
        if (handler.connection.isConnected() && ServerLoginNetworking.waiting(handler)) {
            callback.setReturnValue(false);
        }
    }
}

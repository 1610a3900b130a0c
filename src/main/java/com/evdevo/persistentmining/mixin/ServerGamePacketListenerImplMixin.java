/*
 * Mixin into the server's per-connection game packet listener that drops a player's stored mining
 * progress when their connection ends.
 */
package com.evdevo.persistentmining.mixin;

import com.evdevo.persistentmining.PersistentMining;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerGamePacketListenerImplMixin {
    @Shadow
    public ServerPlayer player;

    /**
     * Runs at the end of onDisconnect, after vanilla's own handling, and hands the runtime the
     * reason "logout".
     */
    @Inject(method = "onDisconnect", at = @At("TAIL"))
    private void persistentMining$clearPlayerProgress(DisconnectionDetails disconnectionDetails, CallbackInfo callbackInfo) {
        PersistentMining.runtime().clearPlayer(this.player, "logout");
    }
}

// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a player's connection, and its disconnect.
package net.minecraft.server.network;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void onDisconnect(DisconnectionDetails details) {
        this.player.server.getPlayers().remove(this.player);
    }
}

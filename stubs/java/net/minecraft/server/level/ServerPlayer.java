// Stand-in for Minecraft 1.21.1's ServerPlayer: joins its server with a game mode and a connection.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
        // Construction joins the player list here; in Minecraft, PlayerList.placeNewPlayer does
        // that and sets the connection.
        server.getPlayers().add(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }
}

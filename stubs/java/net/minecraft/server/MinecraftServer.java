// Stand-in for Minecraft 1.21.1's MinecraftServer: levels by dimension, its players, and a tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        this.levels.put(Level.OVERWORLD, new ServerLevel(Level.OVERWORLD));
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /**
     * Only ticks each player's block breaking; Minecraft's tickServer takes a time-left supplier
     * and also ticks levels and connections.
     */
    public void tickServer() {
        this.tickCount++;
        for (ServerPlayer player : List.copyOf(this.players)) {
            player.gameMode.tick();
        }
    }
}

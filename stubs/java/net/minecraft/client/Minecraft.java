// Stand-in for Minecraft 1.21.1's Minecraft client: its player, level and game mode, and a tick.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;

    public void tick() {
        if (this.level != null) {
            this.level.setGameTime(this.level.getGameTime() + 1L);
        }
        if (this.gameMode != null) {
            this.gameMode.tick();
        }
    }
}

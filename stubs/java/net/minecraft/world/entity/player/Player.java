// Stand-in for Minecraft 1.21.1's Player: identity, position, game type, life and the main-hand stack.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private static int nextId = 1;

    private final int id = nextId++;
    /**
     * Random here; in Minecraft a player's UUID comes from its game profile.
     */
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final Level level;
    private Vec3 position = new Vec3(0.5D, 0.0D, 0.5D);
    private GameType gameType = GameType.SURVIVAL;
    private boolean alive = true;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    protected Player(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public int getId() {
        return this.id;
    }

    public String getScoreboardName() {
        return this.name;
    }

    public Level level() {
        return this.level;
    }

    public Vec3 position() {
        return this.position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setGameMode(GameType gameType) {
        this.gameType = gameType;
    }

    /**
     * Game type is a Player field here; Minecraft's ServerPlayer reads it from its
     * ServerPlayerGameMode.
     */
    public boolean isCreative() {
        return this.gameType == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return this.gameType == GameType.SPECTATOR;
    }

    public boolean isAlive() {
        return this.alive;
    }

    public ItemStack getMainHandItem() {
        return this.mainHandItem;
    }

    public void setItemInHand(ItemStack stack) {
        this.mainHandItem = stack;
    }
}

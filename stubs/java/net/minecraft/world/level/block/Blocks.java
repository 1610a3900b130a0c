// Stand-in for Minecraft 1.21.1's Blocks: the few blocks the example and tests mine.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F, false);
    public static final Block STONE = new Block("stone", 1.5F, false);
    public static final Block DIRT = new Block("dirt", 0.5F, false);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, false);
    public static final Block WATER = new Block("water", 100.0F, true);

    private Blocks() {
    }
}

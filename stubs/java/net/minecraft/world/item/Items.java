// Stand-in for Minecraft 1.21.1's Items: an empty hand and two pickaxes.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air", 1.0F);
    public static final Item WOODEN_PICKAXE = new Item("wooden_pickaxe", 2.0F);
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe", 8.0F);

    private Items() {
    }
}

// Stand-in for Minecraft 1.21.1's ItemStack: one item, no components.
package net.minecraft.world.item;

public record ItemStack(Item item) {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this.item == Items.AIR;
    }
}

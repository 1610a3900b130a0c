// Stand-in for Minecraft 1.21.1's BuiltInRegistries: blocks and items know their own ids here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = Block::id;
    public static final Registry<Item> ITEM = Item::id;

    private BuiltInRegistries() {
    }
}

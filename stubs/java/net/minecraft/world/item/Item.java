// Stand-in for Minecraft 1.21.1's Item: a registry id and a mining speed.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public record Item(ResourceLocation id, float speed) {
    public Item(String path, float speed) {
        this(ResourceLocation.withDefaultNamespace(path), speed);
    }
}

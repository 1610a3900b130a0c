// Stand-in for Minecraft 1.21.1's Registry: only the id lookup this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation getKey(T value);
}

// Stand-in for Minecraft 1.21.1's Block: a registry id, a hardness (negative: unbreakable) and whether it is a fluid.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final float hardness;
    private final boolean fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String path, float hardness, boolean fluid) {
        this.id = ResourceLocation.withDefaultNamespace(path);
        this.hardness = hardness;
        this.fluid = fluid;
    }

    public ResourceLocation id() {
        return this.id;
    }

    public float hardness() {
        return this.hardness;
    }

    public boolean isFluid() {
        return this.fluid;
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }
}

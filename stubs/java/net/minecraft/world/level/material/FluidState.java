// Stand-in for Minecraft 1.21.1's FluidState: only whether there is a fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean fluid) {
    public boolean isEmpty() {
        return !this.fluid;
    }
}

// Stand-in for Minecraft 1.21.1's BlockState: vanilla mining speed from the block's hardness and the held item.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return new FluidState(this.block.isFluid());
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return this.block.hardness();
    }

    /**
     * Progress per tick: the held item's speed over the hardness, over 30; 0 when unbreakable.
     */
    public float getDestroyProgress(Player player, Level level, BlockPos pos) {
        float hardness = this.getDestroySpeed(level, pos);
        if (hardness < 0.0F) {
            return 0.0F;
        }
        // Always divides by 30; Minecraft uses 100 without the right tool for drops.
        return player.getMainHandItem().getItem().speed() / hardness / 30.0F;
    }
}

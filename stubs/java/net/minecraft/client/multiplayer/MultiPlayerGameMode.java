// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: plain client-side block breaking, with the fields and methods the mod's mixin targets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MultiPlayerGameMode {
    private Minecraft minecraft;
    private BlockPos destroyBlockPos;
    private ItemStack destroyingItem = ItemStack.EMPTY;
    private float destroyProgress;
    private float destroyTicks;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        BlockState state = this.minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (this.isDestroying && this.sameDestroyTarget(pos)) {
            return true;
        }
        if (this.isDestroying) {
            this.minecraft.level.destroyBlockProgress(this.minecraft.player.getId(), this.destroyBlockPos, -1);
        }
        if (state.getDestroyProgress(this.minecraft.player, this.minecraft.level, pos) >= 1.0F) {
            this.isDestroying = false;
            this.destroyBlock(pos);
            return true;
        }
        this.isDestroying = true;
        this.destroyBlockPos = pos;
        this.destroyingItem = this.minecraft.player.getMainHandItem();
        this.destroyProgress = 0.0F;
        this.destroyTicks = 0.0F;
        this.minecraft.level.destroyBlockProgress(this.minecraft.player.getId(), pos, this.getDestroyStage());
        return true;
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!this.isDestroying || !this.sameDestroyTarget(pos)) {
            return this.startDestroyBlock(pos, face);
        }
        BlockState state = this.minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            this.isDestroying = false;
            return false;
        }
        this.destroyProgress += state.getDestroyProgress(this.minecraft.player, this.minecraft.level, pos);
        // This stub only counts the tick, while the game also plays a hit sound on every fourth
        // tick.
        this.destroyTicks++;
        if (this.destroyProgress >= 1.0F) {
            this.isDestroying = false;
            this.minecraft.level.destroyBlockProgress(this.minecraft.player.getId(), pos, -1);
            this.destroyBlock(pos);
            this.destroyProgress = 0.0F;
            this.destroyTicks = 0.0F;
            return true;
        }
        this.minecraft.level.destroyBlockProgress(this.minecraft.player.getId(), pos, this.getDestroyStage());
        return true;
    }

    public void stopDestroyBlock() {
        if (this.isDestroying) {
            this.minecraft.level.destroyBlockProgress(this.minecraft.player.getId(), this.destroyBlockPos, -1);
        }
        this.isDestroying = false;
        this.destroyProgress = 0.0F;
    }

    public boolean destroyBlock(BlockPos pos) {
        if (this.minecraft.level.getBlockState(pos).isAir()) {
            return false;
        }
        // This stub always leaves air, where the game puts the block's fluid in its place and runs
        // its break hooks first.
        return this.minecraft.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    private boolean sameDestroyTarget(BlockPos pos) {
        // This stub compares only the items, where the game also requires the stacks' data
        // components to match.
        return pos.equals(this.destroyBlockPos) && this.minecraft.player.getMainHandItem().getItem() == this.destroyingItem.getItem();
    }

    public int getDestroyStage() {
        return this.destroyProgress > 0.0F ? (int) (this.destroyProgress * 10.0F) : -1;
    }

    /**
     * Not in vanilla: for the example and tests to read.
     */
    public float getDestroyProgress() {
        return this.destroyProgress;
    }

    /**
     * The body is empty in this stub, while the game's tick sends the selected hotbar slot to the
     * server.
     */
    public void tick() {
    }
}

// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: plain survival block breaking, with the fields and methods the mod's mixin targets.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private boolean isDestroyingBlock;
    private boolean hasDelayedDestroy;
    private int destroyProgressStart;
    private int delayedTickStart;
    private BlockPos destroyPos;
    private BlockPos delayedDestroyPos;
    private int gameTicks;
    private int lastSentState = -1;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public void tick() {
        this.gameTicks++;
        if (this.hasDelayedDestroy) {
            BlockState state = this.level.getBlockState(this.delayedDestroyPos);
            if (state.isAir()) {
                this.hasDelayedDestroy = false;
            } else if (this.incrementDestroyProgress(state, this.delayedDestroyPos, this.delayedTickStart) >= 1.0F) {
                this.hasDelayedDestroy = false;
                this.destroyBlock(this.delayedDestroyPos);
            }
        } else if (this.isDestroyingBlock) {
            BlockState state = this.level.getBlockState(this.destroyPos);
            if (state.isAir()) {
                this.level.destroyBlockProgress(this.player.getId(), this.destroyPos, -1);
                this.lastSentState = -1;
                this.isDestroyingBlock = false;
            } else {
                this.incrementDestroyProgress(state, this.destroyPos, this.destroyProgressStart);
            }
        }
    }

    /**
     * The crack stage goes out when it changes.
     */
    private float incrementDestroyProgress(BlockState state, BlockPos pos, int startTick) {
        float progress = this.progressSince(state, pos, startTick);
        int stage = (int) (progress * 10.0F);
        if (stage != this.lastSentState) {
            this.level.destroyBlockProgress(this.player.getId(), pos, stage);
            this.lastSentState = stage;
        }
        return progress;
    }

    /**
     * Ignores face, maxBuildHeight and sequence; Minecraft's version also checks reach, build
     * height and permissions, breaks instantly in creative, fires NeoForge's left-click event and
     * acknowledges the sequence.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        BlockState state = this.level.getBlockState(pos);
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            if (state.isAir()) {
                return;
            }
            this.destroyProgressStart = this.gameTicks;
            float progress = state.getDestroyProgress(this.player, this.level, pos);
            if (progress >= 1.0F) {
                this.destroyBlock(pos);
                return;
            }
            if (this.isDestroyingBlock) {
                this.level.destroyBlockProgress(this.player.getId(), this.destroyPos, -1);
            }
            this.isDestroyingBlock = true;
            this.destroyPos = pos.immutable();
            this.lastSentState = (int) (progress * 10.0F);
            this.level.destroyBlockProgress(this.player.getId(), pos, this.lastSentState);
        } else if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            if (!pos.equals(this.destroyPos) || state.isAir()) {
                return;
            }
            float progress = this.progressSince(state, pos, this.destroyProgressStart);
            this.isDestroyingBlock = false;
            if (progress >= 0.7F) {
                this.level.destroyBlockProgress(this.player.getId(), pos, -1);
                this.destroyBlock(pos);
            } else if (!this.hasDelayedDestroy) {
                // The client saw the block break first; the server finishes it once its own count catches up.
                this.hasDelayedDestroy = true;
                this.delayedDestroyPos = pos;
                this.delayedTickStart = this.destroyProgressStart;
            }
        } else if (action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK) {
            this.isDestroyingBlock = false;
            this.level.destroyBlockProgress(this.player.getId(), pos, -1);
        }
    }

    /**
     * Not in vanilla: the progress the server counts for the block being mined, for the example and tests to read.
     */
    public float getDestroyProgress() {
        if (!this.isDestroyingBlock) {
            return 0.0F;
        }
        return this.progressSince(this.level.getBlockState(this.destroyPos), this.destroyPos, this.destroyProgressStart);
    }

    /**
     * Counts the start tick itself.
     */
    private float progressSince(BlockState state, BlockPos pos, int startTick) {
        return state.getDestroyProgress(this.player, this.level, pos) * (this.gameTicks - startTick + 1);
    }

    public boolean destroyBlock(BlockPos pos) {
        if (this.level.getBlockState(pos).isAir()) {
            return false;
        }
        // Only sets air here; Minecraft's destroyBlock also fires the break event, checks game
        // mode and harvesting, damages the tool and drops items.
        return this.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }
}

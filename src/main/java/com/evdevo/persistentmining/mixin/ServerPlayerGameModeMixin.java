/*
 * Mixin into the server's per-player block-breaking logic that saves partial mining progress when
 * a player leaves a block and restores it when they start on that block again. At the head of
 * handleBlockBreakAction it reads the still-unchanged vanilla destroy state and saves progress on
 * an abort or a target switch. At the tail it either restores matching progress into the fresh
 * destroy state, or saves progress after a stop that left a delayed destroy and cancels that
 * destroy. A successful destroyBlock clears the stored entry.
 */
package com.evdevo.persistentmining.mixin;

import com.evdevo.persistentmining.PersistentMining;
import com.evdevo.persistentmining.PersistentMiningConfig;
import com.evdevo.persistentmining.mining.StoredMiningProgress;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
    @Shadow
    protected ServerLevel level;
    @Shadow
    @Final
    protected ServerPlayer player;
    @Shadow
    private boolean isDestroyingBlock;
    @Shadow
    private boolean hasDelayedDestroy;
    @Shadow
    private int destroyProgressStart;
    @Shadow
    private int delayedTickStart;
    @Shadow
    private BlockPos destroyPos;
    @Shadow
    private BlockPos delayedDestroyPos;
    @Shadow
    private int gameTicks;
    @Shadow
    private int lastSentState;

    /**
     * Last stage written to the debug log; MIN_VALUE makes sure the first real stage differs from
     * it and gets logged.
     */
    @Unique
    private int persistentMining$lastLoggedStage = Integer.MIN_VALUE;

    @Inject(method = "tick", at = @At("TAIL"))
    private void persistentMining$tickPlayer(CallbackInfo callbackInfo) {
        // Called on every tick before the debug checks, so it is not gated by debugLogging.
        PersistentMining.runtime().tickPlayer(this.player);

        if (!PersistentMiningConfig.get().debugLogging) {
            return;
        }

        if (!this.isDestroyingBlock || this.destroyPos == null) {
            return;
        }

        // Logs a stage only if it changed since the last log and is even or at least 9, so 0, 2,
        // 4, 6, 8 and 9 appear. Negative stages are skipped.
        if (this.lastSentState >= 0 && this.lastSentState != this.persistentMining$lastLoggedStage && (this.lastSentState % 2 == 0 || this.lastSentState >= 9)) {
            this.persistentMining$lastLoggedStage = this.lastSentState;
            PersistentMining.LOGGER.info("[PersistentMining] Server mining stage {} for player {} at {}", this.lastSentState, this.player.getScoreboardName(), this.destroyPos);
        }
    }

    /**
     * At HEAD, isDestroyingBlock, destroyPos and destroyProgressStart still describe the earlier
     * mining, so progress is saved here before vanilla handles the new action.
     */
    @Inject(method = "handleBlockBreakAction", at = @At("HEAD"))
    private void persistentMining$captureProgressBeforeAction(BlockPos blockPos, ServerboundPlayerActionPacket.Action action, Direction direction, int worldHeight, int sequence, CallbackInfo callbackInfo) {
        if (!PersistentMiningConfig.isEnabled()) {
            return;
        }

        if (PersistentMiningConfig.get().debugLogging && action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            PersistentMining.LOGGER.info("[PersistentMining] START_DESTROY_BLOCK received for player {} at {}", this.player.getScoreboardName(), blockPos);
        }

        if (action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK && this.isDestroyingBlock) {
            this.persistentMining$storeActiveProgress("abort");
            return;
        }

        // A start on a different block while still mining the old one saves the old block's
        // progress; a start on the same block saves nothing.
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK
            && this.isDestroyingBlock
            && !Objects.equals(this.destroyPos, blockPos)) {
            this.persistentMining$storeActiveProgress("switch_target");
        }
    }

    @Inject(method = "handleBlockBreakAction", at = @At("TAIL"))
    private void persistentMining$restoreProgressAfterStart(BlockPos blockPos, ServerboundPlayerActionPacket.Action action, Direction direction, int worldHeight, int sequence, CallbackInfo callbackInfo) {
        if (!PersistentMiningConfig.isEnabled() || action != ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK || !this.isDestroyingBlock || !Objects.equals(this.destroyPos, blockPos)) {
            return;
        }

        BlockState currentState = this.level.getBlockState(blockPos);
        if (currentState.isAir()) {
            return;
        }

        ItemStack currentTool = this.player.getMainHandItem();
        float currentProgressPerTick = currentState.getDestroyProgress(this.player, this.player.level(), blockPos);
        // A rate of zero or less means the block can't be mined here, and it would also be a
        // divisor below.
        if (currentProgressPerTick <= 0.0F) {
            return;
        }

        // The lookup uses player, level, position, block state and held tool. With no match,
        // vanilla's fresh start is left as it is.
        StoredMiningProgress storedProgress = PersistentMining.runtime().consumeMatchingProgress(this.player, this.level, blockPos, currentState, currentTool).orElse(null);
        if (storedProgress == null) {
            return;
        }

        if (PersistentMiningConfig.get().debugLogging) {
            PersistentMining.LOGGER.info("[PersistentMining] Stored progress {} found for player {} at {}", storedProgress.currentProgress(), this.player.getScoreboardName(), blockPos);
        }

        // Stored progress no higher than a single tick's worth gains nothing from backdating.
        if (storedProgress.currentProgress() <= currentProgressPerTick) {
            return;
        }

        // Backdate the start tick so vanilla's elapsed-time calculation resumes from the stored progress
        int effectiveTicks = Math.max(1, Mth.ceil(storedProgress.currentProgress() / currentProgressPerTick));
        // Example: 0.45 stored at 0.1 per tick gives ceil(4.5) = 5 ticks, so start = gameTicks -
        // 4. Then gameTicks - start + 1 is 5, which is 0.5. Rounding up overshoots by less than
        // one tick.
        this.destroyProgressStart = this.gameTicks - effectiveTicks + 1;
        // Reset so debug logging reports the next stage even if it equals one logged before the
        // restore.
        this.persistentMining$lastLoggedStage = Integer.MIN_VALUE;

        // Progress times ten, truncated and clamped to 0..9: 0.45 gives 4 and 0.99 gives 9.
        // lastSentState is then kept equal to the stage just broadcast.
        int restoredStage = Mth.clamp((int) (storedProgress.currentProgress() * 10.0F), 0, 9);
        this.level.destroyBlockProgress(this.player.getId(), blockPos, restoredStage);
        this.lastSentState = restoredStage;

        if (PersistentMiningConfig.get().debugLogging) {
            PersistentMining.LOGGER.info("[PersistentMining] Restored destroyProgressStart={} for player {} at {} using progress {}", this.destroyProgressStart, this.player.getScoreboardName(), blockPos, storedProgress.currentProgress());
        }
    }

    @Inject(method = "handleBlockBreakAction", at = @At("TAIL"))
    private void persistentMining$storeProgressAfterIncompleteStop(BlockPos blockPos, ServerboundPlayerActionPacket.Action action, Direction direction, int worldHeight, int sequence, CallbackInfo callbackInfo) {
        if (!PersistentMiningConfig.isEnabled() || action != ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            return;
        }

        // Only a stop that left vanilla's delayed destroy pending on this same position is
        // handled, and the delayed start tick gives the elapsed mining time.
        if (!this.hasDelayedDestroy || !Objects.equals(this.delayedDestroyPos, blockPos)) {
            return;
        }

        this.persistentMining$storeProgress(blockPos, this.delayedTickStart, "stop");
        // Cancelling the delayed destroy stops vanilla's tick from advancing it. Stage -1 clears
        // the crack overlay.
        this.hasDelayedDestroy = false;
        this.level.destroyBlockProgress(this.player.getId(), blockPos, -1);
        this.lastSentState = -1;
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void persistentMining$clearStoredProgressOnBreak(BlockPos blockPos, CallbackInfoReturnable<Boolean> callbackInfoReturnable) {
        // Only a break that vanilla reports as successful removes stored progress.
        if (callbackInfoReturnable.getReturnValueZ()) {
            if (PersistentMiningConfig.get().debugLogging) {
                PersistentMining.LOGGER.info("[PersistentMining] Vanilla completion reached for player {} at {}", this.player.getScoreboardName(), blockPos);
            }
            PersistentMining.runtime().clearProgress(this.player, this.level, blockPos);
        }
    }

    private void persistentMining$storeActiveProgress(String reason) {
        this.persistentMining$storeProgress(this.destroyPos, this.destroyProgressStart, reason);
    }

    private void persistentMining$storeProgress(BlockPos blockPos, int progressStartTick, String reason) {
        if (blockPos == null) {
            return;
        }

        BlockState currentState = this.level.getBlockState(blockPos);
        // Air means the block is already gone, so its stored entry is removed instead.
        if (currentState.isAir()) {
            PersistentMining.runtime().clearProgress(this.player, this.level, blockPos);
            return;
        }

        float progressPerTick = currentState.getDestroyProgress(this.player, this.player.level(), blockPos);
        if (progressPerTick <= 0.0F) {
            return;
        }

        // Example: start 100 and gameTicks 104 give 5 ticks, and at 0.15 per tick 0.75 is stored.
        int elapsedTicks = this.gameTicks - progressStartTick + 1;
        if (elapsedTicks <= 0) {
            return;
        }

        float progress = progressPerTick * elapsedTicks;
        // Progress of 1.0 or more counts as complete, so it is cleared rather than stored.
        if (progress >= 1.0F) {
            PersistentMining.runtime().clearProgress(this.player, this.level, blockPos);
            return;
        }

        // The rate above is recomputed with the tool held now, which may differ from the tool used
        // while mining.
        PersistentMining.runtime().storeProgress(this.player, this.level, blockPos, currentState, progress, this.player.getMainHandItem(), reason);
    }
}

/*
 * Client-side store of partial block-breaking progress for the local player, so a block left
 * half-mined can later resume from where it stopped. storeProgress records a clamped snapshot
 * keyed by dimension and position. tick prunes entries that expired, whose block changed, that
 * decayed to zero or that the player moved too far from. consumeMatchingProgress hands an entry
 * back once and removes it, but only if the block, its breakability and, when configured, the tool
 * still match. All entries live in one PlayerMiningProgressManager keyed by player UUID, and every
 * deadline is measured against the level's game time.
 */
package com.evdevo.persistentmining.client.mining;

import com.evdevo.persistentmining.PersistentMining;
import com.evdevo.persistentmining.PersistentMiningConfig;
import com.evdevo.persistentmining.mining.MiningProgressDecay;
import com.evdevo.persistentmining.mining.MiningTargetKey;
import com.evdevo.persistentmining.mining.PlayerMiningProgressManager;
import com.evdevo.persistentmining.mining.StoredMiningProgress;
import com.evdevo.persistentmining.mining.StoredToolIdentity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side runtime that tracks stored mining progress for the local player.
 */
public final class ClientPersistentMiningRuntime {
    /**
     * Sole storage for entries; every public method reads or changes it, and clearAll empties it
     * outright.
     */
    private final PlayerMiningProgressManager progressManager = new PlayerMiningProgressManager();

    /**
     * When the feature is disabled or an argument is null this returns without touching storage,
     * so entries survive; an ineligible player (creative, spectator or dead) loses every stored
     * entry instead.
     */
    public void tick(LocalPlayer player, ClientLevel level) {
        if (!PersistentMiningConfig.isEnabled() || player == null || level == null) {
            return;
        }

        if (!isPlayerEligible(player)) {
            clearAll("player became ineligible");
            return;
        }

        long currentTick = level.getGameTime();
        // Expiry is swept in the manager first, and each remaining entry is rechecked below with
        // isExpired.
        progressManager.clearExpiredProgress(currentTick);

        UUID playerId = player.getUUID();
        ResourceLocation currentDimension = level.dimension().location();
        // A squared limit lets the check compare against distanceToSqr directly; e.g. maxDistance
        // 6 gives 36, so a player 7 blocks away (49) loses the entry.
        double maxDistanceSqr = PersistentMiningConfig.get().maxDistance * PersistentMiningConfig.get().maxDistance;

        for (StoredMiningProgress storedProgress : progressManager.getPlayerProgress(playerId)) {
            if (isExpired(storedProgress, currentTick)) {
                removeProgress(playerId, storedProgress.targetKey(), "expired");
                continue;
            }

            // Entries in another dimension are skipped before decay and distance checks, so they
            // only age out through expiry; clearIfBlockStateInvalid returns true once it has
            // removed the entry.
            if (!storedProgress.dimensionId().equals(currentDimension) || clearIfBlockStateInvalid(player, level, storedProgress)) {
                continue;
            }

            // Decay may bring progress down to zero, leaving nothing to restore, so the entry is
            // dropped.
            if (MiningProgressDecay.applyDecayIfDue(storedProgress, currentTick)) {
                if (storedProgress.currentProgress() <= 0.0F) {
                    removeProgress(playerId, storedProgress.targetKey(), "decayed to zero");
                    continue;
                }
            }

            // Distance is measured from the player to the center of the stored block.
            if (PersistentMiningConfig.get().resetOnMoveAway
                    && player.position().distanceToSqr(storedProgress.blockPos().getCenter()) > maxDistanceSqr) {
                removeProgress(playerId, storedProgress.targetKey(), "distance mismatch");
            }
        }
    }

    /**
     * Rejected silently when the feature is disabled, the player is ineligible or the block cannot
     * be broken by this player. Initial and current progress both start at the clamped value, and
     * the first decay deadline falls after the configured start delay.
     */
    public void storeProgress(
            LocalPlayer player,
            ClientLevel level,
            BlockPos blockPos,
            BlockState blockState,
            float progress,
            ItemStack toolStack,
            String reason
    ) {
        if (!PersistentMiningConfig.isEnabled() || !isPlayerEligible(player) || !isValidStoredBlock(player, level, blockPos, blockState)) {
            return;
        }

        // Stored progress is kept just below a full break.
        float clampedProgress = Mth.clamp(progress, 0.0F, 0.9999F);
        // e.g. an input of 1.0 is stored as 0.9999, while zero or negative input clamps to 0 and
        // stores nothing.
        if (clampedProgress <= 0.0F) {
            return;
        }

        StoredMiningProgress storedProgress = new StoredMiningProgress(
                blockPos,
                level.dimension().location(),
                BuiltInRegistries.BLOCK.getKey(blockState.getBlock()),
                clampedProgress,
                clampedProgress,
                level.getGameTime(),
                MiningProgressDecay.initialNextDecayTick(level.getGameTime()),
                createToolIdentity(toolStack)
        );
        // Replaces any earlier entry under the same dimension and position.
        progressManager.updateProgress(player.getUUID(), storedProgress);
        debug("Client stored mining progress {} at {} ({})", clampedProgress, blockPos, reason);
    }

    /**
     * Each entry restores at most once because it is removed on success. A stale entry at that key
     * (decayed to zero, different block, no longer breakable, or wrong tool under requireSameTool)
     * is removed and empty is returned.
     */
    public Optional<StoredMiningProgress> consumeMatchingProgress(
            LocalPlayer player,
            ClientLevel level,
            BlockPos blockPos,
            BlockState currentState,
            ItemStack toolStack
    ) {
        if (!PersistentMiningConfig.isEnabled() || !isPlayerEligible(player)) {
            return Optional.empty();
        }

        long currentTick = level.getGameTime();
        progressManager.clearExpiredProgress(currentTick);

        MiningTargetKey targetKey = new MiningTargetKey(level.dimension().location(), blockPos);
        Optional<StoredMiningProgress> storedProgressOptional = progressManager.getProgress(player.getUUID(), targetKey);
        if (storedProgressOptional.isEmpty()) {
            return Optional.empty();
        }

        StoredMiningProgress storedProgress = storedProgressOptional.get();
        // Decay is applied before returning, so the caller receives the decayed progress rather
        // than the saved value.
        if (MiningProgressDecay.applyDecayIfDue(storedProgress, currentTick) && storedProgress.currentProgress() <= 0.0F) {
            removeProgress(player.getUUID(), targetKey, "decayed to zero");
            return Optional.empty();
        }

        ResourceLocation currentBlockId = BuiltInRegistries.BLOCK.getKey(currentState.getBlock());
        if (!storedProgress.blockId().equals(currentBlockId) || !isValidStoredBlock(player, level, blockPos, currentState)) {
            removeProgress(player.getUUID(), targetKey, "block mismatch");
            return Optional.empty();
        }

        // Tools are compared by item registry id only; an empty hand counts as air on both sides.
        if (PersistentMiningConfig.get().requireSameTool
                && !storedProgress.toolIdentity().equals(createToolIdentity(toolStack))) {
            removeProgress(player.getUUID(), targetKey, "tool mismatch");
            return Optional.empty();
        }

        // Removed directly without the removal log line; the restore message below records it
        // instead.
        progressManager.removeProgress(player.getUUID(), targetKey);
        debug("Client restored mining progress {} at {}", storedProgress.currentProgress(), blockPos);
        return Optional.of(storedProgress);
    }

    /**
     * A null player or level makes this a no-op.
     */
    public void clearProgress(LocalPlayer player, ClientLevel level, BlockPos blockPos, String reason) {
        if (player == null || level == null) {
            return;
        }

        removeProgress(player.getUUID(), new MiningTargetKey(level.dimension().location(), blockPos), reason);
    }

    public void clearAll(String reason) {
        progressManager.clearAll();
        debug("Client cleared stored mining progress ({})", reason);
    }

    /**
     * Returns true only when it removed the entry; an unloaded position gives false, so the entry
     * stays and the caller goes on to decay and distance checks.
     */
    private boolean clearIfBlockStateInvalid(LocalPlayer player, ClientLevel level, StoredMiningProgress storedProgress) {
        BlockPos blockPos = storedProgress.blockPos();
        if (!level.isLoaded(blockPos)) {
            return false;
        }

        BlockState currentState = level.getBlockState(blockPos);
        if (storedProgress.blockId().equals(BuiltInRegistries.BLOCK.getKey(currentState.getBlock()))
                && isValidStoredBlock(player, level, blockPos, currentState)) {
            return false;
        }

        removeProgress(player.getUUID(), storedProgress.targetKey(), "block changed");
        return true;
    }

    /**
     * Logs only when an entry was actually present, so repeated clears of the same key stay quiet.
     */
    private void removeProgress(UUID playerId, MiningTargetKey targetKey, String reason) {
        if (progressManager.removeProgress(playerId, targetKey).isPresent()) {
            debug("Client removed stored mining progress at {} ({})", targetKey.blockPos(), reason);
        }
    }

    private static boolean isPlayerEligible(LocalPlayer player) {
        return !player.isCreative() && !player.isSpectator() && player.isAlive();
    }

    /**
     * Negative destroy speed marks an unbreakable block, and zero destroy progress means this
     * player makes no headway on it; air and fluid-holding states are excluded as well.
     */
    private static boolean isValidStoredBlock(LocalPlayer player, ClientLevel level, BlockPos blockPos, BlockState blockState) {
        return !blockState.isAir()
                && blockState.getFluidState().isEmpty()
                && blockState.getDestroySpeed(level, blockPos) >= 0.0F
                && blockState.getDestroyProgress(player, level, blockPos) > 0.0F;
    }

    /**
     * With decay enabled, age never expires an entry and decay alone removes it. Otherwise, e.g.
     * stored at tick 100 with 200 persistence ticks, tick 300 keeps it and tick 301 expires it;
     * negative persistence counts as 0.
     */
    private static boolean isExpired(StoredMiningProgress storedProgress, long currentTick) {
        if (PersistentMiningConfig.get().enableProgressDecay) {
            return false;
        }

        return currentTick - storedProgress.storedTick() > Math.max(0, PersistentMiningConfig.get().getPersistenceTicks());
    }

    /**
     * An empty stack maps to the air id, so bare-hand mining matches a later bare-hand resume.
     */
    private static StoredToolIdentity createToolIdentity(ItemStack toolStack) {
        if (toolStack.isEmpty()) {
            return new StoredToolIdentity(ResourceLocation.withDefaultNamespace("air"));
        }
        return new StoredToolIdentity(BuiltInRegistries.ITEM.getKey(toolStack.getItem()));
    }

    /**
     * Messages use the logger's {} placeholders and are written only when debugLogging is on.
     */
    private static void debug(String message, Object... args) {
        if (PersistentMiningConfig.get().debugLogging) {
            PersistentMining.LOGGER.info("[PersistentMining] " + message, args);
        }
    }
}

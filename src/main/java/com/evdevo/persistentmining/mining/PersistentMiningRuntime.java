/*
 * Server-side keeper of each player's partial block-breaking progress, which it shows in the world
 * as a crack overlay and restores when the player mines the same block again. storeProgress saves
 * a clamped snapshot, shows its overlay and clears overlays of entries the manager evicted.
 * tickPlayer runs per player to expire, validate, decay and distance-check entries and to resend
 * overlays periodically. consumeMatchingProgress hands back and removes one matching entry.
 * Removal paths clear the overlay through a breaker id derived from player, dimension and
 * position, so show and clear address the same overlay; time is the server tick count.
 */
package com.evdevo.persistentmining.mining;

import com.evdevo.persistentmining.PersistentMining;
import com.evdevo.persistentmining.PersistentMiningConfig;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Coordinates persistence, restoration, validation, and overlay presentation.
 *
 * <p>
 * This class decides when stored mining progress is restored, cleared, decayed, or visibly
 * updated, and delegates the per-player storage to {@link PlayerMiningProgressManager}.
 */
public final class PersistentMiningRuntime {
    /**
     * Overlays of surviving entries are resent every 10 server ticks.
     */
    private static final int OVERLAY_REFRESH_INTERVAL_TICKS = 10;
    /**
     * Refresh logging, when debug is on, happens only on ticks divisible by 100 to keep the log
     * small.
     */
    private static final int OVERLAY_REFRESH_LOG_INTERVAL_TICKS = 100;

    /**
     * Storage for every player's entries, keyed by player UUID.
     */
    private final PlayerMiningProgressManager progressManager = new PlayerMiningProgressManager();

    /**
     * Runs the server-side maintenance pass for one player.
     */
    public void tickPlayer(ServerPlayer player) {
        // Disabled mode returns without clearing, leaving stored entries and their overlays as
        // they are.
        if (!PersistentMiningConfig.isEnabled()) {
            return;
        }

        // An ineligible player (creative, spectator or dead) has all entries removed and their
        // overlays cleared.
        if (!isPlayerEligible(player)) {
            clearPlayer(player, "player became ineligible");
            return;
        }

        long currentTick = currentServerTick(player);
        UUID playerId = player.getUUID();
        ServerLevel currentLevel = player.serverLevel();
        ResourceLocation currentDimension = dimensionId(currentLevel);
        // Squared so it compares against distanceToSqr directly; e.g. maxDistance 6 gives 36, and
        // a player 7 blocks away (49) loses the entry.
        double maxDistanceSqr = PersistentMiningConfig.get().maxDistance * PersistentMiningConfig.get().maxDistance;
        List<StoredMiningProgress> storedEntries = progressManager.getPlayerProgress(playerId);

        for (StoredMiningProgress storedProgress : storedEntries) {
            if (isExpired(storedProgress, currentTick)) {
                removeStoredProgress(player, storedProgress, "expired");
                continue;
            }

            // Each entry is checked against its own dimension's level; if the server has no level
            // for that id, the entry is skipped but kept.
            ServerLevel storedLevel = resolveLevel(player, storedProgress.dimensionId());
            if (storedLevel == null) {
                continue;
            }

            if (clearIfBlockStateInvalid(player, storedLevel, storedProgress)) {
                continue;
            }

            // The stage is read before decay so an overlay is resent only when decay crosses a
            // tenth; e.g. 0.35 dropping by 0.1 to 0.25 moves stage 3 to 2.
            int previousStage = toOverlayStage(storedProgress.currentProgress());
            if (MiningProgressDecay.applyDecayIfDue(storedProgress, currentTick)) {
                if (storedProgress.currentProgress() <= 0.0F) {
                    removeStoredProgress(player, storedProgress, "decayed to zero");
                    continue;
                }

                int currentStage = toOverlayStage(storedProgress.currentProgress());
                if (currentStage != previousStage) {
                    showOverlay(player, storedLevel, storedProgress, false, currentTick);
                }
            }

            // Only entries in the player's current dimension are distance-checked.
            if (PersistentMiningConfig.get().resetOnMoveAway
                    && storedProgress.dimensionId().equals(currentDimension)
                    && player.position().distanceToSqr(storedProgress.blockPos().getCenter()) > maxDistanceSqr) {
                removeStoredProgress(player, storedProgress, "distance mismatch");
                continue;
            }

            // Entries in other dimensions are refreshed as well, against their own level.
            if (currentTick % OVERLAY_REFRESH_INTERVAL_TICKS == 0) {
                showOverlay(player, storedLevel, storedProgress, true, currentTick);
            }
        }
    }

    /**
     * Rejected silently when disabled, when the player is ineligible or when the block cannot be
     * broken by this player; otherwise the new entry replaces any earlier one at the same key and
     * its overlay is shown at once.
     */
    public void storeProgress(
            ServerPlayer player,
            ServerLevel level,
            BlockPos blockPos,
            BlockState blockState,
            float progress,
            ItemStack toolStack,
            String reason
    ) {
        if (!PersistentMiningConfig.isEnabled()) {
            return;
        }

        if (!isPlayerEligible(player)) {
            return;
        }

        if (!isValidStoredBlock(player, level, blockPos, blockState)) {
            return;
        }

        // Stored progress is kept just below a full break.
        float clampedProgress = Mth.clamp(progress, 0.0F, 0.9999F);
        // e.g. an input of 1.0 is stored as 0.9999, while zero or negative input clamps to 0 and
        // stores nothing.
        if (clampedProgress <= 0.0F) {
            return;
        }

        // Both the stored tick and the first decay deadline come from the server tick count, the
        // same clock tickPlayer and consumeMatchingProgress compare against.
        StoredMiningProgress storedProgress = new StoredMiningProgress(
                blockPos,
                dimensionId(level),
                BuiltInRegistries.BLOCK.getKey(blockState.getBlock()),
                clampedProgress,
                clampedProgress,
                currentServerTick(player),
                MiningProgressDecay.initialNextDecayTick(currentServerTick(player)),
                createToolIdentity(toolStack)
        );
        // The manager returns entries pushed out by its stored limit; those are already gone from
        // storage, so only their overlays remain to clear here.
        List<StoredMiningProgress> evictedEntries = progressManager.updateProgress(player.getUUID(), storedProgress);
        showOverlay(player, level, storedProgress, false, storedProgress.storedTick());
        for (StoredMiningProgress evictedEntry : evictedEntries) {
            clearOverlay(player, evictedEntry, "max stored limit");
        }
        debug("Stored mining progress {} for player {} at {} ({})", clampedProgress, player.getScoreboardName(), blockPos, reason);
    }

    /**
     * Returns the stored entry for this block and removes it, so each entry restores at most once.
     * A stale entry (decayed to zero, wrong dimension or block, no longer breakable, or wrong tool
     * under requireSameTool) is removed with its overlay and empty is returned.
     */
    public Optional<StoredMiningProgress> consumeMatchingProgress(
            ServerPlayer player,
            ServerLevel level,
            BlockPos blockPos,
            BlockState currentState,
            ItemStack toolStack
    ) {
        if (!PersistentMiningConfig.isEnabled() || !isPlayerEligible(player)) {
            return Optional.empty();
        }

        UUID playerId = player.getUUID();
        long currentTick = currentServerTick(player);
        // Expired entries are pruned in the manager before the lookup.
        progressManager.clearExpiredProgress(currentTick);
        MiningTargetKey targetKey = new MiningTargetKey(dimensionId(level), blockPos);
        Optional<StoredMiningProgress> storedProgressOptional = progressManager.getProgress(playerId, targetKey);
        if (storedProgressOptional.isEmpty()) {
            return Optional.empty();
        }

        StoredMiningProgress storedProgress = storedProgressOptional.get();
        // Decay is applied first, so a returned entry carries its decayed progress.
        if (MiningProgressDecay.applyDecayIfDue(storedProgress, currentTick) && storedProgress.currentProgress() <= 0.0F) {
            removeStoredProgress(player, storedProgress, "decayed to zero");
            return Optional.empty();
        }

        ResourceLocation currentBlockId = BuiltInRegistries.BLOCK.getKey(currentState.getBlock());
        if (!storedProgress.dimensionId().equals(dimensionId(level))
                || !storedProgress.blockId().equals(currentBlockId)
                || !isValidStoredBlock(player, level, blockPos, currentState)) {
            removeStoredProgress(player, storedProgress, "block mismatch");
            return Optional.empty();
        }

        if (PersistentMiningConfig.get().requireSameTool
                && !storedProgress.toolIdentity().equals(createToolIdentity(toolStack))) {
            removeStoredProgress(player, storedProgress, "tool mismatch");
            return Optional.empty();
        }

        // Going through removeStoredProgress also clears the overlay; the removed entry object is
        // still returned to the caller.
        removeStoredProgress(player, storedProgress, "restored");
        debug(
                "Restoring stored mining progress {} for player {} at {}.",
                storedProgress.currentProgress(),
                player.getScoreboardName(),
                blockPos
        );
        return Optional.of(storedProgress);
    }

    /**
     * Public form that logs with the reason "cleared".
     */
    public void clearProgress(ServerPlayer player, ServerLevel level, BlockPos blockPos) {
        clearProgress(player, level, blockPos, "cleared");
    }

    public void clearPlayer(ServerPlayer player) {
        clearPlayer(player, "cleared");
    }

    /**
     * Entries are read before the manager is cleared so each overlay can still be removed; a
     * player with no entries is left alone and nothing is logged.
     */
    public void clearPlayer(ServerPlayer player, String reason) {
        List<StoredMiningProgress> storedEntries = progressManager.getPlayerProgress(player.getUUID());
        if (storedEntries.isEmpty()) {
            return;
        }

        for (StoredMiningProgress storedEntry : storedEntries) {
            clearOverlay(player, storedEntry, reason);
        }

        progressManager.clearPlayer(player.getUUID());
        debug("Cleared {} stored mining entries for player {} ({})", storedEntries.size(), player.getScoreboardName(), reason);
    }

    private static StoredToolIdentity createToolIdentity(ItemStack toolStack) {
        if (toolStack.isEmpty()) {
            return new StoredToolIdentity(ResourceLocation.withDefaultNamespace("air"));
        }

        return new StoredToolIdentity(BuiltInRegistries.ITEM.getKey(toolStack.getItem()));
    }

    private static ResourceLocation dimensionId(ServerLevel level) {
        return level.dimension().location();
    }

    private static long currentServerTick(ServerPlayer player) {
        // Server tick count rather than a level's game time, so every entry shares one clock
        // across dimensions.
        return player.server.getTickCount();
    }

    /**
     * Overlay clearing and logging happen only when an entry was present at that key.
     */
    private void clearProgress(ServerPlayer player, ServerLevel level, BlockPos blockPos, String reason) {
        Optional<StoredMiningProgress> removedProgress = progressManager.removeProgress(
                player.getUUID(),
                new MiningTargetKey(dimensionId(level), blockPos)
        );
        if (removedProgress.isPresent()) {
            clearOverlay(player, removedProgress.get(), reason);
            debug("Removed stored progress for player {} at {} ({})", player.getScoreboardName(), blockPos, reason);
        }
    }

    /**
     * Clears stored state when the loaded block at the target position no longer matches the
     * entry that was saved, so restoration never applies to the wrong block.
     */
    private boolean clearIfBlockStateInvalid(ServerPlayer player, ServerLevel level, StoredMiningProgress storedProgress) {
        BlockPos blockPos = storedProgress.blockPos();
        // An unloaded position returns false, keeping the entry for later checks.
        if (!level.isLoaded(blockPos)) {
            return false;
        }

        BlockState currentState = level.getBlockState(blockPos);
        if (storedProgress.blockId().equals(BuiltInRegistries.BLOCK.getKey(currentState.getBlock()))
                && isValidStoredBlock(player, level, blockPos, currentState)) {
            return false;
        }

        removeStoredProgress(player, storedProgress, "block changed");
        return true;
    }

    private static boolean isPlayerEligible(ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator() && player.isAlive();
    }

    /**
     * Negative destroy speed marks an unbreakable block, and zero destroy progress means this
     * player makes no headway; air and fluid-holding states are excluded too.
     */
    private static boolean isValidStoredBlock(ServerPlayer player, ServerLevel level, BlockPos blockPos, BlockState blockState) {
        return !blockState.isAir()
                && blockState.getFluidState().isEmpty()
                && blockState.getDestroySpeed(level, blockPos) >= 0.0F
                && blockState.getDestroyProgress(player, level, blockPos) > 0.0F;
    }

    /**
     * With decay enabled, age never expires an entry. Otherwise, e.g. stored at tick 100 with 200
     * persistence ticks, tick 300 keeps it and tick 301 expires it; negative persistence counts as
     * 0.
     */
    private static boolean isExpired(StoredMiningProgress storedProgress, long currentTick) {
        if (PersistentMiningConfig.get().enableProgressDecay) {
            return false;
        }

        return currentTick - storedProgress.storedTick() > Math.max(0, PersistentMiningConfig.get().getPersistenceTicks());
    }

    private void removeStoredProgress(ServerPlayer player, StoredMiningProgress storedProgress, String reason) {
        // The overlay is cleared only when the manager still held the entry, so a second removal
        // of the same entry does nothing.
        if (progressManager.removeProgress(player.getUUID(), storedProgress.targetKey()).isPresent()) {
            clearOverlay(player, storedProgress, reason);
            debug("Removed stored progress for player {} at {} ({})", player.getScoreboardName(), storedProgress.blockPos(), reason);
        }
    }

    private void showOverlay(
            ServerPlayer player,
            ServerLevel level,
            StoredMiningProgress storedProgress,
            boolean refresh,
            long currentTick
    ) {
        // Nothing is sent for an unloaded position; the next refresh retries.
        if (!level.isLoaded(storedProgress.blockPos())) {
            return;
        }

        int overlayStage = toOverlayStage(storedProgress.currentProgress());
        level.destroyBlockProgress(overlayBreakerId(player, storedProgress), storedProgress.blockPos(), overlayStage);
        if (!refresh) {
            debug("Overlay shown for player {} at {} with stage {}", player.getScoreboardName(), storedProgress.blockPos(), overlayStage);
        } else if (PersistentMiningConfig.get().debugLogging && currentTick % OVERLAY_REFRESH_LOG_INTERVAL_TICKS == 0L) {
            PersistentMining.LOGGER.info(
                    "[PersistentMining] Overlay refreshed for player {} at {} with stage {}",
                    player.getScoreboardName(),
                    storedProgress.blockPos(),
                    overlayStage
            );
        }
    }

    /**
     * The level is resolved from the entry's own dimension, so clearing works while the player is
     * elsewhere; stage -1 removes the crack for this breaker id, and the log line is written even
     * when no level resolves.
     */
    private void clearOverlay(ServerPlayer player, StoredMiningProgress storedProgress, String reason) {
        ServerLevel level = resolveLevel(player, storedProgress.dimensionId());
        if (level != null) {
            level.destroyBlockProgress(overlayBreakerId(player, storedProgress), storedProgress.blockPos(), -1);
        }
        debug("Overlay cleared for player {} at {} ({})", player.getScoreboardName(), storedProgress.blockPos(), reason);
    }

    /**
     * Setting the sign bit makes every id negative, and the same player, dimension and position
     * always hash to the same id, so a later clear targets the overlay that was shown.
     */
    private static int overlayBreakerId(ServerPlayer player, StoredMiningProgress storedProgress) {
        return Objects.hash(
                player.getUUID(),
                storedProgress.dimensionId(),
                storedProgress.blockPos().getX(),
                storedProgress.blockPos().getY(),
                storedProgress.blockPos().getZ()
        ) | Integer.MIN_VALUE;
    }

    /**
     * e.g. 0.35 gives stage 3 and 0.9999 gives 9; results are clamped to 0 through 9.
     */
    private static int toOverlayStage(float progress) {
        return Mth.clamp((int) (progress * 10.0F), 0, 9);
    }

    /**
     * Returns null when the server has no level for that dimension id.
     */
    private static ServerLevel resolveLevel(ServerPlayer player, ResourceLocation dimensionId) {
        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        return player.server.getLevel(levelKey);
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

/*
 * Keeps stored mining progress in memory, per player and per mining target. updateProgress puts or
 * replaces the entry under the progress's own target key, trims the player's entries to the
 * configured limit and returns what it trimmed. removeProgress, clearPlayer, clearAll and
 * clearExpiredProgress delete entries. Each path that can empty a player's inner map also removes
 * the player, so empty inner maps are not kept.
 */
package com.evdevo.persistentmining.mining;

import com.evdevo.persistentmining.PersistentMiningConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class PlayerMiningProgressManager {
    /**
     * Outer key is the player id. The inner map holds at most one entry per target key, because a
     * later update for the same key replaces the earlier one.
     */
    private final Map<UUID, Map<MiningTargetKey, StoredMiningProgress>> progressByPlayer = new HashMap<>();

    public Optional<StoredMiningProgress> getProgress(UUID playerId, MiningTargetKey targetKey) {
        return Optional.ofNullable(this.progressByPlayer.get(playerId))
            .map(entries -> entries.get(targetKey));
    }

    public List<StoredMiningProgress> updateProgress(UUID playerId, StoredMiningProgress progress) {
        Map<MiningTargetKey, StoredMiningProgress> playerEntries = this.progressByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>());
        playerEntries.put(progress.targetKey(), progress);
        // The limit is read from config on each call, so a lowered limit applies from the next
        // update on. The entry just put is itself evicted if its stored tick is the oldest. A
        // limit of 0 evicts everything, and the empty check below then removes the player.
        List<StoredMiningProgress> evictedEntries = enforceMaxStoredBlocks(playerEntries, PersistentMiningConfig.get().maxStoredBlocksPerPlayer);
        if (playerEntries.isEmpty()) {
            this.progressByPlayer.remove(playerId);
        }
        return evictedEntries;
    }

    public Optional<StoredMiningProgress> removeProgress(UUID playerId, MiningTargetKey targetKey) {
        Map<MiningTargetKey, StoredMiningProgress> playerEntries = this.progressByPlayer.get(playerId);
        if (playerEntries == null) {
            return Optional.empty();
        }

        StoredMiningProgress removed = playerEntries.remove(targetKey);
        if (playerEntries.isEmpty()) {
            this.progressByPlayer.remove(playerId);
        }

        return Optional.ofNullable(removed);
    }

    public void clearExpiredProgress(long currentTick) {
        if (PersistentMiningConfig.get().enableProgressDecay) {
            return;
        }
        clearExpiredProgress(currentTick, PersistentMiningConfig.get().getPersistenceTicks());
    }

    public void clearExpiredProgress(long currentTick, int persistenceTicks) {
        // Time-based expiry only applies when progress decay is disabled
        if (PersistentMiningConfig.get().enableProgressDecay) {
            return;
        }
        // Negative windows become 0. An entry expires only when strictly more than the window has
        // passed: with a window of 100 and storedTick 50, it survives at tick 150 and is removed
        // at 151.
        long clampedPersistenceTicks = Math.max(0, persistenceTicks);
        this.progressByPlayer.entrySet().removeIf(playerEntry -> {
            Map<MiningTargetKey, StoredMiningProgress> entries = playerEntry.getValue();
            entries.entrySet().removeIf(entry -> currentTick - entry.getValue().storedTick() > clampedPersistenceTicks);
            return entries.isEmpty();
        });
    }

    public void clearPlayer(UUID playerId) {
        this.progressByPlayer.remove(playerId);
    }

    public List<StoredMiningProgress> getPlayerProgress(UUID playerId) {
        Map<MiningTargetKey, StoredMiningProgress> playerEntries = this.progressByPlayer.get(playerId);
        if (playerEntries == null || playerEntries.isEmpty()) {
            return List.of();
        }
        // Returns a snapshot, so later updates do not change the list a caller holds.
        return List.copyOf(playerEntries.values());
    }

    public void clearAll() {
        this.progressByPlayer.clear();
    }

    // Evicts the oldest entries until the player is within the configured limit
    private static List<StoredMiningProgress> enforceMaxStoredBlocks(Map<MiningTargetKey, StoredMiningProgress> playerEntries, int maxStoredBlocksPerPlayer) {
        int clampedMaxEntries = Math.max(0, maxStoredBlocksPerPlayer);
        if (playerEntries.size() <= clampedMaxEntries) {
            return List.of();
        }

        List<Map.Entry<MiningTargetKey, StoredMiningProgress>> sortedEntries = new ArrayList<>(playerEntries.entrySet());
        // Ascending storedTick puts the oldest first, and entries with equal ticks keep the map's
        // iteration order. Example: a limit of 3 and stored ticks 10, 20, 30 and 40 give
        // entriesToRemove 1, so only the tick-10 entry is removed and returned.
        sortedEntries.sort(Comparator.comparingLong(entry -> entry.getValue().storedTick()));

        List<StoredMiningProgress> evictedEntries = new ArrayList<>();
        int entriesToRemove = playerEntries.size() - clampedMaxEntries;
        for (int index = 0; index < entriesToRemove; index++) {
            Map.Entry<MiningTargetKey, StoredMiningProgress> entry = sortedEntries.get(index);
            playerEntries.remove(entry.getKey());
            evictedEntries.add(entry.getValue());
        }
        return List.copyOf(evictedEntries);
    }
}

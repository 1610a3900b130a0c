package com.evdevo.persistentmining.mining;

import com.evdevo.persistentmining.PersistentMiningConfig;

import net.minecraft.util.Mth;

/**
 * Applies the optional timed decay mode to one stored block-breaking state.
 */
public final class MiningProgressDecay {
    /**
     * Ten stages make a full break; each decay step removes one, so 0.55 drops to 0.45.
     */
    private static final float PROGRESS_PER_CRACK_STAGE = 0.1F;

    private MiningProgressDecay() {
    }

    /**
     * Applies decay only when at least one stored interval has elapsed and keeps the next deadline
     * anchored at the previous interval so crack-stage timing does not drift when a tick is late.
     */
    public static boolean applyDecayIfDue(StoredMiningProgress storedProgress, long currentTick) {
        if (!PersistentMiningConfig.get().enableProgressDecay || currentTick < storedProgress.nextDecayTick()) {
            return false;
        }

        int decayTicksPerStage = PersistentMiningConfig.get().getDecayTicksPerCrackStage();
        long elapsedTicks = currentTick - storedProgress.nextDecayTick();
        // One step for reaching the deadline plus one for each full interval past it. With 20
        // ticks per stage, 45 ticks late gives 1 + 2 = 3 steps.
        int decaySteps = 1 + (int) (elapsedTicks / Math.max(1, decayTicksPerStage));

        float newProgress = Mth.clamp(
                storedProgress.currentProgress() - (decaySteps * PROGRESS_PER_CRACK_STAGE),
                0.0F,
                1.0F
        );

        storedProgress.setCurrentProgress(newProgress);
        // Advances from the old deadline, not currentTick, by exactly the steps applied: deadline
        // 100, steps 3, interval 20 gives 160.
        storedProgress.setNextDecayTick(storedProgress.nextDecayTick() + ((long) decaySteps * decayTicksPerStage));
        return true;
    }

    public static long initialNextDecayTick(long storedTick) {
        return storedTick + PersistentMiningConfig.get().getDecayStartDelayTicks();
    }
}

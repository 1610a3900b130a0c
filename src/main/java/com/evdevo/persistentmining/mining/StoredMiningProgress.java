/*
 * Holds one partly mined block: its position and dimension, which block and tool were involved,
 * when it was stored, and how far mining had got. Position, ids, original progress, stored tick
 * and tool are fixed at construction. Current progress and the next decay tick can change later
 * through the setters. targetKey derives the dimension-plus-position key under which the progress
 * manager files the entry.
 */
package com.evdevo.persistentmining.mining;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class StoredMiningProgress {
    private final BlockPos blockPos;
    private final ResourceLocation dimensionId;
    private final ResourceLocation blockId;
    private final float originalProgress;
    private final long storedTick;
    private final StoredToolIdentity toolIdentity;
    private float currentProgress;
    private long nextDecayTick;

    public StoredMiningProgress(BlockPos blockPos, ResourceLocation dimensionId, ResourceLocation blockId, float originalProgress, float currentProgress, long storedTick, long nextDecayTick, StoredToolIdentity toolIdentity) {
        // immutable() keeps a later change to a mutable position passed in from moving this entry.
        this.blockPos = blockPos.immutable();
        this.dimensionId = dimensionId;
        this.blockId = blockId;
        // Both progress values are clamped to 0..1, here and in setCurrentProgress, so 1.5 is kept
        // as 1.0 and -0.2 as 0.0.
        this.originalProgress = Mth.clamp(originalProgress, 0.0F, 1.0F);
        this.currentProgress = Mth.clamp(currentProgress, 0.0F, 1.0F);
        this.storedTick = storedTick;
        this.nextDecayTick = nextDecayTick;
        this.toolIdentity = toolIdentity;
    }

    public BlockPos blockPos() {
        return this.blockPos;
    }

    public ResourceLocation dimensionId() {
        return this.dimensionId;
    }

    public ResourceLocation blockId() {
        return this.blockId;
    }

    public float originalProgress() {
        return this.originalProgress;
    }

    public float currentProgress() {
        return this.currentProgress;
    }

    public long storedTick() {
        return this.storedTick;
    }

    public long nextDecayTick() {
        return this.nextDecayTick;
    }

    public StoredToolIdentity toolIdentity() {
        return this.toolIdentity;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = Mth.clamp(currentProgress, 0.0F, 1.0F);
    }

    public void setNextDecayTick(long nextDecayTick) {
        this.nextDecayTick = nextDecayTick;
    }

    /**
     * Builds a new key on each call from dimension and position only; block id and tool play no
     * part in it.
     */
    public MiningTargetKey targetKey() {
        return new MiningTargetKey(this.dimensionId, this.blockPos);
    }
}

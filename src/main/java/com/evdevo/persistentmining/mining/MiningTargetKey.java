/*
 * Map key pairing a dimension id with a block position, stored as an immutable copy.
 */
package com.evdevo.persistentmining.mining;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record MiningTargetKey(ResourceLocation dimensionId, BlockPos blockPos) {
    public MiningTargetKey {
        blockPos = blockPos.immutable();
    }
}

// Stand-in for Minecraft 1.21.1's Level: block states by position, a dimension, and the crack overlays sent per breaker id.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Crack> cracks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    /**
     * Only the build height is loaded here.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= -64 && pos.getY() < 320;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return !state.equals(this.blocks.put(pos, state));
    }

    /**
     * A stage outside 0 to 9 removes the breaker's overlay.
     */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) {
        if (stage < 0 || stage > 9) {
            this.cracks.remove(breakerId);
        } else {
            // Recorded instead of sent; Minecraft's server level sends it to nearby players.
            this.cracks.put(breakerId, new Crack(pos, stage));
        }
    }

    /**
     * The overlays other players would see, by breaker id.
     */
    public Map<Integer, Crack> cracks() {
        return this.cracks;
    }

    public record Crack(BlockPos pos, int stage) {
    }
}

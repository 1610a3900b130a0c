/*
 * Defines the stored settings as public fields, kept by a YACL handler in a JSON5 file in the
 * config directory, and converts the settings given in seconds into game ticks. load() reads the
 * file and rewrites an older tick-based persistence entry as seconds. It then clamps every numeric
 * setting into its allowed range and saves only when either step changed something. Callers read
 * the live instance through get(), and the tick getters compute their result on each call, so
 * edits made on the config screen are picked up without reloading.
 */
package com.evdevo.persistentmining;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;
import dev.isxander.yacl3.platform.YACLPlatform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class PersistentMiningConfig {
    /**
     * Matches the key persistenceTicks as a whole word, then a colon and an unsigned whole or
     * decimal number captured in group 1; for example "persistenceTicks: 100" captures 100.
     */
    private static final Pattern LEGACY_PERSISTENCE_TICKS_PATTERN = Pattern.compile(
            "\\bpersistenceTicks\\b\\s*:\\s*([0-9]+(?:\\.[0-9]+)?)"
    );

    /**
     * Built once when the class loads; the serializer writes JSON5 to persistent_mining.json5
     * under YACL's config directory.
     */
    public static final ConfigClassHandler<PersistentMiningConfig> HANDLER = ConfigClassHandler.createBuilder(PersistentMiningConfig.class)
            .id(ResourceLocation.fromNamespaceAndPath(PersistentMining.MOD_ID, "config"))
            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(configPath())
                    .setJson5(true)
                    .build())
            .build();

    @SerialEntry(comment = "Whether Persistent Mining features are enabled.")
    public boolean enabled = true;

    @SerialEntry(comment = "Maximum lifetime of stored mining progress when progress decay is disabled, in seconds.")
    public double persistenceSeconds = 5.0D;

    @SerialEntry(comment = "When enabled, stored mining progress decays until it reaches zero instead of expiring by persistence time.")
    public boolean enableProgressDecay = true;

    @SerialEntry(comment = "How many seconds to wait after mining stops before progress decay begins.")
    public double decayStartDelaySeconds = 4.0D;

    @SerialEntry(comment = "How many seconds it takes to lose one visual crack stage of stored progress.")
    public double decaySecondsPerCrackStage = 0.5D;

    @SerialEntry(comment = "Maximum number of partially mined blocks stored per player before the oldest entries are discarded.")
    public int maxStoredBlocksPerPlayer = 16;

    @SerialEntry(comment = "Whether stored mining progress can only be restored when the player uses the same tool again.")
    public boolean requireSameTool = true;

    @SerialEntry(comment = "Whether stored mining progress should be reset when the player moves too far away from the block.")
    public boolean resetOnMoveAway = true;

    @SerialEntry(comment = "Maximum distance in blocks from a stored mining position before it is considered too far away.")
    public double maxDistance = 6.0D;

    @SerialEntry(comment = "Enables additional debug logging for future development.")
    public boolean debugLogging = false;

    public static PersistentMiningConfig get() {
        return HANDLER.instance();
    }

    public static boolean isEnabled() {
        return get().enabled;
    }

    /**
     * Ceiling of seconds times 20, with a floor of 1 tick; the default 5.0 s gives 100 ticks.
     */
    public int getPersistenceTicks() {
        return secondsToTicks(persistenceSeconds, 1);
    }

    /**
     * Floor of 0, so a delay of 0 s yields 0 ticks; the default 4.0 s gives 80 ticks.
     */
    public int getDecayStartDelayTicks() {
        return secondsToTicks(decayStartDelaySeconds, 0);
    }

    /**
     * Floor of 1 tick; the default 0.5 s gives 10 ticks per crack stage.
     */
    public int getDecayTicksPerCrackStage() {
        return secondsToTicks(decaySecondsPerCrackStage, 1);
    }

    public static void load() {
        HANDLER.load();
        // The non-short-circuit | makes sanitize run even when migration reports a change, so a
        // migrated value is clamped too; for example persistenceTicks: 700 becomes 35 s, is
        // clamped to 30 s, and the file is saved once.
        boolean changed = migrateLegacyPersistenceTicksIfNeeded() | sanitize(get());
        if (changed) {
            HANDLER.save();
        }
    }

    /**
     * Runs after HANDLER.load(), so it overwrites the loaded persistenceSeconds only when the file
     * exists, has no persistenceSeconds text, and holds a legacy persistenceTicks number; a read
     * or parse failure leaves the config as loaded and reports no change.
     */
    private static boolean migrateLegacyPersistenceTicksIfNeeded() {
        Path path = configPath();
        if (!Files.exists(path)) {
            return false;
        }

        try {
            String rawConfig = Files.readString(path);
            // Any occurrence of the new key, even inside a comment, counts as already migrated.
            if (rawConfig.contains("persistenceSeconds")) {
                return false;
            }

            Matcher matcher = LEGACY_PERSISTENCE_TICKS_PATTERN.matcher(rawConfig);
            if (!matcher.find()) {
                return false;
            }

            // Ticks divided by 20 give seconds, so 100 ticks becomes 5.0 s.
            double legacyTicks = Double.parseDouble(matcher.group(1));
            get().persistenceSeconds = legacyTicks / 20.0D;
            return true;
        } catch (IOException | NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Clamps each numeric field to the same bounds the config screen uses and returns true if at
     * least one value moved, which tells load() to save.
     */
    private static boolean sanitize(PersistentMiningConfig config) {
        boolean changed = false;

        double clampedPersistenceSeconds = clampDouble(config.persistenceSeconds, 1.0D, 30.0D);
        if (clampedPersistenceSeconds != config.persistenceSeconds) {
            config.persistenceSeconds = clampedPersistenceSeconds;
            changed = true;
        }

        double clampedDecayStartDelaySeconds = clampDouble(config.decayStartDelaySeconds, 0.0D, 30.0D);
        if (clampedDecayStartDelaySeconds != config.decayStartDelaySeconds) {
            config.decayStartDelaySeconds = clampedDecayStartDelaySeconds;
            changed = true;
        }

        double clampedDecaySecondsPerCrackStage = clampDouble(config.decaySecondsPerCrackStage, 0.1D, 10.0D);
        if (clampedDecaySecondsPerCrackStage != config.decaySecondsPerCrackStage) {
            config.decaySecondsPerCrackStage = clampedDecaySecondsPerCrackStage;
            changed = true;
        }

        int clampedMaxStoredBlocks = Mth.clamp(config.maxStoredBlocksPerPlayer, 1, 128);
        if (clampedMaxStoredBlocks != config.maxStoredBlocksPerPlayer) {
            config.maxStoredBlocksPerPlayer = clampedMaxStoredBlocks;
            changed = true;
        }

        double clampedMaxDistance = clampDouble(config.maxDistance, 1.0D, 64.0D);
        if (clampedMaxDistance != config.maxDistance) {
            config.maxDistance = clampedMaxDistance;
            changed = true;
        }

        return changed;
    }

    /**
     * The product is cast to float before Mth.ceil, so 0.01 s gives 0.2, which rounds up to 1
     * tick; the floor then applies, so 0 s with a floor of 1 still gives 1.
     */
    private static int secondsToTicks(double seconds, int minimumTicks) {
        return Math.max(minimumTicks, Mth.ceil((float) (seconds * 20.0D)));
    }

    /**
     * Returns min when value is below it and max when value is above it; for example 45 with
     * bounds 1 to 30 gives 30.
     */
    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Shared by the serializer and the migration check, so both work on the same file.
     */
    private static Path configPath() {
        return YACLPlatform.getConfigDir().resolve(PersistentMining.MOD_ID + ".json5");
    }
}

/*
 * Tests loading of the persistent_mining.json5 config: defaults written with comments on first
 * start, reading JSON5 back, moving legacy ticks to seconds, clamping out-of-range values, and the
 * seconds-to-ticks getters. Each test writes one fixed relative file, calls
 * PersistentMiningConfig.load and reads the single live instance from get, so all tests share both
 * the file and that object. Only the first-start test carries an Order, and JUnit runs methods
 * without one after it, in no set order.
 */
package com.evdevo.persistentmining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The first start runs first, while the live config still holds its defaults.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistentMiningConfigTest {
    private static final Path CONFIG = Path.of("config", "persistent_mining.json5");

    /**
     * Creates the config folder on first use, then replaces the whole file so no earlier test's
     * values remain.
     */
    private static PersistentMiningConfig loadFrom(String json) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        PersistentMiningConfig.load();
        return PersistentMiningConfig.get();
    }

    @Test
    @Order(1)
    void firstStartWritesDefaultsAndLoadsOnce() throws IOException {
        // Deleting the file forces init to take the first-start path and write the defaults.
        Files.deleteIfExists(CONFIG);
        assertTrue(TestGame.captureLog(PersistentMining::init).contains("Persistent Mining initialized"));
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("// Whether Persistent Mining features are enabled.\n  \"enabled\": true"));
        assertTrue(written.contains("\"maxStoredBlocksPerPlayer\": 16"));
        assertTrue(written.contains("\"debugLogging\": false"));

        // A second init over a file that now says 3 still leaves 16, so init does not reload the
        // file once it has run.
        Files.writeString(CONFIG, "{ maxStoredBlocksPerPlayer: 3 }");
        PersistentMining.init();
        assertEquals(16, PersistentMiningConfig.get().maxStoredBlocksPerPlayer);
    }

    @Test
    void inRangeFileIsReadBackAndNotRewritten() throws IOException {
        // The comment, the unquoted keys and the unknown name are all accepted without a rewrite,
        // which the exact string comparison below proves.
        String json = "{\n  // kept\n  maxStoredBlocksPerPlayer: 40,\n  enableProgressDecay: false,\n  maxDistance: 12.5,\n  unknownName: 1\n}";
        PersistentMiningConfig config = loadFrom(json);
        assertEquals(40, config.maxStoredBlocksPerPlayer);
        assertFalse(config.enableProgressDecay);
        assertEquals(12.5D, config.maxDistance);
        assertEquals(json, Files.readString(CONFIG));
    }

    @Test
    void legacyPersistenceTicksMigrateToSeconds() throws IOException {
        // 100 ticks at 20 per second give 5.0 seconds, written back to the file; 2000 ticks would
        // be 100 seconds, but the result is capped at 30.0.
        assertEquals(5.0D, loadFrom("{ persistenceTicks: 100 }").persistenceSeconds);
        assertTrue(Files.readString(CONFIG).contains("\"persistenceSeconds\": 5.0"));
        assertEquals(30.0D, loadFrom("{ persistenceTicks: 2000 }").persistenceSeconds);
        // A file that already has persistenceSeconds keeps it.
        assertEquals(2.0D, loadFrom("{ persistenceTicks: 100, persistenceSeconds: 2.0 }").persistenceSeconds);
    }

    @Test
    void outOfRangeValuesAreClampedAndRewritten() throws IOException {
        // 500 is cut to the 64.0 maximum distance, 0 blocks rises to 1, a zero decay interval to
        // 0.1, a negative delay to 0.0 and 0.2 persistence seconds to 1.0; changed values are then
        // written back.
        PersistentMiningConfig config = loadFrom("{ maxDistance: 500, maxStoredBlocksPerPlayer: 0, decaySecondsPerCrackStage: 0, decayStartDelaySeconds: -3, persistenceSeconds: 0.2 }");
        assertEquals(64.0D, config.maxDistance);
        assertEquals(1, config.maxStoredBlocksPerPlayer);
        assertEquals(0.1D, config.decaySecondsPerCrackStage);
        assertEquals(0.0D, config.decayStartDelaySeconds);
        assertEquals(1.0D, config.persistenceSeconds);
        String rewritten = Files.readString(CONFIG);
        assertTrue(rewritten.contains("\"maxDistance\": 64.0"));
        assertTrue(rewritten.contains("\"maxStoredBlocksPerPlayer\": 1"));
    }

    @Test
    void tickGettersRoundUpWithTheirMinimums() throws IOException {
        // Seconds times 20 is rounded up: 1.01 gives 20.2 and so 21, 0.51 gives 10.2 and so 11,
        // and a zero delay stays 0.
        PersistentMiningConfig config = loadFrom("{ persistenceSeconds: 1.01, decayStartDelaySeconds: 0.0, decaySecondsPerCrackStage: 0.51 }");
        assertEquals(21, config.getPersistenceTicks());
        assertEquals(0, config.getDecayStartDelayTicks());
        assertEquals(11, config.getDecayTicksPerCrackStage());
        // The fields are set directly, skipping load's clamping, so the minimum of 1 tick comes
        // from the getters themselves.
        config.persistenceSeconds = 0.0D;
        config.decaySecondsPerCrackStage = 0.0D;
        assertEquals(1, config.getPersistenceTicks());
        assertEquals(1, config.getDecayTicksPerCrackStage());
    }
}

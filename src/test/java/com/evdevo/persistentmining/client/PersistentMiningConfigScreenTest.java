/*
 * Tests the YACL config screen by taking the factory from the mod container's IConfigScreenFactory
 * extension and inspecting the YACLScreen it returns. The game starts once for the class, and
 * before each test the live config is reset to its defaults so values one test changes don't leak
 * into the next. Options are found in the first group of the first category by their translation
 * key, and changes made with requestSet stay pending until finishOrSave applies them.
 */
package com.evdevo.persistentmining.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevo.persistentmining.PersistentMiningConfig;
import com.evdevo.persistentmining.TestGame;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Opens the screen through the factory the mod registered, as the mod list's config button does.
 */
class PersistentMiningConfigScreenTest {
    /**
     * Shared by every test because the game can be started only once per class.
     */
    private static ModContainer container;

    /**
     * The live config instance, after reset, which tests edit directly before opening a screen.
     */
    private PersistentMiningConfig config;

    @BeforeAll
    static void startGame() throws Exception {
        container = TestGame.start(Dist.CLIENT);
    }

    @BeforeEach
    void resetConfig() throws IllegalAccessException {
        this.config = TestGame.resetConfig();
    }

    private static YACLScreen open() {
        // The factory gets a null parent; the cast fails with ClassCastException if the registered
        // factory returns any other screen type.
        return (YACLScreen) container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
    }

    private static OptionGroup group(YACLScreen screen) {
        // All ten options are expected in this one group, so options added to another group would
        // not be found by these lookups.
        return screen.config.categories().get(0).groups().get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> Option<T> option(YACLScreen screen, String name) {
        // Compares the full translation key; a name with no matching option throws from
        // orElseThrow and fails the test.
        return (Option<T>) group(screen).options().stream()
                .filter(option -> option.name().key().equals("yacl3.config.persistent_mining.option." + name))
                .findFirst()
                .orElseThrow();
    }

    private static void assertTranslated(Component component) {
        // An untranslated Component renders as its own key, so a rendered string different from
        // the key shows a translation exists.
        assertNotEquals(component.key(), component.getString());
    }

    @Test
    void everyNameAndDescriptionIsTranslated() {
        YACLScreen screen = open();
        assertEquals("Persistent Mining", screen.config.title().getString());
        assertTranslated(screen.config.categories().get(0).name());
        assertTranslated(screen.config.categories().get(0).tooltip());
        assertTranslated(group(screen).name());
        assertTranslated(group(screen).description().text().get(0));
        // Ten options in the single group, each checked below for a translated name and first
        // description line.
        assertEquals(10, group(screen).options().size());
        for (Option<?> option : group(screen).options()) {
            assertTranslated(option.name());
            assertTranslated(option.description().text().get(0));
        }
    }

    @Test
    void checkboxesSwitchTheOptionsTheyGovern() {
        YACLScreen screen = open();
        // With defaults, persistence_seconds is unavailable while the two decay options and
        // max_distance are available.
        assertFalse(option(screen, "persistence_seconds").available());
        assertTrue(option(screen, "decay_start_delay_seconds").available());
        assertTrue(option(screen, "decay_seconds_per_crack_stage").available());
        assertTrue(option(screen, "max_distance").available());

        // Clearing the two checkboxes through pending values flips all four options at once,
        // before anything is saved.
        option(screen, "enable_progress_decay").requestSet(false);
        option(screen, "reset_on_move_away").requestSet(false);
        assertTrue(option(screen, "persistence_seconds").available());
        assertFalse(option(screen, "decay_start_delay_seconds").available());
        assertFalse(option(screen, "decay_seconds_per_crack_stage").available());
        assertFalse(option(screen, "max_distance").available());

        // On opening, availability follows the loaded values.
        this.config.enableProgressDecay = false;
        this.config.resetOnMoveAway = false;
        // A new screen reads the live config at creation, so availability is computed from the
        // values set just above.
        screen = open();
        assertTrue(option(screen, "persistence_seconds").available());
        assertFalse(option(screen, "decay_start_delay_seconds").available());
        assertFalse(option(screen, "max_distance").available());
    }

    @Test
    void slidersKeepTheirRangesAndPersistenceShowsWholeSeconds() {
        this.config.persistenceSeconds = 2.5D;
        YACLScreen screen = open();
        // 2.5 seconds is shown as 3, a whole-second value.
        assertEquals(3, option(screen, "persistence_seconds").pendingValue());
        option(screen, "max_stored_blocks_per_player").requestSet(500);
        // 500 is held to the slider's 128 maximum, and below 0.2 is raised to the 1.0 minimum of
        // max_distance.
        assertEquals(128, option(screen, "max_stored_blocks_per_player").pendingValue());
        option(screen, "max_distance").requestSet(0.2D);
        assertEquals(1.0D, option(screen, "max_distance").pendingValue());
    }

    @Test
    void onlySaveAppliesAndWritesTheChangedValues() throws IOException {
        YACLScreen screen = open();
        option(screen, "max_stored_blocks_per_player").requestSet(40);
        option(screen, "require_same_tool").requestSet(false);
        // requestSet changes only the pending values; the live config keeps 16 and true until
        // save.
        assertEquals(16, PersistentMiningConfig.get().maxStoredBlocksPerPlayer);
        assertTrue(PersistentMiningConfig.get().requireSameTool);

        // Applies both pending values to the live config and writes them to the JSON5 file read
        // below.
        screen.finishOrSave();
        assertEquals(40, PersistentMiningConfig.get().maxStoredBlocksPerPlayer);
        assertFalse(PersistentMiningConfig.get().requireSameTool);
        String saved = Files.readString(Path.of("config", "persistent_mining.json5"));
        assertTrue(saved.contains("\"maxStoredBlocksPerPlayer\": 40"));
        assertTrue(saved.contains("\"requireSameTool\": false"));
    }
}

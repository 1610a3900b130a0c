package com.evdevo.persistentmining;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.StandInLoader;

/**
 * Starts the mod as the game does, once per test JVM, and resets the live config between tests.
 */
public final class TestGame {
    private TestGame() {
    }

    public static ModContainer start(Dist dist) throws Exception {
        // Starts the mod's NeoForge entry class on the given side.
        return StandInLoader.start(dist, "com.evdevo.persistentmining.neoforge.PersistentMiningNeoForge");
    }

    public static PersistentMiningConfig resetConfig() throws IllegalAccessException {
        PersistentMiningConfig defaults = PersistentMiningConfig.HANDLER.defaults();
        // Copies the defaults into the live object rather than replacing it, so the instance the
        // mod and tests hold stays the same.
        for (Field field : PersistentMiningConfig.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(PersistentMiningConfig.get(), field.get(defaults));
            }
        }
        return PersistentMiningConfig.get();
    }

    /**
     * What the mod logs while the action runs (slf4j-simple writes to standard error).
     */
    public static String captureLog(Runnable action) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            // Restored in finally so a throwing action does not leave standard error captured.
            System.setErr(stderr);
        }
        return log.toString();
    }
}

/*
 * Holds the mod's shared constants and logger and a single runtime instance created when the class
 * loads, and runs one-time startup that loads the configuration; runtime() always returns that
 * same instance.
 */
package com.evdevo.persistentmining;

import com.evdevo.persistentmining.mining.PersistentMiningRuntime;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class PersistentMining {
    public static final String MOD_ID = "persistent_mining";
    public static final Logger LOGGER = LogUtils.getLogger();
    private static final PersistentMiningRuntime RUNTIME = new PersistentMiningRuntime();

    private static boolean initialized;

    private PersistentMining() {
    }

    public static void init() {
        // Repeated calls return early, so the config file is read, migrated and clamped only once
        // per class load.
        if (initialized) {
            return;
        }

        initialized = true;
        PersistentMiningConfig.load();
        LOGGER.info("Persistent Mining initialized");
    }

    public static PersistentMiningRuntime runtime() {
        return RUNTIME;
    }
}

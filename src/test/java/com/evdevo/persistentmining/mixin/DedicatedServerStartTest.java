/*
 * Starts the mod as a dedicated server and checks that the mod container then has no config screen
 * factory, so the screen is registered only for a client start.
 */
package com.evdevo.persistentmining.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevo.persistentmining.TestGame;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class DedicatedServerStartTest {
    @Test
    void dedicatedServerStartRegistersNoConfigScreen() throws Exception {
        assertTrue(TestGame.start(Dist.DEDICATED_SERVER).getCustomExtension(IConfigScreenFactory.class).isEmpty());
    }
}

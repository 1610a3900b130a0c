/*
 * Mod entry point: runs the shared initialisation, then registers the config screen only on the
 * physical client, since a dedicated server has no screens.
 */
package com.evdevo.persistentmining.neoforge;

import com.evdevo.persistentmining.PersistentMining;
import com.evdevo.persistentmining.neoforge.client.PersistentMiningNeoForgeClient;

import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(PersistentMining.MOD_ID)
public final class PersistentMiningNeoForge {
    public PersistentMiningNeoForge() {
        PersistentMining.init();
        if (FMLEnvironment.dist.isClient()) {
            PersistentMiningNeoForgeClient.registerConfigScreen();
        }
    }
}

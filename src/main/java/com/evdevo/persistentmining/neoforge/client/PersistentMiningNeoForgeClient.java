/*
 * Registers the YACL config screen as a NeoForge extension point so the client's mod list can open
 * it, with the calling screen passed as its parent.
 */
package com.evdevo.persistentmining.neoforge.client;

import com.evdevo.persistentmining.client.PersistentMiningConfigScreen;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class PersistentMiningNeoForgeClient {
    private PersistentMiningNeoForgeClient() {
    }

    /**
     * Lets the mod list's config button open the YACL screen.
     */
    public static void registerConfigScreen() {
        // The container argument is not used; only the parent screen reaches create.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class, () -> (container, parent) -> PersistentMiningConfigScreen.create(parent));
    }
}

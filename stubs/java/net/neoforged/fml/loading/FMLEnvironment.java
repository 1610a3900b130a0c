// Stand-in for NeoForge 21.1's FMLEnvironment: the side, set by the stand-in loader at start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}

// Stand-in for NeoForge 21.1's ModLoadingContext: hands registrations to the mod container being constructed.
package net.neoforged.fml;

import java.util.function.Supplier;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        this.activeContainer.registerExtensionPoint(point, extension);
    }
}

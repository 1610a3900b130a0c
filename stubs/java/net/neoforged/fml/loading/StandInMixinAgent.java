// Stand-in for the NeoForge loader's Mixin platform agent: gives Mixin the side and moves it through its phases.
package net.neoforged.fml.loading;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.Constants;
import org.spongepowered.asm.util.IConsumer;

public class StandInMixinAgent extends MixinPlatformAgentDefault implements IMixinPlatformServiceAgent {
    private static IConsumer<MixinEnvironment.Phase> phaseConsumer;

    static void gotoPhase(MixinEnvironment.Phase phase) {
        phaseConsumer.accept(phase);
    }

    @Override
    public void init() {
    }

    /**
     * The config's client mixins apply only on the client side.
     */
    @Override
    public String getSideName() {
        return FMLEnvironment.dist.isClient() ? Constants.SIDE_CLIENT : Constants.SIDE_SERVER;
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        StandInMixinAgent.phaseConsumer = phaseConsumer;
    }
}

// Stand-in for the NeoForge 21.1 loader's part for one mod: reads neoforge.mods.toml, weaves its mixins with the real Mixin library, and constructs the @Mod class.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLoader.class);
    private static boolean mixinStarted;

    private StandInLoader() {
    }

    /**
     * Must run before any mixin target class loads. Mixin starts once per JVM, on the side of the
     * first start.
     */
    public static synchronized ModContainer start(Dist dist, String modClassName) throws IOException, ReflectiveOperationException {
        // The side can change with each start here; NeoForge fixes it once per process.
        FMLEnvironment.dist = dist;
        if (!mixinStarted) {
            // Uses only the first config value, found by a regex; NeoForge parses the TOML and
            // applies every [[mixins]] entry.
            startMixin(tomlValue(readResource("META-INF/neoforge.mods.toml"), "config"));
            mixinStarted = true;
        }
        ModContainer container = new ModContainer();
        ModLoadingContext.get().setActiveContainer(container);
        try {
            // Needs a public no-argument constructor; NeoForge can also pass the mod its event
            // bus, ModContainer and Dist.
            Class.forName(modClassName, true, StandInLoader.class.getClassLoader()).getConstructor().newInstance();
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
        return container;
    }

    private static void startMixin(String mixinConfig) {
        MixinBootstrap.init();
        Mixins.addConfiguration(mixinConfig);
        StandInMixinAgent.gotoPhase(MixinEnvironment.Phase.INIT);
        StandInMixinAgent.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        ClassLoader modClassLoader = StandInLoader.class.getClassLoader();
        // Classes that Mixin itself loads while transforming pass through untouched.
        ThreadLocal<Boolean> transforming = ThreadLocal.withInitial(() -> false);
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != modClassLoader || internalName == null || transforming.get()) {
                    return null;
                }
                transforming.set(true);
                try {
                    String name = internalName.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable throwable) {
                    // The JVM drops a transformer's exceptions silently, so they are logged here.
                    LOGGER.error("Mixin failed to transform {}", internalName, throwable);
                    return null;
                } finally {
                    transforming.set(false);
                }
            }
        });
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("Missing " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String tomlValue(String toml, String key) throws IOException {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) {
            throw new IOException("neoforge.mods.toml has no " + key);
        }
        return matcher.group(1);
    }
}

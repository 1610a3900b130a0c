// Stand-in for Minecraft 1.21.1's Component: a translation key resolved from the en_us language files on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public record Component(String key) {
    private static Map<String, String> language;

    public static Component translatable(String key) {
        return new Component(key);
    }

    /**
     * The key itself when no language file has it, as the game shows it.
     */
    public String getString() {
        return language().getOrDefault(this.key, this.key);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                // This stub reads only en_us files from folders on the class path and skips jars,
                // while the game resolves keys in the player's chosen language from loaded
                // resource packs.
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    if (!"file".equals(assets.getProtocol())) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(Path.of(assets.toURI()), 3)) {
                        for (Path file : files.filter(path -> path.endsWith(Path.of("lang", "en_us.json"))).toList()) {
                            try (Reader reader = Files.newBufferedReader(file)) {
                                language.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (URISyntaxException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return language;
    }
}

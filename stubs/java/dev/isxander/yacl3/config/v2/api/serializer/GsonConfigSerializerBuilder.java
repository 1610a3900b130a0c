// Stand-in for YACL 3's GsonConfigSerializerBuilder: a JSON or JSON5 file of the @SerialEntry fields, through Gson.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class GsonConfigSerializerBuilder<T> {
    /**
     * This is a plain Gson with no way to add settings or type adapters, unlike YACL's builder,
     * which offers appendGsonBuilder for that.
     */
    private static final Gson GSON = new Gson();

    private final ConfigClassHandler<T> config;
    private Path path;
    private boolean json5;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> config) {
        this.config = config;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> config) {
        return new GsonConfigSerializerBuilder<>(config);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        this.json5 = json5;
        return this;
    }

    public ConfigSerializer<T> build() {
        Path file = this.path;
        boolean withComments = this.json5;
        return new ConfigSerializer<>(this.config) {
            @Override
            public void save() {
                List<String> entries = new ArrayList<>();
                try {
                    for (Field field : serialFields(this.config.configClass())) {
                        String comment = field.getAnnotation(SerialEntry.class).comment();
                        String prefix = withComments && !comment.isEmpty() ? "  // " + comment + "\n" : "";
                        entries.add(prefix + "  " + GSON.toJson(field.getName()) + ": " + GSON.toJson(field.get(this.config.instance())));
                    }
                    Files.createDirectories(file.toAbsolutePath().getParent());
                    Files.writeString(file, "{\n" + String.join(",\n", entries) + "\n}\n");
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }

            /**
             * A missing file is written with the current values; names the class doesn't have are
             * ignored.
             */
            @Override
            public void load() {
                if (!Files.exists(file)) {
                    this.save();
                    return;
                }
                try (Reader reader = Files.newBufferedReader(file)) {
                    // The parser reads leniently: comments and unquoted names are taken.
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Field field : serialFields(this.config.configClass())) {
                        if (json.has(field.getName())) {
                            field.set(this.config.instance(), GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                        }
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        };
    }

    private static List<Field> serialFields(Class<?> configClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : configClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(SerialEntry.class)) {
                fields.add(field);
            }
        }
        return fields;
    }
}

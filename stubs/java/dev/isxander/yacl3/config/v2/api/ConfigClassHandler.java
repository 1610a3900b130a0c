// Stand-in for YACL 3's ConfigClassHandler: one live instance of a config class, saved and loaded by its serializer.
package dev.isxander.yacl3.config.v2.api;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final T instance;
    private final ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass, Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
        this.configClass = configClass;
        this.instance = this.defaults();
        this.serializer = serializer.apply(this);
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public Class<T> configClass() {
        return this.configClass;
    }

    public T instance() {
        return this.instance;
    }

    /**
     * A fresh instance holding the class's own initial values.
     */
    public T defaults() {
        try {
            return this.configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Config class needs a no-argument constructor", exception);
        }
    }

    public void load() {
        this.serializer.load();
    }

    public void save() {
        this.serializer.save();
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        /**
         * The id only names the config in YACL's own lists, which this stand-in has none of.
         */
        public Builder<T> id(ResourceLocation id) {
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            return new ConfigClassHandler<>(this.configClass, this.serializer);
        }
    }
}

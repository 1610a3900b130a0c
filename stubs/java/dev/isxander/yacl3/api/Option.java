// Stand-in for YACL 3's Option: a bound value with a pending value that a user edits, its availability and listeners.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * YACL's builder keeps defaultValue in the option's binding as the value that resetting the option
 * returns to, but this stub ignores it.
 */
public final class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final List<OptionEventListener<T>> listeners;
    private ControllerBuilder<T> controller;
    private boolean available;
    private T pendingValue;

    private Option(Builder<T> builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.getter = builder.getter;
        this.setter = builder.setter;
        this.listeners = List.copyOf(builder.listeners);
        this.available = builder.available;
        this.pendingValue = builder.getter.get();
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public Component name() {
        return this.name;
    }

    public OptionDescription description() {
        return this.description;
    }

    public boolean available() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public T pendingValue() {
        return this.pendingValue;
    }

    /**
     * What a user's edit does: the value goes through the controller, and listeners hear of a
     * change.
     */
    public void requestSet(T value) {
        T fitted = this.controller.fit(value);
        if (!Objects.equals(fitted, this.pendingValue)) {
            this.pendingValue = fitted;
            this.notifyListeners(OptionEventListener.Event.STATE_CHANGE);
        }
    }

    public boolean changed() {
        return !Objects.equals(this.pendingValue, this.getter.get());
    }

    public void applyValue() {
        if (this.changed()) {
            this.setter.accept(this.pendingValue);
        }
    }

    private void notifyListeners(OptionEventListener.Event event) {
        for (OptionEventListener<T> listener : this.listeners) {
            listener.onEvent(this, event);
        }
    }

    public static final class Builder<T> {
        private final List<OptionEventListener<T>> listeners = new ArrayList<>();
        private Component name;
        private OptionDescription description;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;
        private boolean available = true;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> available(boolean available) {
            this.available = available;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Builder<T> addListener(OptionEventListener<T> listener) {
            this.listeners.add(listener);
            return this;
        }

        /**
         * YACL's builder rejects a missing name, binding or controller, but this stub checks
         * nothing, so a missing controller or binding fails with a NullPointerException.
         */
        public Option<T> build() {
            Option<T> option = new Option<>(this);
            option.controller = this.controller.apply(option);
            option.notifyListeners(OptionEventListener.Event.INITIAL);
            return option;
        }
    }
}

// Stand-in for YACL 3's ConfigCategory: a named tab of option groups.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ConfigCategory(Component name, Component tooltip, List<OptionGroup> groups) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<OptionGroup> groups = new ArrayList<>();
        private Component name;
        private Component tooltip;

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder group(OptionGroup group) {
            this.groups.add(group);
            return this;
        }

        /**
         * Builds even with no name set, unlike YACL's builder, which requires a name.
         */
        public ConfigCategory build() {
            return new ConfigCategory(this.name, this.tooltip, List.copyOf(this.groups));
        }
    }
}

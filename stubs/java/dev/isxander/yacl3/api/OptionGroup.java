// Stand-in for YACL 3's OptionGroup: a named list of options.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record OptionGroup(Component name, OptionDescription description, List<Option<?>> options) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Option<?>> options = new ArrayList<>();
        private Component name;
        private OptionDescription description;

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder option(Option<?> option) {
            this.options.add(option);
            return this;
        }

        /**
         * This stub builds a group with no options, where YACL's builder rejects an empty group.
         */
        public OptionGroup build() {
            return new OptionGroup(this.name, this.description, List.copyOf(this.options));
        }
    }
}

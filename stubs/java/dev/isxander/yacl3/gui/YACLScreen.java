// Stand-in for YACL 3's YACLScreen: holds the options a user edits; Save applies the changed ones and runs the save function.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;

public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    public final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    public void finishOrSave() {
        for (ConfigCategory category : this.config.categories()) {
            for (OptionGroup group : category.groups()) {
                group.options().forEach(Option::applyValue);
            }
        }
        this.config.saveFunction().run();
    }
}

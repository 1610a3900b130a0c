/*
 * Builds a YACL settings screen whose options read and write the live config instance directly and
 * whose save action writes that instance through the config handler. Options whose availability
 * depends on a checkbox are built first as locals, so the checkbox listeners can grey them out as
 * soon as the box is ticked or cleared. The group then adds all options in display order, which is
 * independent of build order. Each numeric setter clamps to the same bounds that
 * PersistentMiningConfig.sanitize applies on load, so values set here stay unchanged on the next
 * load.
 */
package com.evdevo.persistentmining.client;

import com.evdevo.persistentmining.PersistentMiningConfig;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionEventListener;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PersistentMiningConfigScreen {
    private PersistentMiningConfigScreen() {
    }

    /**
     * defaults supplies each option's reset value; config is the single instance shared by all
     * getters and setters, so a setter changes the same in-memory settings the rest of the mod
     * reads through get().
     */
    public static Screen create(Screen parent) {
        PersistentMiningConfig defaults = PersistentMiningConfig.HANDLER.defaults();
        PersistentMiningConfig config = PersistentMiningConfig.get();

        // Shown in whole seconds: the getter rounds, so a stored 5.5 appears as 6, and the default
        // 5.0 casts to 5; values set by this slider are therefore whole numbers from 1 to 30. It
        // starts available only when progress decay is off, the case the field's comment says it
        // covers.
        Option<Integer> persistenceSecondsOption = Option.<Integer>createBuilder()
                .name(Component.translatable("yacl3.config.persistent_mining.option.persistence_seconds"))
                .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.persistence_seconds.description")))
                .binding(
                        (int) defaults.persistenceSeconds,
                        () -> (int) Math.round(config.persistenceSeconds),
                        value -> config.persistenceSeconds = clampDouble(value, 1.0D, 30.0D)
                )
                .available(!config.enableProgressDecay)
                .controller(option -> IntegerSliderControllerBuilder.create(option)
                        .range(1, 30)
                        .step(1))
                .build();

        // The slider moves in whole seconds from 0 to 30 and starts available only when decay is
        // on; the setter clamp keeps any value inside that range.
        Option<Double> decayStartDelayOption = Option.<Double>createBuilder()
                .name(Component.translatable("yacl3.config.persistent_mining.option.decay_start_delay_seconds"))
                .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.decay_start_delay_seconds.description")))
                .binding(
                    defaults.decayStartDelaySeconds,
                    () -> config.decayStartDelaySeconds,
                    value -> config.decayStartDelaySeconds = clampDouble(value, 0.0D, 30.0D)
                )
                .available(config.enableProgressDecay)
                .controller(option -> DoubleSliderControllerBuilder.create(option)
                    .range(0.0D, 30.0D)
                    .step(1.0D))
                .build();

        // Range 0.1 to 10 in 0.1 steps; at the lower bound getDecayTicksPerCrackStage turns 0.1 s
        // into 2 ticks per stage.
        Option<Double> decaySecondsPerCrackStageOption = Option.<Double>createBuilder()
                .name(Component.translatable("yacl3.config.persistent_mining.option.decay_seconds_per_crack_stage"))
                .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.decay_seconds_per_crack_stage.description")))
                .binding(
                    defaults.decaySecondsPerCrackStage,
                    () -> config.decaySecondsPerCrackStage,
                    value -> config.decaySecondsPerCrackStage = clampDouble(value, 0.1D, 10.0D)
                )
                .available(config.enableProgressDecay)
                .controller(option -> DoubleSliderControllerBuilder.create(option)
                    .range(0.1D, 10.0D)
                    .step(0.1D))
                .build();

        // Built after the three options it controls, because its listener refers to them.
        Option<Boolean> enableProgressDecayOption = Option.<Boolean>createBuilder()
            .name(Component.translatable("yacl3.config.persistent_mining.option.enable_progress_decay"))
            .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.enable_progress_decay.description")))
            .binding(defaults.enableProgressDecay, () -> config.enableProgressDecay, value -> config.enableProgressDecay = value)
            .controller(TickBoxControllerBuilder::create)
                .addListener((option, event) -> {
                    // INITIAL sets availability when the screen opens and STATE_CHANGE reapplies
                    // it each time the box is toggled, so the dependent sliders follow the unsaved
                    // pendingValue rather than the stored field.
                    if (event == OptionEventListener.Event.INITIAL || event == OptionEventListener.Event.STATE_CHANGE) {
                        boolean decayEnabled = option.pendingValue();
                        // Persistence seconds and the two decay settings exclude each other:
                        // ticking decay disables the first and enables the other two.
                        persistenceSecondsOption.setAvailable(!decayEnabled);
                        decayStartDelayOption.setAvailable(decayEnabled);
                        decaySecondsPerCrackStageOption.setAvailable(decayEnabled);
                    }
                })
                .build();

        // Range 1 to 64 blocks in half-block steps; built before the move-away checkbox, whose
        // listener toggles it.
        Option<Double> maxDistanceOption = Option.<Double>createBuilder()
                .name(Component.translatable("yacl3.config.persistent_mining.option.max_distance"))
                .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.max_distance.description")))
                .binding(defaults.maxDistance, () -> config.maxDistance, value -> config.maxDistance = clampDouble(value, 1.0D, 64.0D))
                .available(config.resetOnMoveAway)
                .controller(option -> DoubleSliderControllerBuilder.create(option)
                        .range(1.0D, 64.0D)
                        .step(0.5D))
                .build();

        Option<Boolean> resetOnMoveAwayOption = Option.<Boolean>createBuilder()
            .name(Component.translatable("yacl3.config.persistent_mining.option.reset_on_move_away"))
            .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.reset_on_move_away.description")))
            .binding(defaults.resetOnMoveAway, () -> config.resetOnMoveAway, value -> config.resetOnMoveAway = value)
            .controller(TickBoxControllerBuilder::create)
                .addListener((option, event) -> {
                    // The distance slider is usable only while the pending value of the move-away
                    // checkbox is ticked.
                    if (event == OptionEventListener.Event.INITIAL || event == OptionEventListener.Event.STATE_CHANGE) {
                        maxDistanceOption.setAvailable(option.pendingValue());
                    }
                })
                .build();

        // The save action persists the shared instance through HANDLER.save without running load's
        // migration or clamping again, and generateScreen builds the screen with parent as the
        // screen it belongs to.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.translatable("yacl3.config.persistent_mining.title"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.translatable("yacl3.config.persistent_mining.category.general"))
                        .tooltip(Component.translatable("yacl3.config.persistent_mining.category.general.tooltip"))
                        .group(OptionGroup.createBuilder()
                                .name(Component.translatable("yacl3.config.persistent_mining.group.persistence"))
                                .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.group.persistence.description")))
                                .option(Option.<Boolean>createBuilder()
                                        .name(Component.translatable("yacl3.config.persistent_mining.option.enabled"))
                                        .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.enabled.description")))
                                        .binding(defaults.enabled, () -> config.enabled, value -> config.enabled = value)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(persistenceSecondsOption)
                                .option(enableProgressDecayOption)
                                .option(decayStartDelayOption)
                                .option(decaySecondsPerCrackStageOption)
                                .option(Option.<Integer>createBuilder()
                                        .name(Component.translatable("yacl3.config.persistent_mining.option.max_stored_blocks_per_player"))
                                        .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.max_stored_blocks_per_player.description")))
                                        .binding(defaults.maxStoredBlocksPerPlayer, () -> config.maxStoredBlocksPerPlayer, value -> config.maxStoredBlocksPerPlayer = clampInt(value, 1, 128))
                                        .controller(option -> IntegerSliderControllerBuilder.create(option)
                                                .range(1, 128)
                                                .step(1))
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(Component.translatable("yacl3.config.persistent_mining.option.require_same_tool"))
                                        .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.require_same_tool.description")))
                                        .binding(defaults.requireSameTool, () -> config.requireSameTool, value -> config.requireSameTool = value)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(resetOnMoveAwayOption)
                                .option(maxDistanceOption)
                                .option(Option.<Boolean>createBuilder()
                                        .name(Component.translatable("yacl3.config.persistent_mining.option.debug_logging"))
                                        .description(OptionDescription.of(Component.translatable("yacl3.config.persistent_mining.option.debug_logging.description")))
                                        .binding(defaults.debugLogging, () -> config.debugLogging, value -> config.debugLogging = value)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .build())
                        .build())
                .save(PersistentMiningConfig.HANDLER::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Used only by the max stored blocks setter; for example 200 becomes 128.
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same bounds logic as PersistentMiningConfig.clampDouble, which is private to that class.
     */
    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}

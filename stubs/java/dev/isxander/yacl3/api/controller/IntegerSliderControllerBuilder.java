// Stand-in for YACL 3's IntegerSliderControllerBuilder: a slider's range and step.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private int step = 1;

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    /**
     * A slider can only reach its range, at whole steps from its start.
     */
    @Override
    public Integer fit(Integer value) {
        int clamped = Math.max(this.min, Math.min(this.max, value));
        return Math.min(this.max, this.min + Math.round((clamped - this.min) / (float) this.step) * this.step);
    }
}

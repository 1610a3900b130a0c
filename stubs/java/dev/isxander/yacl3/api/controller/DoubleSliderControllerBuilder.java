// Stand-in for YACL 3's DoubleSliderControllerBuilder: a slider's range and step.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class DoubleSliderControllerBuilder implements ControllerBuilder<Double> {
    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;
    private double step = 1.0D;

    public static DoubleSliderControllerBuilder create(Option<Double> option) {
        return new DoubleSliderControllerBuilder();
    }

    public DoubleSliderControllerBuilder range(double min, double max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public DoubleSliderControllerBuilder step(double step) {
        this.step = step;
        return this;
    }

    /**
     * A slider can only reach its range, at whole steps from its start.
     */
    @Override
    public Double fit(Double value) {
        double clamped = Math.max(this.min, Math.min(this.max, value));
        return Math.min(this.max, this.min + Math.round((clamped - this.min) / this.step) * this.step);
    }
}

// Stand-in for YACL 3's ControllerBuilder: the widget that edits an option, fitting what a user sets.
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    default T fit(T value) {
        return value;
    }
}

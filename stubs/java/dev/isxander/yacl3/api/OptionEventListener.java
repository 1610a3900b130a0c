// Stand-in for YACL 3's OptionEventListener: told when an option is built and when its pending value changes.
package dev.isxander.yacl3.api;

@FunctionalInterface
public interface OptionEventListener<T> {
    void onEvent(Option<T> option, Event event);

    enum Event {
        INITIAL, STATE_CHANGE
    }
}

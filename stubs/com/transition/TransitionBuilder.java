/*
 * Stands in for the scene library's com.transition.TransitionBuilder (not served): builds a
 * Transition for TransitionHelper.setTransition.
 */
package com.transition;

public class TransitionBuilder {

    private final Transition transition = new Transition();

    public TransitionBuilder addListener(Transition.Listener listener) {
        transition.listeners.add(listener);
        return this;
    }

    Transition build() {
        return transition;
    }
}

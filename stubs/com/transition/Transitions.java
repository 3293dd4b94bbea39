/*
 * Stands in for the scene library's com.transition.Transitions (not served): moves to a scene
 * with the default transition.
 */
package com.transition;

public final class Transitions {

    private Transitions() {
    }

    /** Leaves the root's current scene and enters the given one. */
    public static void go(Scene scene) {
        scene.change();
    }
}

/*
 * Stands in for the scene library's com.transition.TransitionHelper (not served): moves between
 * scenes, with the transition set for the target scene, if any.
 */
package com.transition;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class TransitionHelper {

    private final Map<Scene, Transition> transitions = new HashMap<Scene, Transition>();

    public void setTransition(Scene scene, TransitionBuilder builder) {
        transitions.put(scene, builder.build());
    }

    public void transitionTo(Scene scene) {
        final Transition transition = transitions.get(scene);
        if (transition != null) {
            transition.run(scene);
        } else {
            scene.change();
        }
    }

    public static boolean isCurrent(Scene scene) {
        return Scene.getCurrentScene(scene.getSceneRoot()) == scene;
    }

    public static Scene getCurrentScene(ViewGroup sceneRoot) {
        return Scene.getCurrentScene(sceneRoot);
    }
}

/*
 * Stands in for the scene library's com.transition.Transition (not served): a scene change that
 * tells its listeners when it has ended.
 */
package com.transition;

import java.util.ArrayList;
import java.util.List;

public class Transition {

    /** Told when a transition has ended. */
    public interface Listener {

        void onTransitionEnd(Transition transition);
    }

    final List<Listener> listeners = new ArrayList<Listener>();

    /** Changes to the scene; the listeners hear of the end once the root has been laid out. */
    void run(Scene scene) {
        scene.change();
        scene.getSceneRoot().post(new Runnable() {

            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onTransitionEnd(Transition.this);
                }
            }
        });
    }
}

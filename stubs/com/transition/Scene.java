/*
 * Stands in for the scene library's com.transition.Scene (not served): a state of a scene root,
 * reached by running its enter action; the scene being left runs its exit action.
 */
package com.transition;

import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class Scene {

    /** The scene each root shows now. */
    private static final Map<ViewGroup, Scene> CURRENT = new WeakHashMap<ViewGroup, Scene>();

    private final ViewGroup sceneRoot;

    private Runnable enterAction;

    private Runnable exitAction;

    public Scene(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    public ViewGroup getSceneRoot() {
        return sceneRoot;
    }

    public void setEnterAction(Runnable action) {
        enterAction = action;
    }

    public void setExitAction(Runnable action) {
        exitAction = action;
    }

    /** Runs the enter action and makes this the root's current scene. */
    public void enter() {
        if (enterAction != null) {
            enterAction.run();
        }
        CURRENT.put(sceneRoot, this);
    }

    void exit() {
        if (exitAction != null) {
            exitAction.run();
        }
    }

    static Scene getCurrentScene(ViewGroup sceneRoot) {
        return CURRENT.get(sceneRoot);
    }

    /** Leaves the root's current scene, if any, and enters this one. */
    void change() {
        final Scene old = getCurrentScene(sceneRoot);
        if (old != null && old != this) {
            old.exit();
        }
        enter();
    }
}

package com.pocketguideapp.sdk.di;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.inject.Guice;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Injects objects from the application graph. An activity gets a child graph of its own, which
 * adds the activity and an event bus for the activity's scope; release drops it.
 */
public class Injector {

    private static Injector application;

    private static SdkApplicationModule module;

    private static final Map<Activity, Injector> activities = new WeakHashMap<Activity, Injector>();

    private final com.google.inject.Injector injector;

    private Injector(com.google.inject.Injector injector) {
        this.injector = injector;
    }

    /**
     * Builds the application graph; the eager singletons of the module are created here.
     */
    public static synchronized Injector create(SdkApplicationModule module) {
        activities.clear();
        Injector.module = module;
        application = new Injector(Guice.createInjector(module));
        return application;
    }

    /**
     * The graph for the given context: the activity's own graph for an activity (or a context
     * wrapping one), the application graph otherwise.
     */
    public static synchronized Injector get(Context context) {
        // a view's context may wrap its activity, e.g. for a theme
        while (!(context instanceof Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return application;
        }
        final Activity activity = (Activity) context;
        Injector injector = activities.get(activity);
        if (injector == null) {
            injector = new Injector(application.injector.createChildInjector(module.activityModule(activity)));
            activities.put(activity, injector);
        }
        return injector;
    }

    public static synchronized void release(Activity activity) {
        activities.remove(activity);
    }

    public void inject(Object object) {
        injector.injectMembers(object);
    }

    public <T> T getInstance(Class<T> type) {
        return injector.getInstance(type);
    }
}

package com.pocketguideapp.sdk.condition;

import android.app.Activity;

/**
 * Conditions made from other objects.
 */
public final class Conditions {

    private Conditions() {
    }

    /**
     * Holds while the activity is neither finishing nor destroyed.
     */
    public static Condition forContext(final Activity activity) {
        return new Condition() {
            @Override
            public boolean isSatisfied() {
                return !activity.isFinishing() && !activity.isDestroyed();
            }
        };
    }
}

/*
 * Stands in for CircularReveal's io.codetail.animation.ViewAnimationUtils (not served): it makes
 * the reveal with the platform's android.view.ViewAnimationUtils.
 */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /** A circle around (centerX, centerY) growing or shrinking from startRadius to endRadius. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view,
                centerX, centerY, startRadius, endRadius));
    }
}

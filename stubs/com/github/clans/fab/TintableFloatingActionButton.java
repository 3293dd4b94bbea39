/*
 * Stands in for TintableFloatingActionButton, a custom FAB that the served clans fab 1.6.4 lacks:
 * a plain clans FloatingActionButton, inflated from layouts.
 */
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;

public class TintableFloatingActionButton extends FloatingActionButton {

    public TintableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.pocketguideapp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The media controls the layouts use.
 */
public class MediaPlayerControls extends AbstractMediaPlayerControls {

    public MediaPlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A row holding a play/pause button followed by a title. The button's icon reflects only the state
 * last passed to setPlaying. A click runs the Runnable from setOnToggle but never changes the icon
 * itself, so the owner calls setPlaying after toggling.
 */
package com.pocketguideapp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar with the title of one media and a play/pause button, which runs the action it is given.
 */
public abstract class AbstractMediaPlayerControls extends LinearLayout {

    private final ImageButton playButton;

    private final TextView titleView;

    public AbstractMediaPlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        titleView = new TextView(context);
        addView(playButton);
        addView(titleView);
        // The bar shows the play icon until told otherwise.
        setPlaying(false);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setOnToggle(final Runnable toggle) {
        // This replaces any earlier listener, so only the last toggle given runs.
        playButton.setOnClickListener(v -> toggle.run());
    }
}

/*
 * Plays video full screen. onCreate makes the window translucent and full screen, then puts the
 * injected videoPlayerFragment into the frame layout. The media event strategy is chosen on each
 * call of getMediaSource, depending on whether the user is currently in a traveler group. Back
 * stops the player before finishing, so playback is halted explicitly rather than left to
 * teardown.
 */
package hu.belmevo;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.player.PlaylistMediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.player.VideoPlayerFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.GroupAwarePlaylistMediaEventHandlerStrategy;
import hu.belmevo.group.TravelerGroup;

import javax.inject.Inject;

/**
 * Video player activity showing video on the entire screen.
 */
public class VideoPlayerActivity extends BaseBelmeVoActivity {

    @Inject
    VideoPlayerFragment videoPlayerFragment;

    @Inject
    FragmentHelper fragmentHelper;

    @Inject
    PlaylistMediaEventHandlerStrategy playlistMediaEventHandlerStrategy;

    @Inject
    GroupAwarePlaylistMediaEventHandlerStrategy groupAwarePlaylistMediaEventHandlerStrategy;

    @Inject
    TravelerGroup travelerGroup;

    /**
     * Constructs a VideoPlayerActivity instance.
     */
    public VideoPlayerActivity() {
        // No toolbar, matching the full-screen window set up in onCreate.
        super(EventType.NONE, false, ToolbarMode.NOTHING);
    }

    @Override
    protected MediaEventHandlerStrategy getMediaSource() {
        // A null current group selects the plain playlist strategy, and any group selects the
        // group-aware one.
        return travelerGroup.getCurrentGroup() == null ?
                playlistMediaEventHandlerStrategy :
                groupAwarePlaylistMediaEventHandlerStrategy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        // Passing FLAG_FULLSCREEN as both value and mask turns that flag on and leaves all other
        // window flags unchanged.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frame);
        // Must follow setContentView, because R.id.frame exists only once the layout is set.
        fragmentHelper.replace(R.id.frame, videoPlayerFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Stopping first means playback ends before the activity closes; returning true
                // keeps the base back handling from also running.
                videoPlayerFragment.stop();
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Hosts the gallery fragment in a single frame layout under a toolbar titled with the gallery
 * string and an up button. On recreation, the fragment already in the frame is reused instead of a
 * new one being added. The fragment is registered on resume and unregistered on stop. Any
 * TourStateEvent closes the activity. The playlist strategy serves as the media source.
 */
package hu.belmevo.map.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.gallery.GalleryFragment;
import com.pocketguideapp.sdk.media.MediaSource;
import com.pocketguideapp.sdk.media.player.PlaylistMediaEventHandlerStrategy;
import com.pocketguideapp.sdk.tour.event.TourStateEvent;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class GalleryActivity extends BaseBelmeVoActivity {


    @Inject
    PlaylistMediaEventHandlerStrategy mediaEventHandlerStrategy;

    private GalleryFragment galleryFragment;

    public GalleryActivity() {
        super(EventType.NORMAL, false,
                BaseBelmeVoActivity.ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);

        // The title is hidden here first; configureToolbar then sets the title and replaces the
        // display options.
        actionBar.setDisplayShowTitleEnabled(false);
        configureToolbar(true, true);
		showGalleryFragment();
    }

    private void showGalleryFragment() {
        // After recreation the frame may already hold a fragment; reusing it avoids a duplicate
        // and keeps galleryFragment pointing at the one shown.
        Fragment fragment = findFragment(R.id.frame);
        if (fragment == null) {
			galleryFragment = new GalleryFragment();
			replaceFragment(R.id.frame, galleryFragment);
		} else {
			galleryFragment = (GalleryFragment) fragment;
		}
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void configureToolbar(boolean status, boolean alwaysUp) {
        super.configureToolbar(status, alwaysUp);
        actionBar.setTitle(R.string.gallery);
        // setDisplayOptions replaces every display flag with home-as-up plus show-title,
        // overriding the earlier setDisplayShowTitleEnabled(false).
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    protected void onResume() {
        // Registration happens before super.onResume, and the matching unregister is in onStop
        // rather than onPause, so the fragment stays registered while paused.
        registerFragment(galleryFragment);
        super.onResume();
    }

    @Override
    protected void onStop() {
        unregisterFragment(galleryFragment);
        super.onStop();
    }

    @Override
    public boolean shouldLoadGuide() {
        return true;
    }

    public void onEventMainThread(TourStateEvent ignore) {
        // Any tour state change closes the gallery.
        finish();
    }

    @Override
    protected MediaSource getMediaSource() {
        return mediaEventHandlerStrategy;
    }
}

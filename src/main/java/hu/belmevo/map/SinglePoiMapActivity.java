/*
 * Shows a single POI on a map: onCreate puts a SinglePoiMapFragment built from the intent's data
 * URI into the frame and disables the drawer indicator, while media events go to the injected
 * playlist strategy.
 */
package hu.belmevo.map;

import android.os.Bundle;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.player.PlaylistMediaEventHandlerStrategy;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.fragment.SinglePoiMapFragment;

import javax.inject.Inject;

public class SinglePoiMapActivity extends BaseBelmeVoActivity {

	@Inject PlaylistMediaEventHandlerStrategy mediaEventHandlerStrategy;
	
	public SinglePoiMapActivity() {
		super(EventType.STICKY, false, ToolbarMode.NAVIGATION_DRAWER);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		
		SinglePoiMapFragment fragment = new SinglePoiMapFragment();
		// The URI comes from the launching intent. Each onCreate builds a new fragment and
		// replaces whatever the frame holds.
		fragment.setPoiUri(getIntent().getData());
		fragmentHelper.replace(R.id.frame, fragment);
		
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(false);
		}			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected MediaEventHandlerStrategy getMediaSource() {
		return mediaEventHandlerStrategy;
	}
}

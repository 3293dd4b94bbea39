/*
 * Shows one venue in the info screen with no web page fragment. The info fragment is built from
 * the last path segment of the intent's data URI.
 */
package hu.belmevo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.foursquare.fragment.ExtendedVenueFragment;

public class ExtendedVenueActivity extends InfoActivity {

	public ExtendedVenueActivity() {
		super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		controller.setEnabled(true);

		configureToolbar(true, true);
		getSupportActionBar().setTitle(R.string.poi_string);
	}

    @Override
    public Fragment createInfoFragment() {
        // For example, a data URI ending in /abc passes "abc" to ExtendedVenueFragment.
        return ExtendedVenueFragment.newInstance(getIntent().getData().getLastPathSegment());
    }

	@Override
	public WebPageFragment getWebPageFragment() {
		return null;
	}
}

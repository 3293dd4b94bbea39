package hu.belmevo;

import android.content.ContentUris;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;

import hu.belmevo.map.fragment.MapFragment;
import hu.belmevo.map.fragment.RoamingMapFragment;
import hu.belmevo.view.hint.RoamingHintView;

import javax.inject.Inject;

/**
 * The map of the bundle of the intent's data URI, to roam its city without a tour.
 */
public class BundleRoamingMapActivity extends RoamingMapActivityBase {

	@Inject
	BundleDao bundleDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = bundleDao.findById(ContentUris.parseId(getIntent().getData()));
		// The one-time roaming hint lies over the map.
		addContentView(new RoamingHintView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes the bundle current again, because another screen may have made a different bundle
	 * current while this one was paused.
	 */
	@Override
	protected void makeContentCurrent() {
		belmeVo.setCurrentBundle(bundle);
	}

	@Override
	protected MapFragment createMapFragment() {
		return new RoamingMapFragment();
	}
}

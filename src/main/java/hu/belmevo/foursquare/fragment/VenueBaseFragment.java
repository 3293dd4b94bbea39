/*
 * Shared base for the venue screens. onCreate reads the "Poi_id" argument and loads the venue
 * through the DAO into the protected venue field that subclasses bind. It also installs an options
 * menu with map and navigate actions. The map action enqueues the venue when the media queue is
 * active. It then starts the current tour, or else roams the current bundle, or else opens a
 * single-POI map. The navigate action posts a RouteEvent and then launches a geo: view intent.
 */
package hu.belmevo.foursquare.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.model.Coordinates;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.analytics.PGAEvent;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.SinglePoiMapActivity;
import hu.belmevo.poi.FoursquarePoiDao;
import hu.belmevo.poi.Poi;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressLint("ValidFragment")
public class VenueBaseFragment extends BaseFragment {
	@Inject
	MediaQueue mediaQueue;
	@Inject
	BundleRoamingController bundleRoamingController;
	@Inject
	@Named("EXTERNAL_NAVIGATION_IS_SUPPORTED")
	Condition navigationIsSupported;
	@Inject
	BelmeVo belmeVo;
    @Inject
    FoursquarePoiDao daoFoursquarePoi;

	@Inject
	StartTourController startTourController;

	/**
	 * Null until onCreate runs; VenueFragment replaces it after a successful fetch.
	 */
	protected Poi venue;

	@SuppressLint("ValidFragment")
	protected VenueBaseFragment(EventType eventType) {
		super(eventType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key is the one written by each subclass's newInstance.
		String venueId = getArguments().getString("Poi_id");
		venue = daoFoursquarePoi.findById(venueId);

		// Without this call the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.venue_menu, menu);
		// Hides the navigate entry on devices where external navigation is not supported; the map
		// entry always stays.
		if (!navigationIsSupported.isSatisfied()) {
			menu.findItem(R.id.navigateOption).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The checks run in priority order: an active tour wins, then a current bundle, and only with
	 * neither is the standalone map opened.
	 */
	private void openMap() {
		if (mediaQueue.isActive()) {
			// The cast requires the venue object to also be a PointOfInterest, otherwise it throws
			// ClassCastException.
			mediaQueue.enqueue((com.pocketguideapp.sdk.poi.PointOfInterest) venue, MediaQueue.Source.USER);
		}

		Tour tour = belmeVo.getCurrentTour();
		if (null != tour) {
			startTourController.startTour(tour);
		} else {
			Bundle2 bundle = belmeVo.getCurrentBundle();
			if (null != bundle) {
				bundleRoamingController.startRoaming(bundle);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, venue.getUri(), getContext(), SinglePoiMapActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}
	}

	private void navigateToVenue() {
		eventBus.post(
				new RouteEvent(RouteEvent.TargetType.poi, PGAEvent.FOURSQUARE_POI_ID.longValue(), Poi.class, RouteEvent.RouteMode.Pedestrian,
						venue.getLocation()));
		Coordinates coords = venue.getLocation();

		double lat = coords.getLatitude();
		double lon = coords.getLongitude();

		// Example: latitude 38.9 and longitude -77.03 build "geo:38.9,-77.03?q=38.9,-77.03", which
		// places a marker at that point.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q="
				+ lat + "," + lon)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; other items fall through to the superclass.
		if (item.getItemId() == R.id.mapOption) {
			openMap();
			return true;
		} else if (item.getItemId() == R.id.navigateOption) {
			navigateToVenue();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

/*
 * Builds the tour map controller on top of the shared skobbler map controller by adding one
 * overlay, for the tour's stops, to the stack that the base class draws. setOverlayData rebuilds
 * that overlay from a list of stops. It looks up each stop's POI and places a numbered marker for
 * it on the map. setGuideState turns heading tracking on only while a tour is walked.
 */
package hu.belmevo.map.skobbler;

import android.app.Activity;
import android.os.PowerManager;

import com.pocketguideapp.sdk.city.CityProvider;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tour.model.TourStop;
import com.skobbler.ngx.SKCoordinate;

import de.greenrobot.event.EventBus;

import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.location.MockLocationsEnabled;
import hu.belmevo.map.skobbler.marker.CustomPoiMarker;
import hu.belmevo.map.skobbler.overlay.Overlay;
import hu.belmevo.map.skobbler.overlay.OverlayStack;
import hu.belmevo.poi.PoiFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * The map controller of a tour: the tour's stops, numbered in their order, lie over the city's
 * POIs.
 */
public class SkTourOverlayAdapter extends AbstractSkobblerMapController {

	private final Overlay<CustomPoiMarker> stopOverlay = new Overlay<CustomPoiMarker>();
	/**
	 * Field initializers run in declaration order, so stopOverlay must stay declared above this
	 * line or the stack would be built with null.
	 */
	private final OverlayStack overlayStack = createOverlayStack(false, stopOverlay);

	@Inject
	SkTourOverlayAdapter(Activity activity, CityProvider cityProvider, PoiDao poiRepository, MediaQueue mediaQueue,
			MockLocationsEnabled mockLocations, EventBus eventBus,
			ResourceFactory resourceLoader, PoiFactory poiFactory, FollowMeModel followMeModel,
			FeedItemDao feedItemDao, ActiveFeedItemHolder activeFeedItemHolder, ImageLoader imageLoader,
			LocationHolder locationHolder) {
		super(activity, cityProvider, poiRepository, mediaQueue, mockLocations, eventBus, eventBus,
				resourceLoader, poiFactory, followMeModel, feedItemDao, activeFeedItemHolder, imageLoader,
				(PowerManager) activity.getSystemService(Activity.POWER_SERVICE), locationHolder);
	}

	@Override
	protected OverlayStack getOverlayStack() {
		return overlayStack;
	}

	/** Follows the user while the tour is walked. */
	public void setGuideState(GuideState guideState) {
		// Any state other than IN_TOUR turns heading tracking off.
		setHeadingEnabled(guideState == GuideState.IN_TOUR);
	}

	/** Shows the tour's stops, numbered from 1. */
	public void setOverlayData(List<TourStop> stops) {
		// Clearing first makes each call replace the previous stops rather than add to them; this
		// only empties the overlay's list and does not take markers off the map.
		stopOverlay.clear();
		for (TourStop stop : stops) {
			Poi poi = poiRepository.getById(stop.getPoiId());
			// A stop whose POI the repository lacks is skipped, but the number comes from the
			// stop's own index, so gaps remain: indexes 0, 1, 2 with the middle POI missing give
			// markers 1 and 3.
			if (poi != null) {
				// The POI id is narrowed to int to become the marker's unique id, which
				// Overlay.getItem later matches; no image resource is given.
				CustomPoiMarker<Poi> marker = new CustomPoiMarker<Poi>((int) poi.getId(), poi,
						new SKCoordinate(poi.getLocation().getLongitude(), poi.getLocation().getLatitude()), null);
				marker.setIndex(stop.getIndex() + 1);
				stopOverlay.add(marker);
				// Each marker goes on the map as soon as it joins the overlay.
				overlayStack.showMarker(mapViewAdapter, marker);
			}
		}
	}
}

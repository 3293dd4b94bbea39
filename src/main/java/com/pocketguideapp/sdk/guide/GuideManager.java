package com.pocketguideapp.sdk.guide;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.event.NavigationCancelledEvent;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.guide.event.GuideLoadedEvent;
import com.pocketguideapp.sdk.guide.event.GuideReadyEvent;
import com.pocketguideapp.sdk.guide.events.OverlayDataEvent;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.event.TourUpdateEvent;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourCatalog;
import com.pocketguideapp.sdk.tour.model.TourItem;
import com.pocketguideapp.sdk.tour.model.TourSession;
import com.pocketguideapp.sdk.tour.model.TourStop;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The guide: walks the chosen tour with the user. It plays a stop when the user gets near it,
 * moves on when its media ends, and tells each step as a tour event.
 */
@Singleton
public class GuideManager {

	/** How near a stop the user must be for its media to start, in metres. */
	static final float TRIGGER_RADIUS = 40f;

	private final EventBus eventBus;
	private final MediaQueue mediaQueue;
	private final BelmeVo belmeVo;
	private final TourCatalog tourCatalog;
	private final PoiDao poiDao;
	private final ResourceFactory resourceFactory;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile GuideState state = GuideState.IDLE;
	private Tour tour;
	private TourItem playing;

	private final Runnable load = new Runnable() {
		@Override
		public void run() {
			Tour chosen = belmeVo.getCurrentTour();
			if (chosen != null && (tour == null || tour.getId() != chosen.getId())) {
				stop();
				tour = chosen;
				state = GuideState.BROWSE_TOUR;
			}
			if (tour != null) {
				eventBus.post(new OverlayDataEvent(tourCatalog.getStops(tour.getId())));
			}
			eventBus.post(new GuideLoadedEvent());
			eventBus.post(new GuideReadyEvent());
		}
	};

	@Inject
	public GuideManager(EventBus eventBus, MediaQueue mediaQueue, BelmeVo belmeVo,
			TourCatalog tourCatalog, PoiDao poiDao, ResourceFactory resourceFactory) {
		this.eventBus = eventBus;
		this.mediaQueue = mediaQueue;
		this.belmeVo = belmeVo;
		this.tourCatalog = tourCatalog;
		this.poiDao = poiDao;
		this.resourceFactory = resourceFactory;
		eventBus.register(this);
	}

	public GuideState getState() {
		GuideState current = state;
		return current == GuideState.IN_TOUR && tour.getSession().isPaused() ? GuideState.IN_SOFT_BREAK : current;
	}

	/** The tour the guide has in charge, or null. */
	public Tour getTour() {
		return tour;
	}

	/**
	 * Takes the chosen tour in charge; it is loaded after the current screen is set up. While
	 * routing to the tour this only ends the routing.
	 */
	public void activate() {
		if (state == GuideState.NAVIGATING_TO_TOUR) {
			state = GuideState.BROWSE_TOUR;
			eventBus.post(NavigationCancelledEvent.INSTANCE);
			eventBus.post(new TourUpdateEvent());
		} else {
			handler.post(load);
		}
	}

	/** Lets go of a tour that was only shown; a tour being walked goes on. */
	public void deactivate() {
		handler.removeCallbacks(load);
		if (state == GuideState.BROWSE_TOUR || state == GuideState.NAVIGATING_TO_TOUR) {
			tour = null;
			state = GuideState.IDLE;
		}
	}

	/** Ends the tour, if any, and goes back to roaming. */
	public void stop() {
		boolean walking = state == GuideState.IN_TOUR;
		tour = null;
		playing = null;
		state = GuideState.IDLE;
		if (walking) {
			eventBus.post(new TourEndEvent());
		}
	}

	/** The media of a stop of the current tour, or null when its POI is gone. */
	public TourItem createItem(TourStop stop) {
		Poi poi = poiDao.getById(stop.getPoiId());
		if (poi == null) {
			return null;
		}
		return new TourItem(resourceFactory.getPlayable(poi.getMedia()), poi, stop);
	}

	/** The stop of the tour in charge at the place, or null. */
	public TourStop findStop(Poi poi) {
		if (tour != null) {
			for (TourStop stop : tourCatalog.getStops(tour.getId())) {
				if (stop.getPoiId() == poi.getId()) {
					return stop;
				}
			}
		}
		return null;
	}

	/** A stop that plays starts the tour there. */
	public void onEventMainThread(MediaEvent event) {
		if (tour == null) {
			return;
		}
		if (event.getMedia() instanceof TourItem) {
			playing = (TourItem) event.getMedia();
			if (state != GuideState.IN_TOUR) {
				tour.getSession().moveTo(playing.getStop());
				state = GuideState.IN_TOUR;
				eventBus.post(new TourStartEvent());
			}
		} else if (playing != null && state == GuideState.IN_TOUR) {
			TourSession session = tour.getSession();
			TourStop current = session.getCurrentStop();
			if (current != null && current.getIndex() == playing.getStop().getIndex()) {
				session.next();
			}
			playing = null;
			if (session.getCurrentStop() == null) {
				session.reset();
				stop();
			} else {
				eventBus.post(new TourUpdateEvent());
			}
		}
	}

	/** Plays the current stop when the user has reached it. */
	public void onEventMainThread(LocationEvent event) {
		Location location = event.getLocation();
		if (state != GuideState.IN_TOUR || !mediaQueue.isEmpty() || !LocationMode.TRIGGER.accepts(location)) {
			return;
		}
		TourStop stop = tour.getSession().getCurrentStop();
		TourItem item = stop == null ? null : createItem(stop);
		if (item != null) {
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					item.getPoi().getLocation().getLatitude(), item.getPoi().getLocation().getLongitude(), distance);
			if (distance[0] <= TRIGGER_RADIUS) {
				mediaQueue.enqueue(item, MediaQueue.Source.LOCATION);
			}
		}
	}

	/** Routing to a place of a shown tour counts as routing to the tour. */
	public void onEventMainThread(RouteEvent event) {
		if (state == GuideState.BROWSE_TOUR) {
			state = GuideState.NAVIGATING_TO_TOUR;
		}
	}

	public void onEventMainThread(NavigationCancelledEvent event) {
		if (state == GuideState.NAVIGATING_TO_TOUR) {
			state = GuideState.BROWSE_TOUR;
		}
	}
}

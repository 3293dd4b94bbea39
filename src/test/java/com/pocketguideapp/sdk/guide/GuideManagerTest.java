/*
 * Builds a GuideManager over a Robolectric database holding one Washington tour with two stops,
 * the Capitol and then the Lincoln Memorial, each with a 60-second audio registered on
 * ShadowMediaPlayer. The test drives the guide through the shared EventBus and MediaQueue. It
 * registers itself on the bus, so its onEvent methods record the guide's events in order, and the
 * tests assert on that list and on guide.getState. Each test first sets the current tour,
 * activates the guide and idles the main looper, so loading has finished before anything plays.
 */
package com.pocketguideapp.sdk.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.guide.event.GuideLoadedEvent;
import com.pocketguideapp.sdk.location.LocationSource;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.event.TourStateEvent;
import com.pocketguideapp.sdk.tour.event.TourUpdateEvent;
import com.pocketguideapp.sdk.tour.model.TourCatalog;
import com.pocketguideapp.sdk.tour.model.TourDao;
import com.pocketguideapp.sdk.tour.model.TourItem;

import de.greenrobot.event.EventBus;

import hu.belmevo.purchase.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide walks a tour: a played stop starts it, each finished stop moves it on, the next stop
 * plays when the user reaches it, and the last one ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideManagerTest {

	/**
	 * One bus is shared by the media queue, the guide and this test, and location fixes are posted
	 * on it.
	 */
	private final EventBus eventBus = new EventBus();
	/**
	 * Events are kept in arrival order; the tests index into this list, so the position of each
	 * event matters.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private MediaQueue mediaQueue;
	private GuideManager guide;
	private BelmeVo belmeVo;
	private TourDao tourDao;
	private PoiDao poiDao;

	/**
	 * The bus delivers to public onEvent methods by parameter type; the start, update and end
	 * events the tests check all arrive through this handler.
	 */
	public void onEvent(TourStateEvent event) {
		events.add(event);
	}

	public void onEvent(GuideLoadedEvent event) {
		events.add(event);
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseProxy databaseProxy = new DatabaseProxy(app);
		SQLiteDatabase db = databaseProxy.getWritableDatabase();
		// Rows are written straight into the tables: tour 7 lies in city 1, and its stops at idx 0
		// and 1 point to pois 1 and 2.
		Screen.insert(db, "city", "_id", 1, "name", "Washington", "latitude", 38.89, "longitude", -77.03);
		Screen.insert(db, "tour", "_id", 7, "bundle", 1, "city", 1, "name", "The National Mall", "ownership", 1,
				"startLat", 38.8899, "startLon", -77.0091);
		Screen.insert(db, "poi", "_id", 1, "city", 1, "name", "Capitol", "category", "Attraction",
				"latitude", 38.8899, "longitude", -77.0091, "media", "audio/capitol.mp3");
		Screen.insert(db, "poi", "_id", 2, "city", 1, "name", "Lincoln Memorial", "category", "Attraction",
				"latitude", 38.8893, "longitude", -77.0502, "media", "audio/lincoln.mp3");
		Screen.insert(db, "tour_stop", "tour", 7, "idx", 0, "poi", 1);
		Screen.insert(db, "tour_stop", "tour", 7, "idx", 1, "poi", 2);
		// The shadow player only plays data sources it has info for. The URL is the resource base
		// below plus the poi's media path, and MediaInfo sets a 60000 ms duration with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/audio/capitol.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/audio/lincoln.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));

		TourCatalog catalog = new TourCatalog(databaseProxy);
		tourDao = new TourDao(databaseProxy, catalog);
		poiDao = new PoiDao(databaseProxy);
		ResourceFactory resources = new ResourceFactory(() -> "http://127.0.0.1/", new FileSystem(app));
		mediaQueue = new MediaQueue(eventBus, resources, poiDao, () -> () -> true);
		belmeVo = new BelmeVo(new CityDao(databaseProxy), tourDao, poiDao, null);
		guide = new GuideManager(eventBus, mediaQueue, belmeVo, catalog, poiDao, resources);
		eventBus.register(this);
	}

	/**
	 * Builds the GPS LocationEvent a location service would post for the given point.
	 */
	private static LocationEvent fixAt(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return new LocationEvent(location, LocationSource.GPS);
	}

	@Test
	public void walksTheTourStopByStop() {
		belmeVo.setCurrentTour(tourDao.getTour(7));
		guide.activate();
		// Runs the work posted to the main looper, so the GuideLoadedEvent arrives and the guide
		// reaches BROWSE_TOUR.
		ShadowLooper.idleMainLooper();
		assertEquals(GuideState.BROWSE_TOUR, guide.getState());
		assertTrue(events.get(0) instanceof GuideLoadedEvent);

		// The user playing the current stop starts the tour: the state becomes IN_TOUR and a
		// TourStartEvent is recorded.
		TourItem first = guide.createItem(guide.getTour().getSession().getCurrentStop());
		mediaQueue.enqueue(first, MediaQueue.Source.USER);
		assertEquals(GuideState.IN_TOUR, guide.getState());
		assertTrue(events.get(1) instanceof TourStartEvent);

		// onCompletion stands for the player finishing the Capitol audio; the session then moves
		// on to the stop at index 1.
		mediaQueue.onCompletion(null);
		assertTrue(events.get(2) instanceof TourUpdateEvent);
		assertEquals(1, guide.getTour().getSession().getCurrentStop().getIndex());

		// A fix at the Capitol, the stop already heard, queues nothing. A fix near the Lincoln
		// Memorial (38.8894 against 38.8893) plays the next stop in LOCATION mode.
		eventBus.post(fixAt(38.8899, -77.0091));
		assertTrue(mediaQueue.isEmpty());
		eventBus.post(fixAt(38.8894, -77.0502));
		assertEquals("Lincoln Memorial", mediaQueue.getCurrentMedia().getTitle());
		assertEquals(MediaQueue.Mode.LOCATION, mediaQueue.getMode());

		// Finishing the last stop ends the tour: a TourEndEvent is recorded and the guide goes
		// back to IDLE.
		mediaQueue.onCompletion(null);
		assertTrue(events.get(3) instanceof TourEndEvent);
		assertEquals(GuideState.IDLE, guide.getState());
	}

	/** A stop played out of turn starts the tour there, and the walk goes on from it. */
	@Test
	public void aStopPlayedOutOfTurnStartsTheTourThere() {
		belmeVo.setCurrentTour(tourDao.getTour(7));
		guide.activate();
		ShadowLooper.idleMainLooper();
		// findStop maps poi 2 to its stop at index 1; playing it first starts the tour there and
		// skips index 0.
		mediaQueue.enqueue(guide.createItem(guide.findStop(poiDao.getById(2))), MediaQueue.Source.USER);
		assertEquals(GuideState.IN_TOUR, guide.getState());
		assertEquals(1, guide.getTour().getSession().getCurrentStop().getIndex());

		// Index 1 is the last stop, so its completion alone ends the tour; the last recorded event
		// is the one checked.
		mediaQueue.onCompletion(null);
		assertTrue(events.get(events.size() - 1) instanceof TourEndEvent);
		assertEquals(GuideState.IDLE, guide.getState());
	}

	@Test
	public void backWhileRoutingToTheTourOnlyEndsTheRouting() {
		belmeVo.setCurrentTour(tourDao.getTour(7));
		guide.activate();
		ShadowLooper.idleMainLooper();
		// A pedestrian route to poi 1, at the tour's start point, puts the guide into
		// NAVIGATING_TO_TOUR.
		eventBus.post(new com.pocketguideapp.sdk.event.RouteEvent(com.pocketguideapp.sdk.event.RouteEvent.TargetType.poi,
				1, Object.class, com.pocketguideapp.sdk.event.RouteEvent.RouteMode.Pedestrian,
				new com.pocketguideapp.sdk.model.Coordinates(38.8899, -77.0091)));
		assertEquals(GuideState.NAVIGATING_TO_TOUR, guide.getState());

		// Activating again during that routing, as back does, returns the guide to BROWSE_TOUR
		// instead of leaving it.
		guide.activate();
		assertEquals(GuideState.BROWSE_TOUR, guide.getState());
	}
}

/*
 * Drives the map screens under Robolectric on a bundle seeded as owned, with tour 7 of two stops:
 * the Capitol at idx 0 and the Washington Monument at idx 1. startMap writes the rows, maps
 * GuideService's component to a live binder so the activity's bindService succeeds, builds the
 * activity and drains the main looper. Tests move the guide through its states with location
 * fixes, a posted RouteEvent, map taps and Back presses. They then read GuideManager's state, the
 * MediaQueue, SKRouteManager's route, the toolbar menu and the intents started. Helpers idle the
 * looper for up to a second so that delayed tap and toolbar work has run before anything is read.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.location.LocationService;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.routing.SKRouteManager;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.activity.ExperienceActivity;
import hu.belmevo.fragment.dialogs.QuitTourDialog;
import hu.belmevo.guide.GuideService;
import hu.belmevo.map.fragment.TourMapFragment;
import hu.belmevo.map.gallery.GalleryActivity;
import hu.belmevo.map.skobbler.annotation.PoiAnnotation;
import hu.belmevo.purchase.Screen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A bought tour opens on the map; a tap on a stop starts the tour there; in the tour, Back first
 * clears the playing stop, then asks to quit the tour, and Exit ends it. The map toolbar's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TourMapActivityTest {

    /** A bought bundle with the tour 7 of two stops; the map opens on the URI with the guide service bound. */
    private static <T extends Activity> T startMap(Class<T> map, Uri uri) {
        // The host activity only supplies a context for the injector and the writable database.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = Injector.get(host).getInstance(DatabaseProxy.class).getWritableDatabase();
        Screen.insert(db, "city", "_id", 1, "name", "Washington");
        // ownership 1 on the bundle and on the tour makes the tour count as bought in these tests,
        // unlike the rows seeded for the tour info tests.
        Screen.insert(db, "bundle", "_id", 1, "uuid", "dc", "city", 1, "name", "Washington DC", "ownership", 1);
        // The tour's start point equals poi 1's coordinates, so the Capitol is both the start and
        // stop 0. media "[]" gives the tour no media of its own.
        Screen.insert(db, "tour", "_id", 7, "bundle", 1, "city", 1, "name", "The National Mall", "ownership", 1,
                "startLat", 38.8899, "startLon", -77.0091, "media", "[]");
        // Only the Capitol has a media file, capitol.mp3; the monument has none.
        Screen.insert(db, "poi", "_id", 1, "city", 1, "name", "Capitol", "category", "Attraction", "latitude", 38.8899,
                "longitude", -77.0091, "media", "capitol.mp3");
        Screen.insert(db, "poi", "_id", 2, "city", 1, "name", "Washington Monument", "category", "Attraction",
                "latitude", 38.8895, "longitude", -77.0353);
        // idx orders the stops. Tapping poi 2 therefore yields stop index 1, which
        // aTapOnAStopStartsTheTourAtThatStop checks.
        Screen.insert(db, "tour_stop", "tour", 7, "idx", 0, "poi", 1);
        Screen.insert(db, "tour_stop", "tour", 7, "idx", 1, "poi", 2);

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only hands a binder to bindService for a registered component. setupService
        // creates and starts GuideService, and onBind(null) supplies the binder the map receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.setupService(GuideService.class).onBind(null));
        T activity = Robolectric.buildActivity(map, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Lets the bound-service callback and the fragment work posted during setup run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Public and static, so other test classes can open the same seeded tour map.
     */
    public static TourMapActivity startTourMap() {
        return startMap(TourMapActivity.class, ProviderUris.tourUri(7));
    }

    @Test
    public void inTheTourBackClearsTheMediaThenAsksToQuitAndExitEndsTheTour() {
        TourMapActivity activity = startTourMap();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(
                R.id.frame));
        // findFragment is the activity's own lookup; it must agree with the fragment manager that
        // R.id.frame holds the tour map fragment.
        assertTrue(activity.findFragment(R.id.frame) instanceof TourMapFragment);
        Injector injector = Injector.get(activity);
        // The URI the map was opened on made tour 7 BelmeVo's current tour.
        assertEquals("The National Mall", injector.getInstance(BelmeVo.class).getCurrentTour().getName());
        // Starting at the Capitol leaves the guide IN_TOUR with a non-empty MediaQueue, which the
        // first Back empties.
        startTour(activity);
        MediaQueue queue = injector.getInstance(MediaQueue.class);
        assertEquals(GuideState.IN_TOUR, injector.getInstance(GuideManager.class).getState());
        assertTrue(queue.size() > 0);

        // The first Back only clears the queue and opens no quit dialog.
        back(activity);
        assertEquals(0, queue.size());
        assertTrue(dialogs(activity).isEmpty());

        // The second Back, with the queue empty, adds a QuitTourDialog while the activity keeps
        // running.
        back(activity);
        assertTrue(dialogs(activity).get(0) instanceof QuitTourDialog);
        assertFalse(activity.isFinishing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the looper runs the quit, which sets the guide to IDLE and
        // finishes the activity.
        ShadowLooper.idleMainLooper();
        assertEquals(GuideState.IDLE, injector.getInstance(GuideManager.class).getState());
        assertTrue(activity.isFinishing());
    }

    /** Back while routing to the tour's first stop ends the routing and shows the tour again. */
    @Test
    public void backWhileNavigatingToTheTourStopsTheNavigation() {
        TourMapActivity activity = startTourMap();
        // The device fix is put at the Washington Monument, while the route below goes to poi 1,
        // the Capitol.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8895);
        fix.setLongitude(-77.0353);
        // Delivers the fix through a LocationService that Robolectric creates, instead of a
        // location provider.
        Robolectric.setupService(LocationService.class).onLocationChanged(fix);
        Injector injector = Injector.get(activity);
        // A pedestrian RouteEvent to poi 1 on the injected EventBus moves the guide to
        // NAVIGATING_TO_TOUR and makes SKRouteManager hold a route.
        injector.getInstance(EventBus.class).post(new RouteEvent(injector.getInstance(PoiDao.class).getById(1),
                RouteEvent.RouteMode.Pedestrian));
        ShadowLooper.idleMainLooper();
        assertEquals(GuideState.NAVIGATING_TO_TOUR, injector.getInstance(GuideManager.class).getState());
        assertNotNull(SKRouteManager.getInstance().getCurrentRoute());

        // Back clears the current route and returns the guide to BROWSE_TOUR, not IDLE.
        back(activity);
        assertNull(SKRouteManager.getInstance().getCurrentRoute());
        assertEquals(GuideState.BROWSE_TOUR, injector.getInstance(GuideManager.class).getState());
    }

    /** The user taps the place on the map, as a single tap. */
    private static void tapOnTheMap(Activity activity, double latitude, double longitude) {
        // The tap point comes from the surface's own coordinate conversion, so it lands where the
        // surface places that coordinate. SKCoordinate takes longitude first, hence the swapped
        // order.
        SKMapSurfaceView surface = ((SKMapViewHolder) activity.findViewById(R.id.mapView)).getMapSurfaceView();
        SKScreenPoint point = surface.coordinateToPoint(new SKCoordinate(longitude, latitude));
        // DOWN and UP at one point, 50 ms apart and sharing one downTime, with no move between
        // them, make a single tap.
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.getX(), point.getY(), 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.getX(), point.getY(), 0));
        // Lets callbacks the surface posted with a delay of up to a second run before the caller
        // checks the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A tap on the tour's first stop, the Capitol, starts the tour there. */
    public static void startTour(TourMapActivity activity) {
        // The Capitol's coordinates, the same as poi 1 and the tour's start.
        tapOnTheMap(activity, 38.8899, -77.0091);
    }

    /** A tap on the second stop starts the tour at that stop; its place plays as the tour's stop. */
    @Test
    public void aTapOnAStopStartsTheTourAtThatStop() {
        TourMapActivity activity = startTourMap();
        GuideManager guide = Injector.get(activity).getInstance(GuideManager.class);
        // Opening a tour map leaves the guide browsing until a stop is tapped.
        assertEquals(GuideState.BROWSE_TOUR, guide.getState());

        // Taps the Washington Monument, poi 2, which tour_stop puts at idx 1.
        tapOnTheMap(activity, 38.8895, -77.0353);
        assertEquals(GuideState.IN_TOUR, guide.getState());
        // Checks the stop's idx of 1, not poi 2's id, so the check shows that the tapped stop
        // became current.
        assertEquals(1, guide.getTour().getSession().getCurrentStop().getIndex());
        assertEquals("Washington Monument",
                Injector.get(activity).getInstance(MediaQueue.class).getCurrentMedia().getTitle());
    }

    /**
     * The map's toolbar opens the gallery and the group screen; add photo and add comment are
     * offered only once a tour records its track where the location is known.
     */
    @Test
    public void toolbarOpensGalleryGroupAndExperienceOnlyInTheTourWithALocation() {
        TourMapActivity activity = startTourMap();
        // Before any fix or tour, gallery and group are shown and both experience items are
        // hidden.
        Menu menu = toolbarMenu(activity);
        assertTrue(menu.findItem(R.id.gallery_menuitem).isVisible());
        assertTrue(menu.findItem(R.id.group).isVisible());
        assertFalse(menu.findItem(R.id.add_photo_menuitem).isVisible());
        assertFalse(menu.findItem(R.id.add_comment_menuitem).isVisible());

        menu.performIdentifierAction(R.id.gallery_menuitem, 0);
        assertEquals(GalleryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // group is an action view, so its click goes to that view instead of through
        // performIdentifierAction.
        menu.findItem(R.id.group).getActionView().performClick();
        Intent group = nextStarted(activity);
        assertEquals(NearbyDevicesActivity.class.getName(), group.getComponent().getClassName());
        // The group screen is told it was opened from the map through this boolean extra.
        assertTrue(group.getBooleanExtra("EXTRA_STARTED_FROM_MAP", false));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8899);
        fix.setLongitude(-77.0091);
        Robolectric.setupService(LocationService.class).onLocationChanged(fix);
        // A known location alone leaves add photo hidden; it also needs the tour to be running.
        assertFalse(toolbarMenu(activity).findItem(R.id.add_photo_menuitem).isVisible());
        startTour(activity);
        // Fetched again after the tour starts; toolbarMenu idles first, so the refreshed
        // visibility is read.
        menu = toolbarMenu(activity);
        assertTrue(menu.findItem(R.id.add_photo_menuitem).isVisible());
        assertTrue(menu.findItem(R.id.add_comment_menuitem).isVisible());
        menu.performIdentifierAction(R.id.add_photo_menuitem, 0);
        Intent photo = nextStarted(activity);
        // The photo intent is explicit to ExperienceActivity but carries the image capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        assertEquals(ExperienceActivity.class.getName(), photo.getComponent().getClassName());
        menu.performIdentifierAction(R.id.add_comment_menuitem, 0);
        assertEquals(ExperienceActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * A comment left on the tour's track shows as its marker when the map is in front again; a tap
     * on the marker opens it for editing.
     */
    @Test
    public void anExperienceOfTheTrackShowsOnTheMap() throws Exception {
        TourMapActivity activity = startTourMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8895);
        fix.setLongitude(-77.0353);
        Robolectric.setupService(LocationService.class).onLocationChanged(fix);
        startTour(activity);
        toolbarMenu(activity).performIdentifierAction(R.id.add_comment_menuitem, 0);
        // The intent the menu started is built into a real ExperienceActivity, so that screen
        // itself takes the comment.
        ExperienceActivity experience = Robolectric.buildActivity(ExperienceActivity.class, nextStarted(activity))
                .setup().get();
        ((EditText) experience.findViewById(R.id.xp_comment)).setText("Cherry blossoms");
        // Back on the experience screen is what stores the comment, as the marker checked below
        // shows.
        experience.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming brings the map to the front again, which is when the track's
        // comments are shown.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        // The same list object is polled below, so the wait only ends once the surface adds to
        // this list.
        List<SKAnnotation> shown = ((SKMapViewHolder) activity.findViewById(R.id.mapView)).getMapSurfaceView()
                .getAnnotations();
        Screen.waitFor(() -> !shown.isEmpty());
        assertEquals(1, shown.size());
        assertEquals("Cherry blossoms", ((TracklogItem) ((PoiAnnotation) shown.get(0)).getMedia()).getComment());
        // The marker sits at the fix's longitude, within 1e-6, since the comment was left where
        // the location was known.
        assertEquals(-77.0353, shown.get(0).getLocation().getLongitude(), 1e-6);

        // Tapping the marker's place starts an ACTION_EDIT intent, which builds an
        // ExperienceActivity that shows the stored text again.
        tapOnTheMap(activity, 38.8895, -77.0353);
        Intent edit = nextStarted(activity);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        ExperienceActivity editing = Robolectric.buildActivity(ExperienceActivity.class, edit).setup().get();
        assertEquals("Cherry blossoms", ((EditText) editing.findViewById(R.id.xp_comment)).getText().toString());
    }

    /** Search is on the roaming map's toolbar (the tour map has none); it opens the place search. */
    @Test
    public void theRoamingMapsSearchOpensThePlaceSearch() {
        // Uses the same seeded rows but opens the roaming map on bundle 1's URI.
        BundleRoamingMapActivity map = startMap(BundleRoamingMapActivity.class, ProviderUris.forBundle(1));
        Menu menu = toolbarMenu(map);
        assertTrue(menu.findItem(R.id.search).isVisible());
        menu.performIdentifierAction(R.id.search, 0);
        assertEquals(SearchPoiActivity.class.getName(), nextStarted(map).getComponent().getClassName());
    }

    /** The toolbar's menu once the map's delayed toolbar update has run. */
    private static Menu toolbarMenu(Activity activity) {
        // Runs the toolbar update posted with a delay, so the visibility of items reflects the
        // latest state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static Intent nextStarted(Activity activity) {
        // Consumes the intent it returns; see the same call in the tour info tests.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void back(TourMapActivity activity) {
        // Calls onKeyDown with a Back down event, then drains the looper so any dialog fragment is
        // committed before counting.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static List<Fragment> dialogs(TourMapActivity activity) {
        // Keeps only QuitTourDialog fragments, so the map fragment and any null entry from
        // getFragments are left out of the count.
        List<Fragment> dialogs = new ArrayList<Fragment>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuitTourDialog) {
                dialogs.add(fragment);
            }
        }
        return dialogs;
    }
}

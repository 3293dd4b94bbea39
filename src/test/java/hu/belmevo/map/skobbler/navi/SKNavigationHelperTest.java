/*
 * Checks SKNavigationHelper's two routes from the Capitol to the Lincoln Memorial. A pedestrian
 * route is planned in the app through NavigationStateMachine over the shared SKRouteManager and
 * SKNavigationManager, and stopping clears it. Public transport instead starts a chooser over two
 * registered navigation apps, with a geo intent in "r" mode. The start point comes from a
 * LocationHolder preset to the Capitol, and the looper is drained after each step that posts work.
 */
package hu.belmevo.map.skobbler.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.pocketguideapp.sdk.condition.NavigationIsSupported;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.model.Coordinate;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.routing.SKRouteManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * D5: car and walking routes are planned in the app; public transport goes to an external app.
 */
@RunWith(RobolectricTestRunner.class)
public class SKNavigationHelperTest {

    /**
     * The destination; it appears as "38.8893,-77.0502" in the public-transport intent.
     */
    private static final Coordinate LINCOLN_MEMORIAL = new Coordinate(38.8893, -77.0502);

    private FragmentActivity activity;
    private NavigationStateMachine stateMachine;
    private SKNavigationHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The holder supplies the route's start point, the Capitol.
        LocationHolder locationHolder = new LocationHolder();
        Location capitol = new Location("gps");
        capitol.setLatitude(38.8899);
        capitol.setLongitude(-77.0091);
        locationHolder.setLocation(capitol);
        // The managers are the SDK singletons, so the test can read the current route straight
        // from SKRouteManager.
        stateMachine = new NavigationStateMachine(SKRouteManager.getInstance(), SKNavigationManager.getInstance());
        helper = new SKNavigationHelper(activity, new NavigationIsSupported(activity), locationHolder, stateMachine,
                new EventBus(), null, new FragmentHelper(activity));
        // Drains work posted while the helper was constructed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWalkIsRoutedInTheAppUntilNavigationStops() {
        helper.navigateTo(LINCOLN_MEMORIAL, RouteEvent.RouteMode.Pedestrian);
        ShadowLooper.idleMainLooper();

        assertTrue(stateMachine.isNavigating());
        int metres = SKRouteManager.getInstance().getCurrentRoute().getDistance();
        // The straight line is about 0.0411° of longitude at latitude 38.89, roughly 0.0411 ×
        // 111,320 × cos 38.89° ≈ 3,560 m. The walking route must fall between 3400 and 3700 m.
        assertTrue("route of " + metres + " m", metres > 3400 && metres < 3700);

        helper.stopNavigation();
        ShadowLooper.idleMainLooper();
        // Stopping navigation leaves no current route.
        assertNull(SKRouteManager.getInstance().getCurrentRoute());
    }

    @Test
    public void publicTransportOpensTheChosenNavigationApp() {
        // Each app is registered for both the generic intent and its package-bound copy, so it
        // resolves either way.
        for (String app : new String[] { "com.google.android.apps.maps", "org.transit" }) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Navigate";
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0,0"));
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(navigation, info);
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(navigation).setPackage(app), info);
        }

        helper.navigateTo(LINCOLN_MEMORIAL, RouteEvent.RouteMode.PublicTransport);

        // The helper starts a chooser, not a chosen app directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The destination as latitude,longitude, with mode=r appended.
        assertEquals("google.navigation:q=38.8893,-77.0502&mode=r", target.getDataString());
        // Public transport leaves the in-app state machine idle.
        assertTrue(!stateMachine.isNavigating());
    }
}

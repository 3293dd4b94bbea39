package hu.belmevo.map.skobbler.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.model.Coordinate;
import com.skobbler.ngx.routing.SKRouteManager;

import de.greenrobot.event.EventBus;

import hu.belmevo.POIInfoActivity;
import hu.belmevo.bundle.Washington_lite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Navigate with" asks for a route in the mode the user picks; car and walking routes are planned
 * in the app, public transport goes to an external app.
 */
@RunWith(RobolectricTestRunner.class)
public class SKNavigationHelperTest {

    private static final Coordinate LINCOLN_MEMORIAL = new Coordinate(38.8893, -77.0502);

    private final List<RouteEvent> routes = new ArrayList<RouteEvent>();
    private FragmentActivity activity;
    private SKNavigationHelper helper;

    public void onEvent(RouteEvent event) {
        routes.add(event);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Location capitol = new Location("gps");
        capitol.setLatitude(38.8899);
        capitol.setLongitude(-77.0091);
        Injector.get(activity).getInstance(LocationHolder.class).setLocation(capitol);
        helper = Injector.get(activity).getInstance(SKNavigationHelper.class);
        ShadowLooper.idleMainLooper();
    }

    /** Navigation apps on the device. */
    private void installNavigationApps(String... apps) {
        for (String app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Navigate";
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0,0"));
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(navigation, info);
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(navigation).setPackage(app), info);
        }
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void navigateWithAsksForARouteInThePickedMode() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues poi = new ContentValues();
        poi.put("_id", 1001);
        poi.put("city", 1);
        poi.put("name", "Lincoln Memorial");
        poi.put("category", "Attraction");
        poi.put("latitude", "38.8893");
        poi.put("longitude", "-77.0502");
        app.getContentResolver().insert(ProviderUris.POIS, poi);
        Injector.get(app).getInstance(EventBus.class).register(this);
        installNavigationApps("com.google.android.apps.maps");
        POIInfoActivity page = Robolectric.buildActivity(POIInfoActivity.class, new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ProviderUris.POIS, 1001), app, POIInfoActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.navigateOption).isVisible());
        shadowOf(page).clickMenuItem(R.id.navigateOption);
        ShadowLooper.idleMainLooper();
        AbsListView modes = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        modes.measure(0, 0);
        modes.layout(0, 0, 480, 800);
        assertEquals(3, modes.getAdapter().getCount());
        assertEquals("Car", String.valueOf(modes.getAdapter().getItem(1)));
        modes.performItemClick(modes.getChildAt(1), 1, modes.getAdapter().getItemId(1));
        ShadowLooper.idleMainLooper();

        assertEquals(1, routes.size());
        assertEquals(RouteEvent.RouteMode.Car, routes.get(0).getRouteMode());
        assertEquals(-77.0502, routes.get(0).getSynchronizedPoint().getLongitude(), 1e-6);
    }

    /** A walk and a drive are routed in the app, each at its own speed, until navigation stops. */
    @Test
    public void walksAndDrivesAreRoutedInTheAppUntilNavigationStops() {
        helper.navigateTo(LINCOLN_MEMORIAL, RouteEvent.RouteMode.Pedestrian);
        ShadowLooper.idleMainLooper();
        int metres = SKRouteManager.getInstance().getCurrentRoute().getDistance();
        assertTrue("route of " + metres + " m", metres > 3400 && metres < 3700);
        int walking = SKRouteManager.getInstance().getCurrentRoute().getEstimatedTime();

        helper.navigateTo(LINCOLN_MEMORIAL, RouteEvent.RouteMode.Car);
        ShadowLooper.idleMainLooper();
        assertTrue(SKRouteManager.getInstance().getCurrentRoute().getEstimatedTime() < walking);

        helper.stopNavigation();
        ShadowLooper.idleMainLooper();
        assertNull(SKRouteManager.getInstance().getCurrentRoute());
    }

    @Test
    public void publicTransportOpensTheChosenNavigationApp() {
        installNavigationApps("com.google.android.apps.maps", "org.transit");
        helper.navigateTo(LINCOLN_MEMORIAL, RouteEvent.RouteMode.PublicTransport);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=38.8893,-77.0502&mode=r", target.getDataString());
        assertNull(SKRouteManager.getInstance().getCurrentRoute());
    }
}

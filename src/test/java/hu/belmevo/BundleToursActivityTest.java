/*
 * Seeds a city and two tours of one bundle into the content provider, opens the city home for that
 * city and taps its tour count. The bundle-tours screen is then built from the intent the home
 * started, because Robolectric only records started activities. The test checks the title, the
 * second list row, and that tapping that row starts the tour page for that row's tour.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tours of the city home's package, from its tour count, titled with the price of the
 * unbought bundle; a tap opens the tour.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleToursActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every tour gets bundle 1 and city 1, the same ids as the seeded city, so each call adds one
     * to the count the home shows.
     */
    private void tour(long id, String name) {
        ContentValues tour = new ContentValues();
        tour.put("_id", id);
        tour.put("bundle", 1);
        tour.put("city", 1);
        tour.put("name", name);
        tour.put("shortDesc", "Walk");
        app.getContentResolver().insert(ProviderUris.TOURS, tour);
    }

    @Test
    public void theHomesTourCountListsTheToursAndATapOpensOne() {
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        app.getContentResolver().insert(ProviderUris.CITIES, city);
        // With the two tours below, a price of 499 gives the expected title "2 tours for only
        // $4.99".
        Screen.storeBundle(499);
        tour(101, "The National Mall");
        tour(102, "Around the White House");
        CityActivity home = Robolectric.buildActivity(CityActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(1)).setClass(app, CityActivity.class)).setup().get();
        // text2 is the tour count; the click only records an intent, which the next line consumes
        // to build the next screen.
        home.findViewById(android.R.id.text2).performClick();
        BundleToursActivity activity = Robolectric.buildActivity(BundleToursActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("2 tours for only $4.99", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Makes the list create its row views so getChildAt can reach them; row 1 is expected to
        // hold tour 102, the one the click below opens.
        shadowOf(list).populateItems();
        assertEquals("Around the White House", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());

        // Position 1 is the same row checked above, so the opened URI must be tour 102's.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ProviderUris.tourUri(102), open.getData());
    }
}

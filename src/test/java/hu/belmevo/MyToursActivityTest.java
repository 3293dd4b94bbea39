/*
 * Seeds two cities and three tours, two in Washington and one in Boston, each with an ownership
 * flag, then opens My Tours. Only Washington is expected as a group, and expanding it shows just
 * its owned tour 101, so both the unowned tour 102 and Boston's owned tour are left out. Tapping
 * that row opens the tour, and the restore button must end in a "Purchases restored." dialog
 * served by the stub backend.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pocketguideapp.sdk.ProviderUris;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My tours lists the owned tours of the edition's city, a tap opens a tour, and the button
 * restores the purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class MyToursActivityTest {
    private static StubServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screen.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Screen.stopServers(backend);
    }

    /**
     * Takes column and value pairs, so the array must hold an even number of items. Each value is
     * stored as a string, for example 1 as "1".
     */
    private void insert(android.net.Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    @Test
    public void theOwnedToursOfTheCityOpenAndPurchasesAreRestored() throws Exception {
        insert(ProviderUris.CITIES, "_id", 1, "name", "Washington");
        insert(ProviderUris.CITIES, "_id", 2, "name", "Boston");
        insert(ProviderUris.TOURS, "_id", 101, "city", 1, "name", "The National Mall", "ownership", 1);
        insert(ProviderUris.TOURS, "_id", 102, "city", 1, "name", "Around the White House", "ownership", 0);
        insert(ProviderUris.TOURS, "_id", 201, "city", 2, "name", "Freedom Trail", "ownership", 1);
        MyToursActivity activity = Robolectric.buildActivity(MyToursActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mytour_list);
        ExpandableListAdapter tours = list.getExpandableListAdapter();
        // The groups load asynchronously, so the test waits for the first one before counting.
        Screen.waitFor(() -> tours.getGroupCount() > 0);
        assertEquals(1, tours.getGroupCount());
        // Column 1 of the group cursor holds the city name.
        assertEquals("Washington", ((Cursor) tours.getGroup(0)).getString(1));

        // Flat position 0 is the Washington header; clicking it expands the group, and its
        // children load asynchronously.
        list.performItemClick(null, 0, 0);
        Screen.waitFor(() -> tours.getChildrenCount(0) > 0);
        assertEquals(1, tours.getChildrenCount(0));
        // After expanding, flat position 1 is the group's first and only child, tour 101.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ProviderUris.tourUri(101), open.getData());

        activity.findViewById(R.id.restorePurchaseButton).performClick();
        // The dialog text is polled because restoring goes through the backend.
        Screen.waitFor(() -> "Purchases restored.".equals(Screen.dialogText(android.R.id.message)));
    }
}

/*
 * Tests travelling as a group against a GroupServer started for each test, whose URL reaches the
 * app through the belmevo.GROUP_API_URL system property. open seeds Washington with a bundle at
 * the given price, makes it the current city and shows the screen. A price of 0 lets the user lead
 * a group, and a price above 0 shows the buy offer instead. Tests lead, join by id, and watch
 * members come and go by polling the recycler, and they post to the server directly to act as a
 * friend's phone.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.GroupServer;
import hu.belmevo.stub.server.StubServer;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Travelling with friends and leaving the group, on the group back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyDevicesActivityTest {
    /**
     * A new server for each test, so no group carries over from one test to the next.
     */
    private StubServer groups;

    @Before
    public void startGroupServer() throws Exception {
        groups = new GroupServer().start();
        // Set before any screen opens, so the app reads this server's URL.
        System.setProperty("belmevo.GROUP_API_URL", groups.getUrl());
    }

    @After
    public void stopGroupServer() {
        groups.stop();
    }

    /** Opens the screen in Washington, whose bundle has the price (0: free). */
    private Activity open(int priceInCents) throws Exception {
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderUris.CITIES, city);
        Screen.storeBundle(priceInCents);
        // Reads the seeded city back so the City is built from a real provider row; the first row
        // is the only city stored.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.CITIES, null, null,
                null, null);
        c.moveToFirst();
        // The current city is set on the injected BelmeVo before the screen opens.
        Injector.get(RuntimeEnvironment.getApplication()).getInstance(BelmeVo.class).setCurrentCity(new City(c));
        c.close();
        return Robolectric.setupActivity(NearbyDevicesActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names of the member rows of the list. */
    private static String members(Activity activity, int recyclerId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // Nothing lays out the list in a test, so it is measured and laid out at 480 by 2000 to
        // make it bind its rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.group_name);
            // Rows without a group_name add nothing. Each name is followed by ";", so rows named
            // Anna and Bob give "Anna;Bob;", and contains("Anna;") matches the whole name.
            b.append(name != null ? name.getText() + ";" : "");
        }
        return b.toString();
    }

    /** Types the group id into the join form and sends it. */
    private static void join(Activity activity, String groupId) {
        // Opens the join form, types the id and sends it, all without waiting in between.
        activity.findViewById(R.id.join_group).performClick();
        ((TextView) activity.findViewById(R.id.group_id_input)).setText(groupId);
        activity.findViewById(R.id.join).performClick();
    }

    /**
     * A POST to the group server whose JSON answer has an "id" field; tests use it to create a
     * group or add a member as another phone.
     */
    private String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(groups.getUrl() + path).openConnection();
        c.setRequestMethod("POST");
        return new ObjectMapper().readTree(c.getInputStream()).get("id").asText();
    }

    @Test
    public void aFreeBundleLetsTheUserLeadAGroup() throws Exception {
        Activity activity = open(0);
        // With a free bundle the buy offer is hidden and the user can lead a group.
        assertEquals(View.GONE, activity.findViewById(R.id.buy_to_lead_a_group).getVisibility());
        activity.findViewById(R.id.lead_group).performClick();
        Screen.waitFor(() -> !text(activity, R.id.group_id).isEmpty());
        assertTrue(members(activity, R.id.master_recycler).contains("(me)"));
    }

    @Test
    public void theLeaderSeesAFriendJoinAndCanRemoveThem() throws Exception {
        Activity activity = open(0);
        activity.findViewById(R.id.lead_group).performClick();
        Screen.waitFor(() -> !text(activity, R.id.group_id).isEmpty());
        // Adds Anna as a member of the group the screen leads, found by the id the screen shows.
        post("groups/" + text(activity, R.id.group_id) + "/members?member=anna-phone&name=Anna");
        Screen.waitFor(() -> {
            // Each poll moves the main looper clock 5 seconds ahead, so work the screen posts with
            // a delay gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return members(activity, R.id.master_recycler).contains("Anna;");
        });
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.master_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.group_name);
            // contentEquals compares against the CharSequence the view holds, whatever its type.
            if (name != null && "Anna".contentEquals(name.getText())) {
                row.findViewById(R.id.remove_button).performClick();
            }
        }
        Screen.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !members(activity, R.id.master_recycler).contains("Anna;");
        });
    }

    @Test
    public void aBundleNotBoughtOffersToBuyItInsteadOfLeading() throws Exception {
        // A price of 300 is not free, so the lead button is hidden and the buy offer shows.
        Activity activity = open(300);
        assertEquals(View.GONE, activity.findViewById(R.id.lead_group).getVisibility());
        assertTrue(text(activity, R.id.buy_to_lead_a_group).startsWith("Buy for"));
    }

    @Test
    public void aFriendJoinsTheGroupByItsId() throws Exception {
        // Anna creates a group for bundle_washington before the screen opens, and the test then
        // joins it with the id in upper case.
        String id = post("groups?member=anna-phone&name=Anna&target=bundle_washington");
        Activity activity = open(300);
        join(activity, id.toUpperCase());
        // The slave view becomes visible once the join succeeds.
        Screen.waitFor(() -> activity.findViewById(R.id.slave).getVisibility() == View.VISIBLE);
        assertTrue(members(activity, R.id.slave_recycler).contains("Anna;"));
    }

    @Test
    public void aGroupOfAnUnknownBundleLeavesTheScreenOpenableAgain() throws Exception {
        // The group targets a bundle the app does not know, so joining ends in the id error shown
        // below.
        String id = post("groups?member=anna-phone&name=Anna&target=bundle_nowhere");
        Activity activity = open(300);
        join(activity, id.toUpperCase());
        Screen.waitFor(() -> "Wrong group ID".equals(
                ((TextInputLayout) activity.findViewById(R.id.input_container)).getError()));
        // A freshly opened screen still lists Anna, so the joined group outlives the error and the
        // screen can be opened again.
        Activity again = Robolectric.setupActivity(NearbyDevicesActivity.class);
        assertTrue(members(again, R.id.slave_recycler).contains("Anna;"));
    }

    @Test
    public void aGroupIdWithAForbiddenCharacterIsRefused() throws Exception {
        Activity activity = open(300);
        // The dot is refused before any request is made: the error shows at once and the form
        // stays visible.
        join(activity, "abc.def");
        assertEquals("Wrong group ID", ((TextInputLayout) activity.findViewById(R.id.input_container)).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter_group_id_container).getVisibility());
    }

    @Test
    public void whileTheGroupIsOutOfReachTheLeaderIsToldAndItIsTriedAgain() throws Exception {
        // Starting and then stopping a server leaves a URL that nobody answers on.
        StubServer gone = new GroupServer().start();
        System.setProperty("belmevo.GROUP_API_URL", gone.getUrl());
        gone.stop();
        Activity activity = open(0);
        activity.findViewById(R.id.lead_group).performClick();
        Screen.waitFor(() -> activity.getString(R.string.not_synced_with_your_friends_master)
                .equals(Screen.dialogText(android.R.id.message)));
        // Restoring the working URL lets the screen's later attempts reach the server, and the
        // group id then appears.
        System.setProperty("belmevo.GROUP_API_URL", groups.getUrl());
        Screen.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return !text(activity, R.id.group_id).isEmpty();
        });
    }

    @Test
    public void theLeaderDismissesTheGroupOnBack() throws Exception {
        Activity activity = open(0);
        activity.findViewById(R.id.lead_group).performClick();
        Screen.waitFor(() -> !text(activity, R.id.group_id).isEmpty());
        String id = text(activity, R.id.group_id);
        // Back while leading asks to dismiss the group; confirming finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.waitFor(() -> activity.getString(R.string.dismiss_group_msg).equals(Screen.dialogText(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isFinishing();
        });
        // The server answers 404 once the group is gone, so the dismissal reached the back end.
        Screen.waitFor(() -> ((HttpURLConnection) new URL(groups.getUrl() + "groups/" + id + "?member=x")
                .openConnection()).getResponseCode() == 404);
    }
}

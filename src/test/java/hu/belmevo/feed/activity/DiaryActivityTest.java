/*
 * Drives DiaryActivity against a feed backend. Rows are laid out, and their options popup is
 * opened and tapped by title. Outcomes are checked in row views, dialogs, started intents, the
 * provider and, through plain HTTP, on the backend. The backend runs once for the class, so each
 * test shares its track under its own uuid to keep the feeds apart. Most steps finish
 * asynchronously, so Screen.waitFor polls for a dialog text or a server status instead of
 * asserting at once.
 */
package hu.belmevo.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.Track;
import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.view.FeedItemListCellMyView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The diary list, and from the options of its rows sharing a track and deleting an item.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {
    private static StubServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screen.startBackend();
        // The feed API URL property is set before any test creates an activity.
        System.setProperty("belmevo.FEED_API_URL", backend.getUrl());
    }

    @AfterClass
    public static void stopBackend() {
        Screen.stopServers(backend);
    }

    private static ListView list(DiaryActivity activity) {
        // Without measure and layout the ListView creates no child views, and getChildAt would
        // give null.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static FeedItemListCellMyView row(DiaryActivity activity, int position) {
        return (FeedItemListCellMyView) list(activity).getChildAt(position);
    }

    /** Opens the options of the row; returns the items the menu shows. */
    private static ListView options(FeedItemListCellMyView row) {
        row.findViewById(R.id.optionsButton).performClick();
        // The popup is shown through the main looper, so it exists only after the looper is idled.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = Screen.find(popup.getContentView(), ListView.class);
        // The menu's own ListView is laid out the same way, so its children exist for
        // performItemClick.
        items.measure(0, 0);
        items.layout(0, 0, 480, 2000);
        return items;
    }

    private static String titles(ListView items) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each title is followed by a space, so two items read "Share Delete " with a trailing
            // space.
            titles.append(items.getAdapter().getItem(i)).append(' ');
        }
        return titles.toString();
    }

    /** Opens the options of the row and taps the item with the title. */
    private static void choose(DiaryActivity activity, int position, int title) {
        ListView items = options(row(activity, position));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their shown text against the string resource, and every match
            // is clicked, not only the first.
            if (activity.getString(title).equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
            }
        }
        // Lets the work the click posted to the main looper run before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the HTTP status of one request to the backend. DELETE on feeds/ plus a uuid answers
     * 200 when that feed exists and 404 when it does not.
     */
    private int status(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        return c.getResponseCode();
    }

    /** A row shows its track; its own options hold share and delete, the routes only once shared. */
    @Test
    public void theDiaryListsTheTracksWithTheirCommentShareStateAndOptions() throws Exception {
        Track.walk("walk-0");
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        FeedItemListCellMyView row = row(activity, 0);
        assertEquals("Along the Mall", ((TextView) row.findViewById(R.id.txtComment)).getText().toString());
        assertEquals(activity.getString(R.string.feed_item_owner_anonymous),
                ((TextView) row.findViewById(R.id.txtOwner)).getText().toString());
        assertEquals(activity.getString(R.string.feed_item_not_shared),
                ((TextView) row.findViewById(R.id.txtSharingInfo)).getText().toString());
        // Before sharing, the options hold only share and delete.
        assertEquals("Share Delete ", titles(options(row)));
        choose(activity, 0, R.string.mi_share);
        // Sharing is done once a dialog shows the success message. Only after that do the two
        // route items join the options.
        Screen.waitFor(() -> activity.getString(R.string.feed_item_share_succeeded)
                .equals(Screen.dialogText(android.R.id.message)));
        assertEquals("Show route Show route in 3D Share Delete ", titles(options(row(activity, 0))));
    }

    /** Adds a photo from the device's gallery to a point of the walk and saves it; returns its ref. */
    private static String savePhotoFromTheDevice(String walk) throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lincoln.jpg");
        // A blank 64 by 48 JPEG in the cache directory serves as the picked photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The point is added after the walk's points 0 and 1, with the same 16 flag Track.walk
        // gives them.
        long point = Track.point(Track.walk(walk), 2, 38.8977, -77.0365, 16);
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ProviderUris.TRACKLOG_ITEMS, point));
        ExperienceActivity experience = Robolectric.buildActivity(ExperienceActivity.class, edit).setup().get();
        // The gallery button starts a picker, and the test delivers its result by hand with the
        // photo's file URI.
        experience.findViewById(R.id.gallery).performClick();
        shadowOf(experience).receiveResult(shadowOf(experience).getNextStartedActivity(), ExperienceActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        // Back saves the experience, so image_refs is read only after it.
        experience.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Cursor c = experience.getContentResolver().query(edit.getData(), null, null, null, null);
        c.moveToFirst();
        String photo = c.getString(c.getColumnIndexOrThrow("image_refs"));
        c.close();
        return photo;
    }

    /** Shares the walk once the photo is on the feed server; the link of the share is mailed. */
    private void sharesWithThePhoto(String photo, String walk) throws Exception {
        // The photo is uploaded asynchronously, so sharing waits until the backend serves the
        // file.
        Screen.waitFor(() -> status("GET", "file/" + photo) == 200);
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        choose(activity, 0, R.string.mi_share);
        Screen.waitFor(() -> activity.getString(R.string.feed_item_share_succeeded)
                .equals(Screen.dialogText(android.R.id.message)));
        // The mail intent sits inside the started intent's EXTRA_INTENT, where a chooser carries
        // it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("feeds?uuid=" + walk));
        // A 200 on DELETE confirms the share reached the backend.
        assertEquals(200, status("DELETE", "feeds/" + walk));
    }

    /**
     * A photo from the device's gallery goes to the feed API when its experience is saved, so the
     * track shares with it and its link is mailed.
     */
    @Test
    public void sharingATrackWithAPhotoFromTheDeviceUploadsItAndMailsItsLink() throws Exception {
        sharesWithThePhoto(savePhotoFromTheDevice("walk-2"), "walk-2");
    }

    /** Saved while the feed server can't be reached, the photo goes up when the device is on line again. */
    @Test
    public void aPhotoSavedOfflineGoesUpWhenTheNetworkReturns() throws Exception {
        // The port is kept so the restarted backend is found at the URL the FEED_API_URL property
        // already holds.
        int port = new URL(backend.getUrl()).getPort();
        backend.stop();
        String photo;
        try {
            photo = savePhotoFromTheDevice("walk-4");
            // Polls until a log line tagged SyncScheduler ends with the photo's ref; that is what
            // this test waits for while the backend is down.
            Screen.waitFor(() -> ShadowLog.getLogsForTag("SyncScheduler").stream()
                    .anyMatch(log -> log.msg.endsWith(photo)));
        } finally {
            backend.start(port);
        }
        // The connectivity broadcast lets the pending upload run. sharesWithThePhoto then waits
        // for the file before it shares.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sharesWithThePhoto(photo, "walk-4");
    }

    @Test
    public void aTrackShorterThan500mIsNotShared() throws Exception {
        long id = Track.item("short", "Round the Capitol", 0);
        // The two points are 0.0009 degrees of latitude apart, about 100 m, below the 500 m the
        // message names.
        Track.point(id, 0, 38.8895, -77.0353, 1 | 16);
        Track.point(id, 1, 38.8904, -77.0353, 16);
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        choose(activity, 0, R.string.mi_share);
        Screen.waitFor(() -> Screen.dialogText(android.R.id.message) != null);
        assertEquals("There is nothing to share yet: a shared track is at least 500 m long.",
                Screen.dialogText(android.R.id.message));
        // A 404 shows that nothing was uploaded for this uuid.
        assertEquals(404, status("DELETE", "feeds/short"));
    }

    @Test
    public void sharingTheOpenTrackAsksToCloseItFirst() throws Exception {
        Injector app = Injector.get(RuntimeEnvironment.getApplication());
        // An open track is started through the DAO and set as the active item, the same way
        // ExperienceActivityTest does it.
        FeedItem open = app.getInstance(DaoActiveFeedItem.class).start(FeedItemType.roaming, -1, 1);
        app.getInstance(ActiveFeedItemHolder.class).set(open);
        Track.point(open.getId(), 0, 38.8895, -77.0353, 1 | 16);
        Track.point(open.getId(), 1, 38.8977, -77.0365, 16);
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        choose(activity, 0, R.string.mi_share);
        // Sharing an open track first asks to close it, and the positive button agrees.
        Screen.waitFor(() -> activity.getString(R.string.close_track).equals(Screen.dialogText(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so waiting on it does not consume it.
        Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Closing clears the active item; the provider may lag behind, so the test polls until no
        // feed item has track_open set.
        assertNull(app.getInstance(ActiveFeedItemHolder.class).get());
        Screen.waitFor(() -> {
            Cursor c = activity.getContentResolver().query(ProviderUris.FEED_ITEMS_URI, null, "track_open=1", null, null);
            boolean closed = c.getCount() == 0;
            c.close();
            return closed;
        });
    }

    /** A deleted item leaves the list, the provider and the back end. */
    @Test
    public void deletingAnItemAsksThenRemovesItHereAndOnTheBackEnd() throws Exception {
        Track.walk("walk-3");
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        choose(activity, 0, R.string.mi_share);
        // The first dialog is the share result, and it is dismissed with its positive button
        // before deleting.
        Screen.waitFor(() -> Screen.dialogText(android.R.id.message) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(activity, 0, R.string.mi_delete);
        Screen.waitFor(() -> activity.getString(R.string.delete_feed_item).equals(Screen.dialogText(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list empties only once the delete has finished, so the test polls for it.
        Screen.waitFor(() -> list(activity).getAdapter().getCount() == 0);
        // Here a 404 means the backend no longer has the feed.
        assertEquals(404, status("DELETE", "feeds/walk-3"));
        // The query covers every tracklog row, so the walk's points must be gone from the provider
        // as well.
        Cursor points = activity.getContentResolver().query(ProviderUris.TRACKLOG_ITEMS, null, null, null, null);
        assertFalse(points.moveToFirst());
        points.close();
    }
}

package hu.belmevo.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.Track;
import hu.belmevo.feed.controller.FeedItemMenuListener;
import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.view.FeedItemListCellMyView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * F4 the diary list, and from its rows F2 sharing a track and F3 deleting an item.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {
    private StubServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = Screen.startBackend();
        Track.inject();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private DiaryActivity open() {
        DiaryActivity activity = Robolectric.setupActivity(DiaryActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return activity;
    }

    private FeedItemListCellMyView row(DiaryActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return (FeedItemListCellMyView) list.getAdapter().getView(position, null, list);
    }

    private void menu(DiaryActivity activity, int itemId, long feedItemId) {
        Cursor c = activity.getContentResolver().query(ProviderUris.feedItemUri(feedItemId), null, null, null, null);
        c.moveToFirst();
        FeedItem item = new FeedItem(c);
        c.close();
        Injector.get(activity).getInstance(FeedItemMenuListener.class)
                .onFeedItemMenuItemClick(new RoboMenuItem(itemId), item);
    }

    private int status(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        return c.getResponseCode();
    }

    @Test
    public void theDiaryListsTheTracksWithTheirCommentAndShareState() {
        Track.walk("walk-1");
        DiaryActivity activity = open();
        FeedItemListCellMyView row = row(activity, 0);
        assertEquals("Along the Mall", ((TextView) row.findViewById(R.id.txtComment)).getText().toString());
        assertEquals(activity.getString(R.string.feed_item_owner_anonymous),
                ((TextView) row.findViewById(R.id.txtOwner)).getText().toString());
        assertEquals(activity.getString(R.string.feed_item_not_shared),
                ((TextView) row.findViewById(R.id.txtSharingInfo)).getText().toString());
    }

    @Test
    public void sharingATrackUploadsItAndMailsItsLink() throws Exception {
        long id = Track.walk("walk-2");
        DiaryActivity activity = open();
        menu(activity, R.id.menuShare, id);
        Screen.waitFor(() -> activity.getString(R.string.feed_item_share_succeeded)
                .equals(Screen.dialogText(android.R.id.message)));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("feeds?uuid=walk-2"));
        assertEquals(200, status("DELETE", "feeds/walk-2"));
    }

    @Test
    public void sharingTheOpenTrackAsksToCloseItFirst() throws Exception {
        Injector app = Injector.get(RuntimeEnvironment.getApplication());
        FeedItem open = app.getInstance(DaoActiveFeedItem.class).start(FeedItemType.roaming, -1, 1);
        app.getInstance(ActiveFeedItemHolder.class).set(open);
        Track.point(open.getId(), 0, 38.8895, -77.0353, 1 | 16);
        Track.point(open.getId(), 1, 38.8977, -77.0365, 16);
        DiaryActivity activity = open();
        menu(activity, R.id.menuShare, open.getId());
        Screen.waitFor(() -> activity.getString(R.string.close_track).equals(Screen.dialogText(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(app.getInstance(ActiveFeedItemHolder.class).get());
        Screen.waitFor(() -> {
            Cursor c = activity.getContentResolver().query(ProviderUris.FEED_ITEMS_URI, null, "track_open=1", null, null);
            boolean closed = c.getCount() == 0;
            c.close();
            return closed;
        });
    }

    @Test
    public void deletingAnItemAsksThenRemovesItHereAndOnTheBackEnd() throws Exception {
        long id = Track.walk("walk-3");
        DiaryActivity activity = open();
        menu(activity, R.id.menuShare, id);
        Screen.waitFor(() -> Screen.dialogText(android.R.id.message) != null);
        menu(activity, R.id.menuDelete, id);
        Screen.waitFor(() -> activity.getString(R.string.delete_feed_item).equals(Screen.dialogText(android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> {
            Cursor c = activity.getContentResolver().query(ProviderUris.FEED_ITEMS_URI, null, null, null, null);
            boolean empty = c.getCount() == 0;
            c.close();
            return empty;
        });
        assertEquals(404, status("DELETE", "feeds/walk-3"));
        Cursor points = activity.getContentResolver().query(ProviderUris.TRACKLOG_ITEMS, null, null, null, null);
        assertFalse(points.moveToFirst());
        points.close();
    }
}

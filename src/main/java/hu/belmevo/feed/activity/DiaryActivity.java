/*
 * Shows the user's feed items, newest first, in a ListView filled straight from the content
 * provider's feed items URI. The adapter reruns the query whenever the provider reports a change.
 * Each row is a FeedItemListCellMyView that receives the injected image loader, dao and menu
 * listener; the menu listener handles the row's options menu.
 */
package hu.belmevo.feed.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.resource.ResourceFactory;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.controller.FeedItemMenuListener;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.model.RatingFeedItem;
import hu.belmevo.view.FeedItemListCellMyView;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * The travel diary: the user's feed items, newest first, as the drawer's Diary item opens it.
 */
public class DiaryActivity extends BaseBelmeVoActivity {

    @Inject
    ResourceFactory resourceFactory;
    @Inject
    ImageLoader imageLoader;
    @Inject
    FeedItemDao feedItemDao;
    @Inject
    FeedItemMenuListener menuListener;

    public DiaryActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        setContentView(list);
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor, and onContentChanged
        // swaps in a fresh query. changeCursor closes the old cursor, so cursors do not pile up.
        list.setAdapter(new CursorAdapter(this, queryItems(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            /** A deleted or shared item shows at once. */
            @Override
            protected void onContentChanged() {
                changeCursor(queryItems());
            }

            @Override
            public View newView(Context context, Cursor c, ViewGroup parent) {
                // Each new cell gets its own empty map, so no map is shared between rows.
                return new FeedItemListCellMyView(context, resourceFactory, imageLoader,
                        new HashMap<String, int[]>(), feedItemDao, menuListener);
            }

            @Override
            public void bindView(View view, Context context, Cursor c) {
                // The type column holds a FeedItemType ordinal. Rating rows are read as
                // RatingFeedItem and every other type as a plain FeedItem, so reordering the enum
                // would change which rows count as ratings.
                boolean rating = c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.TYPE)) == FeedItemType.rating.ordinal();
                ((FeedItemListCellMyView) view).setFeedItem(rating ? new RatingFeedItem(c) : new FeedItem(c));
            }
        });
        configureToolbar(true, false);
        actionBar.setTitle(R.string.diary);
    }

    private Cursor queryItems() {
        // With a null selection the query returns all rows, sorted by timestamp descending so the
        // newest comes first.
        return getContentResolver().query(ProviderUris.FEED_ITEMS_URI, FeedItemColumns.ALL_COLUMNS,
                null, null, FeedItemColumns.TIMESTAMP + " DESC");
    }

    @Override
    protected int getDefaultItemId() {
        return R.id.menu_diary;
    }
}

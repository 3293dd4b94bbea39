/*
 * A feed list cell for the user's own items that adds a sharing status, an options popup and an
 * animated marker for active items to the base cell. The base constructor inflates the layout from
 * getLayoutId and calls the overridden initViews, which finds the extra views and builds the popup
 * menu before this constructor's own assignments run. setFeedItem then fills the base fields,
 * picks the sharing icon and text, and shows or hides the route menu entries. Menu clicks are
 * passed, together with the current item, to the listener.
 */
package hu.belmevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.resource.ResourceFactory;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.controller.FeedItemMenuListener;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.feed.model.ShareScope;

import java.util.Map;

@SuppressLint("ViewConstructor")
public class FeedItemListCellMyView extends FeedItemListCellView implements Handler.Callback,
        PopupMenu.OnMenuItemClickListener {

    private static final String TAG = FeedItemListCellMyView.class.getSimpleName();

    /**
     * Messages sent here come back to handleMessage on this thread's looper after setTypeMarker
     * has returned.
     */
    private final  Handler                    handler      = new Handler(this);
    private final  Map<String, int[]>         imageSizes;
    private final  FeedItemDao                feedItemDao;
    private final  FeedItemMenuListener       menuListener;
    /**
     * These view fields are set by initViews during the super constructor, so giving them
     * initializers here would overwrite those values with the initial ones.
     */
    private        ImageView                  sharingMarker;
    private        TextView                   sharingInfo;
    private        View                       optionsButton;
    private        PopupMenu                  optionsMenu;
    private        FeedItem                   feedItem;

    public FeedItemListCellMyView(Context context, ResourceFactory resourceFactory,
                                  ImageLoader imageLoader, Map<String, int[]> imageSizes, 
                                  FeedItemDao feedItemDao, FeedItemMenuListener menuListener) {
        super(context, resourceFactory, imageLoader);

        this.imageSizes = imageSizes;
        this.feedItemDao = feedItemDao;
        this.menuListener = menuListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_item_list_cell_my_view;
    }

    @Override
    public void setFeedItem(final FeedItem feedItem) {
        super.setFeedItem(feedItem);
        this.feedItem = feedItem;

        // A fresh click listener is set on each bind; the popup it shows is the one whose entries
        // updateMenuVisibility prepared for this item.
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.show();
            }
        });

        // The defaults apply to any scope other than EVERYONE and FRIENDS, which switch to their
        // own icon and text.
        int sharingMarkerId = R.drawable.feed_share_status_local;
        int sharingInfoId = R.string.feed_item_not_shared;
        switch (feedItem.getShareScope()) {
            case EVERYONE:
                sharingMarkerId = R.drawable.feed_share_status_everyone;
                sharingInfoId = R.string.feed_item_shared_everyone;
                break;
            case FRIENDS:
                sharingMarkerId = R.drawable.feed_share_status_friends;
                sharingInfoId = R.string.feed_item_shared_friends;
                break;
        }

        sharingMarker.setImageResource(sharingMarkerId);
        sharingInfo.setText(sharingInfoId);

        updateMenuVisibility(feedItem);
    }

    @Override
    protected void setTypeMarker(FeedItem feedItem) {
        // Active items get the active-marker drawable plus an empty message, so handleMessage
        // starts it if it is an AnimationDrawable; other items fall back to the base type markers.
        if (feedItem.isActive()) {
            typeMarker.setImageResource(R.drawable.feed_item_type_active_marker);
            handler.sendEmptyMessage(0);
        } else {
            super.setTypeMarker(feedItem);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The instanceof check skips starting when the current drawable is not an animation, for
        // example when a later bind has already replaced it with a static marker.
        if (typeMarker.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) typeMarker.getDrawable()).start();
        }
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        sharingMarker = findViewById(R.id.imgSharingMarker);
        sharingInfo = findViewById(R.id.txtSharingInfo);

        optionsButton = findViewById(R.id.optionsButton);
        optionsMenu = new PopupMenu(getContext(), optionsButton);
        optionsMenu.setOnMenuItemClickListener(this);
        optionsMenu.getMenuInflater().inflate(R.menu.feed_item_list_ctx_menu, optionsMenu.getMenu());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Without a listener the click is reported as unhandled by returning false.
        if (menuListener != null) {
            menuListener.onFeedItemMenuItemClick(item, feedItem);
            return true;
        }
        return false;
    }

    private void updateMenuVisibility(FeedItem feedItem) {
        final Menu menu = optionsMenu.getMenu();

        // With scope LOCAL both route entries are hidden; a shared rating item shows the 2D route
        // but not the 3D one; other shared items show both.
        final boolean isShared = feedItem.getShareScope() != ShareScope.LOCAL;

        menu.findItem(R.id.menuRoute2d).setVisible(isShared);
        final boolean is3dVisible = isShared && feedItem.getType() != FeedItemType.rating;
        menu.findItem(R.id.menuRoute3d).setVisible(is3dVisible);
        // The my group is switched on again on every bind.
        menu.setGroupVisible(R.id.my, true);
    }
}

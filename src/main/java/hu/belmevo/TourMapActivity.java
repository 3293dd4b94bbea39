package hu.belmevo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.toast.ToastHelper;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourChangedEvent;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.QuitTourDialog;
import hu.belmevo.group.TravelerGroup;
import hu.belmevo.map.MapFragmentActivity;
import hu.belmevo.map.fragment.MapFragment;
import hu.belmevo.map.fragment.TourMapFragment;
import hu.belmevo.map.skobbler.navi.SKNavigationHelper;

import javax.inject.Inject;

/**
 * The activity to display tour on a map view.
 */
public class TourMapActivity extends MapFragmentActivity {

    @Inject
    TravelerGroup travelerGroup;

    @Inject
    SKNavigationHelper naviHelper;

    @Inject
    ToastHelper toastHelper;

    private Tour tour;

    /**
     * Bound to the close action in registerSearchAction, so closing drops every queued media item.
     */
    private final Runnable stopMediaRunnable = new Runnable() {
        @Override
        public void run() {
            mediaQueue.clear();
        }
    };

    /**
     * Creates a new instance of TourMapActivity.
     */
    public TourMapActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The tour comes from the intent's data URI; it is stored both here and as the current
        // tour of belmeVo.
        tour = loadTour(intent.getData());
        belmeVo.setCurrentTour(tour);
        guide.activate();
    }

    private Tour loadTour(Uri uri) {
        return belmeVo.getTour(uri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, because another screen may have made a different tour current
        // while this one was paused.
        belmeVo.setCurrentTour(tour);

        // The navigating notification is shown only when sameCity holds.
        if (sameCity) {
            showNotification(R.string.navigating_to_tour_notification);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the activate call in onCreate; it runs before super.onDestroy so the guide is
        // stopped while the activity is still valid.
        guide.deactivate();

        super.onDestroy();
    }

    /**
     * Handles the tour end event.
     *
     * @param event the event to handle.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TourEndEvent event) {
        finish();
    }

    /**
     * Handles a change of the current tour.
     *
     * @param event the event to handle.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TourChangedEvent event) {
        // Only the stored tour's reference is replaced, and only when it equals the new current
        // tour, so a change to some other tour leaves this activity's tour alone.
        Tour currentTour = belmeVo.getCurrentTour();
        // Refresh the tour of the activity when it is still the current one.
        if (tour != null && tour.equals(currentTour)) {
            tour = currentTour;
        }
    }

    /**
     * Creates new tour map fragment.
     */
    @Override
    protected MapFragment createMapFragment() {
        return new TourMapFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_tour_map, menu);
        return true;
    }

    @Override
    protected void updateOptionsMenu(Menu menu) {
        super.updateOptionsMenu(menu);
        MenuItem galleryItem = menu.findItem(R.id.gallery_menuitem);
        galleryItem.setVisible(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled in priority order: navigation to the tour, which is stopped,
                // then pending media, then quit confirmation, and only then default handling.
                boolean isNavigating = naviHelper.isNavigatingToTour();
                if (isNavigating) {
                    naviHelper.stopNavigation();
                    guide.activate();
                } else if (mediaQueue.size() > 0) {
                    mediaQueue.clear();
                } else if (!showQuitDialogIfNeeded() && !super.onKeyDown(keyCode, event)) {
                    // Returned only when neither a confirmation dialog nor the default handling
                    // took the key.
                    return false;
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean handleUpNavigation() {
        // A confirmation dialog, when shown, takes the place of up navigation.
        return showQuitDialogIfNeeded() || super.handleUpNavigation();
    }

    private boolean showQuitDialogIfNeeded() {
        // Leaving while in a traveler group needs a quit-group confirmation first; this check
        // comes before the tour check.
        if (travelerGroup.getCurrentGroup() != null) {
            showConfirmQuitGroupDialog();

            return true;
        }

        if (isInTour()) {
            showQuitTourDialog();

            return true;
        }

        return false;
    }

    protected void showQuitTourDialog() {
        showDialogFragment(new QuitTourDialog());
    }

    protected boolean isInTour() {
        GuideState state = guide.getState();
        // A soft break counts as in tour too, so leaving during a break still asks for
        // confirmation.
        return state == GuideState.IN_TOUR || state == GuideState.IN_SOFT_BREAK;
    }

    @Override
    protected void registerSearchAction() {
        super.registerSearchAction();

        pendingActions.append(R.id.close, stopMediaRunnable);
    }

    /**
     * Handles the tour start event.
     *
     * @param event the event to handle.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TourStartEvent event) {
        showNotification(R.string.in_tour_notification);
    }

    private void showNotification(int messageID) {
        Notification notification = new NotificationCompat.Builder(this)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).setShowWhen(false).setSmallIcon(
                        R.drawable.ic_headset_white_24dp).setLargeIcon(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon)).setContentTitle(
                        getString(R.string.guide_is_on)).setContentText(
                        getString(messageID)).setContentIntent(
                        PendingIntent.getActivity(this, 0, new Intent(this, TransientActivity.class),
                                0)).build();
        // Passed to lifecycleHelper rather than posted here, so a later call replaces the earlier
        // notification.
        lifecycleHelper.setNotification(notification);
    }
}

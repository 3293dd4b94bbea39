/*
 * Shows the current tour on a map and, on a fresh creation for an unpurchased tour with stops,
 * runs a one-time tour preview. The onEventMainThread handlers for tour start, update and end all
 * call refreshTourState, as does onViewCreated. refreshTourState starts the preview only in the
 * BROWSE_TOUR or IDLE guide state. previewPending is set in onCreate and cleared on the first run
 * of startTourPreview, so later refreshes do nothing. Unless the app is online-for-free, a
 * one-shot listener waits for the guide to load and then shows a dialog offering to buy the tour's
 * bundle.
 */
package hu.belmevo.map.fragment;

import android.os.Bundle;
import android.view.View;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.controller.CommandController;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.guide.event.GuideLoadedEvent;
import com.pocketguideapp.sdk.guide.event.GuideReadyEvent;
import com.pocketguideapp.sdk.map.event.JoinRequestEvent;
import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.model.GeoPoint;
import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.text.PriceFormatter;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.event.TourUpdateEvent;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourSession;
import com.pocketguideapp.sdk.tour.model.TourStop;
import com.skobbler.ngx.routing.SKRouteManager;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.JoinTourDialog;
import hu.belmevo.map.event.TrackLogEvent;
import hu.belmevo.map.skobbler.AbstractSkobblerMapController;
import hu.belmevo.map.skobbler.SkTourMapView;
import hu.belmevo.map.skobbler.SkTourOverlayAdapter;
import hu.belmevo.map.tap.TapHandler;
import hu.belmevo.map.tap.TourTapHandlerStrategy;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class TourMapFragment extends MapFragment {

    @Inject
    BelmeVo belmeVo;
    @Inject
    Provider<SkTourOverlayAdapter> overlayAdapterProvider;
    @Inject
    CommandController tourCommandController;
    @Inject
    @Named("ONLINE_FOR_FREE")
    boolean onlineForFree;
    @Inject
    TourTapHandlerStrategy tapHandlerStrategy;

    /**
     * Tag under which fragmentHelper shows the preview dialog and later dismisses it.
     */
    private final String previewTag = "TOUR_PREVIEW";
    /**
     * Tour preview is started only once, after a fresh creation.
     **/
    private boolean previewPending;

    @Override
    protected GeoPoint createDefaultMapCenter() {
        return getTourState().getCenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending only with no saved state and an unpurchased tour that has at least one stop, so
        // a recreated fragment never previews again.
        previewPending = savedInstanceState == null && restoreMapCenter();
        // Removes any preview dialog still shown under the tag, so a recreated fragment does not
        // keep a stale one.
        fragmentHelper.dismissDialog(previewTag);
    }

    /**
     * Despite its name, this changes nothing and returns whether the current tour is unpurchased
     * and has stops; onCreate uses it to set previewPending.
     */
    public boolean restoreMapCenter() {
        Tour tour = getTourState();
        return !tour.isPurchased() && tour.getStopCount() > 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshTourState();
    }


    @Override
    public void onPause() {
        // The tour session is paused before the superclass pause runs.
        getTourSession().pause();
        super.onPause();
    }

    private Tour getTourState() {
        return belmeVo.getCurrentTour();
    }

    @Override
    protected MapView createMapView() {
        SkTourMapView mapView = new SkTourMapView(getActivity());
        getOverlayAdapter().attachMapView(mapView);
        return mapView;
    }

    private void refreshTourState() {
        GuideState guideState = getGuideInfo();
        // In any other guide state a refresh leaves the map alone and previewPending stays set.
        if (guideState == GuideState.BROWSE_TOUR ||
                guideState == GuideState.IDLE) {
            startTourPreview();
        }
    }

    private AbstractSkobblerMapController getOverlayAdapter() {
        return overlayAdapterProvider.get();
    }

    public void onEventMainThread(JoinRequestEvent msg) {
        showJoinDialog();
    }

    private void showJoinDialog() {
        JoinTourDialog joinTourDialog = new JoinTourDialog();
        joinTourDialog.show(getFragmentManager(), "JOINBUTTON");
    }


    public void onEventMainThread(TourStartEvent ignore) {
        refreshTourState();
    }

    public void onEventMainThread(GuideReadyEvent event) {
        // mapView is the superclass field; it is reloaded once the guide reports ready.
        mapView.reload();
    }

    @Override
    protected TapHandler getTapController() {
        return tapHandlerStrategy;
    }

    public void onEventMainThread(TrackLogEvent event) {
        mapView.setTrackLogVisibility(event.isVisible());
        // Changing track log visibility alone does not redraw, so the map view is invalidated
        // afterwards.
        invalidateMapView();
    }

    public void onEventMainThread(TourEndEvent event) {
        refreshTourState();
    }

    @Override
    public void onDestroy() {
        // reset route information which is no longer needed
        SKRouteManager.getInstance().clearCurrentRoute();
        super.onDestroy();
    }

    private TourSession getTourSession() {
        return getTourState().getSession();
    }

    public void onEventMainThread(TourUpdateEvent ignore) {
        refreshTourState();
    }

    private void startTourPreview() {
        if (previewPending) {
            if (!onlineForFree) {
                // Anonymous subscriber that unregisters itself on its first GuideLoadedEvent, so
                // each registration shows the dialog at most once.
                eventBus.register(new Object() {
                    public void onEventMainThread(GuideLoadedEvent ev) {
                        PreviewDialogFragment dialog = new PreviewDialogFragment();
                        fragmentHelper.showDialog(previewTag, dialog);
                        eventBus.unregister(this);
                    }
                });
            }
            // The stop is played automatically only if it allows auto play and nothing is queued,
            // so the preview never interrupts media already playing.
            TourStop startTour = getTourSession().getCurrentStop();
            if (startTour.isAutoPlayable() && mediaQueue.isEmpty() ) {
                tapHandlerStrategy.playStop(
                        startTour, MediaQueue.StartMode.AUTOMATIC
                );
            }
            // Cleared on every path, including online-for-free, so later tour events cannot start
            // the preview a second time.
            previewPending = false;
        }
    }

    @Override
    protected int getDefaultZoom() {
        return 17;
    }

    /**
     * Confirmation dialog whose title, explanation and buy label with the formatted bundle price
     * are all set in onCreate; the positive button starts the purchase.
     */
    public static class PreviewDialogFragment extends ConfirmationDialogFragment {
        @Inject
        BundleDao daoBundle;
        @Inject
        PurchaseController purchaseController;
        @Inject
        PriceFormatter priceFormat;
        @Inject
        BelmeVo belmeVo;

        private Bundle2 bundle;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(R.string.tour_preview_title);
            setMessage(R.string.tour_preview_explanation);
            // The bundle for the current tour id is kept in a field, so the purchase uses the same
            // bundle whose price the button shows.
            bundle = daoBundle.getBundleForTour(belmeVo.getCurrentTour().getId());
            setPositiveButton(getString(R.string.buy,
                    priceFormat.format(bundle.getPrice())));
        }

        @Override
        protected void onPositiveButton() {
            purchaseController.purchase(bundle, null);
        }
    }
}

/*
 * Starts a tour by making it the current tour on BelmeVo, then either opens TourMapActivity for
 * its URI or shows a restart dialog when the guide is mid-walk on that same tour. restartTour and
 * continueTour act on the current tour, so startTour must have set it first. Three flags, set from
 * outside, each skip the dialog.
 */
package hu.belmevo.tour.controller;

import android.app.Activity;
import android.content.Intent;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.TourMapActivity;

import javax.inject.Inject;

/**
 * Opens the chosen tour on the tour map (TourMapActivity). When the guide is already walking that
 * tour, the {@link RestartTourDialog} asks first, unless asking is switched off.
 */
public class StartTourControllerImpl implements StartTourController {

    static final String RESTART_DIALOG = "RESTART_TOUR_DIALOG";

    private final Activity activity;
    private final BelmeVo belmeVo;
    private final GuideManager guide;
    private final FragmentHelper fragmentHelper;
    private boolean startAutomatically;
    private boolean groupSlave;
    private boolean skipConfirmation;

    @Inject
    StartTourControllerImpl(Activity activity, BelmeVo belmeVo, GuideManager guide,
                            FragmentHelper fragmentHelper) {
        this.activity = activity;
        this.belmeVo = belmeVo;
        this.guide = guide;
        this.fragmentHelper = fragmentHelper;
    }

    @Override
    public void startTour(Tour tour) {
        belmeVo.setCurrentTour(tour);
        // Example: the guide is IN_TOUR on tour id 7 and tour 7 is chosen with all flags false, so
        // the dialog shows; with any flag true, or another tour chosen, the map opens directly.
        if (isWalked(tour) && !startAutomatically && !groupSlave && !skipConfirmation) {
            fragmentHelper.showDialog(RESTART_DIALOG, new RestartTourDialog());
        } else {
            openMap(tour);
        }
    }

    private boolean isWalked(Tour tour) {
        GuideState state = guide.getState();
        Tour walked = guide.getTour();
        // Only the IN_TOUR and IN_SOFT_BREAK states count as walking; in any other state the map
        // opens without asking.
        return walked != null && walked.getId() == tour.getId()
                && (state == GuideState.IN_TOUR || state == GuideState.IN_SOFT_BREAK);
    }

    /** Ends the walk of the chosen tour and opens it from its first stop. */
    public void restartTour() {
        Tour tour = belmeVo.getCurrentTour();
        // Stops the guide and resets the tour's session before the map opens, so the map opens on
        // a reset session.
        guide.stop();
        tour.getSession().reset();
        openMap(tour);
    }

    /** Opens the chosen tour where its walk is. */
    public void continueTour() {
        openMap(belmeVo.getCurrentTour());
    }

    private void openMap(Tour tour) {
        // The intent carries the tour's URI as its data, and setClass aims it explicitly at
        // TourMapActivity.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, tour.getUri()).setClass(activity, TourMapActivity.class));
    }

    @Override
    public void setStartAutomatically(boolean startAutomatically) {
        this.startAutomatically = startAutomatically;
    }

    @Override
    public void setGroupSlave(boolean groupSlave) {
        this.groupSlave = groupSlave;
    }

    @Override
    public void setSkipConfirmation(boolean skipConfirmation) {
        this.skipConfirmation = skipConfirmation;
    }
}

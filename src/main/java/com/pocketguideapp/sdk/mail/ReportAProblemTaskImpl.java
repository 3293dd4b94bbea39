/*
 * The three setters overwrite the same subject, so whichever ran last before run() names the
 * report, and run() builds a new mail from it on every call.
 */
package com.pocketguideapp.sdk.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.tour.model.Tour;

import javax.inject.Inject;

/**
 * Opens the mail app with a problem report about the shown tour or bundle.
 */
public class ReportAProblemTaskImpl implements Runnable {

    private final Context context;
    /**
     * Name of the tour, bundle or POI; it stays null until a setter runs.
     */
    private String subject;

    @Inject
    public ReportAProblemTaskImpl(Context context) {
        this.context = context;
    }

    public void setTour(Tour tour) {
        subject = tour.getName();
    }

    public void setBundle(Bundle2 bundle) {
        subject = bundle.getName();
    }

    public void setPoi(Poi poi) {
        subject = poi.getName();
    }

    @Override
    public void run() {
        // An ACTION_SENDTO with a bare mailto: Uri offers only mail apps and leaves the recipient
        // to the user. NEW_TASK lets a context that is not an activity start the chooser.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Problem: " + subject), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

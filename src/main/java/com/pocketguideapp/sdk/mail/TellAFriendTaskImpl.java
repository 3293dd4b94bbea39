/*
 * Both setters overwrite the same text, so the last one called before run() decides what is
 * shared; run() wraps an ACTION_SEND of type text/plain in a chooser.
 */
package com.pocketguideapp.sdk.mail;

import android.content.Context;
import android.content.Intent;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.tour.model.Tour;

import javax.inject.Inject;

/**
 * Shares the name of the shown tour or bundle through the apps that send text.
 */
public class TellAFriendTaskImpl implements Runnable {

    private final Context context;
    private String text;

    @Inject
    public TellAFriendTaskImpl(Context context) {
        this.context = context;
    }

    public void setTour(Tour tour) {
        text = tour.getName();
    }

    public void setBundle(Bundle2 bundle) {
        text = bundle.getName();
    }

    @Override
    public void run() {
        // Only the name goes out, as EXTRA_TEXT with no subject; NEW_TASK lets a context that is
        // not an activity start the chooser.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

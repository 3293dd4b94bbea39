package com.pocketguideapp.sdk.igp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import hu.belmevo.tickets.ActivitiesAndTickets;

import javax.inject.Inject;

/**
 * Opens a tickets web page in the app's tickets screen, for when tickets are not booked natively.
 */
public class TicketsController {

    private final Context context;

    private String url;

    @Inject
    public TicketsController(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void open() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, ActivitiesAndTickets.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

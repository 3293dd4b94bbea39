package com.pocketguideapp.sdk.web.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pocketguideapp.sdk.condition.Condition;

/**
 * Opens a url in the browser when the network restriction lets the network be used.
 */
public class ShowInExternalBrowserCommand {

    private final Activity activity;
    private final Condition restriction;

    public ShowInExternalBrowserCommand(Activity activity, Condition restriction) {
        this.activity = activity;
        this.restriction = restriction;
    }

    public void execute(String url) {
        if (url != null && restriction.isSatisfied()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}

package com.pocketguideapp.sdk.web.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with a tel: uri, e.g. "tel:+12025550101".
 */
public class DialPhoneCommand {

    private final Activity activity;

    public DialPhoneCommand(Activity activity) {
        this.activity = activity;
    }

    public void execute(String telUri) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }
}

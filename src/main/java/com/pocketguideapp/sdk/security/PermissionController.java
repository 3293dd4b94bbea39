/*
 * Holds the permissions an activity needs and compares them with what the system has granted,
 * through ContextCompat. A caller sets the list, asks for the missing ones and requests them with
 * a request code; the answers arrive through the activity's onRequestPermissionsResult with that
 * code. When a request is refused, openSettings can send the user to the app's settings page.
 */
package com.pocketguideapp.sdk.security;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests a set of runtime permissions for an activity.
 */
public class PermissionController {

    private final FragmentActivity activity;

    /**
     * Empty until set, so without a set call no permission is missing and hasAllPermissions is
     * true.
     */
    private List<String> requiredPermissions = new ArrayList<String>();

    public PermissionController(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionController setRequiredPermissions(String... permissions) {
        // Replaces the list rather than adding to it, and returns this so the call can follow the
        // constructor.
        requiredPermissions = Arrays.asList(permissions);
        return this;
    }

    /**
     * Checked again on each call, so a grant made in settings shows up at once; the order follows
     * the set call.
     */
    public List<String> getMissingPermissions() {
        final List<String> missing = new ArrayList<String>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean hasAllPermissions() {
        return getMissingPermissions().isEmpty();
    }

    public void requestPermissions(int requestCode, List<String> permissions) {
        requestPermissions(requestCode, permissions, new ArrayList<String>());
    }

    /**
     * Asks for the given permissions and, in the same prompt, for the optional ones.
     */
    public void requestPermissions(int requestCode, List<String> permissions, List<String> optional) {
        final List<String> all = new ArrayList<String>(permissions);
        all.addAll(optional);
        ActivityCompat.requestPermissions(activity, all.toArray(new String[all.size()]), requestCode);
    }

    /**
     * Opens the system settings page of the app, where permissions are granted.
     */
    public void openSettings() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}

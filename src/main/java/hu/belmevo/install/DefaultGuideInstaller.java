package hu.belmevo.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the default BelmeVo guide, the edition that is bound to no operator.
 */
public final class DefaultGuideInstaller {

    static final String DEFAULT_GUIDE = "hu.belmevo";

    private DefaultGuideInstaller() {
    }

    public static void install(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DEFAULT_GUIDE)));
    }
}

package com.pocketguideapp.sdk.web;

import android.support.v4.app.Fragment;

/**
 * Shows a native fragment in place of a web page that cannot be shown.
 */
public interface NativeFallbackController {

    /**
     * Supplies the web page and the native fragment, and shows the latter.
     */
    interface FragmentCallback {

        WebPageFragment getWebPageFragment();

        Fragment createNativeFragment();

        void showNativeFragment(Fragment fragment);
    }

    void setCallback(FragmentCallback callback);

    void setEnabled(boolean enabled);
}

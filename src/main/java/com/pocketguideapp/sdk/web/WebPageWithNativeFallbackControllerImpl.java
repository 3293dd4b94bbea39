package com.pocketguideapp.sdk.web;

import com.pocketguideapp.sdk.fragment.Tab;

import javax.inject.Inject;

/**
 * Falls back to the native fragment when there is no web page, the page is not available offline,
 * or the fallback is forced.
 */
public class WebPageWithNativeFallbackControllerImpl implements NativeFallbackController {

    private FragmentCallback callback;

    private boolean forceNativeFallback;

    private Tab tab;

    @Inject
    public WebPageWithNativeFallbackControllerImpl() {
    }

    @Override
    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public void setForceNativeFallback(boolean forceNativeFallback) {
        this.forceNativeFallback = forceNativeFallback;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        WebPageFragment page = callback.getWebPageFragment();
        if (page == null || forceNativeFallback || !page.isPageAvailable()) {
            callback.showNativeFragment(callback.createNativeFragment());
        }
    }
}

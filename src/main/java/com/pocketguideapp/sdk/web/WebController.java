package com.pocketguideapp.sdk.web;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.Tab;

import javax.inject.Inject;

/**
 * Shows a screen's info page in its container: the listener's web page when it has one, its
 * native info fragment otherwise. Back steps through the web page's history first.
 */
public class WebController {

    /**
     * The screen that supplies the pages and hears which one is shown.
     */
    public interface Listener {

        WebPageFragment getWebPageFragment();

        Fragment createInfoFragment();

        void onFragmentChanged(Fragment fragment);
    }

    private final FragmentHelper fragmentHelper;

    private Listener listener;

    private int containerId;

    private Fragment current;

    private boolean enabled;

    private boolean active;

    private boolean mapEnabled;

    private boolean tabsVisible;

    private boolean navigationEnabled = true;

    private Tab tab;

    @Inject
    public WebController(FragmentHelper fragmentHelper) {
        this.fragmentHelper = fragmentHelper;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    /**
     * Enabling shows the page.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            reset();
        }
    }

    /**
     * Shows the start page again.
     */
    public void reset() {
        WebPageFragment page = listener.getWebPageFragment();
        current = page != null ? page : listener.createInfoFragment();
        if (current != null) {
            fragmentHelper.replace(containerId, current);
            listener.onFragmentChanged(current);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    public void setTabsVisible(boolean tabsVisible) {
        this.tabsVisible = tabsVisible;
    }

    public void setNavigationEnabled(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    /**
     * Steps back in the web page's history; false when there is none.
     */
    public boolean goBack() {
        if (navigationEnabled && current instanceof WebPageFragment && ((WebPageFragment) current).canGoBack()) {
            ((WebPageFragment) current).goBack();
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && goBack();
    }
}

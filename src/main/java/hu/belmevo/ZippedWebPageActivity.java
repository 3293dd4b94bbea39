/*
 * Shows a downloaded web page bundle in a WebPageFragment configured from intent extras. The
 * fragment is reused from R.id.frame if present, otherwise created once. It is attached on every
 * resume and removed on every stop. Back and the home item both go through goBack, which closes an
 * open navigation drawer first, then steps back in page history, and finishes only when neither
 * applies. Between onCreate and onDestroy the activity listens on activityScopeEventBus. It
 * finishes on any DownloadEvent, or on a WebPageBundleEvent once the page is no longer available.
 */
package hu.belmevo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pocketguideapp.sdk.download.DownloadEvent;
import com.pocketguideapp.sdk.download.WebPageBundleEvent;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;

public class ZippedWebPageActivity extends BaseBelmeVoActivity {

    /**
     * Set in initFragment during onCreate; every later lifecycle, menu and event method relies on
     * it being non-null.
     */
    protected WebPageFragment webPageFragment;

    public ZippedWebPageActivity() {
        super(EventType.NORMAL, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureToolbar(true, true);
        setContentView(R.layout.frame);
        initFragment();
        // Registered after initFragment, so event handlers that read webPageFragment find it set.
        activityScopeEventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        activityScopeEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fragment is attached again on resume and removed in onStop.
        attachFragment(webPageFragment);
    }

    private void initFragment() {
        Fragment fragment = findFragment(R.id.frame);
        // A recreated activity can find its fragment already in the frame; reusing it avoids
        // adding a second page.
        if (fragment == null) {
            webPageFragment = createFragment();
            replaceFragment(R.id.frame, webPageFragment);
        } else {
            webPageFragment = (WebPageFragment) fragment;
        }
    }

    protected WebPageFragment createFragment() {
        WebPageFragment ret;
        Bundle extras = getIntent().getExtras();
        ret = new WebPageFragment();
        // Without extras the fragment is returned with no base URL, page id or language set.
        if (extras != null) {
            ret.setBaseUrl(extras.getString("EXTRA_BASE_URL"));
            ret.setPageId(extras.getString("EXTRA_PAGE_ID"));
            ret.setPreferredLanguage(extras.getString("EXTRA_PREFFERED_LANG"));
            // A missing key reads as false, so downloading is not forced by default.
            ret.setForceToDownload(extras.getBoolean("EXTRA_FORCE_TO_DOWNLOAD"));
        }
        return ret;
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop; onResume attaches it again.
        removeFragment(webPageFragment);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        } else if (item.getItemId() == R.id.close) {
            finish();
        }

        // Every item counts as handled, including ids other than home and close.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        if (isNavigationDrawerOpen()) {
            toggleDrawer();
        } else if (webPageFragment.canGoBack()) {
            webPageFragment.goBack();
        } else {
            finish();
        }
    }

    /**
     * Handles the WebPageBundleEvent.
     */
    public void onEventMainThread(WebPageBundleEvent event) {
        // finish when the page can no longer be shown
        if (!webPageFragment.isPageAvailable()) {
            // Closes the screen instead of leaving an unavailable page displayed.
            finish();
        }
    }

}

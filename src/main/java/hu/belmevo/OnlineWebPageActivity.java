package hu.belmevo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.download.DownloadEvent;
import com.pocketguideapp.sdk.download.DownloadFailedEvent;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.event.SettingsChangedEvent;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.AllowDataRoamingDialog;
import hu.belmevo.network.NetworkRestriction;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A simple activity to open the URL in the intent in the web view.
 */
public class OnlineWebPageActivity extends BaseBelmeVoActivity {

  /**
   * Registered only between onResume and onPause, so download events are handled only while the
   * page is in the foreground.
   */
  private final OnlineWebPageActivity.NetworkEventListener eventListener = new OnlineWebPageActivity.NetworkEventListener();
  @Inject
  NetworkRestriction networkRestriction;
  @Inject
  @Named("INTERNET_AVAILABLE")
  Condition internetAvailable;
  /**
   * Whether the last page load failed and the page should be loaded again.
   */
  private boolean pendingReload;
  /**
   * Whether the network is to be blocked currently.
   */
  private boolean networkBlocked;
  /**
   * Whether the initial load (which is not a failure re-try) is pending, i.e. its onFinished event
   * did not happen.
   */
  private boolean initialLoadPending = true;
  private ProgressBar progressBar;
  protected WebView webView;

  public OnlineWebPageActivity() {
    super(EventType.STICKY, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.online_web_page);

    configureToolbar(true, true);
    // Empty title so the toolbar shows no text.
    actionBar.setTitle("");

    webView = findViewById(R.id.onlineWebView);
    progressBar = findViewById(R.id.webProgressBar);

    configureWebView();
    // Network blocking must be applied before the first load, or a restricted connection could
    // start loading.
    refreshNetworkRestriction();

    // Cleared after refreshNetworkRestriction, so that call never retries before the first load.
    pendingReload = false;

    if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
      // A dialog saved with the old instance would otherwise stay over the restored page.
      dismissDefaultDialog(); // possible loading dialog
    }

    // A restored page has history and is reloaded; a fresh one loads the intent URL.
    loadPageOrReload();
  }

  public class PageWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Links open in this web view instead of being handed to another app.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
      progressBar.setVisibility(View.GONE);
      // A load that ends after an error notifies onPageFinishedAfterError; otherwise the first
      // load notifies onInitialLoad once.
      if (pendingReload) {
        onPageFinishedAfterError();
      } else {
        runInitialLoadOnce();
      }
      webView.postDelayed(new Runnable() {

        @Override
        public void run() {
          // Redraw the web view after a short delay.
          webView.invalidate();
        }
      }, 400);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // show a dialog to indicate
      // - no network connectivity available, or
      // - the need of roaming to access the page, or
      // - a download error.
      pendingReload = true;
      // No dialog is shown while the activity is finishing.
      if (!isFinishing()) {
        if (!internetAvailable.isSatisfied()) {
          showNoNetworkDialog();
        } else {
          if (networkBlocked) {
            // Internet exists but loads are blocked by the restriction, so roaming must be
            // allowed.
            showDataRoamingDialog();
          } else {
            showDownloadErrorDialog();
          }
        }
      }
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  /**
   * Event listener to react on download events.
   */
  public class NetworkEventListener {

    /**
     * After a download, load the page again.
     */
    public void onEventMainThread(DownloadEvent event) {
      retryLoad();
    }

    public void onEventMainThread(DownloadFailedEvent event) {
      // A failed download closes the page.
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.web_page_menu, menu);
    return true;
  }

  /**
   * Hook called once, when the first load finishes.
   */
  protected void onInitialLoad() {
  }

  /**
   * Hook called when a load finishes after a retry.
   */
  protected void onPageFinishedAfterError() {
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }

  private void loadPageOrReload() {
    if (webView.canGoBack()) {
      webView.reload();
    } else {
      webView.loadUrl(getPageUrl());
    }
  }

  protected String getPageUrl() {
    return getIntent().getDataString();
  }

  @SuppressLint("SetJavaScriptEnabled")
  protected void configureWebView() {
    installWebViewClient();
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setLightTouchEnabled(false);
    webSettings.setSupportZoom(true);
  }

  public void installWebViewClient() {
    webView.setWebViewClient(new PageWebViewClient());
  }

  public void onEventMainThread(ConnectivityEvent event) {
    refreshNetworkRestriction();
  }

  private void refreshNetworkRestriction() {
    // Re-read on every connectivity or settings change.
    networkBlocked = networkRestriction.isRestricted();
    applyNetworkSettings();
  }

  public void onEventMainThread(DataRoamingEvent event) {
    if (!event.isAllowed()) {
      // Roaming refused: the page cannot load, so close.
      finish();
    }
  }

  public void onEventMainThread(SettingsChangedEvent event) {
    refreshNetworkRestriction();
  }

  @Override
  protected void onResume() {
    super.onResume();
    eventBus.register(eventListener);
    // Audio stops whenever this page is shown.
    belmeVo.getMediaPlayer().stop();
    // A load that failed while paused is retried on return.
    if (pendingReload) {
      retryLoad();
    }
  }

  @Override
  protected void onPause() {
    eventBus.unregister(eventListener);
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Restored in onCreate, so the pages browsed to come back instead of the intent URL.
    webView.saveState(outState);
  }

  /**
   * Blocks or allows network loads of the web view according to the current network restriction.
   */
  private void applyNetworkSettings() {
    WebSettings webSettings = webView.getSettings();

    webSettings.setBlockNetworkLoads(networkBlocked);
    // Images are blocked along with other network loads.
    webSettings.setBlockNetworkImage(networkBlocked);

    // Retries right away when a change lifts the block on a failed page.
    if (pendingReload && !networkBlocked) {
      // if a load failed and the network is not blocked now, attempt a new load.
      retryLoad();
    }
  }

  /**
   * Event listener for the home menu press. If the web view can go back - press back on it, else
   * finish the activity.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      goBackOrFinish();
    } else if (item.getItemId() == R.id.close) {
      finish();
    }
    return true;
  }

  private void showDataRoamingDialog() {
    showDialogFragment(AllowDataRoamingDialog.newEnableRoamingDialog());
  }

  private void showDownloadErrorDialog() {
    showDialogFragment(new DownloadErrorDialog());
  }

  public void showNoNetworkDialog() {
    showDialogFragment(new NoNetworkDialog());
  }

  /**
   * Capture the BACK key and send the webview back if possible, else finish the activity.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always goes back in the page or closes the activity; it is never passed to the base
    // class.
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
      goBackOrFinish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Dismisses the dialog and loads the page again.
   */
  public void retryLoad() {
    dismissDefaultDialog();
    // Cleared before reload so a later onPageFinished is not treated as post-error unless a new
    // error occurs.
    pendingReload = false;
    webView.reload();
  }

  public void goBackOrFinish() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  /**
   * initialLoadPending stays false afterwards, so onInitialLoad runs at most once per activity
   * instance.
   */
  protected void runInitialLoadOnce() {
    if (initialLoadPending) {
      onInitialLoad();
      initialLoadPending = false;
    }
  }
}

/*
 * Shows the news page from NewsController in a WebView built in code. At creation the URL is
 * loaded and marked as seen, and the view is inserted first in the layout's container. Back
 * presses step through the web history before leaving the screen, and the toolbar home and close
 * items finish the activity.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pocketguideapp.sdk.event.EventType;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.news.NewsController;
import hu.belmevo.web.NewsWebViewClient;

import javax.inject.Inject;

public class NewsActivity extends BaseBelmeVoActivity {

  @Inject
  NewsController newsController;
  private WebView webView;

  public NewsActivity() {
    super(EventType.NONE, false, ToolbarMode.TOOLBAR);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created in code, so it can be configured and start loading before setContentView and then be
    // inserted into the layout.
    webView = new WebView(this);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setLightTouchEnabled(true);
    webSettings.setSupportZoom(true);
    webView.setWebViewClient(new NewsWebViewClient(this));
    webView.loadUrl(newsController.getNewsUrl());
    // Marked as seen as soon as loading begins, whether or not the page later loads successfully.
    newsController.markAsSeen();

    setContentView(R.layout.news);

    configureToolbar(true, true);

    ((ViewGroup) findViewById(R.id.webViewContainer)).addView(webView, 0);

    configureToolbar(true, true);
    actionBar.setTitle(R.string.news);

    webView.postDelayed(new Runnable() {

      @Override
      public void run() {
        // Redraw the web view after a short delay.
        webView.invalidate();
      }
    }, 400);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent ev) {
    // Back leaves the screen only once the web view has no history left to go back through.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, ev);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.web_page_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.close) {
      finish();
    }
    // Returns true for every item, so no menu selection ever reaches the superclass handler.
    return true;
  }
}

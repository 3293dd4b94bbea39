/*
 * Hands every link followed in the WebView to an ACTION_VIEW intent started from the held
 * activity, so the page itself never navigates. Subclasses override shouldOverrideUrlLoading to
 * keep some links in the view.
 */
package hu.belmevo.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of an app page in the browser.
 */
public class BelmeVoWebViewClient extends WebViewClient {

    protected final Activity activity;

    public BelmeVoWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true tells the WebView the load is handled, so it does not load the URL
        // itself.
        return true;
    }
}

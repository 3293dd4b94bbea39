package hu.belmevo.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Keeps the news site's own pages in the news view; other links open in the browser.
 */
public class NewsWebViewClient extends BelmeVoWebViewClient {

    public NewsWebViewClient(Activity activity) {
        super(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String current = view.getUrl();
        if (current != null && android.net.Uri.parse(current).getHost() != null
                && android.net.Uri.parse(current).getHost().equals(android.net.Uri.parse(url).getHost())) {
            return false;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}

/*
 * Web page screen for the partner offer. It sets the action bar title and exposes a JavaScript
 * bridge to the loaded page. After every page load it runs a script that shifts the page content
 * down below an optional header-bottom element, and it posts a page-opened event before the
 * superclass's initial load.
 */
package hu.belmevo.tickets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import hu.belmevo.OnlineWebPageActivity;
import hu.belmevo.bundle.Washington_lite.R;

public class ActivitiesAndTickets extends OnlineWebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.partner_offer);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void configureWebView() {
        super.configureWebView();

        // Exposes an object to page JavaScript under the name "BelmeVoIGP", so the loaded page
        // can post events to the app's event bus.
        webView.addJavascriptInterface(new TicketsJavascriptInterface(eventBus), "BelmeVoIGP");
    }

    @Override
    public void installWebViewClient() {
        webView.setWebViewClient(new PageWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script adds the header-bottom element's computed height to the content's top
                // padding. For example, 20px padding and a 56px-tall header-bottom give 76px;
                // without that element the padding is unchanged. It runs before the superclass's
                // onPageFinished.
                String javaScript = "javascript: " +
                        "var paddingTop = window.getComputedStyle(document.getElementById('content')).getPropertyValue('padding-top').replace('px', '') * 1;" +
                        "var headerBottom = document.getElementById('header-bottom');" +
                        "if (headerBottom) {" +
                        " var paddingBottom = window.getComputedStyle(headerBottom).getPropertyValue('height').replace('px', '') * 1;" +
                        " document.getElementById('content').style.paddingTop = (paddingTop + paddingBottom).toString() + 'px';"+
                        "}";
                view.loadUrl(javaScript);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onInitialLoad() {
        // The opened event is posted before the superclass starts its initial load.
        eventBus.post(TicketsPageOpenedEvent.INSTANCE);
        super.onInitialLoad();
    }
}

package hu.belmevo.igp;

import android.webkit.JavascriptInterface;

import com.pocketguideapp.sdk.igp.Deal;

import de.greenrobot.event.EventBus;

import hu.belmevo.igp.events.DealOpenedEvent;

/**
 * The bridge the deal page calls as BelmeVoIGP: the page tells when the user takes the deal.
 */
public class DealJavascriptInterface {

    private final EventBus eventBus;

    private final Deal deal;

    public DealJavascriptInterface(EventBus eventBus, Deal deal) {
        this.eventBus = eventBus;
        this.deal = deal;
    }

    @JavascriptInterface
    public void dealTaken() {
        eventBus.post(new DealOpenedEvent(deal));
    }
}

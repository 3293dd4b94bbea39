package hu.belmevo.tickets;

import android.webkit.JavascriptInterface;

import de.greenrobot.event.EventBus;

/**
 * The "BelmeVoIGP" object of the activities and tickets page: the page reports its bookings here.
 */
public class TicketsJavascriptInterface {

    private final EventBus eventBus;

    public TicketsJavascriptInterface(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @JavascriptInterface
    public void bookingResult(boolean success) {
        eventBus.post(new BookingResultEvent(success));
    }
}

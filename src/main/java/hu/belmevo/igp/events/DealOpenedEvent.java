package hu.belmevo.igp.events;

import com.pocketguideapp.sdk.igp.Deal;

/**
 * Posted when the page of a partner's deal opens, and by the page when the user takes the deal.
 */
public class DealOpenedEvent {

    private final Deal deal;

    public DealOpenedEvent(Deal deal) {
        this.deal = deal;
    }

    public Deal getDeal() {
        return deal;
    }
}

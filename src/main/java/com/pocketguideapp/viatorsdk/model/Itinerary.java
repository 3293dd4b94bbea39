/*
 * Wraps the list of booked item summaries; the list stays null until something sets it.
 */
package com.pocketguideapp.viatorsdk.model;

import java.util.List;

public class Itinerary {

    private List<BookingItemSummary> itemSummaries;

    public List<BookingItemSummary> getItemSummaries() {
        return itemSummaries;
    }
}

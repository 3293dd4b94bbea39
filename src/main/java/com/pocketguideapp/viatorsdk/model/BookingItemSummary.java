package com.pocketguideapp.viatorsdk.model;

/**
 * One booked product of an itinerary. Zero confirmation hours means it is confirmed at once.
 */
public class BookingItemSummary {

    private String productTitle;
    private int hoursConfirmed;

    public String getProductTitle() {
        return productTitle;
    }

    public int getHoursConfirmed() {
        return hoursConfirmed;
    }
}

package com.pocketguideapp.viatorsdk.model;

/**
 * The priced, not yet booked, itinerary of a booking request.
 */
public class Offer {

    private Itinerary itinerary;

    public Itinerary getItinerary() {
        return itinerary;
    }
}

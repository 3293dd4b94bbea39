package com.pocketguideapp.viatorsdk.model;

/**
 * A pickup hotel. The ids "local", "notBooked" and "notListed" are choices, told by their hotel
 * string instead of a name.
 */
public class Hotel {

    private String id;
    private String name;
    private String hotelString;
    private String address;
    private String postcode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHotelString() {
        return hotelString;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * The text the hotel search matches.
     */
    @Override
    public String toString() {
        return name != null ? name : hotelString;
    }
}

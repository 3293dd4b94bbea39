/*
 * Stands in for the Skobbler SKMaps SDK's SKReverseGeocoderManager (served only by its vendor):
 * the app only provides it for injection, and nothing asks it for an address.
 */
package com.skobbler.ngx.reversegeocode;

public class SKReverseGeocoderManager {

    private static final SKReverseGeocoderManager INSTANCE = new SKReverseGeocoderManager();

    public static SKReverseGeocoderManager getInstance() {
        return INSTANCE;
    }
}

package com.pocketguideapp.sdk.text;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Formats a distance given in metres: "800 m" below a kilometre, "1.2 km" above, nothing for an
 * unknown one (Integer.MAX_VALUE, a place's distance before any fix).
 */
public class DistanceFormat {

    @Inject
    public DistanceFormat() {
    }

    public String format(double metres) {
        if (metres >= Integer.MAX_VALUE) {
            return "";
        }
        if (metres < 1000) {
            return String.format(Locale.US, "%d m", Math.round(metres));
        }
        return String.format(Locale.US, "%.1f km", metres / 1000);
    }
}

package com.pocketguideapp.sdk.text;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Formats a distance given in metres: "800 m" below a kilometre, "1.2 km" above.
 */
public class DistanceFormat {

    @Inject
    public DistanceFormat() {
    }

    public String format(double metres) {
        if (metres < 1000) {
            return String.format(Locale.US, "%d m", Math.round(metres));
        }
        return String.format(Locale.US, "%.1f km", metres / 1000);
    }
}

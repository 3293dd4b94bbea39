package hu.belmevo.location.web;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The rough location the network gives (cell towers, Wi-Fi, IP), for when there is no fix yet.
 */
@Singleton
public class IpBasedLocationProvider {

    private final LocationManager locationManager;

    @Inject
    public IpBasedLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** @return the last network location, or null when there is none or it is not permitted */
    public Location getLocation() {
        try {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}

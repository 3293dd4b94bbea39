package hu.belmevo.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.pocketguideapp.sdk.location.LocationUpdateRegistration;

import javax.inject.Inject;

/**
 * Signs listeners up for the GPS fixes of the device, once a second, on the main thread.
 */
public class InternalLocationUpdateRegistrationImpl implements LocationUpdateRegistration {

    private final LocationManager locationManager;

    @Inject
    public InternalLocationUpdateRegistrationImpl(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void register(LocationListener listener) {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // without the location permission there are no fixes
        }
    }

    @Override
    public void unregister(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }
}

package com.pocketguideapp.sdk.location;

import android.location.LocationListener;

/**
 * Signs a listener up for the device's location fixes, and off again.
 */
public interface LocationUpdateRegistration {

	void register(LocationListener listener);

	void unregister(LocationListener listener);
}

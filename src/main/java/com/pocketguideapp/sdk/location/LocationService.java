package com.pocketguideapp.sdk.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.location.events.RequestLocationUpdateResult;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Follows the device's location while the app runs: each fix is kept in the
 * {@link LocationHolder} and posted as a {@link LocationEvent}. A {@link Location} posted on the
 * bus (a mock fix) is taken the same way.
 */
public class LocationService extends Service implements LocationListener {

	@Inject
	LocationUpdateRegistration registration;
	@Inject
	LocationHolder locationHolder;
	@Inject
	EventBus eventBus;

	private boolean firstFix = true;

	@Override
	public void onCreate() {
		super.onCreate();
		Injector.get(this).inject(this);
		registration.register(this);
		eventBus.register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// each start request is answered with the first fix after it
		firstFix = true;
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		registration.unregister(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (firstFix) {
			firstFix = false;
			eventBus.post(new RequestLocationUpdateResult(location));
		}
		locationHolder.setLocation(location);
		eventBus.post(new LocationEvent(location, LocationManager.NETWORK_PROVIDER.equals(location.getProvider())
				? LocationSource.NETWORK : LocationSource.GPS));
	}

	/** A mock fix, as the map's long press posts it. */
	public void onEvent(Location location) {
		locationHolder.setLocation(location);
		eventBus.post(new LocationEvent(location, LocationSource.MOCK));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

package com.pocketguideapp.sdk.sensor;

import android.location.Location;

import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.util.TimeSource;

import de.greenrobot.event.EventBus;

/**
 * Hands the location fixes that are good enough for a mode to a listener.
 */
public class GpsSensorImpl {

	private final EventBus eventBus;
	private final LocationHolder locationHolder;
	private final TimeSource time;
	private final LocationMode mapMode;
	private final LocationMode triggerMode;
	private SensorListener listener;

	/**
	 * @param mapMode the fixes handed to the listener
	 * @param triggerMode the fixes good enough to start media; the last one is handed on start
	 */
	public GpsSensorImpl(EventBus eventBus, LocationHolder locationHolder, TimeSource time,
			LocationMode mapMode, LocationMode triggerMode) {
		this.eventBus = eventBus;
		this.locationHolder = locationHolder;
		this.time = time;
		this.mapMode = mapMode;
		this.triggerMode = triggerMode;
	}

	public synchronized void start(SensorListener listener) {
		if (this.listener == null) {
			this.listener = listener;
			eventBus.register(this);
			listener.onStarted();
			Location last = locationHolder.getLocation(triggerMode);
			if (last != null) {
				listener.onLocationChanged(last, time.elapsedRealtime());
			}
		}
	}

	public synchronized void stop() {
		if (listener != null) {
			eventBus.unregister(this);
			listener.onStopped();
			listener = null;
		}
	}

	public void onEventMainThread(LocationEvent event) {
		SensorListener current = listener;
		if (current != null && mapMode.accepts(event.getLocation())) {
			current.onLocationChanged(event.getLocation(), time.elapsedRealtime());
		}
	}
}

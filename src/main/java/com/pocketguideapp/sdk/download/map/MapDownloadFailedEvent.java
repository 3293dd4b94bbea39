package com.pocketguideapp.sdk.download.map;

/**
 * Posted when a city's offline map could not be downloaded.
 */
public class MapDownloadFailedEvent {
	private final long cityId;

	public MapDownloadFailedEvent(long cityId) {
		this.cityId = cityId;
	}

	public long getCityId() {
		return cityId;
	}
}

package com.pocketguideapp.sdk.model;

import javax.inject.Inject;

/**
 * This device, as others see it: in a travel group its id is the member id.
 */
public class Device {

	private final DeviceIdProvider deviceIdProvider;

	@Inject
	public Device(DeviceIdProvider deviceIdProvider) {
		this.deviceIdProvider = deviceIdProvider;
	}

	public String getId() {
		return deviceIdProvider.getDeviceId();
	}
}

package hu.belmevo.util;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Splits the devices into the groups of the A/B tests, by the device id.
 */
@Singleton
public class AbTesting {

    private final int bucket;

    @Inject
    public AbTesting(Context context) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        bucket = deviceId == null ? 0 : Math.abs(deviceId.hashCode() % 2);
    }

    /** The native Viator screens, against the Viator web pages: half of the devices. */
    public boolean isNativeViatorEnabled() {
        return bucket == 0;
    }
}

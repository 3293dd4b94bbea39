/*
 * Vibrates for a given number of milliseconds, and does nothing on devices without a vibrator.
 */
package com.pocketguideapp.sdk.vibrate;

import android.content.Context;
import android.os.Vibrator;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Vibrates the device.
 */
@Singleton
public class VibrationController {

    private final Vibrator vibrator;

    @Inject
    public VibrationController(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(long milliseconds) {
        // getSystemService may return null, and hasVibrator is false on hardware without a motor.
        // In either case the call is a no-op.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}

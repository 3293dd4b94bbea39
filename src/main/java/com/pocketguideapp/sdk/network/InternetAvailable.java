/*
 * The connectivity manager is looked up once, at construction, and each check asks it afresh for
 * the active network, so the answer follows the device's current state.
 */
package com.pocketguideapp.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pocketguideapp.sdk.condition.Condition;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Satisfied while the device has a connected network.
 */
@Singleton
public class InternetAvailable implements Condition {

    private final ConnectivityManager connectivityManager;

    @Inject
    public InternetAvailable(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkInfo getNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    public boolean isAvailable() {
        final NetworkInfo info = getNetworkInfo();
        // No active network gives null and counts as unavailable, and so does a network that is
        // present but not yet connected.
        return info != null && info.isConnected();
    }

    @Override
    public boolean isSatisfied() {
        // Gives the same answer as isAvailable, so this works wherever a Condition is expected.
        return isAvailable();
    }
}

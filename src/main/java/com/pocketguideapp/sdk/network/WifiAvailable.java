/*
 * Answers whether the device's active network is connected and is of the Wi-Fi or the mobile kind.
 * Each call asks the system's ConnectivityManager afresh, so nothing is cached between calls.
 */
package com.pocketguideapp.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells which kind of network the device is connected through.
 */
@Singleton
public class WifiAvailable {

    private final ConnectivityManager connectivityManager;

    @Inject
    public WifiAvailable(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the active network is checked. With none, or with one not yet connected, both public
     * checks return false.
     */
    private boolean isConnected(int type) {
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }
}

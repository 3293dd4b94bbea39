package hu.belmevo.network;

import android.net.NetworkInfo;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.network.InternetAvailable;

import hu.belmevo.settings.AppSettings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The network may be used unless the device is roaming and the user has not allowed data
 * roaming. Satisfied while it may be used.
 */
@Singleton
public class NetworkRestriction implements Condition {

    private final InternetAvailable internetAvailable;

    private final AppSettings appSettings;

    @Inject
    public NetworkRestriction(InternetAvailable internetAvailable, AppSettings appSettings) {
        this.internetAvailable = internetAvailable;
        this.appSettings = appSettings;
    }

    public boolean isRestricted() {
        final NetworkInfo info = internetAvailable.getNetworkInfo();
        return info != null && info.isRoaming() && !appSettings.isDataRoamingAllowed();
    }

    @Override
    public boolean isSatisfied() {
        return !isRestricted();
    }
}

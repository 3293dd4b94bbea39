package hu.belmevo.operator;

import android.content.Context;
import android.telephony.TelephonyManager;

import hu.belmevo.remote.RemoteApi;

/**
 * An operator known by the MCC and MNC of its SIM cards. Its name and first-start notice are not
 * read by this edition.
 */
public abstract class BaseOperator implements Operator {

    private final TelephonyManager telephonyManager;

    private final String simOperator;

    protected BaseOperator(RemoteApi remoteApi, TelephonyManager telephonyManager, Context context,
            String simOperator, String name, int firstNotificationId) {
        this.telephonyManager = telephonyManager;
        this.simOperator = simOperator;
    }

    @Override
    public boolean isSimMatching() {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY
                && simOperator.equals(telephonyManager.getSimOperator());
    }
}

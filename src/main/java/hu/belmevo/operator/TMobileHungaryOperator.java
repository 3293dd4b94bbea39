/*
 * An operator configuration that hands BaseOperator fixed constructor values and a notification
 * string, and returns a fixed key and identifier. Its dependencies arrive through constructor
 * injection.
 */
package hu.belmevo.operator;

import android.content.Context;
import android.telephony.TelephonyManager;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.remote.RemoteApi;

import javax.inject.Inject;

public class TMobileHungaryOperator extends BaseOperator {

    @Inject
    public TMobileHungaryOperator(RemoteApi remoteApi, TelephonyManager telephonyManager, Context context) {
        super(remoteApi, telephonyManager, context,  "21630", "tmobile", R.string.dt_first_notification);
    }

    @Override
    public String getKey() {
        return "whyhebvs";
    }

    @Override
    public String getIdentifier() {
        return "OPERATOR_T_HUNGARY";
    }
}

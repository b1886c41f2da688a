/*
 * Routes connectivity broadcasts to ConnectivityService. Below Android N it first logs the active
 * network's details. A connectivity change goes on only when the active network is actually
 * connected; it then refreshes the Wi-Fi status in GeoLocationManager if this device is bound and
 * calls HomeModeManager.enableGoogleApiAccessibleIfSuccess. Only that action and the relay-update
 * action reach the service, as a job intent carrying the broadcast's action and extras; any other
 * action is dropped.
 */
package com.zalvono.dscam.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.services.ConnectivityService;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;

public class ConnectivityReceiver extends BroadcastReceiverWithLog implements TagName {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The logging runs before the null checks and needs no received context, because
        // listNetworkStatus gets its own context from SVSManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            listNetworkStatus();
        }
        if (intent == null || context == null) { return; }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) { return; }

        Intent serviceIntent = new Intent(context, ConnectivityService.class);
        serviceIntent.setAction(action);
        // Copying the extras lets the service read the same extras the broadcast carried, such as
        // the no-connectivity flag.
        if (intent.getExtras() != null) { serviceIntent.putExtras(intent.getExtras()); }

        // Only the default branch clears this flag; the early returns in the connectivity case
        // skip the service entirely instead.
        boolean needStartService = true;
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                LogUtility.d(getTagName(), "CONNECTIVITY_ACTION");
                // A broadcast saying there is no connectivity, or an active network that is not
                // connected, ends handling here, so neither the home-mode updates nor the service
                // run.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) { return; }
                if (!isConnected(context)) { return; }
                if (HomeModeUtils.isThisDeviceBinding()) { GeoLocationManager.getInstance().updateWiFiStatus(); }
                HomeModeManager.enableGoogleApiAccessibleIfSuccess();
                break;
            }
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY": {
                LogUtility.d(getTagName(), "UPDATE_RELAY_ACTION");
                break;
            }
            // Any action other than the two above, for example an empty-extras system broadcast of
            // another kind, leaves the service unstarted.
            default: {
                needStartService = false;
            }
        }
        if (needStartService) { SynoUtils.startJobIntentService(context, ConnectivityService.class, 10001, serviceIntent); }
    }

    /**
     * Reports false when the connectivity service is missing, when there is no active network, or
     * when the lookup throws, so callers treat every failure as offline.
     */
    private boolean isConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isConnected = networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Check is connected Exception", e);
        }
        return isConnected;
    }

    /**
     * Builds one debug line from the active NetworkInfo fields, or logs an error when there is no
     * active network; exceptions are logged and swallowed so logging never breaks onReceive.
     */
    private void listNetworkStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) SVSManager.INSTANCE.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    String logMessage = "networkInfo:"
                            + "type: " + networkInfo.getTypeName()
                            + ", state: " + networkInfo.getState()
                            + ", isAvailable: " + networkInfo.isAvailable()
                            + ", isConnect: " + networkInfo.isConnected()
                            + ", isConnectedOrConnecting: " + networkInfo.isConnectedOrConnecting()
                            + ", isFailOver: " + networkInfo.isFailover()
                            + ", isRoaming: " + networkInfo.isRoaming();
                    LogUtility.d(getTagName(), logMessage);
                } else {
                    LogUtility.e(getTagName(), "None network info was found");
                }
            }
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Fail to list network status", e);
        }
    }
}

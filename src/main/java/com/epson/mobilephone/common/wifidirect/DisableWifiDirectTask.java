package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;

/**
 * Ends the Wi-Fi Direct connection to the printer after printing: leaves and disables the
 * printer's access point (SimpleAP), so that the phone goes back to its own networks, and leaves
 * a Wi-Fi Direct (P2P) group.
 */
public class DisableWifiDirectTask extends JavaConcurrent<Void, Void, Boolean> {
    private static final String TAG = "DisableWifiDirectTask";

    private final Context mAppContext;

    public DisableWifiDirectTask(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean disabled = false;

        WiFiUtils wifiUtils = WiFiUtils.getInstance(mAppContext);
        String curSSID = wifiUtils.getCurSSID();
        // Only a printer's access point is left. An ordinary network the phone is on stays as it
        // is.
        if (WiFiControl.isSimpleAP(curSSID)) {
            int networkId = wifiUtils.getNetworkId(curSSID);
            // Without a network ID there is nothing to disable, so disabled stays false and only
            // the log line is written.
            if (networkId != WifiConfiguration.INVALID_NETWORK_ID) {
                disabled = wifiUtils.disableSimpleAP(mAppContext, networkId);
            }
            EPLog.d(TAG, "SimpleAP " + curSSID + " disabled = " + disabled);
        }

        WifiP2pUtils p2pUtils = WifiP2pUtils.getInstance(mAppContext);
        if (p2pUtils.isConnectedWiFiP2P()) {
            p2pUtils.disconnect(null);
            // The P2P disconnect gives no result here, so leaving a group counts as disabled even
            // when the SimpleAP step returned false.
            disabled = true;
            EPLog.d(TAG, "P2P group removed");
        }
        return disabled;
    }
}

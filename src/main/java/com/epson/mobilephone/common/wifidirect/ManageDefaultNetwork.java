package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * A printer's access point has no internet, so the platform may keep sending this app's traffic
 * over another network (mobile data). While the phone is on the SimpleAP, the app's process is
 * bound to that Wi-Fi network; resetDefaultNetwork gives the choice back to the platform.
 */
public class ManageDefaultNetwork {
    private static final String TAG = "ManageDefaultNetwork";

    private static ManageDefaultNetwork instance = null;

    private final Context mAppContext;
    private final ConnectivityManager mConnectivityManager;

    private ManageDefaultNetwork(Context context) {
        mAppContext = context.getApplicationContext();
        // May be null; every method checks it before use.
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized ManageDefaultNetwork getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new ManageDefaultNetwork(context);
        }
        return instance;
    }

    /**
     * Binds the process to the Wi-Fi network when the current Wi-Fi is a printer's access point.
     *
     * @return TRUE: bound
     */
    public boolean setDefaultNetworkSimpleAp() {
        // Binding is done only while the current SSID is a printer access point. Otherwise the
        // platform's choice stays.
        if (mConnectivityManager == null
                || !WiFiControl.isSimpleAP(WiFiUtils.getInstance(mAppContext).getCurSSID())) {
            return false;
        }
        // The first network with Wi-Fi transport is taken; its SSID is not checked again here.
        for (Network network : mConnectivityManager.getAllNetworks()) {
            NetworkCapabilities caps = mConnectivityManager.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // The binding holds for every socket of the process until resetDefaultNetwork.
                // Leaving the printer network must therefore reset it, as disableSimpleAP does.
                boolean result = mConnectivityManager.bindProcessToNetwork(network);
                EPLog.d(TAG, "bindProcessToNetwork " + network + " = " + result);
                return result;
            }
        }
        return false;
    }

    /**
     * Lets the platform choose the network again.
     */
    public void resetDefaultNetwork() {
        // Resets only when a binding exists, so repeated calls do nothing more. This also clears a
        // binding made elsewhere in the process.
        if (mConnectivityManager != null && mConnectivityManager.getBoundNetworkForProcess() != null) {
            mConnectivityManager.bindProcessToNetwork(null);
            EPLog.d(TAG, "bindProcessToNetwork null");
        }
    }
}

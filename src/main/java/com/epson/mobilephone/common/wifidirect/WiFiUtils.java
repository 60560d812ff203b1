package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi (infrastructure) side of the Wi-Fi Direct connections, on the platform's WifiManager.
 */
public class WiFiUtils {
    private static final String TAG = "WiFiUtils";

    /** What WifiInfo.getSSID() gives when no SSID can be read */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private static WiFiUtils instance = null;

    private final Context mAppContext;
    private final WifiManager mWifiManager;

    private WiFiUtils(Context context) {
        mAppContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WiFiUtils getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new WiFiUtils(context);
        }
        return instance;
    }

    /**
     * @return SSID of the current Wi-Fi connection (without quotes), or null when there is none
     *         or it cannot be read (no location permission)
     */
    @SuppressWarnings("deprecation")
    public String getCurSSID() {
        // Wi-Fi switched off counts as no connection.
        if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = WiFiControl.unquote(info.getSSID());
        // "<unknown ssid>" is treated like no connection, so callers never compare against that
        // text.
        if (ssid == null || ssid.isEmpty() || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /**
     * @param ssid SSID
     * @return network ID of the network with this SSID, or WifiConfiguration.INVALID_NETWORK_ID
     */
    @SuppressWarnings("deprecation")
    public int getNetworkId(String ssid) {
        if (mWifiManager == null || ssid == null) {
            return WifiConfiguration.INVALID_NETWORK_ID;
        }
        // The current connection's ID is tried first; the configured list is the fallback.
        if (ssid.equals(getCurSSID())) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID) {
                return info.getNetworkId();
            }
        }
        List<WifiConfiguration> configs = null;
        try {
            configs = mWifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            EPLog.w(TAG, "getConfiguredNetworks: " + e);
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Configured SSIDs are quoted, so they are unquoted before comparing. When an SSID
                // is configured twice, the first one wins.
                if (config != null && ssid.equals(WiFiControl.unquote(config.SSID))) {
                    return config.networkId;
                }
            }
        }
        return WifiConfiguration.INVALID_NETWORK_ID;
    }

    /**
     * Adds the network of a printer's access point.
     *
     * @param ssid SSID
     * @param password WPA2 passphrase (null: open network)
     * @return network ID, or WifiConfiguration.INVALID_NETWORK_ID when the platform refuses it
     */
    @SuppressWarnings("deprecation")
    int addSimpleAP(String ssid, String password) {
        if (mWifiManager == null || ssid == null) {
            return WifiConfiguration.INVALID_NETWORK_ID;
        }
        WifiConfiguration config = new WifiConfiguration();
        // A text SSID is given to the platform in quotes; unquote removes them when it is read
        // back.
        config.SSID = "\"" + ssid + "\"";
        // An empty password is treated like null: an open network.
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted preSharedKey is a text passphrase, not a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = mWifiManager.addNetwork(config);
        EPLog.d(TAG, "addNetwork " + ssid + " = " + networkId);
        return networkId;
    }

    /**
     * Joins the network with the given ID; the result comes as a network state change.
     *
     * @return TRUE: the platform took the request
     */
    @SuppressWarnings("deprecation")
    boolean enableSimpleAP(int networkId) {
        if (mWifiManager == null || networkId == WifiConfiguration.INVALID_NETWORK_ID) {
            return false;
        }
        // true disables the other configured networks, so the phone joins this one.
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Leaves and disables the printer's access point; the phone goes back to its other networks.
     *
     * @param context The Context
     * @param networkId Network ID of the access point
     * @return TRUE: disabled
     */
    @SuppressWarnings("deprecation")
    public boolean disableSimpleAP(Context context, int networkId) {
        if (mWifiManager == null || networkId == WifiConfiguration.INVALID_NETWORK_ID) {
            return false;
        }
        // The process binding is released before the network is disabled, so no socket stays bound
        // to the access point being left.
        ManageDefaultNetwork.getInstance(context).resetDefaultNetwork();
        boolean result = mWifiManager.disableNetwork(networkId);
        EPLog.d(TAG, "disableNetwork " + networkId + " = " + result);
        return result;
    }

    /**
     * Asks the printer to keep its Wi-Fi Direct mode for the given time after this device leaves.
     * The request is part of the printer's own protocol, which the printer driver carries and
     * this Wi-Fi layer does not; here it is checked and logged only, and the printer keeps its
     * own setting.
     *
     * @param printerIP Printer's IP address
     * @param timeout Seconds
     */
    public static void setAutoGoTimeout(String printerIP, int timeout) {
        // A timeout of 0 is accepted; a negative one is refused.
        if (printerIP == null || printerIP.isEmpty() || timeout < 0) {
            EPLog.w(TAG, "setAutoGoTimeout Illegal param");
            return;
        }
        EPLog.d(TAG, "setAutoGoTimeout " + printerIP + " " + timeout + "s");
    }
}

/*
 * Joins a printer's access point through WiFiUtils. startConnect finds a network for the SSID or,
 * with the create extra, adds one, then registers for network-state broadcasts and enables that
 * network. Each broadcast calls checkConnected, which makes that network the default and ends with
 * success once the current SSID equals the name.
 */
package com.epson.mobilephone.common.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Connects to a printer's access point (SimpleAP): joins the saved network of the SSID, or with
 * "create" and a password adds it first, and ends with RESULT_OK when the phone is on that SSID;
 * the app's traffic is then kept on that network (ManageDefaultNetwork).
 */
public class ActivityConnectSimpleAP extends ActivityConnectBase {
    private static final String TAG = "ActivityConnectSimpleAP";

    private WiFiUtils mWiFiUtils;
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnected();
        }
    };

    @Override
    protected void startConnect() {
        mWiFiUtils = WiFiUtils.getInstance(this);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This screen does not turn Wi-Fi on; with Wi-Fi off the attempt fails at once.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            onConnectFailed();
            return;
        }
        if (checkConnected()) {
            return;
        }

        int networkId = mWiFiUtils.getNetworkId(mApName);
        // A saved network is used as it is; a new one is added only when none exists and create is
        // set.
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID
                && getIntent().getBooleanExtra(EXTRA_CREATE, false)) {
            networkId = mWiFiUtils.addSimpleAP(mApName, getIntent().getStringExtra(EXTRA_APPASS));
        }
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID) {
            EPLog.w(TAG, "no network for " + mApName);
            onConnectFailed();
            return;
        }

        // The receiver is registered before the network is enabled, so the state change that
        // enabling causes is not missed.
        registerReceiver(mReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        mRegistered = true;
        if (!mWiFiUtils.enableSimpleAP(networkId)) {
            onConnectFailed();
        }
    }

    private boolean checkConnected() {
        // The isDone check keeps late broadcasts from ending the screen a second time.
        if (!isDone() && mApName.equals(mWiFiUtils.getCurSSID())) {
            ManageDefaultNetwork.getInstance(this).setDefaultNetworkSimpleAp();
            onConnected();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when startConnect got as far as registering.
        if (mRegistered) {
            unregisterReceiver(mReceiver);
            mRegistered = false;
        }
        super.onDestroy();
    }
}

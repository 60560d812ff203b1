/*
 * Waits for the printer among the Wi-Fi Direct peers and connects to it. startConnect registers as
 * a WifiP2pUtils listener, starts peer discovery and checks once; every later change of peers or
 * connection state runs onWifiP2pChanged again. Success is recognised only from connection info
 * that names the printer, not from the connect callback.
 */
package com.epson.mobilephone.common.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Connects to a printer over Wi-Fi Direct (P2P): finds the printer (by P2P device name or
 * address) among the peers the platform discovers, asks the platform to connect, and ends with
 * RESULT_OK when the group with the printer is formed.
 */
public class ActivityConnectP2P extends ActivityConnectBase implements WifiP2pUtils.Listener {
    private static final String TAG = "ActivityConnectP2P";

    private WifiP2pUtils mP2pUtils;
    private boolean mConnectRequested = false;

    @Override
    protected void startConnect() {
        mP2pUtils = WifiP2pUtils.getInstance(this);
        mP2pUtils.addListener(this);
        if (isConnectedToPrinter()) {
            onConnected();
            return;
        }
        if (!mP2pUtils.discoverPeers(null)) {
            onConnectFailed();
            return;
        }
        // Checks once right away, since peers may already be known before any change is reported.
        onWifiP2pChanged();
    }

    @Override
    public void onWifiP2pChanged() {
        if (isDone()) {
            return;
        }
        if (isConnectedToPrinter()) {
            onConnected();
            return;
        }
        // Only one connect request is made per attempt; after it, changes are watched only for the
        // finished connection.
        if (mConnectRequested) {
            return;
        }
        for (WifiP2pDevice device : mP2pUtils.getPeers()) {
            // The device name must match exactly, while the address is compared ignoring case.
            if (mApName.equals(device.deviceName) || mApName.equalsIgnoreCase(device.deviceAddress)) {
                EPLog.d(TAG, "connect " + device.deviceName + " " + device.deviceAddress);
                mConnectRequested = true;
                boolean asked = mP2pUtils.connect(device, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        // the group comes with the connection broadcast
                    }

                    @Override
                    public void onFailure(int reason) {
                        EPLog.w(TAG, "connect failed " + reason);
                        onConnectFailed();
                    }
                });
                // A request the utility could not issue fails now instead of waiting for the
                // time-out.
                if (!asked) {
                    onConnectFailed();
                }
                return;
            }
        }
    }

    private boolean isConnectedToPrinter() {
        WifiP2pUtils.ConnectionInfo info = mP2pUtils.getConnectionInfo();
        return info != null
                && (mApName.equals(info.printerName) || mApName.equalsIgnoreCase(info.p2PMacAdder));
    }

    @Override
    protected void cancelConnect() {
        // There is nothing to cancel unless a connect request was sent.
        if (mConnectRequested) {
            mP2pUtils.cancelConnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the name was empty and startConnect never ran.
        if (mP2pUtils != null) {
            mP2pUtils.removeListener(this);
            mP2pUtils.stopPeerDiscovery();
        }
        super.onDestroy();
    }
}

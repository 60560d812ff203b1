/*
 * Runs a WiFi scan 30 seconds after the latest request, so a new request restarts the wait. The
 * Handler and token are static and so shared by all instances; the WifiManager is held only
 * weakly, and the scan is skipped if it has been collected.
 */
package com.epson.mobilephone.common.wifidirect;

import android.net.wifi.WifiManager;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WiFiScanner {

    private String TAG = "WiFiScanner";

    private WeakReference<WifiManager> refWiFiManager = null;

    private static Handler wifiScannerHandler = null;
    private static Object wifiScannerToken = null;

    private static final int INTERVAL_SCAN = 30;

    /**
     * The Handler is created on the first call and is bound to that thread's Looper. Removing the
     * token's callbacks cancels any pending scan: calls at 0 s and 10 s give one scan at 40 s.
     * Always returns true; a failed scan is only logged.
     */
    boolean startScan(final WifiManager wifiManager) {
        if(wifiScannerHandler == null){
            wifiScannerHandler = new Handler();
            wifiScannerToken = new Object();
        }

        // Cancel a pending scan
        wifiScannerHandler.removeCallbacksAndMessages(wifiScannerToken);

        // Create New weak reference;
        refWiFiManager = new WeakReference<WifiManager>(wifiManager);

        // Delayed scan
        wifiScannerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiManager wfm = refWiFiManager.get();
                if (wfm == null)
                    return;

                EPLog.d(TAG, "Started Delayed startScan()");
                if (!wfm.startScan()) {
                    EPLog.e(TAG, "Failed Delayed startScan()");
                }
            }
        }, wifiScannerToken, INTERVAL_SCAN * 1000);

        return true;
    }
}

package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Tells which MAC addresses must not be taken as a printer's address: addresses that are not
 * valid, the placeholder the platform returns when the real address is hidden, and this device's
 * own Wi-Fi address.
 */
public class MacAddrFilter {

    private static final String[] EXCLUDED = {
            "00:00:00:00:00:00",
            "02:00:00:00:00:00",  // the platform's placeholder for a hidden address
            "ff:ff:ff:ff:ff:ff",
    };

    private static MacAddrFilter instance = null;

    private final Context mAppContext;

    private MacAddrFilter(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized MacAddrFilter getInstance(Context context) {
        // A new instance is made when the application context differs, so the kept Context always
        // belongs to the caller's application.
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new MacAddrFilter(context);
        }
        return instance;
    }

    /**
     * @param macAddress MAC address
     * @return TRUE: the address is not a printer's address
     */
    public boolean isExcludedMacAddress(String macAddress) {
        // Normalizing first lets "AA-BB-CC-DD-EE-FF" and "aa:bb:cc:dd:ee:ff" compare equal. Null,
        // or anything that is not 6 octets, is excluded.
        String addr = MacAddrUtils.normalize(macAddress);
        if (addr == null) {
            return true;
        }
        for (String excluded : EXCLUDED) {
            if (excluded.equals(addr)) {
                return true;
            }
        }
        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // This device's own address is compared in the same normalized form, so a difference
            // in case or separator still matches.
            if (info != null && addr.equals(MacAddrUtils.normalize(info.getMacAddress()))) {
                return true;
            }
        }
        return false;
    }
}

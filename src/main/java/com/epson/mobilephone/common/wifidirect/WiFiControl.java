package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Connection strings of Wi-Fi Direct printers and the rules on them.
 * <p>
 * A connection string names how the phone reaches a printer:
 * "#P" + the printer's Wi-Fi Direct (P2P) device name for a Wi-Fi Direct (P2P) connection, or
 * the SSID of the printer's own access point ("DIRECT-...") for a SimpleAP connection.
 * Anything else (an IP address, "USB") is no Wi-Fi Direct connection.
 * </p>
 * <p>
 * A printer's Wi-Fi Direct addresses (P2P device address, access point BSSID) are its MAC address
 * with the locally administered bit (0x02 of the first octet) set.
 * </p>
 */
public class WiFiControl {
    private static final String TAG = "WiFiControl";

    /** Prefix of a Wi-Fi Direct (P2P) connection string */
    static final String PREFIX_P2P = "#P";

    /** SSID prefix of a Wi-Fi Direct group / printer access point */
    static final String SSID_PREFIX_SIMPLEAP = "DIRECT-";

    public enum ConnectType {
        WiFiP2P,
        SimpleAP,
        NONE
    }

    private static WiFiControl instance = null;

    private final Context mAppContext;

    private WiFiControl(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized WiFiControl getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new WiFiControl(context);
        }
        return instance;
    }

    /**
     * @param ssid SSID (quoted or not)
     * @return TRUE: the SSID is a Wi-Fi Direct access point ("DIRECT-" + ...)
     */
    public static boolean isSimpleAP(String ssid) {
        String s = unquote(ssid);
        // Quotes are removed first, so "\"DIRECT-ab\"" counts. "DIRECT-" alone does not count, and
        // the prefix is case-sensitive.
        return s != null && s.startsWith(SSID_PREFIX_SIMPLEAP) && s.length() > SSID_PREFIX_SIMPLEAP.length();
    }

    /**
     * The Wi-Fi Direct group of the FY13 models is named as the Wi-Fi Direct specification
     * names groups: "DIRECT-" + two characters + "-" + the device's postfix.
     *
     * @param ssid SSID
     * @return TRUE: the SSID is such a group
     */
    public static boolean isSimpleAPFY13WiFiDirect(String ssid) {
        if (!isSimpleAP(ssid)) {
            return false;
        }
        String s = unquote(ssid);
        // pos is 9. "DIRECT-xy-P" has '-' at index 9 and a character after it, so it matches;
        // "DIRECT-xy-" does not.
        int pos = SSID_PREFIX_SIMPLEAP.length() + 2;
        return s.length() > pos + 1 && s.charAt(pos) == '-';
    }

    /**
     * @param ssid connection string
     * @return its connection type
     */
    public static ConnectType getSSIDType(String ssid) {
        if (ssid == null) {
            return ConnectType.NONE;
        }
        String s = ssid.trim();
        // P2P is checked first, so "#PDIRECT-ab" is WiFiP2P. "#P" alone is NONE.
        if (s.startsWith(PREFIX_P2P) && s.length() > PREFIX_P2P.length()) {
            return ConnectType.WiFiP2P;
        }
        if (isSimpleAP(s)) {
            return ConnectType.SimpleAP;
        }
        return ConnectType.NONE;
    }

    /**
     * @param ssid connection string
     * @return the name the connection uses (SSID or P2P device name), without prefix and quotes
     */
    public static String removeSSIDPrefix(String ssid) {
        if (ssid == null) {
            return null;
        }
        String s = ssid.trim();
        // Quotes are removed after the prefix, so "#P\"Printer\"" gives "Printer".
        if (s.startsWith(PREFIX_P2P)) {
            s = s.substring(PREFIX_P2P.length());
        }
        return unquote(s);
    }

    /**
     * Brings a connection string into its stored form: trimmed, an SSID without the quotes the
     * platform puts around it.
     */
    public static String rebuildSSID(String ssid) {
        if (ssid == null) {
            return null;
        }
        String s = ssid.trim();
        if (s.startsWith(PREFIX_P2P)) {
            // "  \"DIRECT-ab\" " gives "DIRECT-ab", and "#P\"X\"" gives "#PX".
            return PREFIX_P2P + unquote(s.substring(PREFIX_P2P.length()));
        }
        return unquote(s);
    }

    /**
     * Printer MAC address from the P2P device address of the printer when this device is the
     * group owner (the printer is a client of this device's group).
     */
    public static String p2pAddr2PtrAddr(String p2pAddr, String printerName) {
        EPLog.d(TAG, "p2pAddr2PtrAddr " + p2pAddr + " (" + printerName + ")");
        // The address is converted the same way whichever device owns the group; only the log line
        // differs.
        return p2pPtrAddr2PtrAddr(p2pAddr);
    }

    /**
     * Printer MAC address from the P2P device address of the printer when the printer is the
     * group owner.
     */
    public static String p2pAddr2PtrAddrP2P(String p2pAddr, String printerName) {
        EPLog.d(TAG, "p2pAddr2PtrAddrP2P " + p2pAddr + " (" + printerName + ")");
        return p2pPtrAddr2PtrAddr(p2pAddr);
    }

    /**
     * Printer MAC address from a Wi-Fi Direct address of the printer: the locally administered
     * bit is cleared.
     *
     * @return MAC address ("aa:bb:cc:dd:ee:ff"), or null when the address is not valid
     */
    public static String p2pPtrAddr2PtrAddr(String p2pAddr) {
        String addr = MacAddrUtils.normalize(p2pAddr);
        if (addr == null) {
            return null;
        }
        // Clears bit 0x02 of the first octet: "02" becomes "00", "0e" becomes "0c", and "00" stays
        // "00".
        int first = Integer.parseInt(addr.substring(0, 2), 16) & ~0x02;
        // %02x keeps the leading zero and lower case, matching the normalized form.
        return String.format("%02x", first) + addr.substring(2);
    }

    /**
     * Whether the saved connection is not the current one, so that it has to be connected.
     *
     * @param connectInfo saved connection string
     * @return TRUE: a connection has to be made
     */
    public boolean isNeedConnect(String connectInfo) {
        switch (getSSIDType(connectInfo)) {
            case WiFiP2P: {
                WifiP2pUtils.ConnectionInfo info = WifiP2pUtils.getInstance(mAppContext).getConnectionInfo();
                String name = removeSSIDPrefix(connectInfo);
                // A P2P connection matches by printer name, or by device address ignoring case.
                // Without connection info, a connection is needed.
                return info == null || !(name.equals(info.printerName) || name.equalsIgnoreCase(info.p2PMacAdder));
            }
            case SimpleAP:
                // getCurSSID returns null when there is no Wi-Fi connection, and that never equals
                // the name, so a connection is needed.
                return !removeSSIDPrefix(connectInfo).equals(WiFiUtils.getInstance(mAppContext).getCurSSID());
            default:
                // A connection string naming no Wi-Fi Direct connection never needs one.
                return false;
        }
    }

    /**
     * The connection string of the current Wi-Fi Direct connection to the printer with the given
     * MAC address.
     *
     * @param macAddress MAC address of the printer; null stands for any printer
     * @return connection string, or null when this device is not connected to that printer over
     *         Wi-Fi Direct
     */
    public String getCurConnectInfo(String macAddress) {
        // Null when macAddress is null or not valid. A non-null but invalid macAddress then
        // matches nothing below.
        String mac = MacAddrUtils.normalize(macAddress);

        WifiP2pUtils.ConnectionInfo p2pInfo = WifiP2pUtils.getInstance(mAppContext).getConnectionInfo();
        if (p2pInfo != null) {
            String ptrAddr = p2pInfo.isGroupOwnerThisDevice
                    ? p2pAddr2PtrAddr(p2pInfo.p2PMacAdder, p2pInfo.printerName)
                    : p2pAddr2PtrAddrP2P(p2pInfo.p2PMacAdder, p2pInfo.printerName);
            // P2P is checked first. With both connections up and macAddress null, the P2P string
            // is returned.
            if (macAddress == null || (mac != null && mac.equals(ptrAddr))) {
                return PREFIX_P2P + p2pInfo.printerName;
            }
        }

        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        String curSSID = WiFiUtils.getInstance(mAppContext).getCurSSID();
        if (wifiManager != null && isSimpleAP(curSSID)) {
            if (macAddress == null) {
                return curSSID;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            String bssid = (info == null) ? null : MacAddrUtils.normalize(info.getBSSID());
            // The BSSID is compared as it is and with the locally administered bit cleared, so
            // either the printer's MAC or its access point address matches.
            if (mac != null && bssid != null && (mac.equals(bssid) || mac.equals(p2pPtrAddr2PtrAddr(bssid)))) {
                return curSSID;
            }
        }
        return null;
    }

    /**
     * The connection string for a SimpleAP setting.
     *
     * @param deviceType Device type (the string does not depend on it)
     * @param simpleApSetting SSID or connection string
     * @return connection string, or null when the setting names no Wi-Fi Direct connection
     */
    public String getEstimateSSID(String deviceType, String simpleApSetting) {
        // An IP address or "USB" gives null. For example, "\"DIRECT-ab\"" gives "DIRECT-ab".
        if (getSSIDType(simpleApSetting) == ConnectType.NONE) {
            return null;
        }
        return rebuildSSID(simpleApSetting);
    }

    static String unquote(String ssid) {
        if (ssid == null) {
            return null;
        }
        // Only a matching pair of quotes is removed. A single "\"" is returned as it is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}

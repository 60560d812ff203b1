package com.epson.mobilephone.common.wifidirect;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MAC address helpers. Addresses are handled in one form, "aa:bb:cc:dd:ee:ff" (lower case,
 * colon separated), which is also the form the platform uses for Wi-Fi and Wi-Fi Direct addresses.
 */
public class MacAddrUtils {

    /** 6 octets, with or without ':' / '-' between them */
    private static final Pattern MAC_IN_ID = Pattern.compile("(?:[0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}");

    private MacAddrUtils() {
    }

    /**
     * The printer ID holds the printer's MAC address (12 hex digits, with or without separators).
     *
     * @param printerId Printer ID
     * @return MAC address in "aa:bb:cc:dd:ee:ff" form, or null when the ID holds no address
     */
    public static String getMacAddressFromPrinterId(String printerId) {
        if (printerId == null) {
            return null;
        }
        Matcher m = MAC_IN_ID.matcher(printerId);
        // The first run of 12 hex digits is taken. For example, "PRT-001122AABBCC" gives
        // "00:11:22:aa:bb:cc".
        return m.find() ? normalize(m.group()) : null;
    }

    /**
     * Brings an address into "aa:bb:cc:dd:ee:ff" form.
     *
     * @return the address, or null when it is not 6 octets
     */
    static String normalize(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        // Separators are dropped before counting, so "00-11-22-AA-BB-CC", "001122aabbcc" and
        // "00:11:22:AA:BB:CC" give the same result. Locale.US keeps the lower-casing independent
        // of the device language.
        String hex = macAddress.replace(":", "").replace("-", "").toLowerCase(Locale.US);
        if (hex.length() != 12) {
            return null;
        }
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i++) {
            // Any non-hex character gives null, e.g. "00:11:22:aa:bb:zz".
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return null;
            }
            // A colon goes before digits 2, 4, 6, 8 and 10: five colons and 17 characters in all.
            if (i > 0 && i % 2 == 0) {
                sb.append(':');
            }
            sb.append(hex.charAt(i));
        }
        return sb.toString();
    }
}

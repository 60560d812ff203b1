package com.epson.mobilephone.creative.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.main.EpApp;

/**
 * Product revision information injection utility class
 */
public class ProductPreferenceHelper {

    /**
     * Loaded once when the class is initialised, so the application context must exist before
     * first use.
     */
    private static final SharedPreferences sharedPreferences
            = EpApp.getAppContext().getSharedPreferences(
            "PrintSetting", Context.MODE_PRIVATE
    );

    /**
     * Firmware version getting
     *
     * @return Firmware version
     */
    public static String getFirmwareVersion() {
        return sharedPreferences.getString(
                "PRINTER_FIRMWARE_VERSION", null);

    }

    /**
     * Previous product ID getting
     *
     * @return Previous product ID
     */
    public static String getPreviousProductId() {
        return sharedPreferences.getString(
                "PRINTER_PREVIOUS_ID", null);
    }

    /**
     * Current product ID getting
     *
     * @return Current product ID
     */
    public static String getCurrentProductId() {
        return sharedPreferences.getString(
                "PRINTER_ID", null);
    }

    /**
     * Firmware version injection
     *
     * @param ver Firmware version null - deleted injection
     */
    public static void setFirmwareVersion(String ver) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null version removes the key, so getFirmwareVersion returns null again.
        if (ver != null) {
            editor.putString("PRINTER_FIRMWARE_VERSION", ver);
        } else {
            editor.remove("PRINTER_FIRMWARE_VERSION");
        }
        editor.apply();
    }

    /**
     * Previous product ID injection
     *
     * @param id Product ID
     */
    public static void setPreviousProductId(String id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Unlike setFirmwareVersion, a null id is passed straight to putString.
        editor.putString("PRINTER_PREVIOUS_ID", id);
        editor.apply();
    }
}

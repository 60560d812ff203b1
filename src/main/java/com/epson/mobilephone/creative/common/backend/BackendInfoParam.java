/*
 * Takes a snapshot, at construction, of the app id, the version name, the OS release, the default
 * locale's language and country, and the stored printer name. toQuery turns these values into a
 * URL-encoded query string for the news request. The fields never change after construction, so a
 * new instance is needed once the locale or the printer changes.
 */
package com.epson.mobilephone.creative.common.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * What the news request tells the back end: the app, its version, the OS, the language and
 * country, and the printer in use, so that the news fit this user.
 */
public class BackendInfoParam {

    public static final String APPLICATION_ID = "creative";

    private final String applicationId;
    private final String applicationVersion;
    private final String osVersion;
    private final String language;
    private final String country;
    private final String printerName;

    public BackendInfoParam(Context context) {
        applicationId = APPLICATION_ID;
        applicationVersion = versionNameOf(context);
        osVersion = Build.VERSION.RELEASE;
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        // Reads the same preferences file and key that APFtask reads; when no printer is stored,
        // the value is an empty string.
        SharedPreferences prefs = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        printerName = prefs.getString("PRINTER_NAME", "");
    }

    /**
     * Returns an empty string, never null, when the package is not found or has no version name,
     * so the ver parameter is always present.
     */
    static String versionNameOf(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The request's query string.
     */
    String toQuery() {
        // Uri.Builder percent-encodes each value. getEncodedQuery gives
        // app=creative&ver=...&os=...&lang=...&country=...&printer=... without a leading '?',
        // which BackendInfoExecution adds. An empty value still appears, as in country=.
        return new Uri.Builder()
                .appendQueryParameter("app", applicationId)
                .appendQueryParameter("ver", applicationVersion)
                .appendQueryParameter("os", osVersion)
                .appendQueryParameter("lang", language)
                .appendQueryParameter("country", country)
                .appendQueryParameter("printer", printerName)
                .build().getEncodedQuery();
    }
}

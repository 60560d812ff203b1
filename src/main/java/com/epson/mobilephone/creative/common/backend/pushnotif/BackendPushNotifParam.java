package com.epson.mobilephone.creative.common.backend.pushnotif;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * What a push registration tells the back end besides the token: the app, its version, the OS,
 * the language and the country, so that messages can be chosen for them. It is stored as JSON
 * (Gson) to see whether it changed since the last registration.
 */
public class BackendPushNotifParam {

    /**
     * The field names are the JSON keys Gson writes, both in the request and in the stored copy.
     * Renaming a field changes both.
     */
    private final String applicationId;
    private final String applicationVersion;
    private final String osVersion;
    private final String language;
    private final String country;

    public BackendPushNotifParam(Context context) {
        applicationId = "creative";
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version known
        }
        // versionName may be null; "" keeps the key present in the JSON.
        applicationVersion = version == null ? "" : version;
        osVersion = Build.VERSION.RELEASE;
        // Read once, here. A later change of the locale is only seen by a new instance.
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
    }
}

package com.epson.mobilephone.common.wifidirect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.location.LocationManagerCompat;

/**
 * The platform gives the SSID of the current Wi-Fi and the Wi-Fi scan results only to an app
 * that holds the location permission. This screen asks for it and ends with RESULT_OK when it is
 * granted, otherwise RESULT_CANCELED.
 */
public class ActivityRequestLocationPermission extends Activity {
    private static final String TAG = "ActivityRequestLocationPermission";

    private static final int ID_REQUEST_PERMISSION = 1;

    /**
     * Whether the app may read the Wi-Fi information. When the permission is held but the
     * location service is off (then the platform still hides the SSID), the user is asked to turn
     * it on in the location settings, started for result with requestCode.
     *
     * @param context The Context
     * @param requestCode request code for the location settings
     * @return TRUE: the location permission is held
     */
    public static boolean canAccessWiFiInfo(Context context, int requestCode) {
        if (!hasLocationPermission(context)) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The location settings open only when the service is off and the context is an Activity.
        // Any other context gets true with nothing asked.
        if (locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager)
                && context instanceof Activity) {
            EPLog.d(TAG, "location service is off");
            ((Activity) context).startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
        // true means only that the permission is held. The location service may still be off, and
        // the settings result then comes to the caller's onActivityResult with requestCode.
        return true;
    }

    /**
     * Opens this screen, which asks for the permission even if the user declined it before.
     * The result comes to the activity's onActivityResult with requestCode.
     */
    public static void requestLocationPermissionForce(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityRequestLocationPermission.class), requestCode);
    }

    static boolean hasLocationPermission(Context context) {
        // From Android Q on, Wi-Fi information needs fine location. Before that, coarse location
        // is enough.
        String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? Manifest.permission.ACCESS_FINE_LOCATION
                : Manifest.permission.ACCESS_COARSE_LOCATION;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the permission is already held, the screen ends with RESULT_OK without any prompt.
        if (hasLocationPermission(this)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Both permissions are requested, so the same prompt satisfies hasLocationPermission on
        // every version: coarse alone before Q, fine from Q on.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, ID_REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ID_REQUEST_PERMISSION) {
            // The permission is checked again instead of reading grantResults. This applies the
            // same per-version rule, and an interrupted request with empty results still gives the
            // right answer.
            boolean granted = hasLocationPermission(this);
            EPLog.d(TAG, "location permission granted = " + granted);
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}

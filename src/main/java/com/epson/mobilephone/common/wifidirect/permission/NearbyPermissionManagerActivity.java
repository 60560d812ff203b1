package com.epson.mobilephone.common.wifidirect.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Wi-Fi Direct (P2P) needs the "nearby Wi-Fi devices" permission from Android 13 on, and the
 * location permission before. This screen asks for the permission of a PermissionRequest and
 * ends with RESULT_OK when it is granted, otherwise RESULT_CANCELED.
 */
public class NearbyPermissionManagerActivity extends Activity {

    private static final String EXTRA_PERMISSION_REQUEST = "PERMISSION_REQUEST";
    private static final int ID_REQUEST_PERMISSION = 1;

    public enum PermissionRequest {
        NEARBY_WIFI_DEVICES;

        /** The permission this request needs on this platform version */
        String getPermission() {
            // TIRAMISU is API 33. Below it, P2P discovery is gated by fine location.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ? Manifest.permission.NEARBY_WIFI_DEVICES
                    : Manifest.permission.ACCESS_FINE_LOCATION;
        }
    }

    /**
     * @return TRUE: the app may use Wi-Fi Direct (P2P)
     */
    public static boolean canProcessP2P(Context context) {
        // Only the permission of the running platform version is checked, never both.
        return context.checkSelfPermission(PermissionRequest.NEARBY_WIFI_DEVICES.getPermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this screen, which asks for the permission even if the user declined it before.
     * The result comes to the activity's onActivityResult with requestCode.
     */
    public static void requestPermissionForce(Activity activity, PermissionRequest request, int requestCode) {
        Intent intent = new Intent(activity, NearbyPermissionManagerActivity.class);
        intent.putExtra(EXTRA_PERMISSION_REQUEST, request.name());
        activity.startActivityForResult(intent, requestCode);
    }

    private PermissionRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_PERMISSION_REQUEST);
        // A missing extra means NEARBY_WIFI_DEVICES. A name that is no constant makes valueOf
        // throw IllegalArgumentException.
        mRequest = (name == null) ? PermissionRequest.NEARBY_WIFI_DEVICES : PermissionRequest.valueOf(name);
        // When the permission is already granted, the screen ends with RESULT_OK at once and no
        // dialog is shown.
        if (checkSelfPermission(mRequest.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        requestPermissions(new String[]{mRequest.getPermission()}, ID_REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ID_REQUEST_PERMISSION) {
            // The permission is read again instead of from grantResults. An interrupted request,
            // with empty arrays, still ends as RESULT_CANCELED unless granted.
            boolean granted = checkSelfPermission(mRequest.getPermission()) == PackageManager.PERMISSION_GRANTED;
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}

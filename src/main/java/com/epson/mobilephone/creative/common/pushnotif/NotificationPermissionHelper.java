package com.epson.mobilephone.creative.common.pushnotif;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.epson.sd.common.util.EpLog;

/**
 * Helper class to manage notification permission requests and handle callbacks
 * Supports Android 13+ runtime POST_NOTIFICATIONS permission
 */
public class NotificationPermissionHelper {

    private final String TAG = "NotificationPermissionHelper";
    private final Context mContext;
    private final ActivityResultLauncher<String> mPermissionLauncher;
    private final INotificationPermissionListener mCallback;

    /**
     * Callback interface for notification permission result
     */
    public interface INotificationPermissionListener {
        void onNotificationGranted();
        void onNotificationDenied();
    }

    /**
     * Constructor for NotificationPermissionHelper
     * @param context Application context
     * @param launcher ActivityResultLauncher for permission request
     * @param callback Callback to notify permission result
     */
    public NotificationPermissionHelper(@NonNull Context context,
                                        @NonNull ActivityResultLauncher<String> launcher,
                                        @Nullable INotificationPermissionListener callback) {
        this.mContext = context;
        this.mPermissionLauncher = launcher;
        this.mCallback = callback;
    }

    /**
     * Request notification permission
     * On Android 13+: Launch permission dialog
     * On older versions: Call callback with areNotificationsEnabled() status
     */
    public void requestNotificationPermission() {
        // The "notif_permission_requested" flag lives in the same "PREFS_PUSH_NOTIF" file that
        // PushNotifManager uses, so clearing that file also re-enables the one-time dialog.
        SharedPreferences prefs = mContext.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);
        boolean alreadyRequested = prefs.getBoolean("notif_permission_requested", false);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that it cannot be
        // requested and only the user's notification setting is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // An existing grant is reported at once through the callback, without showing any
            // dialog.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted
                onNotificationPermissionResult(true);
            } else if (!alreadyRequested) {
                // Mark as requested and launch permission dialog
                prefs.edit().putBoolean("notif_permission_requested", true).apply();
                // The result does not come back here; the caller's launcher callback must pass it
                // on through onNotificationPermissionResult.
                mPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // Already requested before, don't ask again
                onNotificationPermissionResult(false);
            }
        } else {
            // Android 12 and below: Check if notifications are enabled
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            onNotificationPermissionResult(notificationManager.areNotificationsEnabled());
        }
    }

    /**
     * Callback from permission request result
     * @param granted If notification permission is granted
     */
    public void onNotificationPermissionResult(boolean granted) {
        // A null callback is allowed by the constructor, so results are logged and dropped instead
        // of throwing.
        if (mCallback == null) {
            EpLog.w(TAG, "Callback is null, skipping result callback");
            return;
        }

        if (granted) {
            mCallback.onNotificationGranted();
        } else {
            mCallback.onNotificationDenied();
        }
    }

    /**
     * Check if notification permission is granted
     * @param context Application context
     * @return true if notification permission is granted
     */
    public static boolean hasNotificationPermission(@NonNull Context context) {
        // Mirrors the version split in requestNotificationPermission so that both places agree on
        // what "granted" means.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            return notificationManager.areNotificationsEnabled();
        }
    }
}

package com.epson.mobilephone.creative.common.pushnotif;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import javax.annotation.Nullable;

public class NotificationUtils {
    // Notification Channel ID & Name
    public static final String CHANNEL_ID = "default_channel";
    public static final String CHANNEL_NAME = "Default Channel";

    /**
     * Create notification channel for push notifications
     * Required for Android 8.0+
     *
     * @param context Application context
     */
    @SuppressLint("WrongConstant")
    public static void createNotificationChannel(Context context) {
        // The NotificationChannel constructor needs API 26, so callers must make sure the device
        // is at least API 26 before calling this.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) return;

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // Creating a channel with an existing ID does not replace it, so later changes to name or
        // importance may not reach users who already have it.
        manager.createNotificationChannel(channel);
    }

    /**
     * Clear all notifications in app tray
     *
     * @param context Application context
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        // Cancels every notification this app has posted, including ones from other features, not
        // only push messages.
        manager.cancelAll();
    }

    /**
     * Launch the given activity with optional extras
     *
     * @param context Application context
     * @param activityClass Class of activity to launch.
     * @param extras Optional Bundle
     */
    public static void launchPushNotifActivity(@NonNull Context context, @NonNull Class<?> activityClass, @Nullable Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Check that the Bundle carries both "contents_id" and "url" extras
     * @param extras Bundle from launching an Intent
     * @return true if both extras are present
     */
    public static boolean isNotificationExtras(@Nullable Bundle extras) {
        if(extras != null) {
            String contentsId = extras.getString("contents_id");
            String urlString = extras.getString("url");

            // Both keys must be present; an empty string still counts as present.
            return (contentsId != null && urlString != null);
        } else {
            return false;
        }
    }
}

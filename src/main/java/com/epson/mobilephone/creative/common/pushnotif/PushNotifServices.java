/*
 * Receives FCM callbacks. On a token refresh it schedules registration only when notifications are
 * allowed. For an incoming message that has a notification payload, it posts a system notification
 * whose tap opens WellcomeScreenActivity, with the message's data map copied into the intent as
 * string extras.
 */
package com.epson.mobilephone.creative.common.pushnotif;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.WellcomeScreenActivity;
import com.epson.sd.common.util.EpLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class PushNotifServices extends FirebaseMessagingService {

    private static final String TAG = "PushNotifServices";

    @Override
    public void onNewToken(@NonNull String newToken) {
        // A refresh arriving without notification permission schedules nothing; the token is
        // picked up later by the worker's periodic run.
        super.onNewToken(newToken);

        EpLog.d(TAG, "New token created");

        // Ensure notifications are enabled, if yes schedule token registration Worker else do nothing
        if(NotificationPermissionHelper.hasNotificationPermission(getApplicationContext()))
            PushNotifManager.scheduleTokenRegistration(getApplicationContext());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages, which have no notification block, are not shown.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    remoteMessage.getData());
        }
    }

    private void showNotification(String title, String body, @Nullable Map<String, String> data) {

        // Creating a channel whose ID already exists does not add a second one, so calling this
        // for each message is harmless.
        NotificationUtils.createNotificationChannel(getApplicationContext());

        // Build intent
        Intent intent = new Intent(this, WellcomeScreenActivity.class);
        // If WellcomeScreenActivity is already at the top of the task, it receives this intent
        // instead of a new instance being created; activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (data != null) {
            Bundle extras = new Bundle();
            // Each data key becomes a string extra; for example, the "contents_id" and "url" keys
            // are the ones NotificationUtils.isNotificationExtras looks for.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            // Extras must be attached before the PendingIntent below wraps the intent. Its random
            // request code keeps each notification's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
            intent.putExtras(extras);
        }

        // Create PendingIntent for tapping notification
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                new Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Uses the channel created above. PRIORITY_HIGH applies only before Android 8.0; from then
        // on, the channel's IMPORTANCE_DEFAULT governs. Auto-cancel removes the notification when
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_creative_mono)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // If the permission is not granted, the built notification is dropped and nothing is
        // posted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            EpLog.w(TAG, "Notification permission not granted, skipping notify");
            return;
        }
        // A random ID gives each message its own tray entry rather than replacing the previous
        // one.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }
}

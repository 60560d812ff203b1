/*
 * Performs the token check for both the one-time and the periodic WorkManager requests. It skips
 * the run if the shared worker-running flag is set. It also skips the run, clearing retry state,
 * if notifications are not permitted. Otherwise it blocks until FCM returns the current token,
 * passes the token to PushNotifManager.registerTokenIfNeeded, and then picks success or retry from
 * the stored retry flag and counter.
 */
package com.epson.mobilephone.creative.common.pushnotif;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.epson.sd.common.util.EpLog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushNotifWorker extends Worker {

    private static final String TAG = "PushNotifWorker";

    public PushNotifWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        Context context = getApplicationContext();

        EpLog.d(TAG, "Worker started for FCM token registration");

        // Prevent running if another worker is already handling
        if (PushNotifManager.isWorkerRunning(context)) {
            EpLog.d(TAG, "Another worker is running, skip execution.");
            return Result.success();
        }

        // The flag is set before the try block so that the finally block clears it on every exit
        // path, including a thrown exception.
        PushNotifManager.setWorkerRunning(context, true);

        try {
            // If notifications are disabled, no need to send token or check others
            if (!NotificationPermissionHelper.hasNotificationPermission(getApplicationContext())) {
                EpLog.d(TAG, "notification permission not granted, no need to check registration token");
                resetRetryState(context);
                return Result.success();
            }
            // Get latest FCM token
            return fetchAndRegisterToken(context);

        } finally {
            PushNotifManager.setWorkerRunning(context, false);
        }
    }

    private Result fetchAndRegisterToken(Context context) {

        try {

            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            // Blocks this background thread until FCM returns the token; a failed or interrupted
            // task throws, which leads to the exception path below.
            String latestToken = Tasks.await(tokenTask);

            EpLog.d(TAG, "Fetched FCM Token");

            PushNotifManager.registerTokenIfNeeded(context, latestToken);

            // Reads whatever retry flag the manager's server callbacks have left in preferences.
            return handleRetryIfNeeded(context, false);

        } catch (Exception e) {

            EpLog.e(TAG, "Failed to refresh FCM token", e);

            return handleRetryIfNeeded(context, true);
        }

    }

    private Result handleRetryIfNeeded(Context context, boolean isException) {

        boolean needRetry = PushNotifManager.isNeedRetryUpdate(context);

        // Either a stored failure or an exception here counts toward the retry limit.
        if (needRetry || isException) {

            int retryCount = PushNotifManager.getRetryCount(context);

            // Counts 0, 1 and 2 each return retry and then increment, so there are at most three
            // retries. On the fourth failure the state is reset and the run ends as success.
            if (retryCount < 3) {

                PushNotifManager.incrementRetryCount(context);

                EpLog.d(TAG, "Retry scheduled...");

                return Result.retry();

            } else {

                EpLog.d(TAG, "Max retry reached, resetting state");

                // Clearing the state means the next scheduled run starts again at zero retries.
                resetRetryState(context);
            }
        }

        // Success ends this work request, so WorkManager does not retry it.
        return Result.success();
    }

    private void resetRetryState(Context context) {

        PushNotifManager.resetRetryCount(context);

        PushNotifManager.setNeedRetryUpdate(context, false);
    }
}

/*
 * Keeps the backend's copy of the FCM token current, sending it only when something has changed.
 * initPushNotif creates the channel, turns on FCM auto-init and enqueues a one-time and a periodic
 * PushNotifWorker. That worker calls registerTokenIfNeeded, which compares the token and the JSON
 * form of BackendPushNotifParam against copies saved in "PREFS_PUSH_NOTIF". If either differs, it
 * deletes the old registration before sending the new one. The saved token, saved parameter JSON,
 * retry flag, retry count and worker-running flag all live in that one preferences file, which
 * PushNotifWorker also reads to decide whether to retry.
 */
package com.epson.mobilephone.creative.common.pushnotif;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.epson.mobilephone.creative.common.backend.pushnotif.BackendPushNotifExecution;
import com.epson.mobilephone.creative.common.backend.pushnotif.BackendPushNotifParam;
import com.epson.sd.common.util.EpLog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

/**
 * Centralized manager for FCM token lifecycle handling
 * Ensures non-redundant registration
 */
public class PushNotifManager {

    private static final String TAG = "PushNotifManager";

    /**
     * Unique name under which the one-time job is enqueued; together with KEEP, a second request
     * made while one is still pending is dropped.
     */
    private static final String UNIQUE_WORK_NAME = "PUSH_NOTIF_TOKEN_REGISTER_WORK";

    private static final String PERIODIC_WORK_NAME = "PUSH_NOTIF_PERIODIC_REFRESH_WORK";

    /**
     * One shared Gson instance both serializes the current parameter for comparison and saves and
     * restores the stored copy, so both sides of the comparison use the same JSON format.
     */
    private static final Gson gson = new Gson();

    /**
     * Initialize push notification subsystem
     *
     * @param context Application context
     */
    public static void initPushNotif(@NonNull Context context) {

        NotificationUtils.createNotificationChannel(context);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        EpLog.d(TAG, "FCM auto-init enabled");

        scheduleTokenRegistration(context);

        schedulePeriodicTokenRefresh(context);
    }

    /**
     * Schedule one-time token registration job
     *
     * @param context Application context
     */
    public static void scheduleTokenRegistration(@NonNull Context context) {

        // Runs only when a network is connected. With LINEAR backoff, each Result.retry from the
        // worker delays the next attempt by 10 seconds times the attempt count, giving 10 s, then
        // 20 s, then 30 s.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(PushNotifWorker.class)
                        .setConstraints(createDefaultConstraints())
                        .setBackoffCriteria(
                                BackoffPolicy.LINEAR,
                                10,
                                TimeUnit.SECONDS)
                        .build();

        // With KEEP, if unfinished work with this name already exists, this request is discarded
        // rather than queued a second time.
        WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.KEEP,
                workRequest);

        EpLog.d(TAG, "Token registration worker scheduled.");
    }

    /**
     * Schedule periodic token refresh job
     *
     * @param context Application context
     */
    public static void schedulePeriodicTokenRefresh(@NonNull Context context) {

        // The initial delay equals the period, so the first periodic run comes about 30 days after
        // scheduling; the one-time job handles the immediate registration.
        PeriodicWorkRequest periodicRequest =
                new PeriodicWorkRequest.Builder(
                        PushNotifWorker.class,
                        30, TimeUnit.DAYS)
                        .setConstraints(createDefaultConstraints())
                        .setInitialDelay(30, TimeUnit.DAYS)
                        .setBackoffCriteria(
                                BackoffPolicy.LINEAR,
                                10,
                                TimeUnit.SECONDS)
                        .build();

        // KEEP leaves an existing periodic schedule untouched, so calling initPushNotif again does
        // not restart the 30-day clock.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                        PERIODIC_WORK_NAME,
                        ExistingPeriodicWorkPolicy.KEEP,
                        periodicRequest);

        EpLog.d(TAG, "Periodic token refresh scheduled.");
    }

    /**
     * Create default constraints
     */
    private static Constraints createDefaultConstraints() {

        // The only constraint is a connected network; any network type qualifies.
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }

    /**
     * Compare stored token and parameter
     * If changed -> send to server
     */
    public static void registerTokenIfNeeded(@NonNull Context context, @NonNull String newToken) {

        // The worker calls this with each freshly fetched token.
        SharedPreferences prefs = context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        // Null on the first run, before any send has succeeded.
        String oldToken = prefs.getString("key_token", null);

        // Built fresh from the current context on each call, so any change in its fields is
        // detected by the JSON comparison below.
        BackendPushNotifParam newParam = new BackendPushNotifParam(context);
        // Null when nothing is saved or the saved JSON cannot be parsed.
        BackendPushNotifParam oldParam = getSavedPushNotifParam(context);

        // Example: on a first run there is no saved token, so isTokenChanged returns true,
        // oldToken is null, and the token goes straight to sendTokenToServer.
        if (isTokenChanged(oldToken, newToken) || isPushNotifParamChanged(context, newParam)) {
            EpLog.d(TAG, "Token or parameter is invalid or empty, need to send to server");

            // Previous token exists -> delete first, then register new one
            if (oldToken != null && oldParam != null) {
                // Sending only happens inside the delete callback. If the delete fails, the new
                // token is not sent on this run and the retry flag is set instead.
                deleteTokenFromServer(
                        context,
                        oldToken,
                        oldParam,
                        () -> sendTokenToServer(context, newToken, newParam));
            } else {
                // no old token or parameter -> just send new
                sendTokenToServer(context, newToken, newParam);
            }
        } else {
            // Nothing is sent and the retry flag is left unchanged.
            EpLog.d(TAG, "Token or parameter still valid, no need to send to server");
        }
    }

    /**
     * Compare saved and new tokens
     */
    private static boolean isTokenChanged(String oldToken, String newToken) {

        // Null to non-null counts as changed.
        if (oldToken == null && newToken != null) {

            return true;

        } else if (oldToken != null) {

            // A non-null old token is compared by equals, so a non-null old value with a null new
            // value also counts as changed.
            return !oldToken.equals(newToken);

        } else {

            // Both null counts as unchanged.
            return false;
        }
    }

    /**
     * Save token
     */
    private static void saveToken(Context context, String token) {

        SharedPreferences prefs = context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        // apply writes asynchronously; the value is visible in memory at once.
        prefs.edit()
                .putString("key_token", token)
                .apply();

        EpLog.d(TAG, "Token saved locally");
    }

    /**
     * Compare parameter using JSON
     */
    private static boolean isPushNotifParamChanged(Context context, BackendPushNotifParam newParam) {

        SharedPreferences prefs = context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        String oldJson = prefs.getString("key_push_notif_json_param", null);

        // The comparison is on JSON strings, so equal field values produce equal strings and any
        // changed field makes them differ.
        String newJson = gson.toJson(newParam);

        // A missing saved copy counts as a change, which forces a send on the first run.
        if (oldJson == null || !oldJson.equals(newJson)) {

            return true;

        } else {

            return false;
        }
    }

    /**
     * Get old parameter
     */
    private static BackendPushNotifParam getSavedPushNotifParam(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        String json = prefs.getString("key_push_notif_json_param", null);

        if (json != null) {

            try {
                // On a parse failure the method falls through to return null, so
                // registerTokenIfNeeded treats it as having no old parameter and only sends the
                // new one.
                return gson.fromJson(json, BackendPushNotifParam.class);

            } catch (Exception e) {
                EpLog.e(TAG, "Failed to parse old param JSON", e);
            }

        }

        return null;
    }

    /**
     * Save parameter
     */
    private static void savePushNotifParam(Context context, BackendPushNotifParam param) {

        SharedPreferences prefs = context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        String json = gson.toJson(param);

        prefs.edit()
                .putString("key_push_notif_json_param", json)
                .apply();

        EpLog.d(TAG, "Token parameter saved locally");
    }

    /**
     * Send token to server
     */
    private static void sendTokenToServer(
            Context context,
            String newToken,
            BackendPushNotifParam param) {

        EpLog.d(TAG, "Send token and parameter to server");

        // Passes true to execute; the delete path below passes false.
        new BackendPushNotifExecution(
                context,
                newToken,
                param,
                new BackendPushNotifExecution.IBackendPushNotifCallback() {

                    @Override
                    public void onResponse() {

                        EpLog.d(TAG, "Token sent successfully");

                        // The token and parameter are saved only on success. A failed send keeps
                        // the old values, so the next run sees a difference again and resends.
                        saveToken(context, newToken);

                        savePushNotifParam(context, param);

                        // A successful send clears both the retry flag and the counter that
                        // PushNotifWorker checks.
                        setNeedRetryUpdate(context, false);

                        resetRetryCount(context);
                    }

                    @Override
                    public void onFailure() {

                        EpLog.e(TAG, "Failed to send token");

                        // PushNotifWorker reads this flag in handleRetryIfNeeded to decide whether
                        // to return retry.
                        setNeedRetryUpdate(context, true);
                    }

                }
        ).execute(true);
    }

    /**
     * Delete old token from server.
     * onSuccess is run only after delete is confirmed OK
     */
    private static void deleteTokenFromServer(
            Context context,
            String token,
            BackendPushNotifParam param,
            Runnable onSuccess) {

        EpLog.d(TAG, "Delete token and parameter from server");

        new BackendPushNotifExecution(
                context,
                token,
                param,
                new BackendPushNotifExecution.IBackendPushNotifCallback() {

                    @Override
                    public void onResponse() {
                        EpLog.d(TAG, "Token deleted successfully");
                        // onSuccess is run only from onResponse; a failed delete never runs it.
                        if (onSuccess != null) onSuccess.run();
                    }

                    @Override
                    public void onFailure() {
                        EpLog.e(TAG, "Failed to delete token");
                        // Marks the whole update for retry, because the follow-up send was
                        // skipped.
                        setNeedRetryUpdate(context, true);
                    }

                }
        ).execute(false);
    }


    /**
     * Set retry flag
     */
    public static void setNeedRetryUpdate(Context context, boolean value) {

        // Cleared after a successful send and set after a failed send or delete.
        context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_push_notif_need_retry", value)
                .apply();
    }

    /**
     * Check retry flag
     */
    public static boolean isNeedRetryUpdate(Context context) {

        // Defaults to false when never set.
        return context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .getBoolean("key_push_notif_need_retry", false);
    }

    /**
     * Retry counter
     */
    public static int getRetryCount(Context context) {

        // Defaults to 0 when never set.
        return context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .getInt("key_push_notif_retry_count", 0);
    }

    /**
     * Increment retry counter
     */
    public static void incrementRetryCount(Context context) {

        SharedPreferences prefs =
                context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE);

        // Reads the same key through getRetryCount and writes back one more; for example, 2
        // becomes 3.
        int count = getRetryCount(context);

        prefs.edit()
                .putInt("key_push_notif_retry_count", count + 1)
                .apply();
    }

    /**
     * Reset retry counter
     */
    public static void resetRetryCount(Context context) {

        // Called after a successful send and when PushNotifWorker gives up or finds notifications
        // disabled.
        context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .edit()
                .putInt("key_push_notif_retry_count", 0)
                .apply();
    }

    /**
     * Check if another Worker is already running
     */
    public static boolean isWorkerRunning(Context context) {

        // Defaults to false, so a fresh install lets the first worker run.
        return context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .getBoolean("worker_running", false);
    }

    /**
     * Set Worker running state
     */
    public static void setWorkerRunning(Context context, boolean running) {

        // PushNotifWorker sets this to true before its work and back to false in a finally block.
        context.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("worker_running", running)
                .apply();
    }

}

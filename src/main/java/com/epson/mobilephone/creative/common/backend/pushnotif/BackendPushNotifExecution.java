package com.epson.mobilephone.creative.common.backend.pushnotif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.mobilephone.creative.common.backend.BackendServerData;
import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.epson.sd.common.util.EpLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers a push token with the back end, or removes it, off the main thread. The request is a
 * JSON object of the token and the BackendPushNotifParam fields; the callback runs on the main
 * thread once the server answered 200 (onResponse) or not (onFailure).
 */
public class BackendPushNotifExecution {

    private static final String TAG = "BackendPushNotif";
    /**
     * One shared thread for all instances, so register and delete requests run one after another,
     * in the order execute was called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface IBackendPushNotifCallback {
        void onResponse();

        void onFailure();
    }

    private final String mToken;
    private final BackendPushNotifParam mParam;
    private final IBackendPushNotifCallback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context the caller's context (the request needs nothing from it)
     */
    public BackendPushNotifExecution(Context context, String token, BackendPushNotifParam param,
                                     IBackendPushNotifCallback callback) {
        mToken = token;
        mParam = param;
        mCallback = callback;
    }

    /**
     * @param register true to register the token, false to remove it
     */
    public void execute(boolean register) {
        EXECUTOR.execute(() -> {
            boolean ok = send(register ? BackendServerData.PUSH_REGISTER_PATH : BackendServerData.PUSH_DELETE_PATH);
            // Posted to the main looper so the callbacks may touch views. Exactly one of
            // onResponse or onFailure runs for each execute.
            mMainHandler.post(() -> {
                if (ok) {
                    mCallback.onResponse();
                } else {
                    mCallback.onFailure();
                }
            });
        });
    }

    private boolean send(String path) {
        try {
            Gson gson = new Gson();
            // Gson takes the keys from BackendPushNotifParam's field names; "token" is added
            // beside them.
            JsonObject body = gson.toJsonTree(mParam).getAsJsonObject();
            body.addProperty("token", mToken);
            IAHttpClient.HttpPost request = new IAHttpClient.HttpPost(BackendServerData.BACKEND_SERVER_URL + path);
            request.setContentType("application/json; charset=UTF-8");
            request.setEntity(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            // Goes through IAHttpClient, so the server setting can send this request to another
            // host.
            int code = new IAHttpClient().execute(request).getResponseCode();
            if (code != 200) {
                EpLog.w(TAG, path + ": HTTP " + code);
            }
            // Only 200 counts as success. Any other status, including another 2xx or a 3xx, is a
            // failure.
            return code == 200;
        } catch (Exception e) {
            EpLog.w(TAG, path + ": " + e);
            return false;
        }
    }
}

/*
 * Sends one GET per BackendInfoParam in doInBackground and merges every answer's items by id.
 * onPostExecute then closes the progress overlay and calls exactly one of the three callback
 * methods. A non-200 answer, an empty body or an exception fails the whole run, even when earlier
 * requests succeeded. In boot mode, ids already stored under shown_ids in the BackendInfo
 * preferences are dropped from the report, and the new ids are added to that set. Otherwise every
 * fetched item is reported and nothing is stored.
 */
package com.epson.mobilephone.creative.common.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.view.CustomProgressDialog;
import com.epson.sd.common.util.EpLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the back end's news for each request parameter, off the main thread, and reports on the
 * main thread: new items, none, or failure. At boot, only items not reported before count as new,
 * and reported items are remembered so they are shown once. The shared progress overlay
 * (CustomProgressDialog) that the caller showed is closed before the report.
 */
public class BackendInfoExecution extends JavaConcurrent<Void, Void, ArrayList<BackendServerData.BackendInfoData>> {

    private static final String TAG = "BackendInfoExecution";
    /**
     * Preferences file and key for the set of ids already reported at boot; the code only ever
     * adds to this set.
     */
    private static final String PREFS = "BackendInfo";
    private static final String KEY_SHOWN_IDS = "shown_ids";

    public interface IBackendInfoCallback {
        void onNewNotification(ArrayList<BackendServerData.BackendInfoData> infoData);

        void onEmptyNotification();

        void onFailed();
    }

    private final Context mContext;
    private final ArrayList<BackendInfoParam> mParams;
    private final boolean mIsBoot;
    private final IBackendInfoCallback mCallback;

    public BackendInfoExecution(Context context, ArrayList<BackendInfoParam> params, boolean isBoot,
                                IBackendInfoCallback callback) {
        // The application context is kept, so the task does not hold the calling activity while it
        // reads preferences in onPostExecute.
        mContext = context.getApplicationContext();
        mParams = params;
        mIsBoot = isBoot;
        mCallback = callback;
    }

    public void execute() {
        executeJob();
    }

    /**
     * @return the items of all answers (each id once), or null when a request failed
     */
    @Override
    protected ArrayList<BackendServerData.BackendInfoData> doInBackground(Void... voids) {
        // LinkedHashMap keeps first-seen order, and a later item with the same id replaces the
        // earlier value in place. For example, ids a,b followed by b,c give a, b (second version),
        // c.
        Map<String, BackendServerData.BackendInfoData> items = new LinkedHashMap<>();
        try {
            for (BackendInfoParam param : mParams) {
                IAHttpClient.HttpResponse response = new IAHttpClient().execute(new IAHttpClient.HttpGet(
                        BackendServerData.BACKEND_SERVER_URL + BackendServerData.INFORMATION_PATH + "?" + param.toQuery()));
                // One failed request discards the items gathered so far.
                if (response.getResponseCode() != 200 || response.getEntity() == null) {
                    EpLog.w(TAG, "information: HTTP " + response.getResponseCode());
                    return null;
                }
                // The body is always decoded as UTF-8.
                String json = new String(response.getEntity(), StandardCharsets.UTF_8);
                for (BackendServerData.BackendInfoData data : BackendServerData.BackendInfoData.parse(json)) {
                    items.put(data.id, data);
                }
            }
        } catch (Exception e) {
            // Network errors and parse errors both end up here and are reported through onFailed.
            EpLog.w(TAG, "information: " + e);
            return null;
        }
        // An empty params list gives an empty list, which is reported as onEmptyNotification, not
        // as a failure.
        return new ArrayList<>(items.values());
    }

    @Override
    protected void onPostExecute(ArrayList<BackendServerData.BackendInfoData> result) {
        super.onPostExecute(result);
        // The overlay is closed before any callback, on success and on failure alike, so it is
        // gone when the callback runs.
        CustomProgressDialog.getInstance().dismissProgress();
        if (result == null) {
            mCallback.onFailed();
            return;
        }
        ArrayList<BackendServerData.BackendInfoData> report = result;
        if (mIsBoot) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // A copy is made because the set returned by getStringSet must not be modified;
            // storing a fresh instance makes putStringSet record the change.
            Set<String> shown = new HashSet<>(prefs.getStringSet(KEY_SHOWN_IDS, new HashSet<>()));
            report = new ArrayList<>();
            for (BackendServerData.BackendInfoData data : result) {
                // add returns false for an id already shown. For example, stored {a} with result
                // a,b reports only b and stores {a,b}.
                if (shown.add(data.id)) {
                    report.add(data);
                }
            }
            // Ids are saved before the callback runs, so they count as shown even if the callback
            // never displays them.
            prefs.edit().putStringSet(KEY_SHOWN_IDS, shown).apply();
        }
        if (report.isEmpty()) {
            mCallback.onEmptyNotification();
        } else {
            mCallback.onNewNotification(report);
        }
    }
}

package com.epson.mobilephone.creative.common.backend;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.view.CustomProgressDialog;
import com.epson.sd.common.util.EpLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Brings the menu data (which functions each printer model has) up to date from the back end
 * before a printer is chosen, under the shared progress overlay. A valid answer replaces the kept
 * menu data file; when the server cannot be reached the menu data already held stays in use.
 * Either way the callback then runs on the main thread, as the menu data is ready.
 */
public class BackendMenuDataExecution extends JavaConcurrent<Void, Void, Boolean> {

    private static final String TAG = "BackendMenuData";

    public interface IBackendMenuDataCallback {
        /** The menu data is ready to be read. */
        void onSuccess();
    }

    private final Context mContext;
    private final IBackendMenuDataCallback mCallback;

    /**
     * Private so that a job only starts through execute, with the overlay shown.
     */
    private BackendMenuDataExecution(Context context, IBackendMenuDataCallback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    public static void execute(Context context, FragmentManager fragmentManager, IBackendMenuDataCallback callback) {
        // The overlay is shown before the job starts and closed in onPostExecute, so it covers the
        // whole request.
        CustomProgressDialog.getInstance().showProgress(fragmentManager);
        new BackendMenuDataExecution(context, callback).executeJob();
    }

    /**
     * @return whether new menu data was stored
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            IAHttpClient.HttpResponse response = new IAHttpClient().execute(new IAHttpClient.HttpGet(
                    BackendServerData.BACKEND_SERVER_URL + BackendServerData.MENU_DATA_PATH));
            if (response.getResponseCode() != 200 || response.getEntity() == null) {
                EpLog.w(TAG, "menu data: HTTP " + response.getResponseCode());
                return false;
            }
            byte[] data = response.getEntity();
            // Only menu data that reads as such replaces the kept one.
            new JSONObject(new String(data, "UTF-8")).getJSONArray("Capabilities");
            File file = new File(mContext.getFilesDir(), BackendServerData.MENU_DATA_FILE);
            // The answer is written to a side file and then renamed. A failed write never leaves a
            // half file under the real name.
            File temp = new File(mContext.getFilesDir(), BackendServerData.MENU_DATA_FILE + ".tmp");
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(data);
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            EpLog.w(TAG, "menu data: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        super.onPostExecute(stored);
        CustomProgressDialog.getInstance().dismissProgress();
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}

/*
 * Checks for content updates: before the work it empties and recreates ContentManager's local
 * download temp folder, then asks ContentManager.checkUpdateInfoJson for an int status and hands
 * that value unchanged to the optional callback.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Context;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;

import java.io.File;

public class CheckContentUpdateTask extends JavaConcurrent<Void, Void, Integer> {

    public interface CheckContentUpdateCallback {
        /**
         * 更新確認の結果を返す
         * @param result 更新確認の結果
         */
        void onFinishedCheckContentCallback(int result);
    }

    private Context mCon;
    private CheckContentUpdateCallback callback;

    public CheckContentUpdateTask(Context context, CheckContentUpdateCallback callback){
        mCon = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        ContentManager.getInstance().ClearTempDirectory();
        // Recreating the folder after the clear means it exists whatever the clear did to it.
        new File(ContentManager.LOCAL_DOWNLOAD_TEMP_PATH).mkdirs();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return ContentManager.getInstance().checkUpdateInfoJson();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With no callback the status is dropped.
        if(callback != null){
            callback.onFinishedCheckContentCallback(result);
        }
    }

}

/*
 * Runs InstagramLoginManager.refreshAccessToken on a background thread and hands the outcome to a
 * callback on the UI thread. The outcome is LOGIN_TASK_ERR_NONE_ERROR when the token check passes
 * and LOGIN_TASK_ERR_ACCESS_ERROR when it throws.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.os.AsyncTask;

import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;

public class InstagramTokenRefreshTask extends AsyncTask<Void, Void, Integer> {


    private InstagramTokenRefreshTaskCallback instagramTokenRefreshTaskCallback;
    private int          mInstagramError;

    public interface InstagramTokenRefreshTaskCallback {
        void notifyInstagramTokenRefresTask(int instagramError);
    }

    /**
     * Set this before execute; with no callback, the result is dropped.
     */
    public void setCallback(InstagramTokenRefreshTaskCallback callback) {
        instagramTokenRefreshTaskCallback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Integer result = InstagramLoginManager.LOGIN_TASK_ERR_NONE_ERROR;

        try {
            // Access Tokenのオーバーラップ
            InstagramLoginManager.getInstance().refreshAccessToken();

        } catch (AccessErrorException e){
            e.printStackTrace();
            result = InstagramLoginManager.LOGIN_TASK_ERR_ACCESS_ERROR;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // The result is stored as well as passed on, so the last outcome stays in the task.
        mInstagramError = result;
        if(instagramTokenRefreshTaskCallback != null) {
            instagramTokenRefreshTaskCallback.notifyInstagramTokenRefresTask(mInstagramError);
        }
    }
}

/*
 * Refreshes downloaded content data behind a non-cancelable full-screen progress dialog.
 * doInBackground runs three ContentManager steps in order (update the contents info JSON, fetch
 * thumbnails, update already downloaded print contents) and returns false at the first one that
 * fails. It then copies the CreativeDesign folder from the temp download area over the local one
 * and, in the same branch, the updateinfo_sd.json file. onPostExecute clears the temp folder
 * whatever the result, passes the boolean to the callback and closes the dialog.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Context;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.IOException;

/**
 * サムネイルデータのダウンロードを行う
 * ダウンロード処理自体は別スレッドで行う
 */
public class DownloadThumbnailTask extends JavaConcurrent<Void, Void, Boolean> {

    public interface DownloadThumbnailCallback {
        /**
         * ダウンロードが行われたかを返す
         * @param result ダウンロード結果 true:成功　false:失敗
         */
        void onFinishedDownloadThumbnail(boolean result);
    }

    private Context mCon;
    private DownloadThumbnailCallback downloadCallback;
    private WholeSurfaceProgressDialog mWhellDialog;

    /** ダウンロードが成功 */
    public final static int DOWNLOAD_RESULT_SUCCESS = 0;
    /** ダウンロードが失敗 */
    public final static int DOWNLOAD_RESULT_FAIL = 1;
    /** ダウンロードがキャンセル */
    public final static int DOWNLOAD_RESULT_CANCEL = 2;

    /**
     * コンストラクタ
     * @param context　AsyncTaskを呼び出す子Activity
     * @param callback AsyncTaskから値をもらうコールバック　（これでActivityにApplicationからぎゃくに値を通知する）
     */
    public DownloadThumbnailTask(Context context, DownloadThumbnailCallback callback){
        mCon = context;
        downloadCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        // ぐるぐる処理を進める
        mWhellDialog = new WholeSurfaceProgressDialog(mCon, mCon.getString(R.string.downloading_notification));
        mWhellDialog.setCancelable(false);
        mWhellDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        showExecutingDialog();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // アップデート情報ファイルアップデート
        if(!ContentManager.getInstance().updateContentsInfoJson()){
            return false;
        }

        // サムネイルダウンロード
        if(!ContentManager.getInstance().getContentsThumbnail()){
            return false;
        }

        // ダウンロード済みコンテンツアップデート
        if(!ContentManager.getInstance().updateAllDownloadedPrintContents()){
            return false;
        }

        // ダウンロード先フォルダ
        String updateDownloadPath = ContentManager.LOCAL_DOWNLOAD_TEMP_PATH + "/CreativeDesign";
        String downloadPath = ContentManager.LOCAL_DOWNLOAD_PATH + "/CreativeDesign";

        File updateDownloadDir = new File(updateDownloadPath);
        File downloadDir = new File(downloadPath);
        try {
            // Creating the destination first lets the exists check below pass on a first run. If
            // the temp folder is missing, nothing is copied and the task still returns true.
            downloadDir.mkdirs();
            if(updateDownloadDir.exists() && downloadDir.exists()){
                if(!EpFile.dirOverwriteCopy(updateDownloadDir, downloadDir)){
                    // Copy failures are turned into an IOException so the single catch below
                    // returns false.
                    throw new IOException();
                }

                // Reached only when the temp CreativeDesign folder exists, so the JSON is never
                // copied on its own.
                String updateinfoDownloadPath = ContentManager.LOCAL_DOWNLOAD_TEMP_PATH + "/updateinfo_sd.json";
                String updateinfoLocalPath = ContentManager.LOCAL_DOWNLOAD_PATH + "/updateinfo_sd.json";
                File updateinfoDownloadDir = new File(updateinfoDownloadPath);
                File updateinfoDownloadFile = new File(updateinfoLocalPath);
                // The update info file is copied over whenever a downloaded copy exists, including
                // on a first install.
                if(updateinfoDownloadDir.exists()){
                    if(!EpFile.copy(updateinfoDownloadDir, updateinfoDownloadFile)){
                        throw new IOException();
                    }
                }
            }
        }
        catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Tempフォルダクリア
        ContentManager.getInstance().ClearTempDirectory();

        if(downloadCallback != null){
            downloadCallback.onFinishedDownloadThumbnail(result);
        }

        // ぐるぐるダイアログを閉じる
        cancelExecutingDialog();
    }

    public void showExecutingDialog() {
        if (mWhellDialog != null) {
            mWhellDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog and then drops the reference, so this task cannot show it
     * again.
     */
    public void cancelExecutingDialog() {
        if (mWhellDialog != null) {
            if (mWhellDialog.isShowing()) {
                EpLog.i("cancelExecutingDialog");
                mWhellDialog.dismiss();
                mWhellDialog = null;
            }
        }
    }
}

/*
 * Downloads several stamps in one run behind a non-cancelable full-screen progress dialog.
 * directories and ids are parallel lists read by index, and doInBackground fetches each pair
 * through ContentManager.getStampPrintContents in order, stopping at the first failure.
 * onPostExecute maps the boolean outcome to DOWNLOAD_RESULT_SUCCESS or DOWNLOAD_RESULT_FAIL for
 * the callback, and a cancel reports DOWNLOAD_RESULT_CANCEL from onCancelled. Both then close the
 * dialog created in onPreExecute.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Context;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;

/**
 * デザイン選択時などに選択したデザインのダウンロードを行う
 * ダウンロード処理自体は別スレッドで行う
 */
public class DownloadStampContentsTask extends JavaConcurrent<Void, Void, Boolean> {

    public interface DownloadPrintContentsCallback {
        /**
         * ダウンロードが行われたかを返す
         * @param result ダウンロード結果　0:成功　1:失敗　2:キャンセル
         */
        void onFinishedDownloadPrintContents(int result);
    }

    private Context mCon;
    private DownloadPrintContentsCallback downloadCallback;
    /**
     * Must hold at least as many entries as ids; entry i is the genre path for ids.get(i).
     */
    private ArrayList<String> directories;
    private ArrayList<String> ids;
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
     * @param directories ダウンロードするコンテンツのジャンルパス
     * @param ids ダウンロードするコンテンツのID
     */
    public DownloadStampContentsTask(Context context, DownloadPrintContentsCallback callback
            , ArrayList<String> directories, ArrayList<String> ids){
        mCon = context;
        downloadCallback = callback;
        this.directories = directories;
        this.ids = ids;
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
        // ぐるぐる処理を進める
        showExecutingDialog();
        boolean result = false;

        // 指定されたスタンプを順にDL
        if (ids == null) {
            return false;
        }
        int i;
        // Example: for ids a, b, c where b fails, a is downloaded, c is never tried, and the
        // callback gets DOWNLOAD_RESULT_FAIL. This method does not undo the download of a.
        for (i = 0; i < ids.size(); i++) {
            String directory = directories.get(i);
            String id = ids.get(i);

            result = ContentManager.getInstance().getStampPrintContents(directory, id, false);
            if (result == false) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onCancelled() {
        if(downloadCallback != null){
            downloadCallback.onFinishedDownloadPrintContents(DOWNLOAD_RESULT_CANCEL);
        }
        // ダイアログを閉じる
        cancelExecutingDialog();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(downloadCallback != null){
            int code;
            if (result) {
                code = DOWNLOAD_RESULT_SUCCESS;
            }
            else {
                code = DOWNLOAD_RESULT_FAIL;
            }
            downloadCallback.onFinishedDownloadPrintContents(code);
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
     * Clears the field only after dismissing a showing dialog, so a repeat call from onCancelled
     * or onPostExecute does nothing.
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

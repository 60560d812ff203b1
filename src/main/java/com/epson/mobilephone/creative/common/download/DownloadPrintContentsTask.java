/*
 * Downloads one print content item chosen by the user while a non-cancelable full-screen progress
 * dialog is shown. The constructors only store what to fetch. onPreExecute builds and shows the
 * dialog, doInBackground picks a ContentManager download by contentsType and returns its boolean,
 * and onPostExecute maps that to DOWNLOAD_RESULT_SUCCESS or DOWNLOAD_RESULT_FAIL for the callback
 * before closing the dialog. On cancellation, onCancelled reports DOWNLOAD_RESULT_CANCEL instead
 * and also closes it. The dialog field is shared by all these hooks, so it must be created in
 * onPreExecute before the others can show or dismiss it.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Context;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.sd.common.util.EpLog;

/**
 * デザイン選択時などに選択したデザインのダウンロードを行う
 * ダウンロード処理自体は別スレッドで行う
 */
public class DownloadPrintContentsTask extends JavaConcurrent<Void, Void, Boolean> {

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
     * Null unless the collage-scheme constructor is used; doInBackground uses it to choose between
     * the two template overloads.
     */
    private String mCollageScheme = null;
    private int contentsType;
    private String directory;
    private String id;
    private String fileName;
    /**
     * Created in onPreExecute and set back to null once dismissed.
     */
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
     * @param contentsType ダウンロードするコンテンツのタイプ
     * @param directory ダウンロードするコンテンツのジャンル
     * @param id ダウンロードするコンテンツのID
     * @param fileName ダウンロードするコンテンツのファイル名
     */
    public DownloadPrintContentsTask(Context context, DownloadPrintContentsCallback callback
            , int contentsType, String directory, String id, String fileName){
        mCon = context;
        downloadCallback = callback;
        this.contentsType = contentsType;
        this.directory = directory;
        this.id = id;
        this.fileName = fileName;
    }

    /**
     * コンストラクタ
     * @param context　AsyncTaskを呼び出す子Activity
     * @param callback AsyncTaskから値をもらうコールバック　（これでActivityにApplicationからぎゃくに値を通知する）
     * @param collageScheme ダウンロードするコンテンツのコラージュのタイプ
     * @param contentsType ダウンロードするコンテンツのタイプ
     * @param directory ダウンロードするコンテンツのジャンル
     * @param id ダウンロードするコンテンツのID
     * @param fileName ダウンロードするコンテンツのファイル名
     */
    public DownloadPrintContentsTask(Context context
            , DownloadPrintContentsCallback callback
            , String collageScheme
            , int contentsType, String directory
            , String id, String fileName){
        mCon = context;
        downloadCallback = callback;
        mCollageScheme = collageScheme;
        this.contentsType = contentsType;
        this.directory = directory;
        this.id = id;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        // ぐるぐる処理を進める
        mWhellDialog = new WholeSurfaceProgressDialog(mCon, mCon.getString(R.string.downloading_notification));
        mWhellDialog.setCancelable(false);
        // A transparent window background means only the dialog's own content is drawn over the
        // screen.
        mWhellDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        showExecutingDialog();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // ぐるぐる処理を進める
        showExecutingDialog();
        boolean result = false;
        // 0:テンプレート 1:スタンプ 2:背景
        switch(contentsType){
            case 0:
                // Any non-null scheme selects the overload that also takes it; null falls back to
                // the four-argument call.
                if(mCollageScheme != null) {
                    result = ContentManager.getInstance().getTemplatePrintContents(mCollageScheme
                            , directory, id, fileName, false);
                }
                else{
                    result = ContentManager.getInstance().getTemplatePrintContents(directory, id, fileName, false);
                }
                break;
            case 1:
                result = ContentManager.getInstance().getStampPrintContents(directory,id, false);
                break;
            case 2:
                result = ContentManager.getInstance().getBackgroundPrintContents(directory,id, false);
                break;
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // The callback is told of the cancel before the dialog is closed.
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
            // Unboxing needs a non-null result, and doInBackground only ever returns true or
            // false.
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
     * Dismisses only a dialog that is showing. Once it is dismissed the field is cleared, so later
     * calls do nothing, while a dialog that was created but is hidden is kept.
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

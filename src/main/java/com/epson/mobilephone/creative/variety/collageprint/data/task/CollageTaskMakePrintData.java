/*
 * Builds collage print data by running CollagePrintData.makePrintData with effect parameters taken
 * from the first execute argument. Progress appears either in a caller-supplied FrameLayout or in
 * a horizontal ProgressDialog the constructor creates itself. The pre-execute hook shows that
 * display, and the post-execute hook hides it after handing the result string to the callback.
 * Progress from makePrintData reaches the dialog through a callback wrapping publishProgress, and
 * makePrintData polls for cancellation through a callback reporting isCancelled. The dialog's
 * cancel button cancels the task and notifies the callback.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class CollageTaskMakePrintData extends JavaConcurrent<Object, Integer, String> {
    String LOGTAG = CollageTaskMakePrintData.class.getSimpleName();

    private Context mContext;
    private CollagePrint mCollageprint;
    private CollageCache mCache;

    /**
     * Stays null when a frame was supplied, so after construction exactly one of mProgress and
     * mFrameProgressBar is non-null, and every hook branches on that.
     */
    private ProgressDialog mProgress = null;
    private FrameLayout mFrameProgressBar;
    private CollageTaskMakePrintDataCallback mCollageTaskMakePrintDataCallback;
    /**
     * Passed straight through as the boolean flag of makePrintData.
     */
    private boolean mIsPrintCutLine;

    public CollageTaskMakePrintData(
            Context context,
            CollagePrint cp,
            CollageCache cache,
            boolean isPrintCurLine,
            CollageTaskMakePrintDataCallback callback,
            FrameLayout frameProgressBar ) {
        mContext = context;
        mCollageprint = cp;
        mCache = cache;
        mCollageTaskMakePrintDataCallback = callback;

        mIsPrintCutLine = isPrintCurLine;

        // プログレスバー処理
        if (frameProgressBar != null) {
            mFrameProgressBar = frameProgressBar;

        } else {
            // Dialog mode is used only when no frame is given, which includes every task built
            // with the five-argument constructor.
            mProgress = new ProgressDialog(context);		//ProgressDialogのインスタンス生成
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//スタイル設定
            // A maximum of 100 lets the values published here (0 at the start, 100 at the end and
            // whatever the progress callback sends) act as percentages without scaling.
            mProgress.setMax(100);		//最大値設定
            mProgress.setProgress(0);		//進捗値設定

            String msg_text = context.getResources().getString(R.string.str_personalstationeryprint_create_print_image);
            mProgress.setMessage(msg_text);

            String cancel_text = context.getResources().getString(R.string.str_cancel);
            mProgress.setCanceledOnTouchOutside(false); // 画面外でのタッチでダイアログは閉じられないようにする
            mProgress.setCancelable(false); // バックキーで閉じないようにする
            // The dialog cannot be dismissed by the back key or an outside touch, so this button
            // is its only way out. cancel(true) makes the cancel-check callback return true, which
            // makePrintData sees on its next poll.
            mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CollageTaskMakePrintData.this.cancel(true);
                    if ( mCollageTaskMakePrintDataCallback != null ) {
                        mCollageTaskMakePrintDataCallback.notifyCollageTaskMakePrintDataCancel();
                    }
                }
            });
        }
    }
    /**
     * Delegates with a null frame, so this form always uses the ProgressDialog.
     */
    public CollageTaskMakePrintData(
            Context context,
            CollagePrint cp,
            CollageCache cache,
            boolean isPrintCurLine,
            CollageTaskMakePrintDataCallback callback) {
        this(context, cp, cache, isPrintCurLine, callback, null);
    }

    @Override
    protected void onPreExecute() {
        if (mFrameProgressBar != null) {
            mFrameProgressBar.setVisibility(View.VISIBLE);

        } else {
            mProgress.show();     //プログレスダイアログの表示
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        publishProgress(0);

        // params[0] must be an EffectParames: another type throws ClassCastException, and calling
        // with no arguments throws ArrayIndexOutOfBoundsException.
        EffectParames effectParames = (EffectParames)params[0];

        String ret;
        // Both branches build a fresh CollagePrintData and differ only in the boolean passed.
        if (mIsPrintCutLine) {
            ret = (new CollagePrintData(mContext)).makePrintData(mCollageprint, effectParames, mCache, true,
                    getCancelCkeckCallback(), getProgressCallback());
        } else {
            ret = (new CollagePrintData(mContext)).makePrintData(mCollageprint, effectParames, mCache, false,
                    getCancelCkeckCallback(), getProgressCallback());
        }

        // In frame mode this final 100 is skipped; onProgressUpdate would ignore it there anyway.
        if (mProgress != null) {
            publishProgress(100);
        }

        try {
            // Holds the finished bar on screen for half a second before the post-execute hook
            // dismisses it; an interruption only logs and still returns ret.
            Thread.sleep(500);// 500 milliseconds 100%表示するためにスリープ
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String result) {

        // The callback gets the result before the progress display is hidden.
        if (mCollageTaskMakePrintDataCallback != null) {
            mCollageTaskMakePrintDataCallback.notifyCollageTaskMakePrintData(result);
        }

        if (mFrameProgressBar != null) {
            mFrameProgressBar.setVisibility(View.GONE);

        } else {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (mProgress != null) {
            mProgress.setProgress(values[0]);
        }

    }

    /**
     * Each call creates a new wrapper that forwards progressValue unchanged, so makePrintData
     * should report values within 0..100 to fit the dialog's maximum.
     */
    private CollagePrintData.CollagePrintDataProgressCallback getProgressCallback() {
        return new CollagePrintData.CollagePrintDataProgressCallback() {
            @Override
            public void notifyCollagePrintDataProgress(int progressValue) {
                publishProgress(progressValue);
            }
        };
    }
    /**
     * Reads the task's own cancelled flag at each poll, so a cancel made after makePrintData has
     * started is still seen.
     */
    private CollagePrintData.CollagePrintDataCancelCkeckCallback getCancelCkeckCallback() {
        return new CollagePrintData.CollagePrintDataCancelCkeckCallback() {
            @Override
            public boolean notifyCollagePrintDataCancelCkeck() {
                return isCancelled();
            }
        };
    }

    public interface CollageTaskMakePrintDataCallback {
        public void notifyCollageTaskMakePrintData(String jobFilePath);
        public void notifyCollageTaskMakePrintDataCancel();
    }
}

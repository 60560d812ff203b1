/*
 * Shows guidance around ID-card printing and reports back through two optional callbacks. The
 * start step shows nothing and fires its callback at once. The end step either fires its callback
 * directly when there is no context, or builds a dialog from a shared guide layout. That dialog
 * fills five text slots and one image slot and hides the other slots. Its end callback runs only
 * when OK is pressed, so callers must continue their flow from the callback, not from the return
 * of the show method.
 */
package com.epson.mobilephone.creative.variety.collageprint.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 * IDCardプリントガイドクラス
 */
public class IDCardGuide {
    /**
     * When null, the end-of-print guide skips the dialog entirely, because AlertDialog.Builder and
     * LayoutInflater both need a context.
     */
    private final Context mContext;
    /* 印刷開始前のガイド完了時の処理 */
    private final StartPrintGuideCallback mStartPrintCallback;
    /* ダイアログのOKを押下した後の処理 */
    private final EndPrintGuideCallback mEndPrintCallback;

    /**
     * Either callback may be null; every use checks for null and simply skips the call.
     */
    public IDCardGuide(Context context, StartPrintGuideCallback startPrintCallback, EndPrintGuideCallback endPrintCallback) {
        mContext = context;
        mStartPrintCallback = startPrintCallback;
        mEndPrintCallback = endPrintCallback;
    }

    /**
     * 印刷開始前のガイド処理
     */
    public void showGuideDialogForStartPrinting() {
        // No dialog is built here, so the start callback runs synchronously inside this call and
        // the caller's print flow resumes before the method returns.
        if (null != mStartPrintCallback) {
            mStartPrintCallback.onGuideFinish();
        }
    }

    /**
     * 印刷終了前のガイド処理
     */
    public void showGuideDialogForEndPrinting() {
        // Without a context no dialog can be shown, so the end callback is fired immediately and
        // the caller is not left waiting for a button press that cannot happen.
        if (mContext == null) {
            if (null != mEndPrintCallback) {
                mEndPrintCallback.onGuideFinish();
            }
            return;
        }
        guideMessage_End();
    }

    /**
     * 印刷後のガイド
     */
    private void guideMessage_End() {
        // Reuses a layout that has six text slots and six image slots: text slots 1 to 5 get
        // ID-card strings and slot 6 is hidden, while only image slot 3 gets the illustration.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        // 文字列設定
        TextView textView = (TextView) layout.findViewById(R.id.guide_text1);
        // Each optional slot is null-checked, so a layout without that id is skipped instead of
        // failing.
        if (textView != null) {
            textView.setText(mContext.getString(R.string.str_idcard_printing_instruction_1));
        }
        textView = (TextView) layout.findViewById(R.id.guide_text2);
        if (textView != null) {
            textView.setText(mContext.getString(R.string.str_idcard_printing_instruction_2));
        }
        textView = (TextView) layout.findViewById(R.id.guide_text3);
        if (textView != null) {
            textView.setText(mContext.getString(R.string.str_idcard_printing_instruction_3));
        }
        textView = (TextView) layout.findViewById(R.id.guide_text4);
        if (textView != null) {
            textView.setText(mContext.getString(R.string.str_idcard_printing_instruction_4));
        }
        textView = (TextView) layout.findViewById(R.id.guide_text5);
        if (textView != null) {
            textView.setText(mContext.getString(R.string.str_idcard_printing_instruction_5));
        }
        layout.findViewById(R.id.guide_text6).setVisibility(View.GONE);

        // 画像設定
        ImageView imageView = (ImageView) layout.findViewById(R.id.guide_image3);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.idcard_guidance_illustration);
        }

        // 表示しないもの
        layout.findViewById(R.id.guide_image1).setVisibility(View.GONE);
        layout.findViewById(R.id.guide_image2).setVisibility(View.GONE);
        layout.findViewById(R.id.guide_image4).setVisibility(View.GONE);
        layout.findViewById(R.id.guide_image5).setVisibility(View.GONE);
        layout.findViewById(R.id.guide_image6).setVisibility(View.GONE);

        // ダイアログ設定
        builder.setView(layout);
        // With cancel disabled, OK is the only way to close the dialog, so the end callback is
        // guaranteed a chance to run once the dialog is dismissed.
        builder.setCancelable(false);
        // This runs later, on the UI thread, after builder.show() has already returned from
        // showGuideDialogForEndPrinting.
        builder.setPositiveButton(R.string.str_ok, (dialog, id) -> {
            if (null != mEndPrintCallback) {
                mEndPrintCallback.onGuideFinish();
            }
        });
        // ダイアログを表示
        builder.show();
    }

    /**
     * 印刷開始前のガイドダイアログの完了通知コールバック定義
     */
    public interface StartPrintGuideCallback {
        /**
         * 開始完了時のコールバック
         */
        void onGuideFinish();
    }

    /**
     * 印刷終了後のガイドダイアログの完了通知コールバック定義
     */
    public interface EndPrintGuideCallback {
        /**
         * 終了完了時のコールバック
         */
        void onGuideFinish();
    }

}

package com.epson.mobilephone.creative.variety.collageprint.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDialogParams;

/**
 * 確認メッセージ（はい/いいえ）表示ダイアログ
 *
 * 用法：
 *     Fragment fragment = this;
 *     Dialog_AlertMessage_YesNo dialog = new Dialog_AlertMessage_YesNo(fragment, R.string.msg_edit_back_confirm);
 *
 *     キャンセルを表示する場合 Dialog_AlertMessage_YesNo dialog = new Dialog_AlertMessage_YesNo(fragment, R.string.msg_edit_back_confirm, true);
 */
public class Dialog_AlertMessage_YesNo extends AlertDialog_Fragment {

    // AlertMessageダイアログのフラグメントTAG
    public static String TAG_AlertMessage_YesNo = "Dialog_AlertMessage_YesNo";

    /**
     * コンストラクタ
     * @param fragment
     * @param messageid
     */
    public Dialog_AlertMessage_YesNo(Fragment fragment, int messageid) {
        // Two-button form; no neutral Cancel button.
        ShowDialog(fragment,messageid,false);
    }

    /**
     * コンストラクタ
     * @param fragment
     * @param messageid
     * @param isSelection
     */
    public Dialog_AlertMessage_YesNo(Fragment fragment, int messageid, boolean isSelection) {
        // With isSelection true, a neutral Cancel button is added beside Yes and No.
        ShowDialog(fragment,messageid,isSelection);
    }

    /**
     * ダイアログ表示
     * @param fragment
     * @param messageid
     * @param isSelection
     */
    protected void ShowDialog(Fragment fragment, int messageid, boolean isSelection) {
        // リザルトに渡す引数のセット
        CollageDialogParams params = new CollageDialogParams();
        // The message id is handed back on click, so callers tell dialogs apart by it as well as
        // by the tag.
        params.messageid = messageid;
        params.positiveid = R.string.yes;	    //確定:Yes
        params.negativeid = R.string.no;	    //取消:No
        if ( isSelection ) {
            // Without this, neutralid keeps its default and the neutral button is skipped.
            params.neutralid  = R.string.cancel;
        }

        // Not cancelable, so one of the buttons must be pressed.
        params.cancelable = false;

        // ダイアログ作成
        AlertDialog_Fragment dialog = AlertDialog_Fragment.newInstance(fragment);

        // ダイアログへ渡す引数
        Bundle arguments = new Bundle();
        // The key must match the one AlertDialog_Fragment reads.
        arguments.putParcelable("DialogParams", params);
        dialog.setArguments(arguments);

        // ダイアログ表示
        dialog.show(fragment.getFragmentManager(), TAG_AlertMessage_YesNo);
    }
}

/*
 * Shows a one-button confirmation dialog with the given message and an OK button, and delivers the
 * click to the given fragment through AlertDialog_Fragment's listener. All the work happens in the
 * constructor: a new AlertDialog_Fragment receives the parameters and is shown under
 * TAG_AlertMessage_Ok.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDialogParams;

/**
 * 確認メッセージ（ＯＫ）表示ダイアログ
 *
 * 用法：
 *     Fragment fragment = this;
 *     Dialog_AlertMessage_Ok dialog = new Dialog_AlertMessage_Ok(fragment, R.string.msg_edit_back_confirm);
 */
public class Dialog_AlertMessage_Ok extends AlertDialog_Fragment {

    // AlertMessageダイアログのフラグメントTAG
    public static String TAG_AlertMessage_Ok = "Dialog_AlertMessage_Ok";

    /**
     * コンストラクタ
     * @param fragment
     * @param message_resource_id
     */
    public Dialog_AlertMessage_Ok(Fragment fragment, int message_resource_id) {

        // リザルトに渡す引数のセット
        CollageDialogParams params = new CollageDialogParams();
        params.messageid = message_resource_id;
        params.positiveid = R.string.ok;	    //確定:Yes
        // Not cancelable, so the dialog closes only through OK, which reaches the listener as
        // button -1.
        params.cancelable = false;

        // ダイアログ作成
        AlertDialog_Fragment dialog = AlertDialog_Fragment.newInstance(fragment);

        // ダイアログへ渡す引数
        Bundle arguments = new Bundle();
        // The key must match the one AlertDialog_Fragment reads when it builds the dialog and when
        // it handles a click.
        arguments.putParcelable("DialogParams", params);
        dialog.setArguments(arguments);

        // ダイアログ表示
        dialog.show(fragment.getFragmentManager(), TAG_AlertMessage_Ok);
    }
}

/*
 * Shows an OK/Cancel confirmation dialog for the given fragment as soon as it is constructed. The
 * class keeps no state: it fills CollageDialogParams, attaches them as arguments to a new
 * AlertDialog_Fragment and shows it under TAG_AlertMessage_OkCancel.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDialogParams;

/**
 * 確認メッセージ（ＯＫ/キャンセル）表示ダイアログ
 *
 * 用法：
 *     Fragment fragment = this;
 *     Dialog_AlertMessage_OkCancel dialog = new Dialog_AlertMessage_OkCancel(fragment, R.string.msg_edit_back_confirm);
 */
public class Dialog_AlertMessage_OkCancel {

    // AlertMessageダイアログのフラグメントTAG
    public static String TAG_AlertMessage_OkCancel = "Dialog_AlertMessage_OkCancel";

    /**
     * コンストラクタ
     * @param fragment
     * @param message_resource_id
     */
    public Dialog_AlertMessage_OkCancel(Fragment fragment, int message_resource_id) {

        // リザルトに渡す引数のセット
        CollageDialogParams params = new CollageDialogParams();
        params.messageid = message_resource_id;
        params.positiveid = R.string.ok;	    //確定:Yes
        params.negativeid = R.string.cancel;	    //取消:No
        // Not cancelable, so the target always receives a click: -1 for OK, -2 for Cancel.
        params.cancelable = false;

        // ダイアログ作成
        AlertDialog_Fragment dialog = AlertDialog_Fragment.newInstance(fragment);

        // ダイアログへ渡す引数
        Bundle arguments = new Bundle();
        // This is the same key that AlertDialog_Fragment reads in onCreateDialog and in
        // onClickItem.
        arguments.putParcelable("DialogParams", params);
        dialog.setArguments(arguments);

        // ダイアログ表示
        dialog.show(fragment.getFragmentManager(), TAG_AlertMessage_OkCancel);

    }
}

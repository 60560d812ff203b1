/*
 * Builds Android alert dialogs for the caller to show. They are a message box with one dismissing
 * button (optionally with a centered title), a two-button confirmation that records the pressed
 * button in a shared static field, and a custom-title builder. The message box and the builder get
 * the same setup: they are not cancelable, and the Search key is swallowed.
 */
package com.epson.sd.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.epson.sd.common.util.view.CustomTitleAlertDialogBuilder;

public final class Dlg {
    private Dlg(){};

    /**
     * アラートメッセージボックス表示
     * @param context Activity
     * @param sMes    Message
     * @param sYes    OKラベル
     * @return dialog インスタンス
     */
    public static AlertDialog makeMessageBox(Context context, String sMes, String sYes) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(context).create();
        // キャンセル不可
        dialog.setCancelable( false );
        // 検索キーを無効化する
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode,
                                 KeyEvent event)
            {
                // Returning true consumes both the down and up events of the Search key. Every
                // other key gets false and goes to normal dialog handling, where
                // setCancelable(false) keeps Back from closing the dialog.
                if((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        TextView title = new TextView(context);
        title.setText( sMes );
        title.setGravity( Gravity.CENTER );
        dialog.setView( title );

        // The single button sits in the negative slot and only dismisses; no result is passed back
        // to the caller.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, sYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        return dialog;
    }

    /**
     * アラートメッセージボックス表示
     * @param context Activity
     * @param sTit タイトル
     * @param sMes メッセージ
     * @param sYes OKラベル
     * @return dialog インスタンス
     */
    public static AlertDialog makeMessageBox(Context context, String sTit, String sMes, String sYes) {
        // Builds the full message box first, then adds the title view on top of the existing body
        // and button.
        AlertDialog dialog = makeMessageBox(context, sMes, sYes);

        TextView title = new TextView(context);
        title.setText( sTit );
        title.setGravity( Gravity.CENTER );
        dialog.setCustomTitle( title );

        return dialog;
    }

    /**
     * Shared by every dialog from MessageBoxAlert. The positive button sets -1, which is also the
     * starting value, and the negative button sets 0. So -1 cannot tell a positive press from no
     * press, and a later dialog overwrites an earlier answer.
     */
    public static int nRetFlag = -1;

    /**
     * 確認ダイアログ
     */
    public static AlertDialog MessageBoxAlert(Context context, int Id1, int Id2, int Id3) {

        AlertDialog alertDlg = null;
        // Unlike makeMessageBox, this dialog keeps the default cancelable behaviour and key
        // handling. A cancel leaves nRetFlag unchanged.
        alertDlg = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Id1)
                .setPositiveButton(Id2, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int whichButton){
                        nRetFlag = -1;
                    }
                })
                .setNegativeButton(Id3, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int whichButton){
                        nRetFlag = 0;
                    }
                })
                .create();

        return alertDlg;
    }

    public static CustomTitleAlertDialogBuilder getCustomTitleDialogBuilder(Context context) {
        // タイトル付け替え
        CustomTitleAlertDialogBuilder builder = new CustomTitleAlertDialogBuilder(context);
        // キャンセル不可
        builder.setCancelable(false);
        // 検索キーを無効化する
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Same Search-key rule as makeMessageBox, applied on the builder so that every dialog
            // it creates inherits it.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
        return builder;
    }

}

/*
 * Shows a modal dialog whose content comes entirely from its argument Bundle. A factory packs an
 * id, a message, a title (resource id or string) and button text ids, and onCreateDialog unpacks
 * them into a builder from Dlg. A press on either button first dismisses the fragment and then
 * passes the stored dialog id to the hosting Activity. That Activity must implement Callback, so
 * one Activity can tell several dialogs apart by id. Keeping the data in arguments rather than
 * fields lets the framework rebuild the dialog from the same Bundle.
 */
package com.epson.sd.common.util.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.sd.common.util.Dlg;

/**
 * 共通DialogFragment
 *
 *<pre>
 * Dialog表示を行うFragment。
 * 受け取ったパラメータによってDialogを作成する。
 * ボタンの押下は呼び出し元でパラメータで受け取ったIDにより制御する。
 * 制御はCallbackで行う。
 *</pre>
 *
 */
public class CustomTitleDialogFragment extends DialogFragment {

  // ダイアログ管理ID
  private static final String TAG_DIALOG_ID = "dialog_id";
  // 表示するメッセージ
  private static final String TAG_MESSAGE = "message";
  // 表示するタイトル(タイトルID)
  private static final String TAG_TITLE_ID = "title_id";
  // 表示するタイトル(文字列)
  private static final String TAG_TITLE_STRING = "title_string";
  // PositiveButtonのテキストID
  private static final String TAG_POSITIVE_BUTTON_STRING_ID = "positive_button_string_id";
  // NegativeButtonのテキストID
  private static final String TAG_NEGATIVE_BUTTON_STRING_ID = "negative_button_string_id";

  /**
   *<pre>
   * インスタンスを生成する。
   *</pre>
   */
  public CustomTitleDialogFragment() {
    // A public no-argument constructor is required because the fragment manager recreates
    // fragments reflectively; all content arrives through the arguments set in newInstance.
    super();
  }

  /**
   *<pre>
   * インスタンスを生成する。
   * キャンセル不可。
   *</pre>
   *
   * @param dialogId ダイアログのID
   * @param message ダイアログのメッセージ
   * @param titleId ダイアログのタイトルID
   * @param positiveStringId PositiveButtonの文言ID
   * @param negativeStringId NegativeButtonの文言ID(0ならボタンなし)
   * @return CustomTitleDialogFragment
   */
  public static CustomTitleDialogFragment newInstance(int dialogId, String message,
      int titleId, int positiveStringId, int negativeStringId) {
    CustomTitleDialogFragment f = new CustomTitleDialogFragment();

    // Every value goes into the arguments under its key so onCreateDialog can read it back, also
    // after recreation; a negativeStringId of 0 later means no negative button.
    Bundle args = new Bundle();
    // ダイアログ管理ID
    args.putInt(TAG_DIALOG_ID, dialogId);
    // 表示するメッセージ
    args.putString(TAG_MESSAGE, message);
    // 表示するタイトル(タイトルID)
    args.putInt(TAG_TITLE_ID, titleId);
    // ボタンテキストID(Positive)
    args.putInt(TAG_POSITIVE_BUTTON_STRING_ID, positiveStringId);
    // ボタンテキストID(Negative)
    args.putInt(TAG_NEGATIVE_BUTTON_STRING_ID, negativeStringId);
    // Only this resource-id factory also calls setCancelable(false), so a back press cannot close
    // the dialog and only a button ends it.
    f.setArguments(args);
    // キャンセル不可にする
    f.setCancelable(false);

    return f;
  }

  /**
   *<pre>
   * インスタンスを生成する。タイトルは文字列で指定する。
   *</pre>
   *
   * @param dialogId ダイアログのID
   * @param message ダイアログメッセージ
   * @param titleString ダイアログのタイトル文字列
   * @param positiveStringId PositiveButtonの文言ID
   * @param negativeStringId NegativeButtonの文言ID(0ならボタンなし)
   * @return CustomTitleDialogFragment
   */
  public static CustomTitleDialogFragment newInstance(int dialogId, String message,
      String titleString, int positiveStringId, int negativeStringId) {
    CustomTitleDialogFragment f = new CustomTitleDialogFragment();


    // No title id is stored here, so onCreateDialog reads titleId as 0 and falls back to the
    // string; this factory does not call setCancelable(false), so the dialog stays closable by
    // back press.
    Bundle args = new Bundle();
    // ダイアログ管理ID
    args.putInt(TAG_DIALOG_ID, dialogId);
    // 表示するメッセージ
    args.putString(TAG_MESSAGE, message);
    // 表示するタイトル(タイトル文字列)。ResIDがあればそちらが優先する。
    args.putString(TAG_TITLE_STRING, titleString);
    // ボタンテキストID(Positive)
    args.putInt(TAG_POSITIVE_BUTTON_STRING_ID, positiveStringId);
    // ボタンテキストID(Negative)
    args.putInt(TAG_NEGATIVE_BUTTON_STRING_ID, negativeStringId);
    f.setArguments(args);

    return f;
  }

  /**
   * ダイアログ作成
   *
   * @return Dialog
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // 引数からパラメータを取ってくる
    Bundle args = getArguments();
    // Keys never stored read as 0 or null: a string-title instance yields titleId 0, and an
    // id-title instance yields a null titleString.
    final int dialogId = args.getInt(TAG_DIALOG_ID);
    String message = args.getString(TAG_MESSAGE);
    int titleId = args.getInt(TAG_TITLE_ID);
    String titleString = args.getString(TAG_TITLE_STRING);
    int positiveButtonStringId = args.getInt(TAG_POSITIVE_BUTTON_STRING_ID);
    int negativeButtonStringId = args.getInt(TAG_NEGATIVE_BUTTON_STRING_ID);

    // 呼び出し元ActivityをCallbackにcastする。castできないActivityから呼ばれた場合はException(実装漏れ)
    final Callback activity = (Callback)getActivity();

    // 呼び出し元ActivityでDialogのbuilderを生成する
    AlertDialog.Builder builder = Dlg.getCustomTitleDialogBuilder((Activity)activity);
    // メッセージ設定
    builder.setMessage(message);
    // Positiveボタン設定
    builder.setPositiveButton(positiveButtonStringId, new DialogInterface.OnClickListener() {
      // The final dialogId captured here is the one given to newInstance, e.g. a dialog made with
      // newInstance(3, ...) reports 3 to onLocalPositiveCallback.
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // 表示用のFragment自身を最初にDismiss(削除)しておく。
        dismiss();
        // 呼び出し元ActivityのコールバックにリスナのIDを渡す
        activity.onLocalPositiveCallback(dialogId);
      }
    });

    // Negativeボタン
    if (0 != negativeButtonStringId) {
      // Added only for a non-zero id, so newInstance(id, msg, title, okId, 0) produces a dialog
      // with a single positive button.
      builder.setNegativeButton(negativeButtonStringId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // 表示用のFragment自身を最初にDismiss(削除)しておく。
          dismiss();
          // 呼び出し元ActivityのコールバックにリスナのIDを渡す
          activity.onLocalNegativeCallback(dialogId);
        }
      });
    }

    // タイトルの設定
    if (0 != titleId) {
      // A non-zero title id takes precedence over the string; when both are absent no setTitle
      // call is made at all.
      builder.setTitle(titleId);
    } else if (null != titleString ) {
      builder.setTitle(titleString);
    }

    Dialog dialog = builder.create();

    // Taps outside the window never close the dialog, including the string-title instance that is
    // still cancelable by back press.
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }

  /**
   *<pre>
   * コールバック
   * 呼び出し元ActivityでImplementsしなければならない。
   *</pre>
   */
  public interface Callback {
    /**
     *<pre>
     * Positiveボタン押下時のCallback。
     *
     *</pre>
     *
     * @param dialogId ダイアログ管理ID
     */
    void onLocalPositiveCallback(int dialogId);

    /**
     *<pre>
     * Negativeボタン押下時のCallback。
     *
     *</pre>
     *
     * @param dialogId ダイアログ管理ID
     */
    void onLocalNegativeCallback(int dialogId);
  }
}

/*
 * newInstance stores the message, title resource and request code in the arguments, and
 * onCreateDialog builds the dialog from them each time, so a recreated dialog shows the same text.
 * The OK button reports the request code to whatever activity hosts the dialog at the moment of
 * the click.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;

/**
 * Message dialog with one OK button. On OK the hosting activity, if it implements DialogCallback,
 * gets the request code the dialog was made with.
 */
public class LocalAlertDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE_ID = "title_id";
    private static final String ARG_REQUEST_CODE = "request_code";

    public interface DialogCallback {
        void onDialogCallback(int requestCode);
    }

    /**
     * タイトルなしのダイアログ
     * @param message メッセージ
     * @param requestCode DialogCallback に返すコード
     */
    public static LocalAlertDialogFragment newInstance(String message, int requestCode) {
        // Title id 0 means the dialog has no title.
        return newInstance(message, 0, requestCode);
    }

    /**
     * @param message メッセージ
     * @param titleId タイトルの文字列リソース (0 はタイトルなし)
     * @param requestCode DialogCallback に返すコード
     */
    public static LocalAlertDialogFragment newInstance(String message, int titleId, int requestCode) {
        LocalAlertDialogFragment fragment = new LocalAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Copied to a final local so the click listener can use it.
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        int titleId = args.getInt(ARG_TITLE_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is looked up at click time, so after recreation the current
                        // activity gets the callback, not the one that showed the dialog.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof DialogCallback) {
                            ((DialogCallback) activity).onDialogCallback(requestCode);
                        }
                    }
                });
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        // Back and outside touches do not close the dialog, so it is dismissed only through OK,
        // which is also where the callback runs.
        setCancelable(false);
        return builder.create();
    }
}

/*
 * Builds an AlertDialog from a CollageDialogParams parcelable stored under the "DialogParams"
 * argument key, and reports each button or list-item click back to the target fragment through
 * OnDialogClickListener. Callers create it with newInstance, set the arguments, then show it. The
 * target fragment must implement OnDialogClickListener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDialogParams;

/**
 * アラートダイアログフラグメント
 */
public class AlertDialog_Fragment extends DialogFragment {

    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, int i, String tag, Bundle arguments, int messageid);
    }

    /**
     * Registers the caller as target fragment with request code 0. onClickItem later casts that
     * target to OnDialogClickListener, so the caller must implement that interface.
     */
    public static AlertDialog_Fragment newInstance(Fragment targetfragment) {
        AlertDialog_Fragment f = new AlertDialog_Fragment();
        f.setTargetFragment(targetfragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Arguments must be set before the dialog is created. Each part is added only when its id
        // is above -1, so a negative id leaves that title, icon or button out.
        CollageDialogParams dialog_params = getArguments().getParcelable("DialogParams");
        if (dialog_params != null) {
            if (dialog_params.messageid > -1) {
                builder.setMessage(dialog_params.messageid);
            }
            if (dialog_params.titleid > -1) {
                builder.setTitle(dialog_params.titleid);
            }
            if (dialog_params.iconid > -1) {
                builder.setIcon(dialog_params.iconid);
            }
            if (dialog_params.positiveid > -1) {
                builder.setPositiveButton(dialog_params.positiveid, getClickListener());
            }
            if (dialog_params.negativeid > -1) {
                builder.setNegativeButton(dialog_params.negativeid, getClickListener());
            }
            if (dialog_params.neutralid > -1) {
                builder.setNeutralButton(dialog_params.neutralid, getClickListener());
            }
            if (dialog_params.itemsarrayid > -1) {
                Resources res = activity.getResources();
                // The list entries are always read from the project item menu array; itemsarrayid
                // only decides whether a list is shown.
                String[] items = res.getStringArray(R.array.str_collage_project_item_menu_array_title);
                builder.setItems(items, getClickListener());
            }
            // With false, the back key and outside taps do not dismiss the dialog, so the user has
            // to press one of its buttons.
            setCancelable(dialog_params.cancelable);
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener getClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                onClickItem(dialog, i);
            }
        };
    }

    /**
     * For a button, i is a DialogInterface button constant, e.g. -1 for positive and -2 for
     * negative. For a list row, i is its zero-based position.
     */
    private void onClickItem(DialogInterface dialog, int i) {
        OnDialogClickListener CallFragment = (OnDialogClickListener)getTargetFragment();
        Bundle arguments = getArguments();
        CollageDialogParams dialog_params = arguments.getParcelable("DialogParams");
        // The whole argument bundle is passed along, so the target can read extras such as
        // ItemIndex. messageid lets one listener tell confirmation messages apart.
        CallFragment.onClick(dialog, i, this.getTag(), arguments, dialog_params.messageid);        // タグを渡す
    }

}

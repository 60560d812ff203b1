/*
 * Shows a transparent, modal progress indicator that the user cannot dismiss; onCreateDialog
 * builds the window and onCreateView fills it with the progress bar layout.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.epson.mobilephone.util.imageselect.R;

public class ExecutingDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setCanceledOnTouchOutside(false);
        // With setCanceledOnTouchOutside(false), neither the back key nor an outside tap closes
        // it, so code must dismiss it.
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent because the dialog window hosts the view.
        return inflater.inflate(R.layout.progress_bar_layout, null);
    }
}

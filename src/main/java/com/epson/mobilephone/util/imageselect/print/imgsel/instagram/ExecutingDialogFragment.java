/*
 * Shows a modal, transparent progress overlay that the user can't dismiss. onCreateDialog builds
 * the dialog window and turns off every way of cancelling it, and onCreateView fills it with the
 * progress bar layout.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.epson.mobilephone.util.imageselect.R;

public class ExecutingDialogFragment extends DialogFragment {
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dlg = new Dialog(getActivity(), R.style.TransparentDialogTheme);
    	// A fully transparent background leaves only the inflated progress layout visible.
    	dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    	dlg.setCanceledOnTouchOutside(false);
    	// Needed as well as the dialog's own setting, because a DialogFragment applies its own
    	// cancelable flag to the dialog it shows.
    	setCancelable(false);	// Back button disabled.
		return dlg;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.progress_bar_layout, null);
		return v;
	}
}

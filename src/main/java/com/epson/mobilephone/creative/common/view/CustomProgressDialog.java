/*
 * Shows a non-cancelable, untitled progress dialog with a transparent background, inflated from a
 * layout and shared through a lazily created static instance. Callers get the instance with
 * getInstance, call showProgress with a FragmentManager, and later call dismissProgress. The
 * isShowing flag is set before show and cleared on dismiss. It stops repeated show calls from
 * adding the fragment again while its dialog is still being created.
 */
package com.epson.mobilephone.creative.common.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.epson.mobilephone.creative.R;

public class CustomProgressDialog extends DialogFragment {
    /**
     * Shared instance, created on the first getInstance call; its creation is not synchronized.
     */
    private static CustomProgressDialog INSTANCE;
    /**
     * True from a show request until dismissProgress runs, which covers the gap before getDialog
     * returns non-null.
     */
    private boolean isShowing;

    public CustomProgressDialog(){
        isShowing=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        final Dialog dialog;
        if( (dialog = getDialog())!=null ){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches and the back key cannot close the dialog, so it stays up until
            // dismissProgress is called.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            try {
                // requestFeature throws once window content has been added; the exception is
                // caught and printed so inflation still proceeds.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.load_config_dialog,container);
        LinearLayout layout = view.findViewById(R.id.layout_root);
        layout.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    public void showProgress(FragmentManager manager){
        // Both checks are needed: getDialog stays null until the fragment creates its dialog, so
        // only the flag blocks a second show in that gap.
        if(getDialog() == null && !isShowing){
            isShowing = true;
            CustomProgressDialog.this.show(manager,CustomProgressDialog.this.getClass().getName());
        }
    }

    public void dismissProgress(){
        // Dismisses when a show was requested, also while the dialog is not created yet. Calling
        // it when nothing is shown, or after the screen that showed it is gone, does nothing.
        if(isShowing) {
            isShowing = false;
            if(getFragmentManager() != null) {
                // The state-loss variant avoids an exception when the host has already saved its
                // state.
                dismissAllowingStateLoss();
            }
        }
    }

    public static CustomProgressDialog getInstance(){
        if(INSTANCE == null){
            INSTANCE = new CustomProgressDialog();
        }
        return INSTANCE;
    }
}

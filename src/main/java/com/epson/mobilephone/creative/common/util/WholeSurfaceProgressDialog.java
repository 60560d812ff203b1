/*
 * Builds a progress dialog in the WheelDialog2 style, choosing between a plain wheel layout and a
 * layout with a text view. Only the String constructor fills in that text.
 */
package com.epson.mobilephone.creative.common.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 * Full-surface progress dialog, optionally showing a message
 */
public class WholeSurfaceProgressDialog extends Dialog {

    /**
     * Constructor
     */
    public WholeSurfaceProgressDialog(Context context, boolean textDisBtn) {
        // With textDisBtn true, the message layout is shown but its text is left as the layout
        // defines it.
        super(context, R.style.WheelDialog2);
        if(textDisBtn){
            setContentView(R.layout.progress_with_message);
        }else {
            setContentView(R.layout.progress_wheel_dialog);
        }
    }
    /**
     * Constructor
     * Message can be added
     * @param context
     * @param mes
     */
    public WholeSurfaceProgressDialog(Context context, String mes) {
        super(context, R.style.WheelDialog2);
        setContentView(R.layout.progress_with_message);

        TextView messageText = (TextView) findViewById(R.id.progress_text);
        // The null check covers a layout with no progress_text view, leaving the dialog without a
        // message.
        if(messageText != null)
        {
            messageText.setText(mes);
        }
    }


}

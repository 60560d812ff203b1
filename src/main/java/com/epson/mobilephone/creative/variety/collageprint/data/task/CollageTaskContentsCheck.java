/*
 * Shows a checking message, waits about half a second in the background step, then hides the
 * message and reports a status code to the optional callback. No content is inspected: mStatusCode
 * is only assigned in the constructor, so the callback always receives 0.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

public class CollageTaskContentsCheck extends JavaConcurrent<Void, Void, Void> implements CollagePrint.CollageStatusCode {

    private Context mContext;
    private CollageTaskContentsCheckCallback mCollageTaskContentsCheckCallback;

    private TextView mMessage;
    private int mStatusCode;

    public interface CollageTaskContentsCheckCallback {
        void notifyCollageTaskContentsCheck(int statusCode);
    }

    public CollageTaskContentsCheck(Context context, TextView messageView, CollageTaskContentsCheckCallback callback) {
        mContext = context;
        mCollageTaskContentsCheckCallback = callback;
        mMessage = messageView;
        mStatusCode = 0;
    }

    @Override
    protected void onPreExecute() {
        // The message text is hard-coded here, and mMessage must be non-null or this throws.
        mMessage.setText("コンテンツ更新確認中...");
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interruption only cuts the wait short and prints the stack trace; the method
            // still returns normally.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // INVISIBLE hides the message while keeping its space in the layout.
        mMessage.setVisibility(View.INVISIBLE);
        if (mCollageTaskContentsCheckCallback != null) {
            mCollageTaskContentsCheckCallback.notifyCollageTaskContentsCheck(mStatusCode);
        }
    }
}

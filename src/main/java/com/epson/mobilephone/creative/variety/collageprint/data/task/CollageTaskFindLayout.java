/*
 * Loads collage layout, background and stamp data for mCollagePrint while a loading message is
 * shown. onPreExecute displays the message, doInBackground calls five loaders in a fixed order,
 * and onPostExecute hides the message and notifies the optional callback. mStatusCode is never
 * changed after construction, so the callback always receives 0.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.DownloadJsonBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.DownloadJsonLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.DownloadJsonStampData;

public class CollageTaskFindLayout extends JavaConcurrent<Void, Void, Void> implements CollagePrint.CollagePrintDefine, CollagePrint.CollageStatusCode {

    String LOGTAG = "CollageTaskFindLayout";

    private Context mContext;
    private CollagePrint mCollagePrint;
    private CollageTaskFindLayoutCallback mCollageTaskFindLayoutCallback;

    private TextView mMessage;
    private int mStatusCode;

    public interface CollageTaskFindLayoutCallback {
        void notifyCollageTaskFindLayout(int statusCode);
    }

    public CollageTaskFindLayout(Context context, CollagePrint collagePrint, TextView messageView, CollageTaskFindLayoutCallback callback) {
        mContext = context;
        mCollagePrint = collagePrint;
        mMessage = messageView;
        mCollageTaskFindLayoutCallback = callback;
        mStatusCode = 0;
    }

    @Override
    protected void onPreExecute() {
        // The message text comes from a string resource, and mMessage must be non-null.
        mMessage.setText(mContext.getString(R.string.str_load_layoutdata));
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The CollageJson layout loader is the instance held by mCollagePrint, while the other
        // four loaders are created fresh. All get the same context and mCollagePrint and are
        // called in sequence, so layouts are loaded before backgrounds, and backgrounds before
        // stamps.
        mCollagePrint.getCollageJsonLayoutData().loadLayoutData(mContext, mCollagePrint);
        new DownloadJsonLayoutData().loadLayoutData(mContext, mCollagePrint);
        new CollageJsonBackgroundData().loadBackgroundData(mContext, mCollagePrint);
        new DownloadJsonBackgroundData().loadBackgroundData(mContext, mCollagePrint);
        new DownloadJsonStampData().loadStampData(mContext, mCollagePrint);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // INVISIBLE hides the message while keeping its space in the layout.
        mMessage.setVisibility(View.INVISIBLE);
        if (mCollageTaskFindLayoutCallback != null) {
            mCollageTaskFindLayoutCallback.notifyCollageTaskFindLayout(mStatusCode);
        }
    }
}

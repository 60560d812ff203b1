/*
 * Saves one layout image's custom image. The constructor resolves the target folder from the image
 * data, the background step passes that folder and the cache to LayoutImageData.saveCustomImage,
 * and its integer result goes with the same image data to the callback.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class CollageTaskSaveCustomImage extends JavaConcurrent<Void, Void, Integer> implements CollagePrint.CollageStatusCode {

    private Context mContext;
    private LayoutImageData mImageData;
    private String mSaveFolder;
    private CollageCache mCache;
    private CollageTaskSaveImageCallback mCollageTaskSaveImageCallback;

    public CollageTaskSaveCustomImage(Context context, LayoutImageData imageData, CollageCache cache, CollageTaskSaveImageCallback collageTaskSaveImageCallback) {
        mContext = context;
        mCache = cache;
        mImageData = imageData;
        // The folder is computed once, at construction, with the constructor's context, and that
        // value is the one doInBackground saves to.
        mSaveFolder = mImageData.getFolder(context);
        mCollageTaskSaveImageCallback = collageTaskSaveImageCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * 処理を行う overrideメソッド
     */
    @Override
    protected Integer doInBackground(Void... params) {

        // The status returned by saveCustomImage becomes the task result unchanged.
        return mImageData.saveCustomImage(mContext, mSaveFolder, mCache);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // 処理が終了したら、UIThread にもどって何らかの処理を行う
        if (mCollageTaskSaveImageCallback != null) {
            // The same LayoutImageData is handed back so the receiver knows which image the status
            // refers to.
            mCollageTaskSaveImageCallback.notifyCollageTaskSaveImageCallback(result, mImageData);
        }
    }

    public interface CollageTaskSaveImageCallback {
        public void notifyCollageTaskSaveImageCallback(int statusCode, LayoutImageData imageData);
    }
}

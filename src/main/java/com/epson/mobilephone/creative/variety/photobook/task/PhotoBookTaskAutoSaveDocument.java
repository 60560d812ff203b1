/*
 * Photo book save-document task driven by the collage activity and cache, whose constructor swaps
 * the document to save for the getNewDocumentAutoForPhotoBook result.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class PhotoBookTaskAutoSaveDocument extends PhotoBookSaveDocumentTask {

    public PhotoBookTaskAutoSaveDocument(Context context,
            CollagePrint collageActivity,
            CollageCache collageCache,
            PhotoBookSaveDocumentTaskCallback callback) {

        super(context, collageActivity, collageCache , callback);
        // Must follow super, which has to leave mDocumentData non-null; the activity is then
        // handed the same replaced document this task will save.
        mDocumentData = mDocumentData.getNewDocumentAutoForPhotoBook();
        collageActivity.setDocumentData(mDocumentData);
    }

}

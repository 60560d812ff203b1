/*
 * Collage save-document task whose constructor replaces the document to save with the one from
 * getNewDocumentAuto and gives the activity that same object.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class CollageTaskAutoSaveDocument extends CollageTaskSaveDocument {
    String LOGTAG = "CollageTaskAutoSaveDocument";

    public CollageTaskAutoSaveDocument(Context context, CollagePrint collageActivity, CollageCache collageCache, CollageTaskSaveDocumentCallback callback) {
        super(context, collageActivity, collageCache , callback);
        // mDocumentData must be non-null after super because it is dereferenced here; the next
        // line keeps the activity and this task sharing one document.
        mDocumentData = mDocumentData.getNewDocumentAuto();
        collageActivity.setDocumentData(mDocumentData);
    }
}

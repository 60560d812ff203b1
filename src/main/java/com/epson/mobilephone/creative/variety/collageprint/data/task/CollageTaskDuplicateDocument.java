/*
 * Runs as a CollageTaskSaveDocument whose document data has been switched to duplicate mode, with
 * the source document's name kept in mDuplicateSourceName and the switched data pushed back to
 * collagePrint.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class CollageTaskDuplicateDocument extends CollageTaskSaveDocument {

    String LOGTAG = "CollageTaskDuplicateDocument";

    public CollageTaskDuplicateDocument(Context context, CollagePrint collagePrint, CollageCache collageCache, CollageTaskSaveDocumentCallback callback) {
        super (context, collagePrint, collageCache, callback);
        // The name is read before setDuplicateMode replaces mDocumentData, so it holds the name of
        // the document being copied.
        mDuplicateSourceName = mDocumentData.getDocumentName();
        mDocumentData = mDocumentData.setDuplicateMode();
        // mDocumentDataを上書きするのでcollagePrintに反映。
        collagePrint.setDocumentData(mDocumentData);
    }

    /**
     * This override is empty, so none of the superclass's onPreExecute work runs for this task.
     */
    @Override
    protected void onPreExecute() {
    }
}

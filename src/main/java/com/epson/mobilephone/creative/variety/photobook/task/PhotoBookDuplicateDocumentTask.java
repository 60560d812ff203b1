/*
 * Makes a save task that stores the current document as a copy. The constructor records the source
 * document's name, switches the document data to duplicate mode and hands that data back to the
 * CollagePrint, and the pre-execute step is emptied.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

public class PhotoBookDuplicateDocumentTask extends PhotoBookSaveDocumentTask {
	public PhotoBookDuplicateDocumentTask(Context context, CollagePrint collagePrint, CollageCache cache, PhotoBookSaveDocumentTaskCallback callback) {

		super(context, collagePrint, cache, callback);
		
		//複製元のDocumentNameを保持
		mDuplicateSourceName = mDocumentData.getDocumentName();
		
		// The name was read above, before this switch, and the data returned here replaces the
		// inherited field so the save and the CollagePrint both use duplicate mode.
		mDocumentData = mDocumentData.setDuplicateMode(true);
		collagePrint.setDocumentData(mDocumentData);

	}

	@Override
	protected void onPreExecute() {

	}
	

}

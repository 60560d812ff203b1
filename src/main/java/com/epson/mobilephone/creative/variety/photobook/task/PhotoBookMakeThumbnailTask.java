/*
 * Renders every page of the CollagePrint's document into a thumbnail bitmap and writes each one as
 * a file in a work folder. The bitmaps are passed to the callback in a map keyed by page position.
 * The work folder is under the external cache, or a fixed ID-card folder in ID-card mode. In
 * ID-card mode each page is drawn a second time with apf mode on, under keys shifted by two. Each
 * thumbnail keeps the page's aspect ratio, and its longer side fits mMaxSize. The optional
 * progress bar is shown before the work starts and hidden after it.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoBookMakeThumbnailTask extends JavaConcurrent<Void, Void, HashMap<Integer, Bitmap>>
		implements CollagePrint.CollageStatusCode, CollagePrint.CollagePrintDefine {

	String LOGTAG = "PhotoBookMakeThumbnailTask";

	private Context mContext;

	private CollagePrint mCollagePrint;
	private CollageCache mCache;

	private PhotoBookMakeThumbnailTask.PhotoBookMakeThumbnailTaskCallback mCollageTaskMakeThumbnailCallback;

	private ArrayList<CollagePageData> mPageDataList;
	CollageDocumentData mDocumentData;
	String mDuplicateSourceName;

	private String thumbnailSaveFolderPath;

	private ProgressBar mProgressBar;
	/**
	 * Largest width or height a thumbnail may have, in pixels; savePage scales each page down or
	 * up to fit it.
	 */
	private float mMaxSize;

	public interface PhotoBookMakeThumbnailTaskCallback {
		void notifyCollageMakeThumbnailDocument(HashMap<Integer, Bitmap> collageThumbnailFileNameMap);
	}

	public PhotoBookMakeThumbnailTask(Context context, CollagePrint collagePrint, CollageCache cache, ProgressBar progressBar, float maxSize,PhotoBookMakeThumbnailTask.PhotoBookMakeThumbnailTaskCallback callback) {

		mContext = context;
		mCollagePrint = collagePrint;
		mCache = cache ;

		mCollageTaskMakeThumbnailCallback = callback;

		// The page list is taken once, here, so pages added to the document after construction are
		// not rendered.
		mDocumentData = mCollagePrint.getDocumentData();
		mPageDataList = mDocumentData.getPageDataList();

		//複製元
		mDuplicateSourceName = "";

		mProgressBar = progressBar;
		mMaxSize = maxSize;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected HashMap<Integer, Bitmap> doInBackground(Void... params) {
		savePageBitmap();
		HashMap<Integer, Bitmap> collageThumbnailFileNameMap = savePageBitmap();
		return collageThumbnailFileNameMap;
	}

	@Override
	protected void onPostExecute(HashMap<Integer, Bitmap> fileNameMap) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (mCollageTaskMakeThumbnailCallback != null) {
			mCollageTaskMakeThumbnailCallback.notifyCollageMakeThumbnailDocument(fileNameMap);
		}

	}

	/**
	 * Also sets thumbnailSaveFolderPath, which savePage needs, so savePage must not run before
	 * this method has set it.
	 */
	public HashMap<Integer, Bitmap> savePageBitmap() {

		HashMap<Integer, Bitmap> fileNameMap = new HashMap<>();

		File cacheDir = mContext.getExternalCacheDir();

        File thumbnailFolder;
        if (CollagePrint.getInstance(false).isModeIDCard()) {
            thumbnailFolder = new File(CommonDefine.WORK_IDCARD_THUMBNAIL_FOLDER);
        } else {
            thumbnailFolder = new File(cacheDir.getAbsolutePath()
                    + File.separator + "work_photobook_thumbnail");
        }
		if (thumbnailFolder.exists() == false) {
			thumbnailFolder.delete();
		}
		thumbnailFolder.mkdirs();
		thumbnailSaveFolderPath = thumbnailFolder.getAbsolutePath();

		// Keys 0 to size-1 hold the normal rendering of each page, in page order.
		for (int index = 0; index < mPageDataList.size(); index++) {
			
			CollagePageData collagePageData = mPageDataList.get(index);
			
			Bitmap pageBitmap = savePage(mContext, mCollagePrint, mDocumentData, mDuplicateSourceName,collagePageData, index, mCache, false);
			fileNameMap.put(index, pageBitmap);
		}

        if (CollagePrint.getInstance(false).isModeIDCard()) {
            // The keys are offset by two from the page index. With two pages, keys 2 and 3 hold
            // the apf renderings of pages 0 and 1, next to the normal ones at 0 and 1. With more
            // than two pages, these keys replace normal entries from the first loop; for four
            // pages, keys 2 and 3 end up holding apf renderings of pages 0 and 1.
            for (int index = 2; index < mPageDataList.size() + 2; index++) {

                Context context = mContext;
                CollagePrint collagePrint = mCollagePrint;
                CollageDocumentData documentData = mDocumentData;
                String duplicateSourceName = mDuplicateSourceName;
                CollagePageData collagePageData = mPageDataList.get(index - 2);
                int pageIndex = index - 2;
                CollageCache cache = mCache;

                Bitmap pageBitmap = savePage(context, collagePrint, documentData, duplicateSourceName,collagePageData, pageIndex, cache, true);
                fileNameMap.put(index, pageBitmap);
            }
        }

		return fileNameMap;

	}

	private Bitmap savePage(Context context, CollagePrint collagePrint, CollageDocumentData documentData,String duplicateSourceName, CollagePageData collagePageData, int index, CollageCache cache,boolean apfMode) {

		// The document name is what goes into the engine's duplicate-mode argument.
		String duplicateMode = documentData.getDocumentName();

		PhotoBookPrintDrawEngine engine = new PhotoBookPrintDrawEngine(context, CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY, CollagePrintDrawEngine.DRAW_PAPER.DARW_PS, CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY, CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS, CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_PA, collagePageData, duplicateMode, collagePrint, cache, index,false);

		// The size always comes from the first page, so every thumbnail has the same dimensions,
		// and the document needs at least one page.
		CollagePageData firstPageData = documentData.getPageDataList().get(0);
		TYPE_RECT pageSize;
        if (mCollagePrint.isModeIDCard()) {
			pageSize = firstPageData.getPaperData().getPaperPS_IDCard(firstPageData.getOrient());
		} else {
			pageSize = firstPageData.getPaperData().getPaperPS(firstPageData.getOrient());
		}

		float scaleW = (mMaxSize / pageSize.width());
		float scaleH = (mMaxSize / pageSize.height());

		// Taking the smaller factor makes the longer side equal to mMaxSize. For example, a
		// 200x100 page with mMaxSize 400 gives scaleW 2 and scaleH 4, so scale 2 and a 400x200
		// thumbnail.
		float scale = scaleW < scaleH ? scaleW : scaleH;

		// The cast drops any fraction, so a side can come out one pixel short of the exact scaled
		// size.
		int thumbnailWidth =  (int) (pageSize.width() * scale);
		int thumbnailHeight =  (int) (pageSize.height() * scale);

		String thumbnailFileName = getPageThumbnailFileName(index);
		String thumbnailFilePath = thumbnailSaveFolderPath + File.separator + thumbnailFileName;

		Bitmap	thumbnailBitmap = null;

		thumbnailBitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
		Canvas thumbnailCanvas = new Canvas(thumbnailBitmap);
		// Clears every pixel to transparent so areas the engine does not draw stay see-through.
		thumbnailCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The canvas size is given to the engine before loadContents and drawLayoutCanvas, which
		// then draw at thumbnail scale.
		engine.setDrawLayoutCanvasSize(thumbnailCanvas.getWidth(), thumbnailCanvas.getHeight());

        if (CollagePrint.getInstance(false).isModeIDCard()) {
            // The apf flag only reaches the engine in ID-card mode; otherwise the engine keeps its
            // own setting.
            engine.setApfMode(apfMode);
        }

		engine.loadContents();
		engine.drawLayoutCanvas(thumbnailCanvas);

		// The same bitmap that is written to the file is returned and put in the result map.
		CollageImageLoader.saveBitmapToPngThumbnail(thumbnailBitmap, thumbnailFilePath);

		return thumbnailBitmap;
	}

	private String getPageThumbnailFileName(int index) {
		// Pads the index to at least three digits. For example, index 7 gives "_007.bmp" and index
		// 1234 gives "_1234.bmp".
		return "_" + String.format("%03d" , index) + ".bmp";
	}

}

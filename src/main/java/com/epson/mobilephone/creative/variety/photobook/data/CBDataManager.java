/*
 * Holds one photo book in memory and edits it: pages are added, removed and reordered, each page
 * gets a layout frame and one edit slot per frame element, and photos are assigned to those slots.
 * The shared state is _bookData, whose header keeps the current page index, update flag, total
 * page count and cover thumbnail, and whose body keeps the page list. Most methods act on the
 * current page through getCurrentPageData. Slot bitmaps are decoded at a screen-derived size with
 * EXIF orientation applied. They are mirrored into each page's selected-image entries, which can
 * be flushed to PNG cache files and later reloaded from them. Page and cover thumbnails are
 * rendered and stored as JPEG cache files. A book is saved either by Java serialization to a file
 * or as an object reference in the app's temporary store.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo.CBSelectedImageFile;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo.EditObject;
import com.epson.mobilephone.creative.variety.photobook.frame.DateSelectDialog;
import com.epson.mobilephone.creative.variety.photobook.project.ProjectManager;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.sd.common.util.DevI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class CBDataManager {

	/**
	 * The book being edited; null until a constructor, SetBookDataInstance, a load method or the
	 * lazy CreateBook inside SetFrame supplies one. Most getters return 0, -1, null or "" while it
	 * is null.
	 */
	private CBBookDataInfo _bookData = null;
	/**
	 * Frame catalogue for the fixed paper size, loaded in Init; frame numbers passed to
	 * AddPageData and SetFrame index directly into its mFrameInfoList.
	 */
	private ActivityViewImageSelect.CBFrameInfoList _frameInfoList = null;
	private Context _context;
	private int _paperSize;
	
	/**
	 * Target edge in pixels for decoded slot previews, set in Init to 80% of the screen's shorter
	 * side; for example a 1080x1920 display gives 864.
	 */
	private float _baseThumbnailSize;
	/**
	 * Shorter-side limit used when page captures are shrunk in MakePageThumbnail: 256 times the
	 * display density, so 512 pixels at density 2.0.
	 */
	private float _limitThumbnailSize;

	/**
	 * Slot index remembered by ResetSelectObject so the next SetPhotoFramePhoto can still target
	 * it while the page shows no selection; -1 means nothing is remembered, and the value is
	 * consumed after one use.
	 */
	private int _tempSelectObjectNo;
	
	/**
	 * The context must be an Activity, because Init casts it to reach the window manager;
	 * paperSize is stored but then replaced in Init.
	 */
	public CBDataManager(Context context, int paperSize) {
		super();
		this._context = context;
		this._paperSize = paperSize;
		Init();
	}
	
	/**
	 * Same as the other constructor but starts from an existing book, so page operations work
	 * without calling CreateBook or a load method first.
	 */
	public CBDataManager(Context context, int paperSize,CBBookDataInfo bookdata) {
		super();
		this._context = context;
		this._paperSize = paperSize;
		this._bookData = bookdata;
		Init();
	}
		
	/**
	 * Runs from both constructors and prepares everything that does not depend on the book: frame
	 * catalogue, cache directory and preview and thumbnail sizes.
	 */
	private void Init() {
		
		//========================================================================================
		// ペーパータイプ固定　暫定措置
		//========================================================================================
		_paperSize = 0x30;

		// Has to follow the paper size assignment, since the frame catalogue, and the calendar
		// asset paths built later from _paperSize, depend on it.
		this._frameInfoList = CBContentManager.getFrameData(this._context.getResources(), this._paperSize);
		
		// mFileCacheDir is static, so every instance and every static cache helper below writes
		// into the directory set by the most recent Init.
		mFileCacheDir = _context.getCacheDir();		

		// Throws ClassCastException when the context is not an Activity.
		Display display = ((Activity)_context).getWindowManager().getDefaultDisplay();
		Point display_size = DevI.getDefaultDisplaySize(_context);

		float len = 0;
		float uiWidth = display_size.x;
		float uiHeight = display_size.y;
		float displayScale = this._context.getResources().getDisplayMetrics().density;	// DisplayMetrics.density は、ディスプレイ密度（以下）を参照
																						// 0.75= LDPI(低解像度)、1.0=MDPI(中解像度：基準値)
								                                                        // 1.5=HDPI(高解像度)、 2.0=XHDPI(超高解像度)
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// len becomes the shorter screen side, so previews fit in both orientations.
		if(uiWidth > uiHeight) len = uiHeight;
		else len = uiWidth;
		
		_baseThumbnailSize = len;	//	サムネイル初期値
		// This second assignment overrides the first, so the effective preview size is 80% of the
		// shorter side.
		_baseThumbnailSize = len * 0.8f;	//	サムネイル初期値

		// Uses the density from the display's metrics; 256 at density 1.0, 384 at 1.5.
		_limitThumbnailSize = 256 * metrics.density;	// サムネイル変換時のリミット値
		
		//========================================================================================
		// 暫定措置
		//========================================================================================
		_tempSelectObjectNo = -1;
		//========================================================================================
		
	}
	
	//---------------------------------------------
	// Bookインスタンス操作
	//---------------------------------------------
	public void SetBookDataInstance(CBBookDataInfo value) {
		// Replaces the edited book without copying it; later calls work on the given instance.
		this._bookData = value;
	}			
	public CBBookDataInfo GetBookDataInstance() { return this._bookData; }
	
	//---------------------------------------------
	// Book設定操作
	//---------------------------------------------
	public int GetCount() {
		// Same count as GetBookPageSize: the length of the page list, or 0 when there is no book
		// or list.
		if (this._bookData != null && this._bookData.mBookDataBody.mPageDataList != null) {
			return _bookData.mBookDataBody.mPageDataList.size();
		}
		return 0;
	}
	
	//---------------------------------------------
	// Page操作
	//---------------------------------------------
	public void SetCurrentPage(int value) {
		// The index is stored unchecked; getCurrentPageData only guards its upper bound, so an
		// out-of-range value makes current-page methods return their empty results.
		if (_bookData != null) {
			this._bookData.mBookDataHeader.mCurrentPage = value;
		}
	}			
	public int GetCurrentPage() {
		if (_bookData != null) {
			return this._bookData.mBookDataHeader.mCurrentPage;
		}
		return -1;
	}
	public int GetCurrentPageFrame() {
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null) {
			return pageData.mLayoutFrameNo;
		}
		return -1;
	}
	/**
	 * pageno is not range-checked here; callers pass a valid index into the page list.
	 */
	public int GetPageFrame(int pageno) {
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null) {
			CBPageDataInfo pageData = _bookData.mBookDataBody.mPageDataList.get(pageno);
			if (pageData != null) {
				return pageData.mLayoutFrameNo;
			}
		}
		return -1;
	}


	//---------------------------------------------
	// 内枠 操作
	//---------------------------------------------
	public int GetSelectObjectNo() {
		// -1 means no slot is selected on the current page, or there is no current page.
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null) {
			return pageData.mSelectObjectNo;
		}
		return -1;
	}
	/**
	 * True only when a slot is selected and that slot already holds a decoded bitmap; a slot with
	 * a path but no loaded image gives false.
	 */
	public boolean CheckSelectObject() {
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mSelectObjectNo > -1) {
			EditObject editObject = pageData.mPageEditObject.get(pageData.mSelectObjectNo);
			if ( editObject.mBitmap != null) return true;
		}
		return false;
	}

	//---------------------------------------------
	// Page状態
	//---------------------------------------------
	public boolean IsPageFirst() {
		if (this._bookData != null && this._bookData.mBookDataHeader.mCurrentPage == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the current index with the last list index; with one page, first and last are both
	 * true.
	 */
	public boolean IsPageLast() {
		if (this._bookData != null && this._bookData.mBookDataHeader.mCurrentPage == _bookData.mBookDataBody.mPageDataList.size() - 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The limit is reached when the current zero-based index is 49, the fiftieth page.
	 */
	public boolean IsPageLimit() {
		if (this._bookData != null && this._bookData.mBookDataHeader.mCurrentPage == 49 ) {
			return true;
		}
		return false;
	}
	
	//---------------------------------------------
	// Page操作
	//---------------------------------------------
	public void AddPageData(int pageno, int ParamFrameNo) {
	
		// pageno may equal the page count, which appends. The page gets its frame and one empty
		// slot per frame element, is inserted, gets a blank thumbnail drawn with the frame
		// overlay, then later pages are renumbered and the new page becomes current.
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null && 
			pageno >= 0 && pageno <= _bookData.mBookDataBody.mPageDataList.size() ) {
			
			// フレームを設定してページ作成
			CBPageDataInfo pageData = CreatePageDataInfo(pageno);
			// ParamFrameNo indexes the catalogue without a range check.
			CBPageFrameInfo info = _frameInfoList.mFrameInfoList.get(ParamFrameNo);

			// カレンダー選択時のフレームシートの場合
			if( ParamFrameNo == 21 ) {
				// For frame 21 the frame info is copied before its mPageFrame is changed, so the
				// shared catalogue entry keeps its own asset path; the page's copy points at the
				// calendar asset named by the dialog.
				DateSelectDialog dateselectdialog = DateSelectDialog.getInstance();
				String frameseat_no = dateselectdialog.getFrameName(this._context, false);
				
				CBPageFrameInfo frameseat = copyCBPageFrameInfo(info);
				frameseat.mPageFrame = String.format("cbframe/%d/calendar/%s.png",_paperSize,frameseat_no);
				pageData.mPageFrameInfo = frameseat;
			} else {
				pageData.mPageFrameInfo = info;
			}
			pageData.mLayoutFrameNo = ParamFrameNo;
			
			// ページの内枠の数分、オブジェクトを追加
			int framesize = pageData.mPageFrameInfo.mPageElement.size();
			int addcount = pageData.mPageEditObject.size();
			// Pads the slot list up to the element count; a fresh page starts with whatever
			// CBPageDataInfo creates, and existing slots are kept.
			for (int i = addcount; i < framesize; i++) {
				final EditObject editObject = new EditObject();
				pageData.mPageEditObject.add(editObject);
			}

			// Inserting shifts every later page up by one index, which is why their mPageNo values
			// are rewritten below.
			_bookData.mBookDataBody.mPageDataList.add(pageno, pageData);
			
			try {

				// サムネイル変換　暫定版INTERNATIONAL
				//---------------------------------------------------------------
				// スライダー用ページサムネイルを再作成
				//---------------------------------------------------------------

				// 余白
	        	final RectF paper_rect = new RectF(141.73228f, 141.73228f, 141.73228f, 141.73228f);
				// 選択ページから用紙サイズ取得
				float PrintpaperWidth  = _frameInfoList.mFrameInfoList.get(ParamFrameNo).mPageSize.x;
				// The page size of the chosen frame drives the thumbnail scale; the margin
				// rectangle above is in the same units and is scaled with it.
				float PrintpaperHeight = _frameInfoList.mFrameInfoList.get(ParamFrameNo).mPageSize.y;
				
				// サムネイル用縮小比率（長辺を256に合わせる）
				float scale = (PrintpaperWidth > PrintpaperHeight ? PrintpaperWidth : PrintpaperHeight) / 256;
				// scale maps the longer page side to 256. Example: a 1000x1414 page gives scale
				// 1414/256 ≈ 5.52, each margin 141.73228/5.52 ≈ 25.7, so the canvas is
				// round(181.1+51.3)=232 by round(256+51.3)=307 pixels.
				paper_rect.left /= scale;
				paper_rect.top /= scale;
				paper_rect.right /= scale;
				paper_rect.bottom /= scale;
	
				// キャンパスを設定
				float canvasWidth = PrintpaperWidth / scale + paper_rect.left + paper_rect.right;
				float canvasHeight = PrintpaperHeight / scale + paper_rect.top + paper_rect.bottom;
	
				canvasWidth = (float)Math.round(canvasWidth);
				canvasHeight = (float)Math.round(canvasHeight);
				
				// The canvas is filled white before the frame is drawn, so the blank page shows as
				// white with the frame on top.
				Bitmap bmp = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
				if (bmp != null) {
					Canvas canvas = new Canvas(bmp);
					Paint paint = new Paint();
	
					paint.setARGB(255, 255, 255, 255);
					canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
					
					String pageFrame = _frameInfoList.mFrameInfoList.get(ParamFrameNo).mPageFrame;
					
					// The thumbnail asks the dialog for the frame name with true, while the page's
					// frame info above used false, so the two can use different calendar assets.
					if( ParamFrameNo == 21 ) {
						DateSelectDialog dateselectdialog = DateSelectDialog.getInstance();
						String frameseat_no = dateselectdialog.getFrameName(this._context, true);
						pageFrame = String.format("cbframe/%d/calendar/%s.png",_paperSize,frameseat_no);
					}
					
					//---------------------------------------------------------------
					// 外枠合成
					//---------------------------------------------------------------
					if (pageFrame != null && pageFrame.length() > 0) {
								
						// The asset is decoded with the same 256 arguments that
						// GetFrameThumbnailAll uses.
						Bitmap maskImage = CBContentManager.decodeAssetsPngFile(_context.getResources(), pageFrame, 256, 256, 0, 0);
						if (maskImage != null) {
							float maskWidth = maskImage.getWidth();
							float maskHeight = maskImage.getHeight();
							
							// The overlay is placed at the scaled margin offset and sized to the
							// decoded image's own pixel size, not to the scaled page rectangle.
							paper_rect.right = paper_rect.left + maskWidth;
							paper_rect.bottom = paper_rect.top + maskHeight;
							
							canvas.drawBitmap(maskImage, null, paper_rect, null);
							// The overlay is only needed for this one draw, so it is recycled at
							// once.
							maskImage.recycle();
						}
					}
					
					// The cover thumbnail has to be made before the page thumbnail, because the
					// page call passes preclean true and recycles bmp; the cover uses a 2-pixel
					// black border and a light gray shadow offset by 8,8.
					if(pageno == 0) {
							// 表紙サムネイル作成
							Bitmap back = MakeThumbnail(bmp, 2, new Point(8, 8), Color.LTGRAY, false);
							// The byte data is cleared because GetBookThumbnail prefers byte data
							// over the cache path; the new file only takes effect once it is null.
							_bookData.mBookDataHeader.mBookThumbnailCachePath = ThumbnailBitmapToCacheFile(back);
							_bookData.mBookDataHeader.mBookThumbnailByteData = null;
					}
						
					// ページサムネイル
					Bitmap front = MakeThumbnail(bmp, 0, null, 0, true);
					// ThumbnailBitmapToCacheFile encodes front as JPEG, recycles it and returns ""
					// when nothing was written; byte data is cleared for the same reason as the
					// cover.
					pageData.mPageThumbnailCachePath = ThumbnailBitmapToCacheFile(front);
					pageData.mPageThumbnailByteData = null;
				}
			} catch (OutOfMemoryError e) {
				// When rendering fails the page stays inserted, only without a thumbnail;
				// MakePageThumbnail later creates one because both thumbnail fields are then
				// empty.
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
	
			//----------------------------------------
			// ファイル名の為、PageNo設定
			//----------------------------------------
			for (int i = pageno + 1; i < _bookData.mBookDataBody.mPageDataList.size(); i++) {
				// mPageNo mirrors the list index; the inserted page already got pageno from
				// CreatePageDataInfo.
				CBPageDataInfo info2 = _bookData.mBookDataBody.mPageDataList.get(i);
				info2.mPageNo = i;
			}
			
			// The inserted page becomes current whatever page was current before.
			_bookData.mBookDataHeader.mCurrentPage = pageno;
		}
	}
	public void AddPageData(int ParamFrameNo) {

		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
				// Appends using the current count as the insertion index.
				AddPageData(_bookData.mBookDataBody.mPageDataList.size(),ParamFrameNo);
			}
	}
	
	/**
	 * Removes the current page but never the last remaining one (size must exceed 1); later pages
	 * are renumbered, and the current index is clamped when it ran past the end.
	 */
	public void RemovePageData() {
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			if (_bookData.mBookDataBody.mPageDataList.size() > 1 && _bookData.mBookDataHeader.mCurrentPage >= 0 && _bookData.mBookDataHeader.mCurrentPage < _bookData.mBookDataBody.mPageDataList.size() ) {
				_bookData.mBookDataBody.mPageDataList.remove(_bookData.mBookDataHeader.mCurrentPage);
				
				//----------------------------------------
				// ファイル名の為、Page設定
				//----------------------------------------
				for (int i = _bookData.mBookDataHeader.mCurrentPage; i < _bookData.mBookDataBody.mPageDataList.size(); i++) {
					// Renumbering starts at the removed index, because every page after it moved
					// down by one.
					CBPageDataInfo info = _bookData.mBookDataBody.mPageDataList.get(i);
					info.mPageNo = i;
				}
				//----------------------------------------
				// カレントページ補正
				//----------------------------------------
				if (_bookData.mBookDataHeader.mCurrentPage >= _bookData.mBookDataBody.mPageDataList.size()) {
					// After removing the last page, the previous page becomes current; otherwise
					// the same index now points at the page that followed.
					_bookData.mBookDataHeader.mCurrentPage = _bookData.mBookDataBody.mPageDataList.size() - 1;
				}
			}
		}
	}
	
	/**
	 * Removes by index, again never the only page. The current index is only clamped when it now
	 * lies past the end; example: with pages 0-4 and current 3, removing page 1 leaves current at
	 * 3, now the former page 4.
	 */
	public void RemovePageData(int pageno) {
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			if (_bookData.mBookDataBody.mPageDataList.size() > 1 && pageno >= 0 && pageno < _bookData.mBookDataBody.mPageDataList.size() ) {
				_bookData.mBookDataBody.mPageDataList.remove(pageno);
				
				//----------------------------------------
				// ファイル名の為、Page設定
				//----------------------------------------
				for (int i = pageno; i < _bookData.mBookDataBody.mPageDataList.size(); i++) {
					CBPageDataInfo info = _bookData.mBookDataBody.mPageDataList.get(i);
					info.mPageNo = i;
				}
				//----------------------------------------
				// カレントページ補正
				//----------------------------------------
				if (pageno >= _bookData.mBookDataBody.mPageDataList.size()) {
					_bookData.mBookDataHeader.mCurrentPage = _bookData.mBookDataBody.mPageDataList.size() - 1;
				}
			}
		}
	}
	
	// Page順序入れ替え（後方）
	public void MovePageDataForward(int pageno) {
		// Swaps the page with its successor. Example pageno 2: removing it moves the former page 3
		// to index 2, the page is reinserted at 3, and index 2 is renumbered. The current page
		// index is not changed.
		if (pageno >= 0 && pageno < _bookData.mBookDataBody.mPageDataList.size() - 1) {
			CBPageDataInfo pagedata = _bookData.mBookDataBody.mPageDataList.get(pageno);
			_bookData.mBookDataBody.mPageDataList.remove(pageno);
			pagedata.mPageNo = pageno + 1;
			_bookData.mBookDataBody.mPageDataList.add(pagedata.mPageNo, pagedata);
			_bookData.mBookDataBody.mPageDataList.get(pageno).mPageNo = pageno;
		}
	}

	// Page順序入れ替え（前方）
	public void MovePageDataBackward(int pageno) {
		// Mirror of MovePageDataForward. Example pageno 2: the page is reinserted at 1, pushing
		// the former page 1 to index 2, which is then renumbered 2.
		if (pageno > 0 && pageno < _bookData.mBookDataBody.mPageDataList.size()) {
			CBPageDataInfo pagedata = _bookData.mBookDataBody.mPageDataList.get(pageno);
			_bookData.mBookDataBody.mPageDataList.remove(pageno);
			pagedata.mPageNo = pageno - 1;
			_bookData.mBookDataBody.mPageDataList.add(pagedata.mPageNo, pagedata);
			_bookData.mBookDataBody.mPageDataList.get(pageno).mPageNo = pageno;
		}
	}

	/**
	 * Returns the live current page object, so changes to it act directly on the book.
	 */
	public CBPageDataInfo GetPageData() {
		if (_bookData != null) {
			return GetPageData(_bookData.mBookDataHeader.mCurrentPage);
		}
		return null;
	}
	/**
	 * pageno is passed to the list unchecked, unlike GetPageThumbnail which checks its range.
	 */
	public CBPageDataInfo GetPageData(int pageno) {
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			return _bookData.mBookDataBody.mPageDataList.get(pageno);
		}
		return null;
	}
	/**
	 * Returns a new CBPageDataInfo built by its copy constructor from the current page, for
	 * callers that should not change the book's own page; how deep that copy goes is decided by
	 * CBPageDataInfo.
	 */
	public CBPageDataInfo GetFakePageData() {
		CBPageDataInfo pagedata = GetPageData();
		if (pagedata != null) {
			CBPageDataInfo fakepagedata = new CBPageDataInfo(pagedata);
			return fakepagedata;
		}
		return null;
	}
	
	/**
	 * Returns the page's own slot list, not a copy.
	 */
	public ArrayList<EditObject> GetPageDataObjectList(int pageno) {
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			CBPageDataInfo pageData = _bookData.mBookDataBody.mPageDataList.get(pageno);
			if (pageData != null) {
				return pageData.mPageEditObject;
			}
		}
		return null;
	}

	//---------------------------------------------
	// Photo操作
	//---------------------------------------------
	public RectF GetPreviewPhotoFrameRect() {
		// Gives the selected slot's preview rectangle; the index is checked only against -1, not
		// against the list size.
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null && pageData.mSelectObjectNo > -1) {
			EditObject object = pageData.mPageEditObject.get(pageData.mSelectObjectNo);
			if (object != null) {
				return object.mPreviewFrameRect;
			}
		}
		return null;
	}

	//---------------------------------------------
	// Frame操作
	//---------------------------------------------
	public int SetFrame(int FrameNo) {
		// Counts slots filled from remembered images whose path is set but whose bitmap is not in
		// memory, so the caller knows how many images it has to load afterwards.
		int LoadMorb = 0;
		
		// FrameNo indexes the catalogue unchecked.
		CBPageFrameInfo info = _frameInfoList.mFrameInfoList.get(FrameNo);

		// カレンダー選択時のフレームシートの場合
		if( FrameNo == 21 ) {
			// Same calendar handling as AddPageData, always with the thumbnail variant (true) of
			// the frame name.
			DateSelectDialog dateselectdialog = DateSelectDialog.getInstance();
			String frameseat_no = dateselectdialog.getFrameName(this._context, true);
			
			CBPageFrameInfo frameseat = copyCBPageFrameInfo(info);
			frameseat.mPageFrame = String.format("cbframe/%d/calendar/%s.png",_paperSize,frameseat_no);
			info = frameseat;
		}

		// Creates a one-page book on demand so a frame can be chosen before any book exists.
		if (_bookData == null) { CreateBook(); }
		CBPageDataInfo pageData = getCurrentPageData();
		// Nothing changes and 0 is returned when the page already uses a frame with the same
		// mPageFrameID.
		if (pageData != null && (pageData.mPageFrameInfo == null || pageData.mPageFrameInfo.mPageFrameID != info.mPageFrameID)) {
			// フレーム未選択状態以外は、編集フラグON
			if (pageData.mLayoutFrameNo != -1) {
				// A layout number of -1 marks a page that never had a frame, so the first
				// assignment is not counted as an edit.
				_bookData.mBookDataHeader.mUpdateFlag = true;
			}
			pageData.mPageFrameInfo = info;
			pageData.mLayoutFrameNo = FrameNo;
			
			int framesize = pageData.mPageFrameInfo.mPageElement.size();
			int addcount = pageData.mPageEditObject.size();
			
			// The slot count follows the new frame. Shrinking drops slots from the end; growing
			// refills from the remembered images at the same positions. Example: 2 slots and a
			// 4-element frame gives diff 2, and the new slots take entries 2 and 3.
			int diff = framesize - addcount;
			if (diff < 0) {
				for (int i = 0; i < Math.abs(diff); i++) {
					pageData.mPageEditObject.remove(pageData.mPageEditObject.size() - 1);
				}
				
			}
			else {
				for (int i = 0; i < diff; i++) {
					EditObject object = new EditObject();
					ResetEditObject(object, true);
					if (pageData.mSelectedImageFileList != null) {
						// Entry addcount+i has to exist in the array whenever the list is
						// non-null.
						CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[addcount + i];
						
						if (imageFile != null) {
							object.mPath = imageFile.mSelectedPath;		// デバイスパス
							object.mUri = imageFile.mSelectedUri;			// Uri
							object.mBitmap = imageFile.mSelectedBitmap;	// ビットマップ
							
							// 未ロード数カウント
							if (! object.mPath.isEmpty() && object.mBitmap == null) {
								// Only images whose bitmap was released, for example written to
								// cache by ResetAllImageCache, count as not yet loaded.
								LoadMorb++;
							}
						}
					}
					pageData.mPageEditObject.add(object);
				}
			}

			// 枠位置初期化
			for (int i = 0; i < pageData.mPageEditObject.size(); i++) {
				// Every slot, old and new, gets its offsets and scale reset while keeping its
				// image, since positions made for the old frame do not apply to the new one.
				EditObject object = pageData.mPageEditObject.get(i);
				ResetEditObject(object, false);		// 画像はのこす
			}
			
		}
		
		return LoadMorb;
	}
	
	/**
	 * Always clears both move offsets and the scale. With delete_image it also clears the path,
	 * drops the bitmap reference without recycling it, zeroes the angle and deletes the slot's
	 * cache file. mUri is left as it is.
	 */
	private void ResetEditObject(CBPageDataInfo.EditObject object, boolean delete_image) {
		if (object != null) {
			object.mMove[0].set(0, 0);
			object.mMove[1].set(0, 0);
			object.mScale = 1f;
			
			// 全クリア
			if (delete_image) {
				object.mPath = "";
				object.mBitmap = null;
				object.mAngle = 0;
				
				// キャッシュファイル削除となる場合もあるので再ロードとする
				if (object.mCachePath != null && object.mCachePath.length() > 0) {
					// Deleting the cache file forces the next LoadImage to decode from the device
					// instead of reading a stale cache.
					try {
						File imagefile = new File(object.mCachePath);
						imagefile.delete();
						object.mCachePath = "";
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * True when a slot within range is selected and has a non-empty image path, whether or not its
	 * bitmap is loaded.
	 */
	public boolean CheckPhotoFrame() {
		CBPageDataInfo pageData = getCurrentPageData();

		if (pageData != null) {
			if (pageData != null && pageData.mPageEditObject != null) {
				if (pageData.mSelectObjectNo > -1 && pageData.mSelectObjectNo < pageData.mPageEditObject.size()) {
					EditObject object = pageData.mPageEditObject.get(pageData.mSelectObjectNo);
					if (object != null && object.mPath.length() > 0) {
						return true;
					}
				}
			}
		}

		return false;
	}
	/**
	 * Same as the two-argument form with no Uri, so the slot's stored Uri becomes "".
	 */
	public void SetPhotoFramePhoto(String path) {
		SetPhotoFramePhoto(path,null);
	}
	/**
	 * Puts a new photo into the selected slot, or into the slot remembered by ResetSelectObject
	 * when nothing is selected. Old image, bitmap and cache files are released first, and the book
	 * is flagged as changed.
	 */
	public void SetPhotoFramePhoto(String path, Uri uri) {
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			int index = pageData.mSelectObjectNo;
			
			//========================================================================================
			// 暫定措置
			//========================================================================================
			if (index == -1 && _tempSelectObjectNo != -1) {
				// The remembered index is consumed here, so it serves a single call only.
				index = _tempSelectObjectNo;
				_tempSelectObjectNo = -1;
			}
			//========================================================================================

			if (index > -1 && index < pageData.mPageEditObject.size()) {
				EditObject object = pageData.mPageEditObject.get(index);
				if (object != null) {
					// Also deletes the slot's cache file, so the new image is decoded fresh.
					ResetEditObject(object, true);
					
					if (pageData.mSelectedImageFileList != null) {
						// The remembered entry at the same index has its bitmap recycled and its
						// cache file deleted, so LoadImage cannot pick up the previous image.
						CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[index];
						SelectedImageDeleteCashFile(imageFile);
					}
					if( ! object.mPath.equalsIgnoreCase(path) ) {
						_bookData.mBookDataHeader.mUpdateFlag = true;
					}

					object.mPath = path;
					// The Uri is stored as a string; on API level 29 and above LoadImage decodes
					// through it, so a path set without a Uri gets only the path-based checks
					// there.
					object.mUri = (uri != null) ? uri.toString() : "";
				}
			}
		}
	}

	/**
	 * Clears the selected slot and its remembered image, then deselects it; unlike
	 * ResetSelectObject it does not remember the slot.
	 */
	public void RemovePhotoFramePhoto() {
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			int index = pageData.mSelectObjectNo;

			if (index > -1 && index < pageData.mPageEditObject.size()) {
				EditObject object = pageData.mPageEditObject.get(index);
				if (object != null) {
					ResetEditObject(object, true);
					
					if (pageData.mSelectedImageFileList != null) {
						CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[index];
						SelectedImageDeleteCashFile(imageFile);
					}
				}
			}
			// 枠を未選択にして次へとする
			pageData.mSelectObjectNo = -1;
		}
	}

	//-----------------------------------------------
	// 選択済フレーキャッシュファイル管理
	//-----------------------------------------------
	// 一時中断などのビットマップ画像をキャッシュファイルへ保存
	public void ResetAllImageCache(boolean create_cashfile) {
		// true handles only the current page, false walks every page; both pass true down, so
		// cache files are written either way.
		if (create_cashfile) {
			// 現在のページのみ対象
			ResetAllImage(_bookData.mBookDataHeader.mCurrentPage, true);
		}
		// すべてのページデータを対象に、キャッシュ作成
		else {
			if (_bookData.mBookDataBody.mPageDataList != null) {
				for (CBPageDataInfo pageData : _bookData.mBookDataBody.mPageDataList) {

					// キャッシュ作成
					ResetAllImagePage(pageData, true);
						
				}
			}
		}
	}
	// 現在のページの画像削除
	public void ResetAllImage() {
		// Current page only, without cache files: remembered bitmaps are recycled and their cache
		// paths cleared.
		ResetAllImage(_bookData.mBookDataHeader.mCurrentPage, false);
	}
	// すべて画像削除と、キャッシュファイル作成
	public void ResetAllImage(int pageno, boolean create_cashfile) {
		// pageno is not range-checked.
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			CBPageDataInfo pageData = _bookData.mBookDataBody.mPageDataList.get(pageno);
			ResetAllImagePage(pageData, create_cashfile);
		}
	}
	/**
	 * For each remembered image with a matching slot, the slot drops its bitmap reference and
	 * takes the entry's cache path, so LoadImage can later restore from that file. Entries past
	 * the slot count are only released. With create_cashfile false the copied path is "".
	 */
	private void ResetAllImagePage(CBPageDataInfo pageData, boolean create_cashfile) {
		if (pageData != null && pageData.mPageEditObject != null && pageData.mSelectedImageFileList != null) {
			for (int i = 0; i < pageData.mSelectedImageFileList.length; i++) {
				CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[i];
				if (i >= 0 && i < pageData.mPageEditObject.size()) {
					EditObject object = pageData.mPageEditObject.get(i);
						// ビットマップをキャッシュファイル作成して破棄
						object.mBitmap = null;
						SelectedImageWriteCashFile(imageFile, create_cashfile);
						object.mCachePath = imageFile.mSelectedCachePath;
				}
				else {
					// ビットマップを破棄
					SelectedImageWriteCashFile(imageFile, create_cashfile);
				}
			}
		}
	}
	
	// 対象ページ・フレーム の キャッシュファイル作成
	private void SelectedImageWriteCashFile(CBSelectedImageFile selectedImage, boolean create_cashfile) {
		// Does nothing when the entry has no bitmap. An existing cache path is reused, so an image
		// is written only once, and the bitmap is recycled in every case.
		if (selectedImage != null && selectedImage.mSelectedBitmap != null) {

			if (create_cashfile) {
				if (selectedImage.mSelectedCachePath == null || selectedImage.mSelectedCachePath.length() == 0) {
					selectedImage.mSelectedCachePath = ImageWriteCashFile(selectedImage.mSelectedBitmap);
				}
			}
			selectedImage.mSelectedBitmap.recycle();
			selectedImage.mSelectedBitmap = null;

			// Without cache creation the path is cleared, so the image can only be decoded again
			// from the device.
			if (!create_cashfile) {
				selectedImage.mSelectedCachePath = "";
			}
		}
	}
	/**
	 * The cache file is deleted only while the entry still holds a bitmap; an entry whose bitmap
	 * was already flushed keeps its file.
	 */
	private void SelectedImageDeleteCashFile(CBSelectedImageFile selectedImage) {
		if (selectedImage != null && selectedImage.mSelectedBitmap != null) {
			
			selectedImage.mSelectedBitmap.recycle();
			selectedImage.mSelectedBitmap = null;
			
			if (selectedImage.mSelectedCachePath != null && selectedImage.mSelectedCachePath.length() > 0) {
				File imagefile = new File(selectedImage.mSelectedCachePath);
				imagefile.delete();
				selectedImage.mSelectedCachePath = "";
			}
		}
	}

	// ビットマップのキャッシュファイル書き込み
	private String ImageWriteCashFile(Bitmap pngBitmap) {
		// PNG at quality 100 keeps the slot image lossless. The "CBit" prefix lets
		// DeleteCacheFileAll find the file, and the bitmap is recycled once a path came back.
		if (pngBitmap != null) {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			pngBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteOutputStream);
			byte[] bmpByte  = byteOutputStream.toByteArray();
			if (bmpByte != null) {
				String filepath = ImageThumbnailWriteCash(bmpByte);
				if (filepath != null) {
					pngBitmap.recycle();
				}
				return filepath;
			}
		}
		return null;
	}

	public void SetPhotoFrameRotate() {
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			int index = pageData.mSelectObjectNo;
			if (index > -1 && index < pageData.mPageEditObject.size()) {
				EditObject object = pageData.mPageEditObject.get(index);
				if (object != null) {
					// Turns the slot a quarter clockwise each call: 0, 90, 180, 270, then back to
					// 0.
					object.mAngle = (object.mAngle + 90.0f) % 360f;
				}
			}
		}
	}

	/**
	 * Loads only the selected slot; returns 1 when its file is missing or cannot be decoded,
	 * otherwise 0.
	 */
	public int LoadImageSelectedFrame() {
		// 選択済みフレームをロード
		int LoadError = 0;

		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			int index = pageData.mSelectObjectNo;
			if (index > -1 && index < pageData.mPageEditObject.size()) {

				EditObject object = pageData.mPageEditObject.get(index);
				// The remembered entry with the same index as the slot is handed over so the
				// loaded bitmap is mirrored into it.
				CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[index];
				
				LoadError += LoadImage(object, imageFile);
			}
		}
		return LoadError;
	}

	/**
	 * Loads every slot of the current page and returns how many failed; failing slots have their
	 * path cleared.
	 */
	public int LoadImageAllFrame() {
		int LoadError = 0;
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			for (int index = 0; index < pageData.mPageEditObject.size(); index++) {
				EditObject object = pageData.mPageEditObject.get(index);
				CBSelectedImageFile imageFile = pageData.mSelectedImageFileList[index];
				LoadError += LoadImage(object, imageFile);
			}
		}
		return LoadError;
	}

	
	/**
	 * Only counts slots with a path but no bitmap; nothing is loaded, so the result can be
	 * compared with what SetFrame returned.
	 */
	public int ChackLoadImage() {
		int ChackError = 0;
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mPageEditObject != null) {
			
			for (int index = 0; index < pageData.mPageEditObject.size(); index++) {
				EditObject object = pageData.mPageEditObject.get(index);
				
				// パスが存在し、ロードされていない場合
				if (! object.mPath.isEmpty() && object.mBitmap == null) {
					ChackError++;
				}
			}
		}
		
		return ChackError;
	}
	
	
	/**
	 * Sets the same color mode on every page, overriding the per-page default taken from
	 * preferences in CreatePageDataInfo.
	 */
	public void UpdatePageColorMode(int ParamColorMode) {
		int index;

		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {
			for (index = 0; index < _bookData.mBookDataBody.mPageDataList.size(); index++) {
				
				CBPageDataInfo info = _bookData.mBookDataBody.mPageDataList.get(index);
				if (info != null) {
					info.mPageColorMode = ParamColorMode;
				}
			}
		}
	}
	
	/**
	 * Loads a slot's image when it has a path and no bitmap, otherwise returns 0. A cache file
	 * wins over the device, the slot's own cache path overriding the entry's. On success the
	 * bitmap is shared with the entry. On failure the path is cleared and 1 returned.
	 */
	private int LoadImage(EditObject object, CBSelectedImageFile imageFile) {
		int LoadError = 0;

		if (object != null && object.mPath.length() > 0 && object.mBitmap == null) {
			boolean fileStatus = true;
			//========================================================================================
			// ファイル存在チェック
			//========================================================================================
			File file = new File(object.mPath);
			// The file path is checked even on API level 29 and above, where decoding goes through
			// the Uri instead.
			fileStatus = file.exists();
			
			if (fileStatus) {
				Bitmap bmp = null;
				if (imageFile != null) {
					// The slot's cache path, set by ResetAllImagePage, is copied into the entry
					// first, so it wins over whatever path the entry held.
					if (object.mCachePath != null && object.mCachePath.length() > 0) {
						imageFile.mSelectedCachePath = object.mCachePath;
					}
					
					// キャッシュがある時
					if (imageFile.mSelectedCachePath != null && imageFile.mSelectedCachePath.length() > 0) {
						bmp = GetBitmapCashPageThumbnail(imageFile.mSelectedCachePath);
					}
				}
				if (bmp == null) {
					//========================================================================================
					// キャッシュがなければデバイスから取得
					//========================================================================================
	
					if( Build.VERSION.SDK_INT >= 29 ) {
						// On API level 29 and above decoding goes through the content resolver
						// with the stored Uri; older versions read the file path directly.
						Uri uri = Uri.parse(object.mUri);
						bmp = LoadPreviewImage(uri, (int)_baseThumbnailSize, (int)_baseThumbnailSize, false);
					} else {
						bmp = LoadPreviewImage(object.mPath, (int)_baseThumbnailSize, (int)_baseThumbnailSize, false);
					}
				}
	
				if (bmp != null) {
					// The same bitmap object is then held by both slot and entry, so recycling it
					// through one affects the other.
					object.mBitmap = bmp;

					if (imageFile != null) {
						imageFile.mSelectedPath = object.mPath;
						imageFile.mSelectedUri = object.mUri;
						imageFile.mSelectedBitmap = object.mBitmap;
					}
				}
				else {
					// A decode failure is treated like a missing file.
					fileStatus = false;
				}
			}
			if (!fileStatus) {
				LoadError++;
				object.mPath = "";
			}
		}
		return LoadError;
	}
	//========================================================================================
	// デバイスから取得（Exifサムネイル / 縮小画像）
	//========================================================================================
	private Bitmap LoadPreviewImage(String filePath, int width, int height, boolean thumbnail) {
		// Reads EXIF for orientation. With thumbnail true it tries the embedded thumbnail first;
		// otherwise it decodes with subsampling, shrinks to fit width and height, and applies the
		// orientation matrix when one exists.
		Bitmap newBitmap = null;
		Matrix matrix = null;
		ExifInterface exif = null;

		// Exifデータ取得
		try {
			// An IOException here leaves exif and matrix null, so the image is decoded without
			// rotation.
			exif = new ExifInterface(filePath);
			matrix = GetMatrix(exif);
			if (thumbnail) {
				newBitmap = GetExifThumbnail(filePath, exif, matrix);
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		if (newBitmap == null) {
			// Thumbnailがない場合、自力で縮小
			newBitmap = DecodeBitmap(filePath, width, height);
		}

		if (newBitmap != null) {
			// Decoding with inSampleSize only gets near the target, so the result is scaled once
			// more to bound the longer side.
			newBitmap = ResizeBitmap(newBitmap, width, height);
		}
		
		// The thumbnail path already rotated its image in GetExifThumbnail, so rotation is applied
		// here only on the full-decode path.
		if (!thumbnail) {
			if (newBitmap != null && exif != null && matrix != null) {
				int width_w = newBitmap.getWidth();
				int height_h = newBitmap.getHeight();
				int exif_w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				int exif_h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				
				// Filtered rotation into a new bitmap; the source is recycled once the rotated
				// copy exists.
				Bitmap orientationBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width_w, height_h, matrix, true);

				if (orientationBitmap != null) {
					newBitmap.recycle();
					return orientationBitmap;
				}
			}
		}
		return newBitmap;
	}
	//========================================================================================
	// デバイスから取得（Exifサムネイル / 縮小画像）
	//========================================================================================
	private Bitmap LoadPreviewImage(Uri uri, int width, int height, boolean thumbnail) {
		// Uri counterpart of the path loader: EXIF is read from a content stream, then the image
		// is decoded from streams DecodeBitmap opens itself.
		Bitmap newBitmap = null;
		Matrix matrix = null;
		InputStream is = null;
		ExifInterface exif = null;
		
		// The application context's resolver is used, so this works without the Activity held in
		// _context.
		ContentResolver resolver = EpApp.getAppContext().getContentResolver();
		
		// Exifデータ取得
		try {
			is = resolver.openInputStream(uri);
			// ExifInterface reads from the stream, which is closed right away; the closing block
			// below handles the case where construction failed.
			if (is != null) {
				try {
					exif = new ExifInterface(is);
					is.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// When EXIF could not be read, exif is null and GetMatrix returns an identity matrix,
			// but the rotation step below is skipped because it also requires exif.
			matrix = GetMatrix(exif);
			if (thumbnail) {
				newBitmap = GetExifThumbnail(null, exif, matrix);
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		if (newBitmap == null) {
			// Thumbnailがない場合、自力で縮小
			newBitmap = DecodeBitmap(uri, width, height);
		}

		if (is != null) {
			try {
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (newBitmap != null) {
			newBitmap = ResizeBitmap(newBitmap, width, height);
		}
		
		if (!thumbnail) {
			if (newBitmap != null && exif != null && matrix != null) {
				int width_w = newBitmap.getWidth();
				int height_h = newBitmap.getHeight();
				int exif_w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				int exif_h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				
				// Same orientation step as the file-path version.
				Bitmap orientationBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width_w, height_h, matrix, true);

				if (orientationBitmap != null) {
					newBitmap.recycle();
					return orientationBitmap;
				}
			}
		}
		return newBitmap;
	}
	
	// 長辺が指定サイズの長い方を超える場合に縮小
	private Bitmap ResizeBitmap(Bitmap workbitmap, int width, int height) {
		// Example: width and height 864 with a 3000x2000 bitmap gives ratio 864/3000 = 0.288 and
		// 864x576; a bitmap whose longer side is already at most 864 comes back unchanged.
		if( workbitmap != null ) {
			Bitmap newbitmap = null;
			float resize_size = (width > height) ? width : height;
			
			float work_width = workbitmap.getWidth();
			float work_height = workbitmap.getHeight();
			float work_size = (work_width > work_height) ? work_width : work_height;

			if (work_size > resize_size) {
				float ratio = resize_size / work_size;
				
				int new_width = (int)(work_width * ratio);
				int new_height = (int)(work_height * ratio);
				// The unscaled bitmap is recycled only after the scaled copy exists, so a failed
				// scale returns the original.
				newbitmap = Bitmap.createScaledBitmap(workbitmap, new_width, new_height, false);
				if (newbitmap != null) {
					workbitmap.recycle();
					workbitmap = newbitmap;
				}
			}
		}
		return workbitmap;
	}
	
	private Bitmap DecodeBitmap(String filePath, int width, int height) {
		// Two passes over the file: bounds only, to pick inSampleSize, then the real decode in
		// RGB_565, which needs half the memory of ARGB_8888.
		Bitmap newBitmap = null;
		
		// 画像サイズのみを取得
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and returns
		// no pixels.
		BitmapFactory.decodeFile(filePath, options);
		
		// インサンプルサイズを計算
		int inSampleSize = CalculateInSampleSize(options, width, height);

		// インサンプルサイズに基づいて、リサイズして読み込む
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// Up to five attempts, doubling the sample size after each OutOfMemoryError; starting at 3
		// the tries are 3, 6, 12, 24 and 48. After five failures null is returned.
		for (int i = 0; i < 5; i++) {
			try {
				options.inSampleSize = inSampleSize;
				newBitmap = BitmapFactory.decodeFile(filePath, options);
				break;
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				inSampleSize = inSampleSize * 2;
			}
		}
		
		return newBitmap;
	}

	private Bitmap DecodeBitmap(Uri uri, int width, int height) {
		// Stream counterpart of the file decoder; each pass opens a new stream, because the bounds
		// pass consumes the first one.
		Bitmap newBitmap = null;
		InputStream is;
		ContentResolver resolver = EpApp.getAppContext().getContentResolver();
		
		// 画像サイズのみを取得
		is = null;
		try {
			is = resolver.openInputStream(uri);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// is stays null when the resolver could not open the Uri; the bounds are then not read and
		// CalculateInSampleSize falls back to 1.
		BitmapFactory.decodeStream(is, null, options);
		try {
			if (is != null) {
				is.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// インサンプルサイズを計算
		int inSampleSize = CalculateInSampleSize(options, width, height);

		// インサンプルサイズに基づいて、リサイズして読み込む
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		for (int i = 0; i < 5; i++) {
			try {
				options.inSampleSize = inSampleSize;
				// A new stream is opened for each attempt, since a failed decode leaves the
				// previous stream partly consumed.
				try {
					is = resolver.openInputStream(uri);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				newBitmap = BitmapFactory.decodeStream(is, null, options);
				try {
					if (is != null) {
						is.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				break;
			} 
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				inSampleSize = inSampleSize * 2;
			}
		}
		
		return newBitmap;
	}
	
	/**
	 * Chooses the subsample factor from the shorter image side against the matching target.
	 * Example: a 4000x3000 image with 864x864 gives round(3000/864) = round(3.47) = 3. Images that
	 * fit both limits give 1.
	 */
	private int CalculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		// 画像の元サイズ
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int ratio = 1;

		if (imageHeight > height || imageWidth > width) {
			// スケールを求める
			if (imageWidth > imageHeight) {
				ratio = Math.round((float) imageHeight / (float) height); 
			} else {
				ratio = Math.round((float) imageWidth / (float) width);
			}
		}
		return ratio;
	}


	/**
	 * Decodes the EXIF-embedded thumbnail, crops it vertically to the full image's aspect ratio,
	 * and applies the orientation matrix. Returns null when there is no thumbnail or it cannot be
	 * decoded.
	 */
	private Bitmap GetExifThumbnail(String filePath, ExifInterface exif, Matrix matrix) {
		Bitmap newBitmap = null;
		byte[] thumb = exif.getThumbnail();
		
		if (thumb != null) {
			try {
				newBitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			if (newBitmap != null) {
				int width = newBitmap.getWidth();
				int height = newBitmap.getHeight();
				
				int exif_w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);	// 0はなし
				int exif_h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
		
				int bitmapWidth = width;
				// The height matching the full image's aspect at the thumbnail's width. Example: a
				// 160x120 thumbnail of a 4000x2250 image gives 160/4000*2250 = 90.
				int bitmapHeight = (int)((float)width / exif_w * exif_h);
				int createY = 0;
				Bitmap orientationBitmap = null;
	
				// Cropping or rotation is done when the thumbnail is taller than that aspect or an
				// orientation has to be applied.
				if (height > bitmapHeight || matrix != null) {
					// 縦は切り抜きとなる
					float y = (float)(height - bitmapHeight) / 2;
					
					// Continuing the example: y = (120-90)/2 = 15, plus 1.5 gives row 16, and the
					// height shrinks to 88, so rows 16 to 103 are kept with a row trimmed at each
					// edge.
					if (y != 0) {
						y = y + 1.5f;
						createY =(int)y;
						bitmapHeight = bitmapHeight - 2;
					}
					else {
						createY = (int)y;
					}
					
					try {
						// A single createBitmap call does both the crop and the rotation; on
						// OutOfMemoryError the uncropped thumbnail is kept.
						orientationBitmap = Bitmap.createBitmap(newBitmap, 0, createY, bitmapWidth, bitmapHeight, matrix, true);
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
					if (orientationBitmap != null) {
						newBitmap.recycle();
						newBitmap = orientationBitmap;
					}
				}
			}
		}

		return newBitmap;
	}

	/**
	 * Turns the EXIF orientation tag into a transform. null for normal or undefined orientation
	 * means no rotation is needed; a null exif yields an identity matrix.
	 */
	private Matrix GetMatrix(ExifInterface exif) {
		Matrix matrix = new Matrix();
		int disp = 0;

		if (exif != null && exif != null) {
			disp = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}
		else {
			return matrix;
		}
		
		switch (disp) {
		case ExifInterface.ORIENTATION_UNDEFINED :
		case ExifInterface.ORIENTATION_NORMAL :
			// Callers check for null, so normal images skip the extra rotated bitmap.
			return null;
		case ExifInterface.ORIENTATION_ROTATE_90 :
			matrix.postRotate(90.0f);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180 :
			matrix.postRotate(180.0f);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270 :
			matrix.postRotate(-90.0f);
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL :	// 左右反転
			matrix.postScale(-1.0f, 1.0f);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL :		// 上下反転
			matrix.postScale(1.0f, -1.0f);
			break;
		// Rotating 90 and then mirroring left to right gives the transposed orientation.
		case ExifInterface.ORIENTATION_TRANSPOSE :			// 左右反転＋左90度
			matrix.postRotate(90.0f);
			matrix.postScale(-1.0f, 1.0f);
			break;
		// Rotating -90 and then mirroring left to right gives the transverse orientation.
		case ExifInterface.ORIENTATION_TRANSVERSE : 		// 上下反転＋左90度
			matrix.postRotate(-90.0f);
			matrix.postScale(-1.0f, 1.0f);
			break;
		}
		return matrix;
	}
	
	//---------------------------------------------
	// Book保存/読込
	//---------------------------------------------
	public static final int MODE_FULL_ACCESS = 0x00;
	/**
	 * LoadBookData reads header and body for MODE_FULL_ACCESS; any other mode, this one included,
	 * reads the header only.
	 */
	public static final int MODE_READ_INFO	 = 0x01;

	/**
	 * Drops the reference to the book and asks the runtime to collect garbage; page methods then
	 * behave as if there were no book.
	 */
	public void RemoveBookData() {
		this._bookData = null;
		// System.gc is only a request; the VM decides whether to collect now.
		System.gc();
	}
	
	//--------------------------------------------------------
	// Book保存
	//--------------------------------------------------------
	public boolean SaveTempBookData(String name) {
		// Keeps the book in the app's temporary store under the given name; no file is written.
		return SaveBookData(name, true);
	}
	
	/**
	 * The default temporary key is built from the cache directory and a fixed name; LoadBookData()
	 * and LoadAndRemoveBookData use the same key.
	 */
	public boolean SaveBookData() {
		String name = mFileCacheDir + "/CBit_book_.tmp";
		return SaveBookData(name, true);
	}
	
	/**
	 * Writes a serialized file at the given path.
	 */
	public boolean SaveBookData(String name) {
		return SaveBookData(name, false);
	}
	
	/**
	 * Refreshes the total page count first, because both the embed loop here and the one in
	 * LoadBookData walk mTotalPage pages. The file holds two objects: header, then body. The temp
	 * branch stores the live object, not a copy.
	 */
	private boolean SaveBookData(String filename, boolean temp) {

		boolean ret = false;
		
		UpdateBookTotalPage();	// 最新ページ数認識

		if (!temp) {
			ObjectOutputStream oos = null;
			OutputStream os = null;
			try {
				// Makes sure the app's photo book directory exists; the file written is the one
				// named by filename.
				String path = EpApp.getAppContext().getExternalFilesDir( null ) + "/data/EpsonPhotoBook";
				File file = new File(path);
				if(!file.exists()) {
					file.mkdirs();
				}

				// Cleared before the header is written, so a book read back from this file starts
				// as unmodified.
				_bookData.mBookDataHeader.mUpdateFlag = false;	// 保存するので非更新状態
				
				os = new FileOutputStream(filename);
				oos = new ObjectOutputStream(os);
				oos.writeObject( _bookData.mBookDataHeader );
				
				for (int i = 0; i < _bookData.mBookDataHeader.mTotalPage; i++) {
					CBPageDataInfo pageInfo = _bookData.mBookDataBody.mPageDataList.get(i);
		 			if (pageInfo != null) {
			 			for (int j = 0; j < pageInfo.mPageEditObject.size(); j++) {
			 				EditObject object = pageInfo.mPageEditObject.get(j);
			 				// With the embed flag set, each slot's image bytes are read from its
			 				// path into mObjectFile, so the saved body holds the photos themselves
			 				// rather than device paths.
			 				if (_bookData.mBookDataHeader.mEmbedFlag) {
		 						if (object.mPath != null && object.mPath.length() > 0) {
		 							object.mObjectFile = DataReadCash(object.mPath);
		 						}
			 				}
			 			}
		 			}
				}
				
				// The body is written after the embed loop so the embedded bytes are part of it.
				oos.writeObject( _bookData.mBookDataBody);
				oos.close();
				os.close();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Stores a reference, so later edits to _bookData are visible through the stored entry
			// as well.
			EpApp.setPhotoBookTemporary(filename, _bookData);
			// コンテナに保存（一時的）
			ret = true;
		}
		
		return ret;
	}
	
	//--------------------------------------------------------
	// Book読込
	//--------------------------------------------------------
	public boolean LoadTempBookData(String name) {
		// Reads from the app's temporary store instead of a file.
		return LoadBookData(name, CBDataManager.MODE_FULL_ACCESS, true);
	}
	
	/**
	 * Restores the book kept under the default key and then removes that entry. When no entry
	 * exists, _bookData stays as it was.
	 */
	public void LoadAndRemoveBookData() {
		String filename = mFileCacheDir + "/CBit_book_.tmp";
		
		CBBookDataInfo bookdata = EpApp.getPhotoBookTemporary(filename);
		if (bookdata != null) {
			this._bookData = bookdata;
			RemoveBookData(filename);
		}
	}
	
	public void RemoveBookData(String name) {
		EpApp.removePhotoBookTemporary(name);
	}
	/**
	 * Same default key that SaveBookData() writes.
	 */
	public boolean LoadBookData() {
		String name = mFileCacheDir + "/CBit_book_.tmp";
		return LoadBookData(name, CBDataManager.MODE_FULL_ACCESS, true);
	}
	
	public boolean LoadBookData(String name) {
		return LoadBookData(name, CBDataManager.MODE_FULL_ACCESS);
	}
	public boolean LoadBookData(String name, int mode) {
		return LoadBookData(name, mode, false);
	}
	
	/**
	 * File branch: deserializes header and, in full mode, body, restoring embedded photos into
	 * cache files. Any failure leaves an empty new book and returns false. Temp branch: takes
	 * whatever the store holds for name and always returns true.
	 */
	private boolean LoadBookData(String name, int mode, boolean temp) {

		boolean ret = false;
		
		if (!temp) {

			CBBookDataHeader header = null;
			CBBookDataBody body = null; 
			FileInputStream is = null;
			ObjectInputStream ois = null;
			
			try {
				is = new FileInputStream(name);
				// resolveClass is overridden so that only classes ProjectManager allows for
				// CBBookDataInfo are instantiated; any other class ends the read with
				// InvalidClassException, handled as an IOException.
				ois = new ObjectInputStream(is) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!ProjectManager.isAllowedClassName(desc.getName(), CBBookDataInfo.class)) {
							throw new InvalidClassException(desc.getName(), "unexpected class");
						}
						return super.resolveClass(desc);
					}
				};
	
				if (mode == MODE_FULL_ACCESS) {
					header = (CBBookDataHeader) ois.readObject();
					body = (CBBookDataBody) ois.readObject();
					
					if (! temp) {
						// バイナリをキャッシュ化
						if (header.mEmbedFlag) {
				 			// Embedded bytes are written to "CBit" cache files and the slot path
				 			// is pointed at them, so the book uses the copy even when the original
				 			// photo is no longer on the device.
				 			for (int i = 0; i < header.mTotalPage; i++) {
								CBPageDataInfo pageInfo = body.mPageDataList.get(i);
					 			if (pageInfo != null) {
						 			for (int j = 0; j < pageInfo.mPageEditObject.size(); j++) {
						 				EditObject object = pageInfo.mPageEditObject.get(j);
					 					if (object.mObjectFile != null) {
					 						// mObjectFile is cleared after writing so the image
					 						// bytes are not kept in memory as well.
					 						object.mPath = DataWriteCash("CBit", object.mObjectFile);
					 						object.mObjectFile = null;
					 					}
						 			}
					 			}
							}
						}
					}
				}
				else {
					// ヘッダーのみ
					header = (CBBookDataHeader) ois.readObject();
				}
				ret = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				} catch (IOException e) {
						e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} 
			
			try {
				if (ois != null) {
					ois.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Every caught failure ends here: the previous book is replaced by an empty one.
			if (!ret) {
				this._bookData = new CBBookDataInfo();
				return false;
			}
			// In header-only mode body is still null when it is passed here.
			this._bookData = new CBBookDataInfo(header, body);
			
		} else {
			// No null check; _bookData becomes whatever the store returns for name.
			this._bookData = EpApp.getPhotoBookTemporary(name);
		}
		
		ret = true;
		
		return ret;
	}


	//-----------------------------
	// Book削除
	//-----------------------------
	public boolean deleteBookData(String name) {
		// Returns true when the file existed before the delete call, regardless of what delete
		// reported.
		boolean ret = false;
		
		File file = new File(name);
		if (file.exists()) {
			file.delete();
			ret = true;
		}
		
		return ret;
	}
	
    //----------------------------------------
	// 保存・読込　Cash Read / Write
    //----------------------------------------
    private static File mFileCacheDir;

    /**
     * Matches every cache file whose name starts with "CB" in any letter case, which covers the
     * "CBit" and "CBpt" files from DataWriteCash.
     */
    private class CacheFileFilter implements FileFilter {
		@Override
        public boolean accept(File file) {
			if( file.getName().substring(0,2).equalsIgnoreCase("CB") ) {
            	return true;
        	}
            return false;
        }
    }

    /**
     * Deletes the matching files in the shared cache directory and returns how many matched, not
     * how many were deleted. frame_info.tmp does not start with "CB" and is not included.
     */
    public int DeleteCacheFileAll() {
		File[] files = mFileCacheDir.listFiles(new CacheFileFilter());
		int count = 0;
		
		if( files != null ) {
    		count = files.length;
    		for (File file : files)
    			file.delete();
    	}
		
		return count;
	}

	//---------------------------------------------
	// カレントページ操作
	//---------------------------------------------
	public void ResetSelectObject() {
		// Deselects the current page's slot and remembers the old index for the next
		// SetPhotoFramePhoto; when nothing was selected, the remembered index is left alone.
		CBPageDataInfo pageData = getCurrentPageData();
		if (pageData != null && pageData.mSelectObjectNo != -1) {
			
			//========================================================================================
			// フレームが未選択とするときのみ、フレームを覚えておく(-1を覚えないようにする)
			//========================================================================================
			_tempSelectObjectNo = pageData.mSelectObjectNo;
			
			pageData.mSelectObjectNo = -1;
		}
	}

	//---------------------------------------------
	// カレントページ状態
	//---------------------------------------------
	private CBPageDataInfo getCurrentPageData() {
		// Only the upper bound is checked; a current index of -1 is passed to the list as is.
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null && _bookData.mBookDataHeader.mCurrentPage < _bookData.mBookDataBody.mPageDataList.size()) {
			return _bookData.mBookDataBody.mPageDataList.get(_bookData.mBookDataHeader.mCurrentPage);
		}
		return null;
	}

	//---------------------------------------------
	// サムネイル再作成・変更チェック
	//---------------------------------------------
	public void MakePageThumbnail(CBPageView pagetViewer) {
		// Remakes the current page's thumbnail when needed.
		if (_bookData != null) {
			MakePageThumbnail(_bookData.mBookDataHeader.mCurrentPage, pagetViewer);
		}
	}
	/**
	 * Decides whether to re-render. Reasons are a book-level update flag, which is cleared here, a
	 * change the view reports, which sets the flag, and a page with no thumbnail at all. The view
	 * capture is then shrunk if large and saved as page thumbnail and, for page 0, cover.
	 */
	public void MakePageThumbnail(int pageno, CBPageView pageViewer) {
		LogMemory("MakePageThumbnail-b");
		if( _bookData != null && _bookData.mBookDataBody.mPageDataList != null ) {

			CBPageDataInfo pageData = _bookData.mBookDataBody.mPageDataList.get(pageno);
			if (pageData != null) {
				
				boolean makethumbnail = false;
				
				// An APF bitmap or remake request in the view marks the whole book as changed
				// before the checks below.
				if ((pageViewer.isAPFbmp()) || (pageViewer.isReMake())) {
					_bookData.mBookDataHeader.mUpdateFlag = true;
				}

				// ブックのフラグが立っている場合、すべてのページを更新
				if(_bookData.mBookDataHeader.mUpdateFlag) {
					// Clearing the flag here means it is consumed by this render.
					_bookData.mBookDataHeader.mUpdateFlag = false;
					makethumbnail = true;
				} else {
					// ページ変更チェック
					makethumbnail = pageViewer.CheckModifyParameter();
					// Forces a render when the view reports an APF bitmap or a remake, even when
					// CheckModifyParameter saw no change.
					if ((pageViewer.isAPFbmp()) || (pageViewer.isReMake()))
							makethumbnail = true;

					if (makethumbnail) {
						_bookData.mBookDataHeader.mUpdateFlag = true;
					} else if(pageData.mPageThumbnailByteData == null && pageData.mPageThumbnailCachePath == null) {
						// A page with neither byte data nor a cache path gets a thumbnail even
						// without changes; an empty string path does not count as missing.
						makethumbnail = true;
					}
				}

				if (makethumbnail) {
					
					// null when the capture failed; then neither thumbnail is updated.
					Bitmap bitmap = CreatePageThumbnail(pageViewer);
					if (bitmap != null) {
						// サムネイル変換　暫定版INTERNATIONAL
						//---------------------------------------------------------------
						// スライダー用ページサムネイルを再作成
						//---------------------------------------------------------------

						// サムネイル用縮小比率
			            float DisplaypaperWidth = bitmap.getWidth();
			            // Only captures whose shorter side exceeds _limitThumbnailSize are
			            // rescaled; smaller ones are used as they are.
			            float DisplaypaperHeight = bitmap.getHeight();

						float r = 0;
						
			            if(DisplaypaperWidth < DisplaypaperHeight) r = DisplaypaperWidth;
						else r = DisplaypaperHeight;
						
			            Bitmap MakeBitmap = null;
			            
						// 短辺がリミット値を超える場合にリサイズ
						if (r > _limitThumbnailSize) {
							if(DisplaypaperWidth < DisplaypaperHeight) {
								float ratio = DisplaypaperHeight / r;
								DisplaypaperWidth = DisplaypaperWidth / ratio;
								DisplaypaperHeight = r;
							} else {
								float ratio = DisplaypaperWidth / r;
								DisplaypaperWidth = r;
								DisplaypaperHeight = DisplaypaperHeight / ratio;
							}
				            int width = (int) DisplaypaperWidth;
				            int height = (int) DisplaypaperHeight;
				            
				            // リサイズ
				            try {
				            	MakeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				            } catch (OutOfMemoryError e) {
				                e.printStackTrace();
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
							// When scaling fails, the unscaled capture is used instead of dropping
							// the thumbnail.
							if (MakeBitmap != null) {
								bitmap.recycle();
							} else {
								MakeBitmap = bitmap;
							}
						} else {
							MakeBitmap = bitmap;
						}

			            if(MakeBitmap != null) {
			            	// The cover is built first, because the page thumbnail call recycles
			            	// MakeBitmap through preclean.
			            	if(pageno == 0) {
								// 表紙サムネイル作成
								Bitmap back = MakeThumbnail(MakeBitmap, 2, new Point(8, 8), Color.LTGRAY, false);
								_bookData.mBookDataHeader.mBookThumbnailCachePath = ThumbnailBitmapToCacheFile(back);
								_bookData.mBookDataHeader.mBookThumbnailByteData = null;
			            	}
							// ページサムネイル
							Bitmap front = MakeThumbnail(MakeBitmap, 0, null, 0, true);
							pageData.mPageThumbnailCachePath = ThumbnailBitmapToCacheFile(front);
							pageData.mPageThumbnailByteData = null;
			            }
			            MakeBitmap.recycle();
					}
				}
			}
		}

		LogMemory("MakePageThumbnail-a");
	}
	
	private Bitmap CreatePageThumbnail(CBPageView pageViewer) {
		Bitmap bitmap = null;
		
		//---------------------------------------------------------------
		// スライダー用ページサムネイルを再作成
		//---------------------------------------------------------------
		pageViewer.SetCapture();
		// The drawing cache is switched on only around this capture, and the finally block turns
		// it off again on every path.
		pageViewer.setDrawingCacheEnabled(true);
		try {
			Bitmap source = pageViewer.getDrawingCache(true);
			// サムネイル切り抜き
			RectF paper = pageViewer.GetPreviewPaperRect();
			// Crops the view capture to the paper rectangle, so the thumbnail shows just the page
			// without the surrounding view.
			bitmap = Bitmap.createBitmap(source, (int)paper.left, (int)paper.top, (int)paper.width(), (int)paper.height());
			source.recycle();
			
			// 画像比較用パラメータ更新
			pageViewer.CloneParameter();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
	    }
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success and failure alike, so the view never stays in capture mode or keeps
			// its drawing cache.
			pageViewer.destroyDrawingCache();
			pageViewer.setDrawingCacheEnabled(false);
			pageViewer.ResetCapture();
		}
		return bitmap;
	}
	
	/**
	 * Draws src inside a black border, optionally on a white background with a blurred shadow.
	 * Type 1 gives a 1-pixel border, type 2 a 2-pixel border, any other a border of 0. With
	 * preclean, src is recycled even when drawing failed.
	 */
	private Bitmap MakeThumbnail(Bitmap src, int thumbnailtype, Point shadowPos, int shadowColor, boolean preclean) {
		final int border[] = {0, 1, 2};
		Bitmap newBitmap = null;
		int width = 0;
		int height = 0;
		
		int thumbnailframe = border[0];
		if (thumbnailtype == 1) {
			thumbnailframe = border[1];
		}
		else if (thumbnailtype == 2) {
			thumbnailframe = border[2];
		}
		
		if (src != null) {
			
			Rect shadow_rect = null;
			Rect dst_rect = null;
			Rect back_rect = null;
			
			try {
				width = src.getWidth();
				height = src.getHeight();
				// Example: a 200x300 source with type 2 gives a 204x304 destination; with a shadow
				// offset of 8,8 the shadow is 8,8-212,312 and the whole bitmap 212x312.
				dst_rect = new Rect(0, 0, width + (thumbnailframe + thumbnailframe), height + (thumbnailframe + thumbnailframe));
				shadow_rect = new Rect(dst_rect);
				
				if(shadowPos != null) {
					shadow_rect.offset(shadowPos.x, shadowPos.y);
				}
					
				// The output covers the union of frame and shadow, so the shadow is not cut off.
				back_rect = new Rect(
						dst_rect.left < shadow_rect.left ? dst_rect.left : shadow_rect.left, 
						dst_rect.top < shadow_rect.top ? dst_rect.top : shadow_rect.top,
						dst_rect.right > shadow_rect.right ? dst_rect.right : shadow_rect.right, 
						dst_rect.bottom > shadow_rect.bottom ? dst_rect.bottom : shadow_rect.bottom);
				
				newBitmap = Bitmap.createBitmap(back_rect.width(), back_rect.height(), Bitmap.Config.ARGB_8888);
			} 
		    catch (OutOfMemoryError e) {
		        e.printStackTrace();
		    }
			catch (Exception e) {
				e.printStackTrace();
			}
				
			if(newBitmap != null) {
				Canvas canvas = new Canvas(newBitmap);
				// White fill and shadow are only drawn when a shadow offset is given; without one
				// the black frame covers the whole bitmap anyway.
				if(shadowPos != null) {
					
					// 白
					Paint whiteBackground = new Paint();
					whiteBackground.setColor(Color.WHITE);
					canvas.drawRect(back_rect, whiteBackground);

					// 影
					BlurMaskFilter filter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
					Paint shadowBackground = new Paint();
					shadowBackground.setColor(shadowColor);
			        shadowBackground.setMaskFilter(filter);
					canvas.drawRect(shadow_rect, shadowBackground);
				}
				
				// ビットマップ本体
				Rect src_rect = new Rect(0, 0, width, height);
				// The source is drawn inset by the border width, leaving the black frame visible
				// around it.
				Rect bmp_rect = new Rect(thumbnailframe, thumbnailframe, width + thumbnailframe, height + thumbnailframe);
				
				// 黒塗り（枠含む）
				Paint background = new Paint();
				background.setColor(Color.BLACK);
				canvas.drawRect(dst_rect, background);
				
				canvas.drawBitmap(src, src_rect, bmp_rect, null);
			}
			
			if(preclean) src.recycle();
		}
		
		return newBitmap;
	}
	
	public void MakeBookThumbnail() {
		Bitmap back = GetPageThumbnail(0);
		if (back != null) {
			// 表紙サムネイル作成
			back = MakeThumbnail(back, 2, new Point(8, 8), 0xffcccccc, true);
			
			// Rebuilds the cover from page 0's stored thumbnail with a 0xffcccccc shadow;
			// GetPageThumbnail decodes a new bitmap, so recycling it in MakeThumbnail does not
			// touch other data.
			_bookData.mBookDataHeader.mBookThumbnailCachePath = ThumbnailBitmapToCacheFile(back);
			_bookData.mBookDataHeader.mBookThumbnailByteData = null;
		}
	}

	private String ThumbnailBitmapToCacheFile(Bitmap bitmap) {
		byte[] thumbdata = null;
		String filepath = "";
		
		// Returns "" when the bitmap is null or nothing could be written; the bitmap is recycled
		// after encoding in any case.
		if (bitmap != null) {
			thumbdata = ConvertBitmapToByteArray(bitmap);
			bitmap.recycle();
			
			if (thumbdata != null) {
				filepath = WriteCashPageThumbnail(thumbdata);
			}
		}
		return filepath;
	}
	
	//---------------------------------------------
	// その他情報
	//---------------------------------------------
	public boolean CheckModifyBook(CBPageView pageViewer) {
		// The book's update flag counts first; only when it is clear is the view asked whether its
		// parameters changed.
		boolean ret = false;
		if( _bookData != null )   ret = _bookData.mBookDataHeader.mUpdateFlag;
		if( !ret ) 	ret = pageViewer.CheckModifyParameter();
		return ret;
	}

	/**
	 * Clears the book's update flag without touching the view's comparison state.
	 */
	public void ResetModifyBook() {
		if( _bookData != null )
		{
			_bookData.mBookDataHeader.mUpdateFlag = false;
		}
	}

	public Bitmap GetBookThumbnail() {
		byte[] thumbdata = null;
		Bitmap thumbnail = null;

		if (_bookData != null) {
			// Byte data wins over the cache path; null when neither is set or decoding fails.
			if (_bookData.mBookDataHeader.mBookThumbnailByteData != null) {
				thumbdata = _bookData.mBookDataHeader.mBookThumbnailByteData;
			} 
			else {
				if (_bookData.mBookDataHeader.mBookThumbnailCachePath != null && _bookData.mBookDataHeader.mBookThumbnailCachePath.length() > 0) {
					thumbdata = BookThumbnailReadCash(_bookData.mBookDataHeader.mBookThumbnailCachePath);
				}
			}

			if (thumbdata != null) {
				thumbnail = BitmapFactory.decodeByteArray(thumbdata, 0, thumbdata.length); 
			}
		}
		
		return thumbnail;
	}
	
	public void SetBookTitle(String title) {
		if (_bookData != null) {
			// Stores a new String built from title.
			this._bookData.mBookDataHeader.mBookTitle = new String(title);
		}
	}
	public String GetBookTitle() {
		if (_bookData != null) {
			return this._bookData.mBookDataHeader.mBookTitle;
		}
		return "";
	}
	public long GetBookTime() {
		if (_bookData != null) {
			return _bookData.mBookDataHeader.mTime;
		}
		return 0;
	}
	/**
	 * Returns the count last set by UpdateBookTotalPage, which can lag behind the list until the
	 * next save.
	 */
	public int GetBookTotalPage() {
		if (_bookData != null) {
			return this._bookData.mBookDataHeader.mTotalPage;
		}
		return 0;
	}
	/**
	 * Copies the list length into mTotalPage; the save and load loops rely on it.
	 */
	public void UpdateBookTotalPage() {
		if(_bookData.mBookDataBody.mPageDataList != null )
		{
			this._bookData.mBookDataHeader.mTotalPage = this._bookData.mBookDataBody.mPageDataList.size();
		}
	}
	public int GetBookPageSize() {
		if (this._bookData != null && this._bookData.mBookDataBody.mPageDataList != null) {
			return this._bookData.mBookDataBody.mPageDataList.size();
		}
		return 0;
	}

	/**
	 * Thumbnail of the current page, or null when there is no book.
	 */
	public Bitmap GetPageThumbnail() {
		Bitmap bmp = null;
		if (_bookData != null) {
			bmp = GetPageThumbnail(_bookData.mBookDataHeader.mCurrentPage);
		}
		return bmp;
	}
	public Bitmap GetPageThumbnail(int pageno) {
		Bitmap bmp = null;
		
		// Unlike most page getters, this one checks the index range and returns null outside it.
		if (_bookData != null && _bookData.mBookDataBody.mPageDataList != null && pageno > -1 && pageno < _bookData.mBookDataBody.mPageDataList.size()) {
			CBPageDataInfo pageInfo = _bookData.mBookDataBody.mPageDataList.get(pageno);
			if ( pageInfo != null ) {
				// Byte data wins over the cache file.
				if (pageInfo.mPageThumbnailByteData != null) {
					bmp = BitmapFactory.decodeByteArray(pageInfo.mPageThumbnailByteData, 0, pageInfo.mPageThumbnailByteData.length);
				}
				else if (pageInfo.mPageThumbnailCachePath != null && pageInfo.mPageThumbnailCachePath.length() > 0) {
					bmp = GetBitmapCashPageThumbnail(pageInfo.mPageThumbnailCachePath);
				}
			}
		}
		return bmp;
	}
	public String GetPageThumbnailCashFile(int pageno) {

		if(_bookData != null && _bookData.mBookDataBody.mPageDataList != null) {
			// Returns a copy of the cache path, or null when the page has none; the index is not
			// range-checked.
			CBPageDataInfo pageInfo = _bookData.mBookDataBody.mPageDataList.get(pageno);
			if (pageInfo != null) {
				if (pageInfo.mPageThumbnailCachePath != null && pageInfo.mPageThumbnailCachePath.length() > 0) {
					return new String(pageInfo.mPageThumbnailCachePath);
				}
			}
		}
		return null;
	}

	public ArrayList<Bitmap> GetPageThumbnailAll() {
		ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
		
		if(_bookData != null && _bookData.mBookDataBody.mPageDataList != null) {
			for( CBPageDataInfo pageInfo : _bookData.mBookDataBody.mPageDataList ) {
				Bitmap bmp = null;
				if (pageInfo != null) {
					if (pageInfo.mPageThumbnailByteData != null) {
						bmp = BitmapFactory.decodeByteArray(pageInfo.mPageThumbnailByteData, 0, pageInfo.mPageThumbnailByteData.length);
					}
					else if (pageInfo.mPageThumbnailCachePath != null && pageInfo.mPageThumbnailCachePath.length() > 0) {
						bmp = GetBitmapCashPageThumbnail(pageInfo.mPageThumbnailCachePath);
					}
				}
				// null entries are kept, so list positions line up with page indexes.
				bmpList.add(bmp);
			}
		}
		
		return bmpList;
	}
	

	public int GetFrameThumbnailCount() {
		// Counts the catalogue's frame thumbnail paths.
		return _frameInfoList.mFrameThumbnailList.size();
	}
	
	public ArrayList<String> GetFrameThumbnailPathList() {
		// Returns the catalogue's own list, not a copy.
		return _frameInfoList.mFrameThumbnailList;
	}
	
	public ArrayList<Bitmap> GetFrameThumbnailAll() {

		ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
		
		// Decodes each frame thumbnail asset; a failed decode adds null, so list positions line up
		// with frame numbers.
		for( String bmp : _frameInfoList.mFrameThumbnailList ) {
			Bitmap thumbnail = null;
			try {
				thumbnail = CBContentManager.decodeAssetsPngFile(_context.getResources(), bmp, 256, 256, 0, 0);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			bmpList.add(thumbnail);
		}
		return bmpList;
	}
	
	//---------------------------------------------
	// Book・Page情報作成（内部用）
	//---------------------------------------------
	private void CreateBook() {
		// A new book always starts with one page, so getCurrentPageData has a page at index 0 to
		// return.
		this._bookData = new CBBookDataInfo();
		AddPage();
	}
	
	private CBPageDataInfo AddPage() {
		CBPageDataInfo pagedata = null;
		
		if(_bookData != null && _bookData.mBookDataBody.mPageDataList != null) {
			// Appends a page without a frame; its page number is its index.
			pagedata = CreatePageDataInfo(_bookData.mBookDataBody.mPageDataList.size());
			_bookData.mBookDataBody.mPageDataList.add(pagedata);
		}
		return pagedata;
	}
	private CBPageDataInfo CreatePageDataInfo(int pageno) {
		
		CBPageDataInfo pagedata = new CBPageDataInfo(pageno);
		// デフォルトカラーモード
		SharedPreferences preferences = _context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
		if (preferences != null) {
			// Each new page takes its default color mode from the "COLOR" entry in the
			// "PrintSetting" preferences, or 0 when that entry is absent.
			pagedata.mPageColorMode = preferences.getInt("COLOR", 0);
		}
		
		return pagedata;
	}

	//----------------------------------------
	// Cash Read / Write
	//----------------------------------------
	private byte[] ConvertBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		// Thumbnails use JPEG at quality 80, lossy and smaller than the PNG used for slot images.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteOutputStream);
		byte[] data = byteOutputStream.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the bytes are already in data.
			byteOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	private String WriteCashPageThumbnail(byte[] bytes) {
		// Page thumbnails go to "CBpt" files.
		return PageThumbnailWriteCash(bytes);
	}
	private byte[] ReadCashPageThumbnail(String path) {
		return PageThumbnailReadCash(path);
	}
	private Bitmap GetBitmapCashPageThumbnail(String path) {
		// Decodes a cache file back to a bitmap, or null when it cannot be read or decoded.
		return GetBitmapFromCashFile(path);
	}

	/**
	 * Static, so other classes can read cache files written into the shared cache directory.
	 */
	static public Bitmap GetBitmapFromCashFile(String path) {
		byte[] thumb = DataReadCash(path);
		if( thumb != null ) return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		return null;
	}
	
	static public String PageThumbnailWriteCash(byte[] bytes) {
		// The "CBpt" prefix marks page and cover thumbnail files; both match CacheFileFilter.
		return DataWriteCash("CBpt", bytes);
	}
	static public String ImageThumbnailWriteCash(byte[] bytes) {
		// The "CBit" prefix marks slot images and embedded photos restored by LoadBookData.
		return DataWriteCash("CBit", bytes);
	}
	
	/**
	 * The three read helpers all call DataReadCash; only the names differ.
	 */
	static public byte[] BookThumbnailReadCash(String path) {
		return DataReadCash(path);
	}
	
	static public byte[] PageThumbnailReadCash(String path) {
		return DataReadCash(path);
	}
	static public byte[] ImageThumbnailReadCash(String path) {
		return DataReadCash(path);
	}

	/**
	 * キャッシュにデータをファイルとして作成する(本体)
	 * @param filename	ファイル名の接頭辞
	 * @param data		入力データ
	 * @return
	 * 作成したファイルのフルパス
	 */
	static private String DataWriteCash(String filename, byte[] data) {
		String path = "";
		try {
			// createTempFile makes a new unique name (prefix, a generated part, ".tmp") in the
			// cache directory, so writes never overwrite each other.
			File file = File.createTempFile(filename, ".tmp", mFileCacheDir);
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(data, 0, data.length);
			}
			finally {
				os.close();
				// The path is set in finally after close, so it is still returned when the write
				// threw but the file was created; a failed create leaves "".
				path = file.getPath();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * キャッシュからデータを読み出す(本体)
	 * @param path		ファイルのフルパス
	 * @return
	 * 読み出したデータ
	 */
	static private byte[] DataReadCash(String path) {
		byte[] thumb = null;

		try {
			InputStream is =new FileInputStream(path);
			try {
				// The buffer is sized from available() and filled with a single read call; a
				// missing file gives null.
				thumb = new byte[is.available()];
				is.read(thumb);
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return thumb;
	}

	private CBPageFrameInfo copyCBPageFrameInfo( CBPageFrameInfo info ) {
		
		CBPageFrameInfo copyframeinfo = null;

		try {
			// Deep-copies the frame info by serializing it to a fixed temporary file and reading
			// it back, so later changes to the copy's asset path leave the catalogue entry
			// unchanged.
			FileOutputStream fos = new FileOutputStream(mFileCacheDir.getPath()+"/frame_info.tmp");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject( info );
			oos.close();
			fos.close();
			
			FileInputStream fis = new FileInputStream(mFileCacheDir.getPath()+"/frame_info.tmp");
			ObjectInputStream ois = new ObjectInputStream(fis);
			copyframeinfo = (CBPageFrameInfo)ois.readObject();
			ois.close();
			fis.close();
			
			File file = new File(mFileCacheDir.getPath()+"/frame_info.tmp");
			if (file.exists()) {
				if( file.isFile() ) {
					// The temporary file is removed after the round trip; its name does not start
					// with "CB", so DeleteCacheFileAll never matches it.
					file.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// On any failure the original is returned, so the caller then changes the shared catalogue
		// entry itself.
		if( copyframeinfo == null ) return info;
		return copyframeinfo;
	}

	
	/**
	 * The body is empty, so the calls in MakePageThumbnail have no effect.
	 */
	private void LogMemory(String message) {
	}
}

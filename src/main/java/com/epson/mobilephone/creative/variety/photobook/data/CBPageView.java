/*
 * Draws an editable preview of one printed page and turns touch gestures into edits of the page's
 * photo placements. SetPageData must come before the first layout: onSizeChanged fits the paper
 * into the view, builds one DrawWorkData per frame and loads the background, frame overlay and
 * binding-hole bitmaps for that size. onDraw then draws each photo through GetDrawable and
 * GetMatrix, which also refresh the drawn bounds, corner points and hit regions that touch
 * handling and AdjustmentValidRegion read. Drags, pinches, taps and long presses change the shared
 * page data in place and are reported as messages to the Handler given to SetMessageHandler. A
 * snapshot taken by CloneParameter lets CheckModifyParameter report whether anything changed.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.apf.APFtask;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.EpImg;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CBPageView extends View implements Serializable 
{
	/**
	 * Limits on the ratio of a photo's drawn width to its fitted width; DrawBitmap compares
	 * against them to set mScaleFlag, which SetScale uses to allow pinching in one direction only.
	 */
	private final float SCALE_MAX = 8.0f;
	private final float SCALE_MIN = 0.2f;
	/**
	 * Inset in view pixels of the rectangle a dragged photo must keep overlapping; used for
	 * mRectValidPhotoFrame.
	 */
	private final int MARGIN_PX = 50;
	/**
	 * Frame ID that LoadFrameBitmap decodes at a finer sample size and resizes in steps.
	 */
	private final int PAGE_FRAME_CALENDAR = 2507;
	
	/**
	 * Shared with the caller and edited in place by drags, pinches and resets;
	 * mPageDataInfoOriginalParameter is a separate value copy made by CloneParameter.
	 */
	private CBPageDataInfo mPageDataInfo = null;
	private CBPageDataInfo mPageDataInfoOriginalParameter = null;
	
	/**
	 * View geometry set in onSizeChanged: the whole view, the view inset by 3 px, the paper
	 * including margins, and the printable area inside the margins, all in view pixels.
	 */
	private RectF mRectView = new RectF();
	private RectF mRectBase = new RectF();
	private RectF mRectPaper = new RectF();
	private RectF mRectPrintabler = new RectF();
	/**
	 * Factor from page units to view pixels, the smaller of the width and height fits.
	 */
	private float mScalePreview = 0.0f;
	private PointF mPreviewPaper = new PointF();
	private PointF mPreviewOffset = new PointF();
	
	/**
	 * Source rectangles covering the whole frame and background bitmaps; mRectTmpCalc is scratch
	 * space for the drag test in ACTION_MOVE.
	 */
	private Rect mRectFrame = new Rect();
	private Rect mRectBackground = new Rect();
	private RectF mRectTmpCalc = new RectF();	
	
	private Paint mPaintFeeld = new Paint();
	private Paint mPaintBase = new Paint();
	private Paint mPaintScalePhoto = new Paint();
	private Paint mPaintDrawPath = new Paint();	
	private Paint mPaintPaper = new Paint();
	private Paint mPaintPrintabler = new Paint();
	private Paint mPaintImage = new Paint();
	private Paint mPaintFrame = new Paint();
	private Paint mPaintBackground = new Paint();
	private Paint mPaintPhotoFrame = new Paint();
	private Paint mPaintPhotoSelected = new Paint();
		
	private Bitmap mBitmapFrame = null;
	private Bitmap mBitmapBackground = null;
	private Bitmap mHoleBitmap = null;

	/**
	 * Index into mArrayDrawWorkData of the photo being edited, or -1. mCheckPhotoNo holds an empty
	 * frame hit on ACTION_DOWN until the gesture resolves.
	 */
	private int mEditingPhotoNo = -1;
	private int mCheckPhotoNo = -1;

	
	/**
	 * mFlagScale blocks dragging while two fingers are down; mFlagMove is set only when a drag
	 * starts on the photo already being edited; mFlagCapture forces color and hides empty-frame
	 * outlines and holes.
	 */
	private boolean mFlagScale = false;
	private boolean mFlagMove = false;
	private boolean mFlagCapture = false;

	/**
	 * With mAPFbmp set, GetDrawable rebuilds every drawable on each draw and prefers a processed
	 * cache file; mOnDraw is cleared at the end of each draw while mAPFbmp is set.
	 */
	private boolean mAPFbmp = false;
	private boolean mOnDraw = true;
	
	private boolean mReMake = false;

	public boolean isReMake() {
		return mReMake;
	}

	public void setReMake(boolean reMake) {
		this.mReMake = reMake;
	}

	/**
	 * One entry per frame element, index-aligned with mPageEditObject; cleared and rebuilt on
	 * every size change.
	 */
	private ArrayList<DrawWorkData> mArrayDrawWorkData = new ArrayList<DrawWorkData>();	
	
	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleGestureDetector = null;

	/**
	 * Receives selection, move and long-press messages; used without a null check, so it must be
	 * set before touch input arrives.
	 */
	Handler mMsgHandlerActivity = null;
	// 0: portrait, 1: landscape
	private int mPreviewOrient = 0;

	/**
	 * The context must be an Activity, because Init casts it to read the display metrics.
	 */
	public CBPageView(Context context) 
	{		
		super(context);
		Init(context);
	}

	// When set, the blinking timer thread is not started
	private boolean mDebugMode = false;

	public CBPageView(Context context, boolean debug) 
	{
		super(context);
		Init(context);
		mDebugMode = debug;
	}



	/**
	 * Stroke widths scale with display density; at density 2 the selected outline is 3 px and the
	 * empty-frame outline 2.4 px.
	 */
	public void Init(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mPaintFeeld.setStyle(Paint.Style.STROKE);
		mPaintFeeld.setColor(Color.MAGENTA);

		mPaintBase.setStyle(Paint.Style.STROKE);
		mPaintBase.setColor(Color.GREEN);
		
		mPaintScalePhoto.setStyle(Paint.Style.STROKE);
		mPaintScalePhoto.setStrokeWidth(2.0f * dm.density);
		mPaintScalePhoto.setColor(Color.YELLOW);

		mPaintDrawPath.setStyle(Paint.Style.STROKE);
		mPaintDrawPath.setColor(Color.BLUE);	
		
		mPaintPaper.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintPaper.setColor(Color.WHITE);	

		mPaintPrintabler.setStyle(Paint.Style.STROKE);
		mPaintPrintabler.setColor(Color.BLACK);	
		
		mPaintFrame.setAlpha(255);

		mPaintImage.setAlpha(255);
		
		mPaintBackground.setAlpha(255);

		mPaintPhotoFrame.setStyle(Paint.Style.STROKE);
		mPaintPhotoFrame.setStrokeWidth(1.2f * dm.density);
		mPaintPhotoFrame.setColor(Color.rgb(0,102,128));
	
		mPaintPhotoSelected.setStyle(Paint.Style.STROKE);
		mPaintPhotoSelected.setStrokeWidth(1.5f * dm.density);
		mPaintPhotoSelected.setColor(Color.rgb(255,153,0));
		
		mGestureDetector = new GestureDetector(context, onGestureDetectorListener);
		mScaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureDetector);
	}
	
	/**
	 * Needs mPageDataInfo set. Example: a 1000x700 view gives a 994x694 base; a 1000x1400 page
	 * plus margins is about 1283.5x1683.5 units, so scales 0.774 and 0.412 give 0.412. The paper
	 * becomes about 529x694 px, offset x (994-529)/2+3 = 235.5 and y 3.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		EpLog.d("CBPageView", "onSizeChanged w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh);
		
		// True on every layout after the first, which turns on the move conversion between
		// orientations below.
		boolean size_chage = false;
		if (oldw != 0) {
			size_chage = true;
		}
		
		// Orientation picks which slot of mMove and mPraviewScale this layout reads and writes.
		if( w > h ){
			mPreviewOrient = 1;
		} else {
			mPreviewOrient = 0;
		}

		// The old bitmaps were sized for the previous paper rectangle, so they are released here
		// and reloaded at the end.
		if( mBitmapFrame != null ){
			mBitmapFrame.recycle();
			mBitmapFrame = null;
		}

		if( mBitmapBackground != null ){
			mBitmapBackground.recycle();
			mBitmapBackground = null;
		}

		if( mHoleBitmap != null ){
			mHoleBitmap.recycle();
			mHoleBitmap = null;
		}

		mArrayDrawWorkData.clear();
		
		mRectView.set(0, 0, w - 1, h - 1);
		mRectBase.set(3, 3, w - 3, h - 3);

		// The same margin in page units on all four sides, separating mRectPaper from
		// mRectPrintabler.
		RectF rectMargin = new RectF(141.73228f, 141.73228f, 141.73228f, 141.73228f);
		float scaleBaseWidth = mRectBase.width();
		float scaleBaseHeight = mRectBase.height();
		float scalePaperWidth = (float)(mPageDataInfo.mPageFrameInfo.mPageSize.x + rectMargin.left + rectMargin.right);
		float scalePaperHeight = (float)(mPageDataInfo.mPageFrameInfo.mPageSize.y + rectMargin.top + rectMargin.bottom);

		// Fit the paper (with margins) into the view
		float scaleWidth = scaleBaseWidth / scalePaperWidth;
		float scaleHeight = scaleBaseHeight / scalePaperHeight;	
		mScalePreview = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
		
		mPreviewPaper.x = mScalePreview * scalePaperWidth;
		mPreviewPaper.y = mScalePreview * scalePaperHeight;
		mRectPaper.set(0, 0, mPreviewPaper.x, mPreviewPaper.y);

		// Center the paper in the view
		mPreviewOffset.x = ( scaleBaseWidth  - mPreviewPaper.x )  / 2 + mRectBase.left;
		mPreviewOffset.y = ( scaleBaseHeight - mPreviewPaper.y )  / 2 + mRectBase.top;

		mRectPaper.offset(mPreviewOffset.x, mPreviewOffset.y);

		mRectPrintabler.left = mRectPaper.left + (rectMargin.left * mScalePreview);
		mRectPrintabler.top = mRectPaper.top + (rectMargin.top * mScalePreview);
		mRectPrintabler.right = mRectPaper.right - (rectMargin.right * mScalePreview);
		mRectPrintabler.bottom = mRectPaper.bottom - (rectMargin.bottom * mScalePreview);

		// Published to the page data so other code can see the printable area in view pixels.
		mPageDataInfo.mRectEditObjectPrintabler.set(mRectPrintabler);

		// Each frame element takes the edit object at the same index, so mPageEditObject needs at
		// least as many entries as mPageElement.
		for (int ii = 0; ii < mPageDataInfo.mPageFrameInfo.mPageElement.size(); ii++) {
			CBPageFrameInfo.Element frame = mPageDataInfo.mPageFrameInfo.mPageElement.get(ii);
			DrawWorkData workData = new DrawWorkData(this);
			RectF rectPreviewPhotoFrame = new RectF(frame.mRect);
			
			// Frame rectangles are in page units relative to the printable area; scaling and then
			// offsetting by the paper origin plus the scaled margin puts them in view pixels.
			rectPreviewPhotoFrame.set(
					rectPreviewPhotoFrame.left * mScalePreview,
					rectPreviewPhotoFrame.top * mScalePreview,
					rectPreviewPhotoFrame.right * mScalePreview,
					rectPreviewPhotoFrame.bottom * mScalePreview
			);

			rectPreviewPhotoFrame.offset(
					(mPreviewOffset.x + (rectMargin.left * mScalePreview)),
					(mPreviewOffset.y + (rectMargin.top * mScalePreview))
			);

			workData.mEditobject = mPageDataInfo.mPageEditObject.get(ii);
			workData.mEditobject.mPraviewScale[mPreviewOrient] = mScalePreview;
			workData.mEditobject.mPreviewFrameRect = rectPreviewPhotoFrame;
			workData.mRectPhotoFrame = rectPreviewPhotoFrame;
			// The drag limit rectangle, MARGIN_PX inside the frame on each side.
			workData.mRectValidPhotoFrame.set(
					rectPreviewPhotoFrame.left + MARGIN_PX,
					rectPreviewPhotoFrame.top + MARGIN_PX,
					rectPreviewPhotoFrame.right - MARGIN_PX,
					rectPreviewPhotoFrame.bottom - MARGIN_PX
			);

			if( size_chage == true ){

				// Convert the move offset from the other orientation's preview scale
				int other_orient;
				if (mPreviewOrient == 0) {
					other_orient = 1;
				} else {
					other_orient = 0;
				}

				// Moves are kept in view pixels, so they are rescaled: a move of 40 at scale 0.5
				// becomes 40 / 0.5 * 0.4 = 32 at scale 0.4. A zero scale means that orientation
				// has no layout to convert from.
				if (workData.mEditobject.mPraviewScale[other_orient] != 0.0f){
					workData.mEditobject.mMove[mPreviewOrient].x = workData.mEditobject.mMove[other_orient].x  / workData.mEditobject.mPraviewScale[other_orient] * workData.mEditobject.mPraviewScale[mPreviewOrient];
					workData.mEditobject.mMove[mPreviewOrient].y = workData.mEditobject.mMove[other_orient].y  / workData.mEditobject.mPraviewScale[other_orient] * workData.mEditobject.mPraviewScale[mPreviewOrient];
				}

				// Keep the original parameters in sync so this is not seen as a modification
				CBPageDataInfo.EditObject editObjOrg = mPageDataInfoOriginalParameter.mPageEditObject.get(ii);
				editObjOrg.mMove[mPreviewOrient].x = workData.mEditobject.mMove[mPreviewOrient].x;
				editObjOrg.mMove[mPreviewOrient].y = workData.mEditobject.mMove[mPreviewOrient].y;
			}

			// Leaves only the current orientation's scale set. The next rotation converts from it,
			// and a resize that keeps the orientation finds the other slot zero and skips
			// conversion.
			workData.mEditobject.mPraviewScale[(mPreviewOrient == 0) ? 1 : 0] = 0.0f;

			mArrayDrawWorkData.add(workData);
		}
		// These loaders size their bitmaps from mPreviewPaper and mRectPaper, so they must run
		// after the geometry above.
		SetBackground();

		SetFrame();
		
		setHole();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		EpLog.i("APF", "onDraw");
		// mArrayDrawWorkData is null after Cleanup; mOnDraw is still cleared so the APF cycle
		// ends.
		if (mPageDataInfo == null || mArrayDrawWorkData == null) {
			if( mAPFbmp == true ){
				mOnDraw = false;
			}
			return;
		}

		canvas.drawRect(mRectPaper, mPaintPaper);

		if (mBitmapBackground != null) {
			canvas.drawBitmap(mBitmapBackground, mRectBackground, mRectPrintabler, mPaintBackground);
		}

		// 0: color, 1: mono
		int colorMode = mPageDataInfo.mPageColorMode;
		// Captures are always drawn in color, whatever the page's mode.
		if (mFlagCapture == true){
			colorMode = 0;
		}

		// The edited photo is not clipped to its frame, so drawing it first lets the other photos
		// paint over its overflow.
		if( mEditingPhotoNo > -1 ){

			// The photo being edited is drawn first
			DrawBitmap( canvas, mEditingPhotoNo,colorMode );

			for (int ii = 0; ii < mPageDataInfo.mPageEditObject.size(); ii++) {
				if( mEditingPhotoNo == ii ){
					continue;
				}
				DrawBitmap( canvas, ii, colorMode );
			}
		}
		else{
			for (int ii = 0; ii < mPageDataInfo.mPageEditObject.size(); ii++) {
				DrawBitmap( canvas, ii, colorMode );
			}
		}

		// Store the drawn rectangles relative to the printable area
		for (int ii = 0; ii < mArrayDrawWorkData.size(); ii++) {
			CBPageDataInfo.EditObject ob = mPageDataInfo.mPageEditObject.get(ii);

			// mRectDrawScale was just refreshed by GetMatrix inside DrawBitmap, so this has to
			// follow the photo loop.
			ob.mRectObject.set( mArrayDrawWorkData.get(ii).mRectDrawScale );
			ob.mRectObject.offset( -mRectPrintabler.left, -mRectPrintabler.top );
		}
		
		// The frame overlay is drawn over the photos, stretched to the printable area.
		if (mBitmapFrame != null ){
			canvas.drawBitmap(mBitmapFrame, mRectFrame, mRectPrintabler, mPaintFrame);
		}

		for( int ii = 0; ii < mArrayDrawWorkData.size(); ii++ ){
			DrawWorkData work = mArrayDrawWorkData.get(ii);
			RectF rectFrame = work.mRectPhotoFrame;
			// The selected frame gets the blinking outline whether it has a photo or not; other
			// frames get it only while empty.
			if( mPageDataInfo.mSelectObjectNo == ii ){
				mPaintPhotoSelected.setPathEffect( work.GetPathEffect(rectFrame) );
				canvas.drawRect(rectFrame, mPaintPhotoSelected);
			}
			else{
				CBPageDataInfo.EditObject ob = mPageDataInfo.mPageEditObject.get(ii);
				// Empty photo frames get a dashed outline, except in captures
				if(ob != null && ob.mBitmap == null && mFlagCapture == false){
					mPaintPhotoFrame.setPathEffect( work.GetPathEffect(rectFrame) );
					canvas.drawRect(rectFrame, mPaintPhotoFrame);
				}
			}
		}

		// Binding holes
		if ( mFlagCapture == false && mHoleBitmap != null )
		{
			// Landscape paper takes the rotated strip along the top. On portrait paper an odd
			// mPageNo puts it at the right edge (page 1: (1+1)%2 == 0) and an even one at the
			// left.
			if( mRectPaper.width() > mRectPaper.height() ) {
				canvas.drawBitmap( mHoleBitmap, mRectPaper.left, mRectPaper.top, null );
			}
			else if( ((mPageDataInfo.mPageNo + 1) % 2) == 0 ) {
				canvas.drawBitmap( mHoleBitmap, 
						mRectPaper.right - mHoleBitmap.getWidth() - 1.0f, 
						mRectPaper.top, null );
			}
			else {
				canvas.drawBitmap( mHoleBitmap, mRectPaper.left, mRectPaper.top, null );
			}
		}
		
		// AdjustmentValidRegion uses the corners from the GetMatrix call just made. If it moves
		// the photo back, another draw is requested so the photo snaps into place on the next
		// frame.
		if( mPageDataInfo.mSelectObjectNo > -1 ){
			DrawWorkData selWork = mArrayDrawWorkData.get(mPageDataInfo.mSelectObjectNo);
			if( selWork.mBitmap != null && selWork.mBitmap == selWork.mEditobject.mBitmap && selWork.AdjustmentValidRegion() ){
				invalidate();
			}
		}
		
		if( mAPFbmp == true ){
			mOnDraw = false;
		}
	}

	// Loads an image file scaled down to about 80% of the shorter display side
	private Bitmap loadImageFile( String path, String cachePath) {
		Bitmap bmpBase = null;
		Display display = ((WindowManager)getContext().
					getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point outSize = DevI.getDefaultDisplaySize(EpApp.getAppContext());
		float outWidth = outSize.x;
		float outHeight = outSize.y;
		float density = EpApp.getAppContext().getResources().getDisplayMetrics().density;
		display.getMetrics(new DisplayMetrics());


		float temp = (((outWidth > outHeight) ? outHeight: outWidth));

		float desiredCachePhotoWidth = temp * 0.8f;
		float orientation = 0;

		Matrix matrix = null;
		if (orientation != 0){
			matrix = new Matrix();
			matrix.postRotate(orientation);
		}

		File file = new File(path);
		long photoSize = file.length();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int photoWidth = options.outWidth;

		int columnWidth_samplesize = (int)(options.outWidth/desiredCachePhotoWidth);
		int columnHeight_samplesize = (int)(options.outHeight/desiredCachePhotoWidth);

		options.inSampleSize = Math.max(columnWidth_samplesize, columnHeight_samplesize);
		options.inJustDecodeBounds = false;

		bmpBase = BitmapFactory.decodeFile(path, options);

		Bitmap bm = Bitmap.createBitmap(bmpBase,0,0,bmpBase.getWidth(),bmpBase.getHeight(),matrix,true);
		bm = EpImg.exifCorrect(bm,cachePath);

		return bm;
	}

	/**
	 * Draws one photo with its edit transform and records whether it has reached a scale limit.
	 * Objects without a bitmap draw nothing.
	 */
	private void DrawBitmap( Canvas canvas, int ii, int colorMode )
	{
		CBPageDataInfo.EditObject ob = mPageDataInfo.mPageEditObject.get(ii);

		if( ob == null ){
			return;
		}
		if (ob.mBitmap == null) {

			// A null bitmap with a path set draws nothing and keeps the edit values; only an empty
			// path clears them through CheckRemove.
			if (ob.mPath == null || ob.mPath.length() == 0){
				// The photo was removed: drop the drawing data
				if ( mArrayDrawWorkData != null && ii < mArrayDrawWorkData.size()) {
					mArrayDrawWorkData.get(ii).CheckRemove();
				}
			}
			return;
		}

		// GetDrawable may rebuild the drawable and refit it to the frame, which GetMatrix below
		// relies on.
		BitmapDrawable bmpDrawable = this.mArrayDrawWorkData.get(ii).GetDrawable();

		if (bmpDrawable != null) {

			canvas.save();

			Matrix bmpMatrix = this.mArrayDrawWorkData.get(ii).GetMatrix();
			if( mEditingPhotoNo != ii ){		// photos not being edited are clipped to their frame
				canvas.clipRect(this.mArrayDrawWorkData.get(ii).mRectPhotoFrame);
			}
			// GetMatrix also updates mRectDrawScale, the corner points and the hit region as it
			// builds the transform.
			canvas.concat(bmpMatrix);
			if (colorMode == 1) {	// 1:mono
				bmpDrawable.setColorFilter(grayFilter);
			} else {
				bmpDrawable.setColorFilter(null);
			}
			bmpDrawable.draw(canvas);

			canvas.restore();
			// Example: a fitted width of 300 drawn at 2400 gives a ratio of 8, so the flag becomes
			// 1 and SetScale only allows shrinking.
			float rateScale = this.mArrayDrawWorkData.get(ii).mRectDrawScale.width() / this
					.mArrayDrawWorkData.get(ii).mRectDrawBase.width();
			if( rateScale <= SCALE_MIN ){
				this.mArrayDrawWorkData.get(ii).mScaleFlag = -1;
			}
			else if (rateScale >= SCALE_MAX ){
				this.mArrayDrawWorkData.get(ii).mScaleFlag = 1;
			}
			else{
				this.mArrayDrawWorkData.get(ii).mScaleFlag = 0;
			}
		}
	}

	/**
	 * Tracks selection and dragging itself, then passes one-finger events to the gesture detector
	 * and multi-finger events to the scale detector. It always returns true so the whole gesture
	 * is delivered.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerCount = event.getPointerCount();

		switch( maskedAction ){
		case MotionEvent.ACTION_DOWN:
			float px = event.getX();
			float py = event.getY();

			// A tentative empty-frame hit left from the previous gesture is dropped at the next
			// touch.
			if(mCheckPhotoNo > -1 ) {
				mEditingPhotoNo = mCheckPhotoNo = -1;
			}

			// Frame hit testing with checkAll true returns the first frame containing the point,
			// so editNo has no effect here.
			if( mEditingPhotoNo > -1 ){
				int ckeckNo = CheckHitPhoto(px, py, true, mEditingPhotoNo);
				// Only a touch on the photo already being edited starts a drag. A first touch on a
				// photo selects it, and a later touch drags it.
				if(mEditingPhotoNo == ckeckNo){
					mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.set(px, py);

					NotifyTapEvent( mEditingPhotoNo , 502 );
					mFlagMove = true;
				}
				else{
					// Touching elsewhere switches editing to the frame hit, or to -1, and reports
					// the selection as -1.
					mEditingPhotoNo = CheckHitPhoto(px, py, true, -1);
					if(mEditingPhotoNo > -1){
						if(mArrayDrawWorkData.get(mEditingPhotoNo).mBitmap != null) {
							mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.set(px, py);
						}
					}
					NotifyTapEvent( -1 , 502 );
				}
			}
			else{
				mEditingPhotoNo = CheckHitPhoto(px, py, true, -1);
				if(mEditingPhotoNo > -1){
					if(mArrayDrawWorkData.get(mEditingPhotoNo).mBitmap != null) {
						mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.set(px, py);
						NotifyTapEvent(mEditingPhotoNo, 502);
					}
					else{
						// Empty frame: remembered until the gesture resolves
						mCheckPhotoNo = mEditingPhotoNo;
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
				// Dragging moves the photo by the distance since the last event, in view pixels,
				// into the current orientation's mMove slot.
				if( mFlagScale == false && mEditingPhotoNo > -1 &&  mFlagMove == true ){
					mRectTmpCalc.set(mArrayDrawWorkData.get(mEditingPhotoNo).mRectDrawScale);
					float xMove = event.getX() - mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.x; 
					float yMove = event.getY() - mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.y; 
					mRectTmpCalc.offset( xMove, yMove);
					
					// Stop moving along an axis once the photo would leave the valid area
					if( mRectTmpCalc.right < mArrayDrawWorkData.get(mEditingPhotoNo).mRectValidPhotoFrame.left ||
							mRectTmpCalc.left > mArrayDrawWorkData.get(mEditingPhotoNo).mRectValidPhotoFrame.right ){
						xMove = 0.0f;
					}
					// Example: with the valid area's left at 150, a move that would put the
					// photo's right edge at 140 sets xMove to 0 while the vertical part still
					// applies.
					if( mRectTmpCalc.bottom < mArrayDrawWorkData.get(mEditingPhotoNo).mRectValidPhotoFrame.top ||
							mRectTmpCalc.top > mArrayDrawWorkData.get(mEditingPhotoNo).mRectValidPhotoFrame.bottom ){
						yMove = 0.0f;
					}

					if(mArrayDrawWorkData.get(mEditingPhotoNo).mBitmap != null) {
						mArrayDrawWorkData.get(mEditingPhotoNo).mEditobject.mMove[mPreviewOrient].x += xMove;
						mArrayDrawWorkData.get(mEditingPhotoNo).mEditobject.mMove[mPreviewOrient].y += yMove;
					}
					// The touch point advances even on a blocked axis, so the blocked distance is
					// dropped, not saved up.
					mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.x = event.getX();
					mArrayDrawWorkData.get(mEditingPhotoNo).mTouchPoint.y = event.getY();
					invalidate();

					mMsgHandlerActivity.sendEmptyMessage(511);
				}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFlagScale = false;
			// Message 512 is sent only when a drag was active.
			if( mFlagMove == true ){
				mFlagMove = false;
				mMsgHandlerActivity.sendEmptyMessage(512);
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger suspends dragging until the gesture ends.
			mFlagScale = true;
			break;
		}
	
		if( pointerCount == 1 ){
			mGestureDetector.onTouchEvent(event);
		}
		// The scale detector's exception is caught and printed so touch handling carries on.
		if( pointerCount >= 2 ){
			try {
				mScaleGestureDetector.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * Reloads the frame overlay at the preview paper size. An OutOfMemoryError leaves mBitmapFrame
	 * null, so onDraw skips the overlay.
	 */
	private void SetFrame()
	{
		try {
			Bitmap tmpCacheBitmap;
			String path;
			if( mBitmapFrame != null ){
				mBitmapFrame.recycle();
				mBitmapFrame = null;
			}
			
			path = mPageDataInfo.mPageFrameInfo.mPageFrame;
			tmpCacheBitmap = LoadFrameBitmap(path, getResources(), (int)mPreviewPaper.x, (int)mPreviewPaper.y, 0, 1, mPageDataInfo.mPageFrameInfo.mPageFrameID);
			mBitmapFrame = tmpCacheBitmap;

			if( mBitmapFrame != null){	
				mRectFrame.set(0, 0, mBitmapFrame.getWidth(), mBitmapFrame.getHeight() );
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the asset once for bounds and once for pixels, marking the stream first and
	 * resetting it between passes. It then scales to the requested width or height while keeping
	 * the aspect ratio. It returns null when the asset cannot be opened or memory runs out.
	 */
	private Bitmap LoadFrameBitmap( String path, Resources res, 
			int reqWidth, int reqHeight, int in_x, int in_y, int frame_id) {

		Bitmap cacheBitmap = null;
		String full_path;
		InputStream in;

		try {
			full_path = path;
			in = res.getAssets().open(full_path);
			in.mark(0);

			// Read the image size only
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
	
			BitmapFactory.decodeStream(in, null, options);
	
			// Calendar frames use one step finer, and the result is never below 2. Example: a
			// 2000x2800 asset for 529x694 gives round(2000/529) = 4, or 3 for a calendar frame.
			int a = CalculateInSampleSize(options, reqWidth, reqHeight);
			if( frame_id == PAGE_FRAME_CALENDAR ){
				a -= 1;
			}
			options.inSampleSize = (a < 2) ? 2 : a;

			in.reset();

			options.inJustDecodeBounds = false;
			cacheBitmap = BitmapFactory.decodeStream(in, null, options);

			if (cacheBitmap != null) {
				int width;
				int height;

				// Wide images match reqHeight and others reqWidth. Example: 2000x2800 at width 529
				// gives a height of 529 * 1.4 = 740.
				if ( options.outWidth > options.outHeight ){
					width = (int)((float)reqHeight * ((float)options.outWidth / (float)options.outHeight));
					height = reqHeight;
				}
				else {
					width = reqWidth;
					height = (int)((float)reqWidth * ((float)options.outHeight / (float)options.outWidth));
				}
		
				Bitmap tmp = null;
				// Other frames use one unfiltered matrix scale. ResizeBitmapHQ returns null when
				// the bitmap is narrower than the target, and then the decoded bitmap is kept as
				// it is.
				if( frame_id != PAGE_FRAME_CALENDAR ){
					Matrix m = new Matrix();
					m.postScale(((float)width/ (float)cacheBitmap.getWidth()) , (float)height / (float)cacheBitmap.getHeight());
					tmp = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), m, false);
				}else{
					// Calendar frames use the high quality resize
					tmp = ResizeBitmapHQ(cacheBitmap, width, height, true);
				}
				if (tmp != null) {
					// ResizeBitmapHQ has already recycled its input, so the check avoids recycling
					// it twice.
					if (!cacheBitmap.isRecycled()) {
						cacheBitmap.recycle();
					}
					cacheBitmap = tmp;
				}
				if( cacheBitmap != null ) {
					int imageWidth = cacheBitmap.getWidth();
					int imageHeight = cacheBitmap.getHeight();
				}
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			full_path = path;
			EpLog.w( "IOException" + ":" + full_path);
		}

		System.gc();
		return cacheBitmap;
	}

	/**
	 * Uses the ratio of the shorter side only. Example: 2000x2800 for 529x694 gives
	 * round(2000/529) = 4; an image within both limits gives 1.
	 */
	private int CalculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

			if (options.outWidth > options.outHeight) {
				inSampleSize = Math.round((float)options.outHeight / reqHeight);
			} else {
				inSampleSize = Math.round((float)options.outWidth / reqWidth);
			}
		}
		return inSampleSize;
	}

	// Downscales in four steps for better quality; returns null if the bitmap is narrower than the target
	private Bitmap ResizeBitmapHQ(Bitmap bitmap, float width, float height, Boolean sizeFixed) {
			
		Bitmap [] m =  new Bitmap [5];

		int  w = (int)bitmap.getWidth();
		int  h = (int)bitmap.getHeight();

		if (w < (int)width) {
			return null;
		}
		
		Matrix matrix = new Matrix();
		double a = Math.log(width / w) / 4.0;
		float s = (float)Math.exp(a);
		double b = Math.log(height / h) / 4.0;
		float t = (float)Math.exp(b);
		matrix.postScale(s,t);

		m[0] = bitmap;
		for(int ii=0 ; ii < 4 ; ii++) {
			if( m[ii] != null){
				m[ii+1] = Bitmap.createBitmap( m[ii],0,0,w,h,matrix, true);
				w = (int)m[ii+1].getWidth();
				h = (int)m[ii+1].getHeight();
				m[ii].recycle();
				m[ii] = null;
			}
		}
		// Four rounded steps can end a pixel or so off the target, for example 248 for 250, so a
		// final exact scale is applied when sizeFixed is true.
		if (sizeFixed && m[4] != null && (w != (int)width || h != (int)height)) {
			// Correct rounding errors to the exact size
			m[0] = m[4];
			m[4] = Bitmap.createScaledBitmap(m[0], (int)width, (int)height, true);
			m[0].recycle();
			m[0] = null;
		}
		return m[4];
	}

	/**
	 * Loads the background asset at the preview paper size. A null result or a failure leaves no
	 * background, and onDraw draws only the paper.
	 */
	private void SetBackground( )
	{

		try {
			if (mBitmapBackground != null) {
				mBitmapBackground.recycle();
				mBitmapBackground = null;
			}

			Bitmap tmpCacheBitmap = CBContentManager.decodeAssetsPngFile(getResources(), mPageDataInfo.mPageFrameInfo.mPageBackground, (int)mPreviewPaper.x, (int)mPreviewPaper.y, 0, 1);
			if( tmpCacheBitmap != null ){
				mBitmapBackground = tmpCacheBitmap;
				mRectBackground.set(0, 0, mBitmapBackground.getWidth(), mBitmapBackground.getHeight());
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the binding-hole strip as long as the paper's longer side, keeping the resource's
	 * aspect ratio; landscape paper gets it rotated to lie along the top edge.
	 */
	private void setHole()
	{
		Bitmap modifyBitmap = null;
		
		if(mHoleBitmap != null){
			mHoleBitmap.recycle();
			mHoleBitmap = null;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.holes, options);
		// The sample size is the resource height over the paper's long side, truncated. Example: a
		// 40x2000 resource on 529x694 paper gives 2, decoding 20x1000.
		if( mRectPaper.width() > mRectPaper.height() ) {
			options.inSampleSize =  (int)(options.outHeight / mRectPaper.width());
		}
		else{
			options.inSampleSize =  (int)(options.outHeight / mRectPaper.height());
		}
		options.inJustDecodeBounds = false;
		Bitmap tmpHoleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holes, options);
		
		// Scale the hole strip to the paper edge it is drawn along
		int mHoleHeight = (int)mRectPaper.height();
		// outWidth and outHeight now hold the decoded size. In the example above the width is 20 *
		// 694 / 1000 = 13 by integer division, at a height of 694.
		int mHoleWidth = options.outWidth * mHoleHeight / options.outHeight;
		if( mRectPaper.width() > mRectPaper.height() ) {
			mHoleHeight = (int)mRectPaper.width();
			mHoleWidth = options.outWidth * mHoleHeight / options.outHeight;
		}
		
		mHoleBitmap = Bitmap.createScaledBitmap(tmpHoleBitmap, mHoleWidth, mHoleHeight, false);
		
		// createScaledBitmap can return its source when no scaling is needed, so the source is
		// recycled only if it differs.
		if(tmpHoleBitmap != null && tmpHoleBitmap != mHoleBitmap) {
			tmpHoleBitmap.recycle();
		}

		// Landscape paper: rotate the strip to lie along the top edge
		if( mRectPaper.width() > mRectPaper.height() ) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			modifyBitmap = mHoleBitmap.copy(Bitmap.Config.RGB_565, false);
			
			if(mHoleBitmap != null) {
				mHoleBitmap.recycle();
				mHoleBitmap = null;
			}
			// The 90 degree rotation turns the vertical strip so its length runs across the top;
			// the RGB_565 copy and the unrotated strip are both released.
			mHoleBitmap = Bitmap.createBitmap(modifyBitmap, 0, 0, modifyBitmap.getWidth(), modifyBitmap.getHeight(), matrix, true);
	
	        if(modifyBitmap != null){
	        	modifyBitmap.recycle();
			}
        }
	}

	/**
	 * Stores the selection in the page data, so onDraw outlines that frame, with -1 clearing it.
	 * It sends the given message code with the page number in arg1 and the selection in arg2, then
	 * redraws.
	 */
	private void NotifyTapEvent( int no ,int what)
	{
		mPageDataInfo.mSelectObjectNo = no;

		Message msg = new Message();
		msg.what = what;
		msg.arg1 = mPageDataInfo.mPageNo;
		msg.arg2 = mPageDataInfo.mSelectObjectNo;
		mMsgHandlerActivity.sendMessage(msg);

		invalidate();
	}
	
	// Returns the index of the photo at the point, or -1
	private int CheckHitPhoto( float px, float py, boolean checkAll , int editNo )
	{
		if( checkAll == true ){
			for( int ii = 0; ii < mArrayDrawWorkData.size(); ii++ ){
				if(mArrayDrawWorkData.get(ii).mRectPhotoFrame.contains(px, py) == true){
					return ii;
				}
			}
		}
		else{
			// The photo being edited takes priority
			if(editNo> -1 && CheckHitPhoto(px, py, editNo, true) == true){
				return editNo;
			}
			else{
				for( int ii = 0; ii < mArrayDrawWorkData.size(); ii++ ){
					if( CheckHitPhoto(px, py, ii, true) == true ){
						return ii;
					}
				}
			}
		}
		
		return -1;
	}

	/**
	 * The checkAll branch tests mCheckRegion, the transformed outline that GetMatrix builds, at
	 * integer coordinates, so a rotated photo is hit only inside its own shape. Before the first
	 * draw the region is empty and nothing is hit.
	 */
	private boolean CheckHitPhoto( float px, float py, int photoNo, boolean checkAll )
	{
		boolean resCode = false;
		
		if(checkAll == true){
			// Checks against the (possibly rotated) drawn image outline
			resCode = mArrayDrawWorkData.get(photoNo).mCheckRegion.contains((int) px, (int) py);
		}
		else{
			resCode =  mArrayDrawWorkData.get(photoNo).mRectDrawScale.contains(px, py);
		}

		return resCode;
	}

	/**
	 * Adds to the scale without consulting mScaleFlag: 1.0 plus 0.1 gives 1.1.
	 */
	public void SetZoom(int no, float fval)
	{
		mArrayDrawWorkData.get(no).mEditobject.mScale += fval;
		invalidate();
	}

	/**
	 * -1, 0 or 1 from the most recent draw of that photo.
	 */
	public int GetZoomState(int no)
	{
		return mArrayDrawWorkData.get(no).mScaleFlag;
	}

	
	/**
	 * Keeps the caller's object and snapshots it for CheckModifyParameter; must come before
	 * layout, because onSizeChanged reads it.
	 */
	public void SetPageData( CBPageDataInfo data)
	{
		mPageDataInfo = data;

		CloneParameter();
	}

	public void  SetMessageHandler( Handler hnd )
	{
		mMsgHandlerActivity = hnd;
	}	
	
	/**
	 * Capture mode draws in color without empty-frame outlines or binding holes until
	 * ResetCapture.
	 */
	public void SetCapture()
	{
		mFlagCapture = true;
		invalidate();
	}

	/**
	 * These getters return the live fields, so later layouts change what a caller holds.
	 */
	public RectF GetPreviewViewRect()
	{
		return mRectView;
	}

	public RectF GetPreviewPaperRect()
	{
		return mRectPaper;
	}
	
	public RectF GetPreviewPrintablerRect()
	{
		return mRectPrintabler;
	}

	public void ResetCapture()
	{
		mFlagCapture = false;
		invalidate();
	}

	/**
	 * Clears only the edit index; the selection stored in the page data stays.
	 */
	public void ResetEditFrame()
	{
		mEditingPhotoNo = -1;
	}

	// Returns true if the page data differs from the copy made by CloneParameter
	public boolean CheckModifyParameter()
	{
		if( mPageDataInfoOriginalParameter.mPageNo !=  mPageDataInfo.mPageNo ){
			return true;
		}

		if( mPageDataInfoOriginalParameter.mLayoutFrameNo != mPageDataInfo.mLayoutFrameNo ){
			return true;
		}

		if( mPageDataInfoOriginalParameter.mPageEditObject.size() != mPageDataInfo.mPageEditObject.size() ){
			return true;
		}

		if( mPageDataInfoOriginalParameter.mPageColorMode != mPageDataInfo.mPageColorMode ){
			return true;
		}

		for( int ii=0; ii < mPageDataInfo.mPageEditObject.size(); ii++ ){
			CBPageDataInfo.EditObject obNew = mPageDataInfo.mPageEditObject.get(ii);
			CBPageDataInfo.EditObject obOrg = mPageDataInfoOriginalParameter.mPageEditObject.get(ii);

			if( obOrg.mObjectType != obNew.mObjectType){
				return true;
			}
			// Paths compare ignoring case; CloneParameter has already made the snapshot's path
			// non-null.
			if( obOrg.mPath.equalsIgnoreCase(obNew.mPath) == false ){
				return true;
			}
			if( obOrg.mFontSize != obNew.mFontSize){
				return true;
			}
			if( obOrg.mBold != obNew.mBold ){
				return true;
			}
			if( obOrg.mAlign != obNew.mAlign ){
				return true;
			}
			if( obOrg.mAngle!= obNew.mAngle ){
				return true;
			}
			if( obOrg.mFitting != obNew.mFitting ){
				return true;
			}
			if( obOrg.mScale != obNew.mScale ){
				return true;
			}
			if( obOrg.mColor != obNew.mColor ){
				return true;
			}
			// Both orientations' moves compare exactly, which is why onSizeChanged copies
			// converted moves into the snapshot.
			if( obOrg.mMove[0].x != obNew.mMove[0].x ){
				return true;
			}
			if( obOrg.mMove[0].y != obNew.mMove[0].y ){
				return true;
			}
			if( obOrg.mMove[1].x != obNew.mMove[1].x ){
				return true;
			}
			if( obOrg.mMove[1].y != obNew.mMove[1].y ){
				return true;
			}
		}
		
		return false;
	}

	// Keeps a copy of the page parameters for CheckModifyParameter
	public void CloneParameter()
	{
		mPageDataInfoOriginalParameter = new CBPageDataInfo(mPageDataInfo.mPageNo );
		mPageDataInfoOriginalParameter.mLayoutFrameNo = mPageDataInfo.mLayoutFrameNo;

		mPageDataInfoOriginalParameter.mPageColorMode = mPageDataInfo.mPageColorMode;

		for( int ii=0; ii < mPageDataInfo.mPageEditObject.size(); ii++ ){
			CBPageDataInfo.EditObject obNew = mPageDataInfo.mPageEditObject.get(ii);
			CBPageDataInfo.EditObject obOrg = new CBPageDataInfo.EditObject();
	
			obOrg.mObjectType = obNew.mObjectType;
			if (obNew.mPath == null){
				obNew.mPath = "";
			}
			obOrg.mPath = new String(obNew.mPath);
			if (obNew.mCachePath == null){
				obNew.mCachePath = "";
			}
			obOrg.mCachePath = new String(obNew.mCachePath);
			obOrg.mRectObject.set(obNew.mRectObject);

			obOrg.mPreviewFrameRect.set(obNew.mPreviewFrameRect);

			obOrg.mFontSize = obNew.mFontSize;
			obOrg.mBold = obNew.mBold;
			obOrg.mAlign = obNew.mAlign;
			obOrg.mAngle = obNew.mAngle;
			obOrg.mFitting = obNew.mFitting;
			obOrg.mScale = obNew.mScale;
			obOrg.mColor = obNew.mColor;

			obOrg.mMove[0].set( obNew.mMove[0]);
			obOrg.mMove[1].set( obNew.mMove[1]);

			obOrg.mPraviewScale[0] = obNew.mPraviewScale[0];
			obOrg.mPraviewScale[1] = obNew.mPraviewScale[1];

			mPageDataInfoOriginalParameter.mPageEditObject.add(obOrg);
		}

	}

	// Drawing state of one photo frame
	private class DrawWorkData
	{
		/**
		 * mRectPhotoFrame is the same RectF object stored in the edit object's mPreviewFrameRect
		 * by onSizeChanged.
		 */
		private CBPageDataInfo.EditObject mEditobject;
		private RectF mRectPhotoFrame = new RectF();
		private RectF mRectValidPhotoFrame = new RectF();
		private Rect mRectBitmap = new Rect();
		/**
		 * mRectDrawBase is the fitted image at edit scale 1, relative to the frame origin;
		 * mRectDrawScale is the final drawn bounds in view pixels.
		 */
		private RectF mRectDrawBase = new RectF();
		private RectF mRectDrawScale = new RectF();
		private BitmapDrawable m_bmpDrawable = null;

		/**
		 * The edit-object bitmap the drawable was built from; a different bitmap in the edit
		 * object triggers a rebuild.
		 */
		private Bitmap mBitmap = null;

		private Matrix mMatrixBitmap = new Matrix();
		private PointF mPointCenter = new PointF();
		private PointF mTouchPoint = new PointF();
		private float mBaseScale = 1.0f;
		private int mScaleFlag = 0;			// -1: minimum scale reached, 0: normal, 1: maximum scale reached
		private PathEffectData mPathEffectData = null;
		/**
		 * The four transformed corners. mPointsX and mPointsY are sorted in AdjustmentValidRegion,
		 * so afterward only their minimum and maximum are meaningful.
		 */
		private float[] mPoints = new float[8];
		private float[] mPointsX = new float[4];
		private float[] mPointsY = new float[4];
		private Path mPath = new Path(); 
		private Region mCheckRegion = new Region(); 
		private Region mClipRegion = new Region(); 
		private RectF mClipRect = new RectF(); 
		
		public DrawWorkData(View view) 
		{
			mPathEffectData = new PathEffectData(view);			
		}

		public PathEffect GetPathEffect( RectF rectFrame )
		{
			return mPathEffectData.BlinkingIndex(rectFrame);
		}

		// Moves the photo back if it lies completely outside the valid area; returns true if moved
		public boolean AdjustmentValidRegion()
		{
			float fxMove = 0.0f;
			float fyMove = 0.0f;

			// After sorting, index 0 holds the smallest coordinate and index 3 the largest.
			// Example: a valid left of 150 and a largest corner x of 120 move the photo 30 right,
			// so its right edge lands on 150.
			Arrays.sort(mPointsX);
			Arrays.sort(mPointsY);
			if( mRectValidPhotoFrame.left > mPointsX[3] ){
				fxMove =  mRectValidPhotoFrame.left - mPointsX[3];
			}else if( mRectValidPhotoFrame.right < mPointsX[0]){
				fxMove = mRectValidPhotoFrame.right - mPointsX[0];
			}

			if( mRectValidPhotoFrame.top > mPointsY[3] ){
				fyMove =mRectValidPhotoFrame.top - mPointsY[3];
			}else if( mRectValidPhotoFrame.bottom < mPointsY[0]){
				fyMove = mRectValidPhotoFrame.bottom - mPointsY[0];
			}

			mEditobject.mMove[mPreviewOrient].x += fxMove;
			mEditobject.mMove[mPreviewOrient].y += fyMove;

			if( fxMove != 0.0f || fyMove != 0.0f ){
				return true;
			}
			return false;
		}

		/**
		 * Stops this frame's blink timer thread.
		 */
		public void Cleanup()
		{
			if( mPathEffectData != null ){
				mPathEffectData.Cleanup();
				mPathEffectData = null;
			}
		}
		
		private BitmapDrawable GetDrawable() 
		{
			// Rebuilds when the bitmap changed, when there is no drawable yet, or on every call
			// while mAPFbmp is set or mOnDraw is false.
			if( mBitmap != mEditobject.mBitmap || (mBitmap == mEditobject.mBitmap && m_bmpDrawable == null)  || mAPFbmp || mOnDraw == false ) {
				String cachePath = APFtask.getInOutFileName(mEditobject.mPath ,APFtask.NameType.APF_JPG);
				if(mAPFbmp == true && APFtask.isFileExist(cachePath)){
					Bitmap bitmap = loadImageFile(cachePath, mEditobject.mPath);
					m_bmpDrawable = new BitmapDrawable(getResources(), bitmap);
				}else{
					m_bmpDrawable = new BitmapDrawable(getResources(), mEditobject.mBitmap );
				}

				if(( m_bmpDrawable != null )){

					mBitmap = mEditobject.mBitmap;
					// Bounds come from the edit object's bitmap even when the cache file was
					// loaded, so that image is drawn into the same size.
					mRectBitmap.set(0, 0, mEditobject.mBitmap.getWidth(), mEditobject.mBitmap.getHeight());
					m_bmpDrawable.setBounds(mRectBitmap);
					
					float width = mRectBitmap.width();
					float height = mRectBitmap.height();
					float base_x, base_y, base_w, base_h;

					// Scale so the image fills the frame, centered
					float holderWidth = this.mRectPhotoFrame.width();
					float holderHeight = this.mRectPhotoFrame.height();
					float rateWidth = holderWidth / width;
					float rateHeight = holderHeight / height;				
					if (rateWidth < rateHeight) {
						base_w = width * rateHeight;
						base_h = height * rateHeight;
						base_x = (holderWidth - base_w) / 2;
						base_y = 0;
						base_w = base_x + base_w;
						base_h = base_y + base_h;
						
						mBaseScale = rateHeight; 
					} else {
						base_w = width * rateWidth;
						base_h = height * rateWidth;
						base_x = 0;
						base_y = (holderHeight - base_h) /2 ;
						base_w = base_x + base_w;
						base_h = base_y + base_h;
						
						mBaseScale = rateWidth; 
					}

					mRectDrawBase.set(base_x, base_y, base_w, base_h);

					mPointCenter.set(mRectPhotoFrame.width()/2, mRectPhotoFrame.height()/2);
					// Frame center minus half the fitted size gives the fitted image's top-left in
					// view pixels: frame.left - 33.3 and frame.top in the example above.
					mPointCenter.offset(mRectPhotoFrame.left-(mRectDrawBase.width()/2) , mRectPhotoFrame.top-(mRectDrawBase.height()/2));
				}
			}
		
			return m_bmpDrawable;
		}

		/**
		 * Builds the draw transform and refreshes mRectDrawScale, the corner arrays and
		 * mCheckRegion for hit testing and the valid-area check. Example: mScale 2 and mBaseScale
		 * 0.5 scale the bitmap by 2 * (2 * 0.5) = 2.
		 */
		private Matrix GetMatrix()
		{
			mMatrixBitmap.reset();
			mMatrixBitmap.setScale(mEditobject.mScale, mEditobject.mScale);
			
			float allScale = mEditobject.mScale * mBaseScale;
			mMatrixBitmap.postScale(allScale, allScale);

			// Rotation
			if( mEditobject.mAngle != 0.0f ){
				mMatrixBitmap.postRotate(mEditobject.mAngle);
				
				float tx = mRectDrawBase.width();
				float ty = mRectDrawBase.height();
				
				// Rotation about the origin moves the image into negative coordinates; these
				// offsets from the fitted size shift it back. Example: 266.7x200 at 90 degrees
				// gives a = 33.3, tx = 233.3, ty = -33.3. Other angles get no offset and rely on
				// the centering below.
				if( mEditobject.mAngle == 90.0f){
					float a = (tx - ty) / 2;
					tx = ty + a;
					ty = -a;
				}else if( mEditobject.mAngle == 180.0f){
					// translation stays the full width and height
				}else if( mEditobject.mAngle == 270.0f){
					float a = (tx - ty) / 2;
					tx = a;
					ty = ty + a;
				}else{
					tx = ty = 0.0f;
				}
				
				mMatrixBitmap.postTranslate(tx, ty);
			}
			
			mMatrixBitmap.postTranslate(mPointCenter.x, mPointCenter.y);

			mRectDrawScale.set(0, 0, mRectBitmap.width(), mRectBitmap.height());

			mMatrixBitmap.mapRect(mRectDrawScale);

			// Center the scaled image on the frame, then apply the user's move offset
			float x = -((mRectDrawScale.width() - mRectPhotoFrame.width())/2 - (mRectPhotoFrame.left - mRectDrawScale.left));
			float y = -((mRectDrawScale.height() - mRectPhotoFrame.height())/2 - (mRectPhotoFrame.top - mRectDrawScale.top));
			mMatrixBitmap.postTranslate(mEditobject.mMove[mPreviewOrient].x + x, mEditobject.mMove[mPreviewOrient].y + y);

			// Remapped after the final translation; onDraw stores these bounds in mRectObject.
			mRectDrawScale.set(0, 0, mRectBitmap.width(), mRectBitmap.height());
			mMatrixBitmap.mapRect(mRectDrawScale);
			
			float w = mRectBitmap.width();
			float h =mRectBitmap.height();
			// Corners in bitmap coordinates, mapped so rotated corners are exact rather than
			// bounding-box values.
			mPoints[0] = 0.0f; mPoints[1] = 0.0f;
			mPoints[2] = 0.0f + w; mPoints[3] = 0.0f;
			mPoints[4] = 0.0f + w; mPoints[5] = 0.0f + h;
			mPoints[6] = 0.0f; mPoints[7] = 0.0f + h;
			mMatrixBitmap.mapPoints(mPoints);

			mPointsX[0] = mPoints[0];
			mPointsX[1] = mPoints[2];
			mPointsX[2] = mPoints[4];
			mPointsX[3] = mPoints[6];

			mPointsY[0] = mPoints[1];
			mPointsY[1] = mPoints[3];
			mPointsY[2] = mPoints[5];
			mPointsY[3] = mPoints[7];

			// Outline of the transformed image, used for hit testing
			mPath.reset();
			mPath.moveTo(mPoints[0], mPoints[1]);
			mPath.lineTo(mPoints[2], mPoints[3]);
			mPath.lineTo(mPoints[4], mPoints[5]);
			mPath.lineTo(mPoints[6], mPoints[7]);
			mPath.lineTo(mPoints[0], mPoints[1]);
			mPath.close();
			
			mClipRect.setEmpty();
			mPath.computeBounds(mClipRect, true);
			mClipRegion.setEmpty();
			// The clip region covers the outline's bounds so setPath keeps the whole
			// quadrilateral.
			mClipRegion.set((int)mClipRect.left, (int)mClipRect.top, (int)mClipRect.right, (int)mClipRect.bottom);
			mCheckRegion.setEmpty();
			mCheckRegion.setPath(mPath, mClipRegion);

			return mMatrixBitmap;
		}

		private void CheckRemove()
		{
			// Acts only once a drawable exists, then resets scale and both orientations' moves.
			if( m_bmpDrawable != null ){
				m_bmpDrawable = null;
				mBitmap = null;
				mRectDrawScale.setEmpty();
				ResetEdit();
			}
		}

		/**
		 * At a limit only the reverse direction is allowed. Example: with the flag at 1 and scale
		 * 4, a factor of 1.1 (4.4) is ignored and 0.9 (3.6) is taken.
		 */
		private void SetScale(float scaleFactor )
		{
			float scale = mEditobject.mScale * scaleFactor;

			if( mScaleFlag > 0 ){
				// at maximum: only allow shrinking
				if( mEditobject.mScale > scale ){
					mEditobject.mScale = scale;
				}
			}
			else if( mScaleFlag < 0 ){
				// at minimum: only allow enlarging
				if( mEditobject.mScale < scale ){
					mEditobject.mScale = scale;
				}
			}
			else{
				mEditobject.mScale = scale;
			}
		}
		
		private void ResetEdit()
		{
			mEditobject.mScale = 1.0f;
			mEditobject.mMove[0].set(0, 0);
			mEditobject.mMove[1].set(0, 0);
		}
	}

	// Blinking dashed outline for photo frames
	private class PathEffectData
	{
		/**
		 * MSG_INVALIDATE_VIEW is the internal handler's message code; BLINKING_TIME is how long
		 * the timer keeps redrawing after the last BlinkOn; the default delay is the time between
		 * dash phase steps.
		 */
		private static final int MSG_INVALIDATE_VIEW = 901;
		private static final int BLINKING_TIME = 500;
		private static final int DEFAULT_BLINKING_DELAYTIMES = 200;
		private long mStartTime;
		private long mNewTime;
		
		private PathEffect[] mPathEffectList = new PathEffect[5];
		private int mPathEffectBlinkingIndex = 0;
		private long mPathEffectBlinkingTime = 0;
		private long mBlinkingDelayTimes = DEFAULT_BLINKING_DELAYTIMES;
		private View mView = null;
		
		private Rect mRectDirty = new Rect(0,0,0,0);

		private Thread mTimer = null;
		private boolean mBreak = false;		

		/**
		 * Created on the thread that builds this object, so invalidate runs there rather than on
		 * the timer thread.
		 */
		private Handler mMsgHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {			
				if( msg.what == MSG_INVALIDATE_VIEW ){
					if( mView != null ){
						mView.invalidate();
					}
				}
				return true;
			}
		});
		
		public PathEffectData(View view)
		{			
			// A 5 px on, 5 px off dash with phases stepping by 2 px; cycling through them makes
			// the dashes appear to move around the outline.
			mPathEffectList[0] = new DashPathEffect(new float[] {5, 5}, 8);
			mPathEffectList[1] = new DashPathEffect(new float[] {5, 5}, 6);
			mPathEffectList[2] = new DashPathEffect(new float[] {5, 5}, 4);
			mPathEffectList[3] = new DashPathEffect(new float[] {5, 5}, 2);			
			mPathEffectList[4] = new DashPathEffect(new float[] {5, 5}, 0);		

			mView = view;
		}

		/**
		 * Called from onDraw for each outlined frame. Each call extends the timer, and the timer's
		 * redraws call this again, so the animation runs for as long as an outline is being drawn.
		 */
		public PathEffect BlinkingIndex( RectF rect )
		{
			long x = System.currentTimeMillis();
			if( mPathEffectBlinkingTime == 0){
				mPathEffectBlinkingTime = x;
				mRectDirty.left = (int)rect.left;
				mRectDirty.top = (int)rect.top;
				mRectDirty.right = (int)(rect.right + 1.0f);
				mRectDirty.bottom = (int)(rect.bottom + 1.0f);

			}
			
			BlinkOn(BLINKING_TIME);

			// Advance the dash phase after the delay
			if( (mPathEffectBlinkingTime + mBlinkingDelayTimes) < x ){
				// The phase index wraps from 4 back to 0.
				if( mPathEffectBlinkingIndex < mPathEffectList.length - 1 ){
					mPathEffectBlinkingIndex++;
				}
				else{
					mPathEffectBlinkingIndex = 0;
				}
				mPathEffectBlinkingTime = x;
			}
			
			return mPathEffectList[ mPathEffectBlinkingIndex ];
		}

		// Starts the redraw timer, or extends it while it is still running
		public void BlinkOn(int ms)
		{
			if( mTimer == null || mTimer.isAlive() == false ){
				mStartTime = System.currentTimeMillis();
				Timer(ms);
			}
			else{
				if( mTimer != null){
					if( mTimer.isAlive() == true ){
						mStartTime = System.currentTimeMillis();
					}
				}
			}
		}

		/**
		 * Signals the timer thread and waits in a loop until it ends, at most about one 100 ms
		 * sleep, then drops the view and the effects.
		 */
		public void Cleanup()
		{
			if( mTimer != null ){
				if( mTimer.isAlive() == true ){
					mBreak = true;
					while( mTimer.isAlive() );
				}
			}
			mTimer = null;

			mView = null;
			
			mPathEffectList = null;
		}
				
		/**
		 * The thread sleeps 100 ms, posts a redraw, and stops once ms have passed since
		 * mStartTime. Started at t = 0 with no further BlinkOn calls, it posts at about 100 to 500
		 * ms. In debug mode the thread is never started, so each BlinkOn makes a new unstarted
		 * one.
		 */
		private void Timer(final int ms)
		{
			mBreak = false;
			mTimer = new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(;;) {
						if( mBreak == true ){
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						mNewTime = System.currentTimeMillis();
						mMsgHandler.sendEmptyMessage(MSG_INVALIDATE_VIEW);

						if((mStartTime + ms) <= mNewTime ){
							break;
						}						
					}
				}
			});
			if(mDebugMode == false) {
				mTimer.start();
			}
		}
	}
	
	// Grayscale filter for mono pages
	private float grayMatrix[] = new float[] 
											{ 0.25f, .50000f, .25f, 0f, 0f,
		                                     0.25f, .50000f, .25f, 0f, 0f,
		                                     0.25f, .50000f, .25f, 0f, 0f,
		                                     0.0f, 0.0f, 0.0f, 1f, 0f  };
	private ColorMatrix grayCM = new ColorMatrix(grayMatrix);
	private ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayCM);	
	
	/**
	 * Pinches resize the photo being edited, or the photo under the focus point when none is being
	 * edited.
	 */
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureDetector = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			float px = detector.getFocusX();
			float py = detector.getFocusY();

			boolean bTouched = false;
			if( mEditingPhotoNo > -1 ){
				// With checkAll false the edited photo's drawn outline is tested first, so chkNo
				// equals mEditingPhotoNo only when the focus lies inside that outline.
				int chkNo = CheckHitPhoto( px, py, false, mEditingPhotoNo );
				if(mEditingPhotoNo == chkNo){
					bTouched = true;
				}
			}
			else{
				mEditingPhotoNo = CheckHitPhoto( px, py, true ,-1);
				if(mEditingPhotoNo > -1){
					// An empty frame under the focus becomes the edit index but does not count as
					// touched.
					if(mArrayDrawWorkData.get(mEditingPhotoNo).mBitmap != null){
						bTouched = true;
					}
				}
			}
	
			if(bTouched == true) {
				mFlagScale = true;
				invalidate();
				
				mMsgHandlerActivity.sendEmptyMessage(511);
			}

			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// Scales the edited photo whatever the focus position, and sends message 511 for each
			// step.
			float scaleFactor =  detector.getScaleFactor();
			if( mEditingPhotoNo > -1 )
			{
				mArrayDrawWorkData.get(mEditingPhotoNo).SetScale(scaleFactor);
				invalidate();

				mMsgHandlerActivity.sendEmptyMessage(511);
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			// Applies the detector's current factor once more and sends message 512.
			if( mEditingPhotoNo > -1 ){
				float scaleFactor =  detector.getScaleFactor();
				mArrayDrawWorkData.get(mEditingPhotoNo).SetScale(scaleFactor);
				invalidate();
				
				mMsgHandlerActivity.sendEmptyMessage(512);
			}
			super.onScaleEnd(detector);
		}		
	};

	/**
	 * Only one-finger events reach this listener.
	 */
	private final GestureDetector.SimpleOnGestureListener onGestureDetectorListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Double tap resets scale and position
			if(mEditingPhotoNo > -1){
				mArrayDrawWorkData.get(mEditingPhotoNo).ResetEdit();
				invalidate();
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) 
		{
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			// A long press anywhere sends message 600.
			mMsgHandlerActivity.sendEmptyMessage(600);
			super.onLongPress(e);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float px = e.getX();
			float py = e.getY();
			int chkNo = -1;

			// A tap inside the edited frame reports its index through message 501, and a tap
			// elsewhere reports -1. For an empty frame hit on ACTION_DOWN this is where it becomes
			// selected.
			if( mEditingPhotoNo > -1 ){
				chkNo = CheckHitPhoto(px, py, true, mEditingPhotoNo);
				if(mEditingPhotoNo != chkNo || chkNo == -1){
					chkNo = -1;
				}
				else{
					chkNo = mEditingPhotoNo;
				}
				NotifyTapEvent( chkNo , 501 );
			}

			// Clearing the pending empty-frame index keeps the next ACTION_DOWN from dropping the
			// edit index.
			mCheckPhotoNo = -1;
			
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A swipe that started on an empty frame cancels that tentative selection.
			if(mCheckPhotoNo > -1 ){
				mEditingPhotoNo = mCheckPhotoNo = -1;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}


	};

	// Releases bitmaps, timers and references
	public void Cleanup()
	{
		// Each entry's blink timer is stopped before the list is dropped.
		if( mArrayDrawWorkData != null ){
			for(DrawWorkData data: mArrayDrawWorkData){
				data.Cleanup();
			}
			mArrayDrawWorkData.clear();
			mArrayDrawWorkData = null;
		}

		if( mBitmapFrame != null ){
			mBitmapFrame.recycle();
			mBitmapFrame = null;
		}
		
		if( mBitmapBackground != null ){
			mBitmapBackground.recycle();
			mBitmapBackground = null;
		}

		if( mHoleBitmap != null ){
			mHoleBitmap.recycle();
			mHoleBitmap = null;
		}
		
		// After this onDraw returns early, and the view cannot be laid out or touched again
		// without new page data and geometry.
		mPageDataInfo = null;
		mPageDataInfoOriginalParameter = null;
		mArrayDrawWorkData = null;
		mRectView = null;
		mRectBase = null;
		mRectPaper = null;
		mRectPrintabler = null;
		mPreviewPaper = null;
		mPreviewOffset = null;
		mRectFrame = null;
		mRectTmpCalc = null;
		
		mPaintFeeld =null;
		mPaintBase = null;
		mPaintScalePhoto = null;
		mPaintDrawPath = null;
		mPaintPaper = null;
		mPaintPrintabler = null;
		mPaintImage = null;
		mPaintFrame = null;
		mPaintBackground = null;
		mPaintPhotoFrame = null;
		mPaintPhotoSelected = null;
		
		mMsgHandlerActivity = null;
		grayMatrix = null;
		grayCM = null;
		grayFilter = null;		
	}

	public boolean isAPFbmp() {
		return mAPFbmp;
	}

	/**
	 * When true, GetDrawable rebuilds every drawable on each draw and loads the processed cache
	 * file when it exists.
	 */
	public void setAPFbmp(boolean APFbmp) {
		this.mAPFbmp = APFbmp;
	}

}

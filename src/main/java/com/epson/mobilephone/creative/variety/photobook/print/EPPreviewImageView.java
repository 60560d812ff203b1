/*
 * Renders a print preview inside an Android View. It fits the paper sheet into the view, works out
 * the printable area and the photo frame on screen, and draws, in order, the background, the
 * current photo, the frame image, the text, QR and logo overlays, and grey masks. The photo's zoom
 * and pan are kept in imageMatrix in pre-scaled bitmap units. Drags, pinches, setScaleFactor and
 * rotateImageR90 change that matrix and then pull the image back toward the frame; a double tap
 * resets it. setImage writes each photo's placement into its EPImagePhotoBook entry in imageList
 * when switching photos, and reads the incoming photo's placement back. Callers set the layout,
 * then the paper once the view has a size, then the list and the image, because each step reads
 * values the earlier ones store.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.variety.facebookprint.common.ContentManager;
import com.epson.mobilephone.creative.variety.photobook.data.EPImagePhotoBook;
import com.epson.mobilephone.creative.variety.photobook.data.EPImagePhotoBookList;
import com.epson.sd.common.util.EpLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Three coordinate spaces meet here. Paper units hold paperWidth, photeFrameRect and the overlay
 * rects; screen pixels hold every preview* rect. The imageMatrix space is bitmap pixels before the
 * final scale by viewScaleFactor and the offset by center. For that reason, corrections measured
 * in screen pixels are divided by viewScaleFactor before they are posted to imageMatrix.
 */
public class EPPreviewImageView extends View {

	/**
	 * Photos of the book; imageNo indexes the entry whose settings the view edits and draws. Many
	 * methods call imageList.get(imageNo) directly, so the list must be set before they run.
	 */
	private EPImagePhotoBookList imageList = null;
	private int imageNo = 0;
	
	private Rect	previewPaperRect = new Rect();							// Print paper size (size on the device screen)
	private Rect	previewPrintableRect = new Rect();						// Printable paper size (size on the device screen)
	private Rect	previewPhoteFrameRect = new Rect();						// Printable rect in previewPrintableRect (size on the device screen)
	/**
	 * Refreshed only in onDraw, right after the photo is drawn, so getPreviewImageRect reports the
	 * last drawn placement.
	 */
	private RectF	previewImageRect = new RectF();							// Displaying image rect (size on the device screen)

	private Paint paint = new Paint();										// Mask and blank line
	
	/**
	 * Set by setPaper from the bordered or borderless sizes, depending on layout.
	 * calcPreviewPaperRect falls back to 2892 by 4125 when either is not positive.
	 */
	private int paperWidth = 0;												// Width of print paper
	private int paperHeight = 0;											// Height of print paper
	/**
	 * Copied from the paper info by setPaper. calcPreviewPaperRect uses them to place
	 * previewPrintableRect, swapping axes for landscape.
	 */
	private int paperLeftMargin = 0;										// Left margin of print paper
	private int paperTopMargin = 0;											// Top margin of print paper
	private int paperPrintableWidth = 0;									// Interval that print paper can be printed
	private int paperPrintableHeight = 0;									// Interval that print paper can be printed
	/**
	 * In paper units. While it is empty, calcPreviewPaperRect makes the on-screen photo frame
	 * equal to the whole paper rect.
	 */
	private Rect photeFrameRect = new Rect();								// Printable rect
	
	/**
	 * Values the code acts on: 2 picks bordered paper sizes and white border strips, 1 picks
	 * borderless sizes and grey strips, and 4 switches to a square paper rect with a circular mask
	 * and no white fill.
	 */
	private int layout = 2;													// Layout
	/**
	 * Index into colorFilter (0, 1 or 2). It is also passed to EPImageUtil.loadBitmap whenever
	 * setImage decodes the photo.
	 */
	private int color = 0;													// Color
	private boolean isPaperLandScape = false;								// Paper orientation(True: Landscape orientation, False: Vertical orientation)
	
	/**
	 * Border strip widths in screen pixels, computed by calcPreviewPaperRect. onDraw also uses
	 * them to trim the background and frame bitmaps before stretching them over the printable
	 * rect.
	 */
	private int leftMargin = 0;												// Left margin to print print paper
	private int topMargin = 0;												// Top margin to print print paper
	private int rightMargin = 0;											// Right margin to print print paper
	private int bottomMargin = 0;											// Bottom margin to print print paper
	
	/**
	 * setImage multiplies defaultScale by this to get minScale, so with defaultScale 1.2 a pinch
	 * can shrink the photo to 0.6.
	 */
	public static final float MIN_SCALE = 0.5f;							// Default minimum scale
	
	private int paperSize = 0;												// Paper size set by user

	public static final int RESTORE_PREVIEW = 0;							// Return preview image by loading from the buffer 
	public static final int CREATE_PREVIEW = 1;								// Create preview image(Auto adjust)
	public static final int RESET_PREVIEW = 2;								// Create preview image(Set default scale)
	
	private boolean enableShowPreview = true;									// Enable showing preview
	
	/**
	 * onTouchEvent starts a one-finger drag only from TOUCH_NONE and moves the photo only in
	 * TOUCH_SINGLE. Once onScaleBegin switches to TOUCH_MULTI, ACTION_MOVE events no longer take
	 * the drag path.
	 */
	private final int TOUCH_NONE = 0;										// Touch mode (None)
	private final int TOUCH_SINGLE = 1;										// Touch mode (Single touch)
	private final int TOUCH_MULTI = 2;										// Touch mode (Multi touch)
	private final int TOUCH_DOUBLE = 3;										// Touch mode (Double touch)
	private int touchMode = TOUCH_NONE;										// Touch mode
	
	/**
	 * The decoded photo. Its size is the basis of viewScaleFactor, center and every pivot taken
	 * from getDrawImageRect. setImage replaces it and recycles the previous one.
	 */
	private Bitmap bitmap = null;											// Bitmap
	private Bitmap frameBitmap = null;										// Frame image
	private Bitmap backgroundBitmap = null;									// Background image
	private PointF touchOrigin = new PointF();								// Touch position(At the beginning of touch)
	/**
	 * Screen pixels per bitmap pixel at zoom 1, chosen so the bitmap covers the frame height
	 * (landscape bitmaps) or the frame width. It is applied after imageMatrix at draw time.
	 */
	private float viewScaleFactor = 1.0f;									// Ratio between actual size and size on the screen
	/**
	 * Scratch rect: setImage stores the photo bounds here, and onDraw overwrites it with the
	 * background and frame bounds.
	 */
	private Rect src = new Rect();
	
	private GestureDetector gesDetect = null;								// Gesture manager(For single touch operation)
	private ScaleGestureDetector scaleGesDetect = null;						// Gesture manager(For multi touch operation)
	
	/**
	 * Set false on touch down or pinch start, which makes the masks translucent so the photo
	 * outside the paper shows. Only a double tap or setImage sets it back to true, restoring
	 * opaque masks.
	 */
	private boolean maskExpandPreview = true;								// Display mask(In the expanded preview)
	
	/**
	 * After each zoom change the view sends this handler an empty message with what = ZOOM_CONTROL
	 * (2) so a slider can resync; a null handler skips the message.
	 */
	private Handler zoomControlHandler = null;								// Hundler for zoom control
	private final int ZOOM_CONTROL = 2;										// Zoom control

	/**
	 * Bounds on the MSCALE_X entry of imageMatrix. setImage recomputes minScale; maxScale stays 5.
	 */
	private float maxScale = 5.0f;											// Maximum scale
	private float minScale = MIN_SCALE;										// Minimum scale
	/**
	 * defaultScale is the zoom at which the photo covers the frame, and defaultMinScale the zoom
	 * at which it fits inside. Where they are computed, they are swapped if needed so
	 * defaultMinScale is the smaller.
	 */
	private float defaultScale = 1.0f;										// Default scale
	private float defaultMinScale = MIN_SCALE;								// Default minimum scale
	
	/**
	 * Snapshot taken when a drag or pinch starts. Each move rebuilds imageMatrix from it rather
	 * than adding to the previous move.
	 */
	private Matrix baseMatrix = new Matrix();								// Image matrix at the beginning of touch operation
	/**
	 * Holds zoom and pan only. Rotation, viewScaleFactor and center are appended to a copy at draw
	 * time, so MSCALE_X read from this matrix is the plain zoom.
	 */
	private Matrix imageMatrix = new Matrix();								// Preview image matrix(Displayed image in the preview screen)
	/**
	 * Holds the screen offset of the bitmap's top-left corner that centres the bitmap, scaled by
	 * viewScaleFactor, on the photo frame.
	 */
	private Point center = new Point();										// Image center when scale factor is 1
	
	/**
	 * Long-side target in pixels for decoding the photo, background and frame. The other side
	 * follows the frame or paper aspect.
	 */
	private int PREVIEW_SIZE = 512;

	/**
	 * imagePaint carries the colour filter from setColor or setColorMatrix for the photo only.
	 * backgroundPaint is fully opaque and draws the background and frame bitmaps.
	 */
	private Paint imagePaint = new Paint();
	private Paint backgroundPaint = new Paint();
	/**
	 * Set by the setEnable* methods. An overlay is drawn only when its flag is set and its bitmap
	 * is present.
	 */
	private boolean enableName = false;
	private boolean enableQrCode = false;
	private boolean enableComment = false;
	private boolean enableDate = false;
	private boolean enableLogo = false;
	/**
	 * Overlay positions in paper units, multiplied by normalResolution in onDraw. Only logoRect's
	 * size is used; the other overlays take their size from their bitmaps.
	 */
	private RectF nameRect = new RectF();
	private RectF qrRect = new RectF();
	private RectF commentRect = new RectF();
	private RectF dateRect = new RectF();
	private RectF logoRect = new RectF();
	/**
	 * Overlay sources. Once set, they belong to this view: each setter recycles the previous one.
	 */
	private Bitmap nameBitmap = null;
	private Bitmap qrCodeBitmap = null;
	private Bitmap commentBitmap = null;
	private Bitmap dateBitmap = null;
	private Bitmap logoBitmap = null;
	/**
	 * Downscaled copies cached between draws, each paired with the screen rect it was made for. A
	 * new copy is built only when that rect changes. If resizeBitmapHQ gives nothing, the cache
	 * holds the source bitmap itself.
	 */
	private Bitmap previewNameBitmap = null;
	private Bitmap previewCommentBitmap = null;
	private Bitmap previewDateBitmap = null;
	private Bitmap previewLogoBitmap = null;
	private RectF previewNameRect = new RectF();
	private RectF previewCommentRect = new RectF();
	private RectF previewDateRect = new RectF();
	private RectF previewLogoRect = new RectF();
	/**
	 * Selectors for setFrameRect.
	 */
	private static final int RECT_TYPE_NAME = 0;
	private static final int RECT_TYPE_QR = 1;
	private static final int RECT_TYPE_COMMENT = 2;
	private static final int RECT_TYPE_DATE = 3;
	private static final int RECT_TYPE_LOGO = 4;
	/**
	 * Screen pixels of the photo that drags and pinches must leave inside the photo frame on each
	 * side.
	 */
	public static final int MARGIN_PX = 50;
	/**
	 * Reused scratch rects, so onDraw does not allocate them on every frame.
	 */
	private Rect tmpSrc = new Rect();
	private RectF tmpSrcF = new RectF();
	private RectF tmpDstF = new RectF();

	/**
	 * Identity colour matrix, used as the filter for colour index 0.
	 */
	private float colorMatrix[] = { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
	                  				0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
	                  				0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
	                  				0.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	/**
	 * All three colour rows share one set of weights, so red, green and blue come out equal and
	 * the photo shows in grey; alpha passes through.
	 */
	private float monoMatrix[] = { 0.298912f, 0.586611f, 0.114478f, 0.0f, 0.0f,
               					   0.298912f, 0.586611f, 0.114478f, 0.0f, 0.0f,
               					   0.298912f, 0.586611f, 0.114478f, 0.0f, 0.0f,
               					   0.000000f, 0.000000f, 0.000000f, 1.0f, 0.0f };

	/**
	 * Filter for colour index 2; the last row passes alpha through unchanged.
	 */
	private float sepiaMatrix[] = {	0.11747242f, 0.45110387f, 0.021636343f, 0.0f, 0.0f,
               					    0.10432029f, 0.40241516f, 0.019232305f, 0.0f, 0.0f,
               					    0.050217215f, 0.31325027f, 0.014996618f, 0.0f, 0.0f,
               					    0.000000f, 0.000000f, 0.000000f, 1.0f, 0.0f };
	
    /**
     * Indexed by the color field. An index outside 0 to 2 makes setColor throw
     * ArrayIndexOutOfBoundsException.
     */
    private ColorMatrixColorFilter colorFilter[] = { 	new ColorMatrixColorFilter(new ColorMatrix(colorMatrix)),
                                        				new ColorMatrixColorFilter(new ColorMatrix(monoMatrix)),
                                        				new ColorMatrixColorFilter(new ColorMatrix(sepiaMatrix))};
	

	/**
	 * Both constructors build the gesture detectors and leave photeFrameRect empty, so the photo
	 * frame follows the whole paper until setPhoteFrame is called.
	 */
	public EPPreviewImageView(Context context) {
		super(context);
		
		gesDetect = new GestureDetector(context, onGestureListener);
		scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
		backgroundPaint.setAlpha(255);
		photeFrameRect.setEmpty();
	}
	
	public EPPreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gesDetect = new GestureDetector(context, onGestureListener);
		scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
		backgroundPaint.setAlpha(255);
		photeFrameRect.setEmpty();
	}

	/**
	 * Recreates the detectors after DisableGesDetect. While either detector is null, onTouchEvent
	 * consumes events without moving or zooming the photo.
	 */
	public void EnableGesDetect(Context context) {
		gesDetect = new GestureDetector(context, onGestureListener);
		scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
	}
	
	public void DisableGesDetect() {
		gesDetect = null;
		scaleGesDetect = null;
	}
	
	public EPImagePhotoBookList getImageList() {
		return imageList;
	}

	/**
	 * A null list also recycles the photo bitmap. A non-null list loads nothing until setImage is
	 * called, and imageNo keeps its old value.
	 */
	public void setImageList(EPImagePhotoBookList imageListTmp) {
		imageList = imageListTmp;
		if(imageListTmp == null) {
	    	if(bitmap != null) {
	    		bitmap.recycle();
	    		bitmap = null;
	    		System.gc();
	    	}
	    }
	}

	/**
	 * Recycles the photo, frame and background bitmaps. The overlay bitmaps and their cached
	 * copies are left as they are.
	 */
	public void ReleaseResource() {
		if(bitmap != null) {
			bitmap.recycle();
			bitmap  = null;
		}
		if(frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if(backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
	}
	
	/**
	 * Only stores the value. It takes effect in the next setPaper or calcPreviewPaperRect, and
	 * setPaper needs it first to choose bordered or borderless sizes.
	 */
	public void setLayout(int layoutTmp) {
		layout = layoutTmp;
	}
	
	/**
	 * Skips work when the index is unchanged. The new filter replaces any brightness, contrast and
	 * saturation filter set by setColorMatrix.
	 */
	public void setColor(int colorTmp) {
		if(color != colorTmp){
			color = colorTmp;
			imagePaint.setColorFilter(colorFilter[colorTmp]);
		}
	}
	
	public void setZoomControlHandler(Handler zoomControlHandlerTmp) {
		zoomControlHandler = zoomControlHandlerTmp;
	}
	
	/**
	 * With photos present, this calls setImage on the same index. That reloads the bitmap and
	 * recomputes rects and scales without saving first, because the index does not change, and
	 * restoreImage reapplies the matrix last saved into the book, if any. With no photos, only the
	 * rects are recomputed.
	 */
	public void setIsPaperLandscape(boolean isLandscape) {
		
		isPaperLandScape = isLandscape;
		
    	if(imageList != null && imageList.size() > 0) {
			setImage(imageNo);
    	}
    	else {
    		calcPreviewPaperRect();
    	}
		postInvalidate();
	}
	
	/**
	 * Paper units. The on-screen frame is updated only on the next calcPreviewPaperRect, for
	 * example from setPaper or setImage.
	 */
	public void setPhoteFrame(Rect frameRect) {
		
		photeFrameRect.set(frameRect);
	}
	
	public boolean getIsPaperLandscape() {
		return isPaperLandScape;
	}
	
	/**
	 * The result is in imageMatrix space, not on screen: rotation, viewScaleFactor and center are
	 * not included. Callers use its centre as the pivot for zooming and rotating. Returns an empty
	 * rect while no bitmap is loaded.
	 */
	public RectF getDrawImageRect() {
		
		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);
		RectF dstRect = new RectF();
    	if(bitmap != null) {
	    	// Map the bitmap bounds through the image matrix
    		dstRect.top = 0;
    		dstRect.left = 0;
			dstRect.right = bitmap.getWidth() - 1;
			dstRect.bottom = bitmap.getHeight() - 1;
    		matrix.mapRect(dstRect);
    	}
		return dstRect;
	}

	/**
	 * Converts the last drawn photo rect into paper units, relative to the paper's top-left
	 * corner. Example: paperHeight 4125 on a portrait preview 1282 pixels tall gives a scale of
	 * about 3.22, so a photo top 200 pixels below the paper top becomes about 644 units.
	 */
	public RectF getPreviewImageRect() {

		float scale = 0.0f;
		// A landscape preview lays paperHeight along the screen's x axis, so the preview width is
		// the divisor there.
		if(isPaperLandScape) {
			scale = (float)paperHeight / previewPaperRect.width();			// Get the incremental rate of printable paper to the size on the display
		}
		else {
			scale = (float)paperHeight / previewPaperRect.height();		// Get the incremental rate of printable paper to the size on the display
		}
		RectF dstRectF = new RectF();
		RectF drawImageRectF = new RectF();
		drawImageRectF.set(previewImageRect);
		drawImageRectF.offset(-previewPaperRect.left, -previewPaperRect.top);
		dstRectF.set(drawImageRectF.left * scale, drawImageRectF.top * scale, drawImageRectF.right * scale, drawImageRectF.bottom * scale);

		return dstRectF;
	}
	
	/**
	 * Clears the stored rotation of the current photo. imageList must be set, and the view is not
	 * redrawn here.
	 */
	public void resetRotate() {
    	EPImagePhotoBook book = imageList.get(imageNo);
    	if(book != null) {
    		book.rotate = 0;
    	}
	}
	
	/**
	 * Turns the current photo a further 90 degrees clockwise by advancing book.rotate through 0,
	 * 90, 180, 270 and back to 0. The rotation itself is applied only when drawing; imageMatrix
	 * just gets a translation that keeps the frame centre covered. Returns false when there is no
	 * list.
	 */
	public boolean rotateImageR90() {

		if (imageList != null) {
			EPImagePhotoBook book = imageList.get(imageNo);

			// Set the rotate object of Preview
			final int defaultAngle = 90;
			book.rotate = (book.rotate + defaultAngle) % 360;

			// If defaultMinScale is greater than defaultScale, set scale inversion
			defaultMinScale = getDefaultMinScale(book);
			// Turning by 90 swaps the photo's on-screen aspect, so both limits are recomputed.
			// Example: a 1709 by 1282 pixel image in an 899 by 1282 frame, once turned, gives
			// getDefaultScale about 0.70 and getDefaultMinScale about 0.75, so the two are
			// swapped.
			defaultScale = getDefaultScale(book);
			if (defaultMinScale > defaultScale) {
				float changeScale = defaultMinScale;
				defaultMinScale = defaultScale;
				defaultScale = changeScale;
			}

			// Set the matrix of Preview
			Matrix matrixTmp = new Matrix(imageMatrix);
			getDrawImageRect();
			RectF rect = new RectF();
			RectF drawImageRectF = getDrawImageRect();

			if (book != null) {
				// Builds the same full transform as onDraw on a copy, to find the photo's screen
				// rect after the turn.
				matrixTmp.postRotate(book.rotate, drawImageRectF.centerX(), drawImageRectF.centerY());
				matrixTmp.postScale(viewScaleFactor, viewScaleFactor);
				matrixTmp.postTranslate(center.x, center.y);

				drawImageRectF.left = 0;
				drawImageRectF.top = 0;
				drawImageRectF.right = bitmap.getWidth() - 1;
				drawImageRectF.bottom = bitmap.getHeight() - 1;
				matrixTmp.mapRect(rect, drawImageRectF);
			}

			// If the image lies wholly to one side of the frame centre, it is shifted just far
			// enough that the centre is covered. Example: frame centre x 499 and image left edge
			// at 520 give trans.x = -21.
			Point trans = new Point(0, 0);
			if (rect.left > previewPhoteFrameRect.centerX()) {
				trans.x += (previewPhoteFrameRect.centerX() - rect.left);
			}
			if (rect.top > previewPhoteFrameRect.centerY()) {
				trans.y += (previewPhoteFrameRect.centerY() - rect.top);
			}
			if (rect.right < previewPhoteFrameRect.centerX()) {
				trans.x += (previewPhoteFrameRect.centerX() - rect.right);
			}
			if (rect.bottom < previewPhoteFrameRect.centerY()) {
				trans.y += (previewPhoteFrameRect.centerY() - rect.bottom);
			}

			drawImageRectF = getDrawImageRect();
			// trans is in screen pixels. Dividing by viewScaleFactor converts it to imageMatrix
			// space, because that matrix is scaled by viewScaleFactor afterwards.
			imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);
			invalidate();
			return true;
		}
		return false;
	}
    
	/**
	 * Rotation lives outside imageMatrix, so MSCALE_X alone is the whole zoom.
	 */
	public float getScaleFactor() {
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
	
	/**
	 * Zooms the current photo to an absolute scale clamped to minScale..maxScale, pivoting on the
	 * image centre. It then recentres the way rotateImageR90 does, so the frame centre stays
	 * covered, and notifies the zoom handler. Does nothing while the list is null or empty.
	 */
	public void setScaleFactor(float scale) {
		
		if(imageList == null || imageList.size() <= 0) {
			return;
		}
		
		synchronized(Integer.valueOf(imageNo)) {
			// Shrinking is limited with minScale
			// Enlarging is limited with maxScale
			if(scale < minScale) {
				scale = minScale;
			} else if(scale > maxScale) {
				scale = maxScale;
			}
			
			// Get current scaling rate
			float[] matrixValues = new float[9];
			imageMatrix.getValues(matrixValues);
			float currentScale = matrixValues[Matrix.MSCALE_X];		// Scale of x axis
			
			// Set matrix for Preview
			float scaleFactor = scale / currentScale;
			// Turns the absolute target into a factor on the current zoom. Example: current 2.0
			// and a request of 6, clamped to 5, give 2.5.
			Matrix matrixTmp = new Matrix(imageMatrix);
			RectF drawImageRectF = getDrawImageRect();
			// Trial transform on a copy, built like onDraw's, to see where the zoomed image would
			// sit before anything is committed.
			matrixTmp.postScale(scaleFactor, scaleFactor, drawImageRectF.centerX(), drawImageRectF.centerY());
	
			RectF rect = new RectF();
			RectF drawImageRectFTmp = getDrawImageRect();
			EPImagePhotoBook book = imageList.get(imageNo);
			if (book != null) {

				matrixTmp.postRotate(book.rotate, drawImageRectFTmp.centerX(), drawImageRectFTmp.centerY());
				matrixTmp.postScale(viewScaleFactor, viewScaleFactor);
				matrixTmp.postTranslate(center.x, center.y);

				drawImageRectFTmp.left = 0;
				drawImageRectFTmp.top = 0;
				drawImageRectFTmp.right = bitmap.getWidth() - 1;
				drawImageRectFTmp.bottom = bitmap.getHeight() - 1;
				matrixTmp.mapRect(rect, drawImageRectFTmp);
			}

			Point trans = new Point(0, 0);
			if (rect.left > previewPhoteFrameRect.centerX()) {
				trans.x += (previewPhoteFrameRect.centerX() - rect.left);
			}
			if (rect.top > previewPhoteFrameRect.centerY()) {
				trans.y += (previewPhoteFrameRect.centerY() - rect.top);
			}
			if (rect.right < previewPhoteFrameRect.centerX()) {
				trans.x += (previewPhoteFrameRect.centerX() - rect.right);
			}
			if (rect.bottom < previewPhoteFrameRect.centerY()) {
				trans.y += (previewPhoteFrameRect.centerY() - rect.bottom);
			}

			RectF drawImageRectFTmp2 = getDrawImageRect();
			// Applies the scale and the centring shift to the real matrix in the same order as the
			// trial.
			imageMatrix.postScale(scaleFactor, scaleFactor, drawImageRectFTmp2.centerX(), drawImageRectFTmp2.centerY());
			imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);
			invalidate();
			
			// Update slidebar
			if(zoomControlHandler != null) {
				zoomControlHandler.sendEmptyMessage(ZOOM_CONTROL);
			}
		}
	}
	
	/**
	 * Looks up the sizes for a paper size code and recomputes the on-screen rects. Returns false
	 * while the view has no size yet. The fields are still stored, so onSizeChanged later
	 * recomputes with them.
	 */
	public boolean setPaper(int paperSizeTmp) {

		paperSize = paperSizeTmp;
		Info_paper infoPaper = new MediaInfo.PaperSize_constants().getStringId(paperSize);
		// Layout 2 uses the bordered sheet size and layout 1 the borderless one. Any other layout
		// keeps the previous paperWidth and paperHeight.
		if(layout == 2){
			paperWidth  = infoPaper.getPaper_width_boder();			// Paper width
			paperHeight = infoPaper.getPaper_height_boder();		// Paper height
		}
		else if (layout == 1) {
			paperWidth  = infoPaper.getPaper_width_boderless();		// Paper width
			paperHeight = infoPaper.getPaper_height_boderless();	// Paper height
		}
		
		// Printable area and margins do not depend on the layout.
		paperLeftMargin = infoPaper.getLeftMargin();
		paperTopMargin = infoPaper.getTopMargin();
		paperPrintableWidth  = infoPaper.getPaper_width();				// Printable area width
		paperPrintableHeight = infoPaper.getPaper_height();			// Printable area height
		if(getWidth() != 0 && getHeight() != 0){
			if(!calcPreviewPaperRect()){
				return false;
			}
		} else {
			EpLog.e("BackgroundView", "setPaper(): width / height = 0.");
			return false;
		}
		return true;
	}
	
	public Bitmap getBackgroundImage() {
		return backgroundBitmap;
	}
	
	/**
	 * Replaces the background bitmap with one decoded from the named asset, sized from
	 * PREVIEW_SIZE and the paper rect's aspect. A null or empty name clears the background and
	 * returns false. A decoding failure clears the field and rethrows, so callers see the original
	 * error.
	 */
	public boolean setBackgroundImage(String backgroundAssetsName) throws OutOfMemoryError, IOException, NullPointerException {

		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}
		
		// Background image is set with the file name
		if(backgroundAssetsName != null && backgroundAssetsName.length() > 0) {
			
			try {
				int outWidth = PREVIEW_SIZE;
				int outHeight = PREVIEW_SIZE;
				
				// Acquire bitmap information(Size)
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds-only decode: reads the asset's size without allocating pixels, to choose
				// which side gets PREVIEW_SIZE.
				opts.inJustDecodeBounds = true;
				InputStream inputStream = getResources().getAssets().open(backgroundAssetsName);
				BitmapFactory.decodeStream(inputStream, null, opts);
				inputStream.close();
				
				// A wider-than-tall asset keeps height 512 and takes its width from the paper
				// rect's aspect; otherwise the width stays 512. Example: a 899 by 1282 paper rect
				// gives width 359 in the first case and height 730 in the second.
				if (opts.outWidth > opts.outHeight) {
					// Calculate appropriate size to the output size
					outWidth  = (int)((float)(PREVIEW_SIZE * previewPaperRect.width()) / previewPaperRect.height());
				} else {
					// Calculate appropriate size to the output size
					outHeight = (int)((float)(PREVIEW_SIZE * previewPaperRect.height()) / previewPaperRect.width());
				}

				// Before calcPreviewPaperRect has run, the paper rect is empty and the division
				// yields NaN, which casts to 0. In that case nothing is decoded and the method
				// still returns true.
				if (outHeight == 0 || outWidth == 0) {
					backgroundBitmap = null;
				} else {
					backgroundBitmap = ContentManager.decodeAssetsPngFile(getResources(), backgroundAssetsName, outHeight, outWidth, 0, 1);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				backgroundBitmap  = null;
				
				throw oome;
			} catch (IOException e) {
				e.printStackTrace();
				backgroundBitmap = null;
				
				throw e;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				backgroundBitmap = null;
				
				throw npe;
			}
		}
		else {
			backgroundBitmap  = null;
			return false;
		}
		return true;
	}
	
	public Bitmap getFrameImage() {
		return frameBitmap;
	}
	
	/**
	 * Follows the same decode steps as setBackgroundImage, and on success also records the frame
	 * name and number in the current photo's book. imageList must be set; otherwise the
	 * NullPointerException handler clears the just-decoded frame and rethrows.
	 */
	public boolean setFrameImage(int frameNo, String frameImageName) throws OutOfMemoryError, IOException, NullPointerException{
		
		if(frameBitmap != null){
			frameBitmap.recycle();
			frameBitmap = null;
			System.gc();
		}
		
		// Frame image is set with the file name
		if(frameImageName != null && frameImageName.length() > 0){
			try {
				int outWidth = PREVIEW_SIZE;
				int outHeight = PREVIEW_SIZE;

				// Acquire bitmap information(Size)
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				InputStream inputStream = getResources().getAssets().open(frameImageName);
				BitmapFactory.decodeStream(inputStream, null, opts);
				inputStream.close();

				if (opts.outWidth > opts.outHeight) {
					// Calculate appropriate size to the output size
					outWidth  = (int)((float)(PREVIEW_SIZE * previewPaperRect.width()) / previewPaperRect.height());
				} else {
					// Calculate appropriate size to the output size
					outHeight = (int)((float)(PREVIEW_SIZE * previewPaperRect.height()) / previewPaperRect.width());
				}

				if (outHeight == 0 || outWidth == 0) {
					frameBitmap  = null;
				} else {
					frameBitmap = ContentManager.decodeAssetsPngFile(getResources(), frameImageName, outHeight, outWidth, 0, 1);
				}

	    		EPImagePhotoBook book = imageList.get(imageNo);
	    		if(book != null) {
	    			book.frameImageName = frameImageName;
	    			book.frameNo = frameNo;
	    		}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				frameBitmap = null;
				
				throw oome;
			} catch (IOException e) {
				e.printStackTrace();
				frameBitmap = null;
				
				throw e;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				frameBitmap = null;
				
				throw npe;
			}
		}
		else {
			frameBitmap = null;
			return false;
		}
		
		return true;
	}
	
	public Bitmap getImage() {
		return bitmap;
	}
	
	/**
	 * Switches the edited photo to imageNoTmp. It saves the outgoing photo's placement into its
	 * book, restores the incoming photo's saved matrix and recomputes the rects. It then decodes
	 * the bitmap and derives viewScaleFactor, center and the scale limits. Returns false on a
	 * missing list, a bad index or a failed step; an OutOfMemoryError is logged and rethrown.
	 */
	public boolean setImage(int imageNoTmp) throws OutOfMemoryError {
		
		synchronized(Integer.valueOf(imageNo)) {
			try {
				
				// Insufficient argument
				if(imageList == null) {
					EpLog.e("BackgroundView", "SetImage(): imageList is null.");
					throw new Exception();
				}
	
		    	// Parameter check
		    	if(imageNoTmp < 0 || imageNoTmp >= imageList.size()){
		    		EpLog.e("BackgroundView", "SetImage(): Out of imageList index.");
		    		throw new Exception();
		    	}
		    	
		    	// Saves only when switching to a different index. The size check covers an imageNo
		    	// left past the end of a list that has shrunk.
		    	if (imageNoTmp != imageNo && imageNo < imageList.size() && !saveImage(imageNo)) {
	    			EpLog.e("BackgroundView", "SetImage(): saveImage() return false.");
	    			throw new Exception();
		    	}
				imageNo = imageNoTmp;
				// A photo with no saved matrix keeps whatever imageMatrix the previous photo left,
				// because restoreImage replaces the matrix only when values were saved.
				EPImagePhotoBook book = imageList.get(imageNo);
				
				// Restore the matrix saved for the image
				if(!restoreImage(book, imageNo)) {
					EpLog.e("BackgroundView", "SetImage(): restoreImage() return false.");
					throw new Exception();
				}
	
				// The rects must be current before the decode size and viewScaleFactor below are
				// taken from the photo frame.
				calcPreviewPaperRect();
		
		        // Decode size is based on the photo frame size on the screen
				int outWidth = PREVIEW_SIZE;
				int outHeight = PREVIEW_SIZE;
				// Picks the decode box from the book's decode size and the frame aspect. Example:
				// a 899 by 1282 frame with a wider-than-tall source gives outWidth 359 and
				// outHeight 512; a taller source gives 512 by 730.
				if (book.decodeWidth > book.decodeHeight) {
					// Calculate appropriate size to the output size
					outWidth  = (int)((float)(PREVIEW_SIZE * previewPhoteFrameRect.width()) / previewPhoteFrameRect.height());
				} else {
					// Calculate appropriate size to the output size
					outHeight = (int)((float)(PREVIEW_SIZE * previewPhoteFrameRect.height()) / previewPhoteFrameRect.width());
				}
				
	 			// Create bitmap
				if (bitmap != null){
		    		bitmap.recycle();
		    		bitmap = null;
		    		System.gc();
				}
		    	System.gc();

		    	// Height is passed before width. A null result only logs an error: bitmap stays
		    	// null, the scale setup below uses its bitmap-less defaults, and the method
		    	// returns true.
		    	bitmap = EPImageUtil.loadBitmap(book.loadImageFileName, outHeight, outWidth, color);
		    	if (bitmap != null) {
		    		src.left = 0;
		    		src.top = 0;
		    		src.right = bitmap.getWidth();
		    		src.bottom = bitmap.getHeight();
		    		
					// Landscape bitmaps first match the frame height, then widen to the frame
					// width if that leaves a gap; other bitmaps match the frame width only.
					// Example: 512 by 384 in an 899 by 1282 frame gives 1282/384, about 3.34, and
					// 512 times that is about 1709, which already covers 899.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						// Landscape images: fit the height, and widen if the frame width is not covered
						viewScaleFactor = (float)previewPhoteFrameRect.height() / bitmap.getHeight();
						if(bitmap.getWidth() * viewScaleFactor < previewPhoteFrameRect.width()) {
							viewScaleFactor = (float)previewPhoteFrameRect.width() / bitmap.getWidth();
						}
					} else {
						viewScaleFactor = (float)previewPhoteFrameRect.width() / bitmap.getWidth();
					}

					// Top-left offset that centres the scaled bitmap on the frame. Example: frame
					// centre x 499 and a 1709-wide image give (int)(499 - 854.7) = -355.
					center.x = (int)(previewPhoteFrameRect.centerX() - (viewScaleFactor * bitmap.getWidth() / 2));
					center.y = (int)(previewPhoteFrameRect.centerY() - (viewScaleFactor * bitmap.getHeight() / 2));
		    	} else {
		    		EpLog.e("BackgroundView", "SetImage(): Couldn't decode bitmap.");
		    	}
				
				maskExpandPreview = true;
				
				// If defaultMinScale is greater than defaultScale, set scale inversion
				defaultMinScale = getDefaultMinScale(book);
				// Fill and fit scales for the current rotation, ordered so the smaller one becomes
				// defaultMinScale.
				defaultScale = getDefaultScale(book);
				if(defaultMinScale > defaultScale) {
					float changeScale = defaultMinScale;
					defaultMinScale = defaultScale;
					defaultScale = changeScale;
				}
				// Pinch and setScaleFactor may shrink the photo to half the fill scale.
				minScale = defaultScale * MIN_SCALE;
		    	
				float[] matrixValues = new float[9];
		    	imageMatrix.getValues(matrixValues);
		        // A zoom of exactly 1 is treated as an unzoomed matrix, new or restored, and is
		        // brought to the fill scale about the image centre. Any other saved zoom is kept.
		        if(matrixValues[Matrix.MSCALE_X] == 1){
		        	RectF drawImageRect = getDrawImageRect();
		        	imageMatrix.postScale(defaultScale, defaultScale, drawImageRect.centerX(), drawImageRect.centerY());
		        }
		        
				// Update slidebar
				if(zoomControlHandler != null) {
					zoomControlHandler.sendEmptyMessage(ZOOM_CONTROL);
				}
			}
			catch (NullPointerException npe) {
				npe.printStackTrace();
				EpLog.e("BackgroundView", "SetImage(): NullPointerException");
				return false;
			}
			catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				EpLog.e("BackgrandView", "SetImage(): OutOfMemoryError.");
				throw oome;
			} catch (Exception e) {
				e.printStackTrace();
				EpLog.e("BackgroundView", "SetImage(): Exception");
				return false;
			}
			EpLog.i("BackgroundView", "SetImage(): imageNo = " + imageNo);
		}
		return true;
	}
	
	/**
	 * Returns the scale at which the photo, turned by its rotation and already scaled by
	 * viewScaleFactor, fits inside the frame along its longer side. Example: a 1709 by 1282 image
	 * in an 899 by 1282 frame gives 899/1709, about 0.53. Returns 1 when there is no bitmap.
	 */
	private float getDefaultMinScale(EPImagePhotoBook book) {
		float defaultMinScale = 1;
		if(bitmap == null) {
			return defaultMinScale;
		}
		
		RectF rect = new RectF();
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// At 90 or 270 degrees, the image's screen width is the bitmap height.
		if (book.rotate == 90 || book.rotate == 270) {
			// Rotated by 90 or 270 degrees: swap width and height
			width = bitmap.getHeight();
			height = bitmap.getWidth();
		}

		// The rect is centred on the frame, but only its width and height are used below; the int
		// casts make them whole pixels.
		rect.left = (int)(previewPhoteFrameRect.centerX() - (width * viewScaleFactor / 2));
		rect.top  = (int)(previewPhoteFrameRect.centerY() - (height * viewScaleFactor / 2));
		rect.right = (int)(previewPhoteFrameRect.centerX() + (width * viewScaleFactor / 2));
		rect.bottom = (int)(previewPhoteFrameRect.centerY() + (height * viewScaleFactor / 2));
		
		// Both frame-orientation branches pick the same formula, so only the image's own aspect
		// decides.
		if (previewPhoteFrameRect.width() > previewPhoteFrameRect.height()) {
			if(rect.width() > rect.height()) {
				defaultMinScale = previewPhoteFrameRect.width() / rect.width();
			}
			else {
				defaultMinScale = previewPhoteFrameRect.height() / rect.height();
			}
		}
		else {
			if(rect.width() > rect.height()) {
				defaultMinScale = previewPhoteFrameRect.width() / rect.width();
			}
			else {
				defaultMinScale = previewPhoteFrameRect.height() / rect.height();
			}
		}

		return defaultMinScale;
	}
	
	/**
	 * Counterpart of getDefaultMinScale that matches the shorter side, so the photo covers the
	 * frame. For the 1709 by 1282 image in an 899 by 1282 frame it gives 1282/1282 = 1.
	 */
	private float getDefaultScale(EPImagePhotoBook book) {
		float defaultScale = 1;

		if(bitmap == null) {
			return defaultScale;
		}
		
		RectF rect = new RectF();
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (book.rotate == 90 || book.rotate == 270) {
			// Rotated by 90 or 270 degrees: swap width and height
			width = bitmap.getHeight();
			height = bitmap.getWidth();
		}

		rect.left = (int)(previewPhoteFrameRect.centerX() - (width * viewScaleFactor / 2));
		rect.top  = (int)(previewPhoteFrameRect.centerY() - (height * viewScaleFactor / 2));
		rect.right = (int)(previewPhoteFrameRect.centerX() + (width * viewScaleFactor / 2));
		rect.bottom = (int)(previewPhoteFrameRect.centerY() + (height * viewScaleFactor / 2));

		if (previewPhoteFrameRect.width() > previewPhoteFrameRect.height()) {
			if(rect.width() > rect.height()) {
				defaultScale = previewPhoteFrameRect.height() / rect.height();
			}
			else {
				defaultScale = previewPhoteFrameRect.width() / rect.width();
			}
		}
		else {
			if(rect.width() > rect.height()) {
				defaultScale = previewPhoteFrameRect.height() / rect.height();
			}
			else {
				defaultScale = previewPhoteFrameRect.width() / rect.width();
			}
		}
		
		return defaultScale;
	}
	
	/**
	 * Stores the three adjustments in the current photo's book and replaces imagePaint's filter
	 * with one built from them, discarding any filter from setColor. Does not redraw.
	 */
	public void setColorMatrix(int brightnessTmp, int contrastTmp, int saturationTmp) {
		
    	EPImagePhotoBook book = imageList.get(imageNo);
    	if(book != null) {
    		book.brightness = brightnessTmp;
    		book.contrast = contrastTmp;
    		book.saturation = saturationTmp;
    	}
		
    	ColorMatrix colorMatrix = new ColorMatrix();
    	colorMatrix.set(EPImageUtil.getColorMatrixValue(brightnessTmp, contrastTmp, saturationTmp));
    	imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	
	/**
	 * Returns brightness, contrast and saturation of the current photo in that order, or null when
	 * the book entry is null.
	 */
	public int[] getColorMatrix() {
    	int[] matrixValues = new int[3];
    	
    	EPImagePhotoBook book = imageList.get(imageNo);
    	if(book != null) {
    		matrixValues[0] = book.brightness;
    		matrixValues[1] = book.contrast;
    		matrixValues[2] = book.saturation;
    	}
    	else {
    		matrixValues = null;
    	}
		
    	return matrixValues;
	}
	
	/**
	 * Writes the current placement into the book at imageNo: orientation, the nine imageMatrix
	 * values, and the part of the photo that shows in the frame, as fractions. src is the visible
	 * part relative to the image and dst relative to the frame, each clamped to 0..1. Returns
	 * false when the book is null.
	 */
	private boolean saveImage(int imageNo) {
		
    	Matrix imageMatrix_tmp = null;
    	EPImagePhotoBook book = imageList.get(imageNo);
    	if(book != null && imageMatrix != null) {
    		imageMatrix_tmp = new Matrix();
    		imageMatrix_tmp.set(imageMatrix);
			
    		book.isPaperLandScape = isPaperLandScape;
			
			// Set matrix info.
    		book.matrixValues = new float[9];
    		imageMatrix_tmp.getValues(book.matrixValues);
    		imageList.set(imageNo, book);

    		RectF image = new RectF();
    		RectF frame = new RectF();
    		RectF calc = new RectF();
    		image.left = 0;
			image.top = 0;
			if(bitmap != null) {
				image.right = bitmap.getWidth() - 1;
				image.bottom = bitmap.getHeight() - 1;
				
			}
			else {
				image.right = 0;
				image.bottom = 0;
			}
    		frame.left = previewPhoteFrameRect.left;
    		frame.top = previewPhoteFrameRect.top;
    		frame.right = previewPhoteFrameRect.right;
    		frame.bottom = previewPhoteFrameRect.bottom;
			
			// Applies the same full transform as onDraw, so image ends up as the on-screen rect of
			// the photo.
			RectF drawImageRectF = getDrawImageRect();
    		imageMatrix_tmp.postRotate(book.rotate, drawImageRectF.centerX(), drawImageRectF.centerY());
			imageMatrix_tmp.postScale(viewScaleFactor, viewScaleFactor);
			imageMatrix_tmp.postTranslate(center.x, center.y);
			imageMatrix_tmp.mapRect(image);
    		// If the photo misses the frame, setIntersect returns false and leaves calc all zeros;
    		// the fractions below are then computed from those zeros.
    		calc.setIntersect(image,  frame);
    		
			// Save image information
    		book.src = new RectF();				// Visible part of the image (relative to the image)
    		// Example: photo on screen at 0..1000 by 0..800 and frame at 100..600 by 100..500 give
    		// src 0.1, 0.125, 0.6, 0.625 and dst 0, 0, 1, 1.
    		book.src.left = (calc.left - image.left) / image.width();
    		book.src.top = (calc.top - image.top) / image.height();
    		book.src.right = (calc.right - image.left) / image.width();
    		book.src.bottom = (calc.bottom - image.top) / image.height();
    		book.dst = new RectF();				// Visible part of the image (relative to the frame)
    		book.dst.left = (calc.left - previewPhoteFrameRect.left) / frame.width();
    		book.dst.top = (calc.top - previewPhoteFrameRect.top) / frame.height();
    		book.dst.right = (calc.right - previewPhoteFrameRect.left) / frame.width();
    		book.dst.bottom = (calc.bottom - previewPhoteFrameRect.top) / frame.height();
    		book.src.left = Math.max(0.0f, Math.min(book.src.left, 1.0f));
    		book.src.top = Math.max(0.0f, Math.min(book.src.top, 1.0f));
    		book.src.right = Math.max(0.0f, Math.min(book.src.right, 1.0f));
    		book.src.bottom = Math.max(0.0f, Math.min(book.src.bottom, 1.0f));

    		book.dst.left = Math.max(0.0f, Math.min(book.dst.left, 1.0f));
    		book.dst.top = Math.max(0.0f, Math.min(book.dst.top, 1.0f));
    		book.dst.right = Math.max(0.0f, Math.min(book.dst.right, 1.0f));
    		book.dst.bottom = Math.max(0.0f, Math.min(book.dst.bottom, 1.0f));
    	}
    	else {
			EpLog.e("BackgroundView", "saveImage(): image is null.");
			return false;
    	}
    	
    	return true;
	}
	
	/**
	 * Replaces both imageMatrix and baseMatrix with new matrices built from the saved values, so
	 * later edits do not change the book's array. Without saved values both are left unchanged.
	 * Returns false only for a null book.
	 */
	private boolean restoreImage(EPImagePhotoBook book, int imageNo) {
		if(book == null) {
			EpLog.e("BackgroundView", "restoreImage(): image is null.");
    		return false;
    	}

    	if(book.matrixValues != null) {
    		imageMatrix = new Matrix();
			imageMatrix.setValues(book.matrixValues);
			baseMatrix = new Matrix();
			baseMatrix.setValues(book.matrixValues);
    	}

    	return true;
	}
	
	/**
	 * Fits the paper into 90% of the view, centred, keeping the paper's aspect (turned for
	 * landscape, square for layout 4). It then scales the printable rect, the photo frame and the
	 * border margins from paper units to screen pixels. Returns false while the view has no size;
	 * otherwise returns true.
	 */
	private boolean calcPreviewPaperRect() {
		
		// rate is the float 0.9f widened to double, which is slightly below 0.9, so 1000 * rate
		// truncates to 899 rather than 900.
		final double rate = 0.9f;
		final int MARGIN = 42;				// Margin between paper and preview rect
		
		int width = getWidth();
		int height = getHeight();
		
		if(width == 0 || height == 0){
			EpLog.e("BackgroundView", "calcPreviewPaperRect(): width / height = 0.");
			return false;
		}
			
		// paper size not set
		if(paperWidth <= 0 || paperHeight <= 0) {
			paperWidth = 2892;
			paperHeight = 4125;
		}
		
		// Decide on output rect
		// Width and height of rect displayed on screen
		int w, h;
		
		// Layout 4: a square whose side is 90% of the shorter view side.
		if (layout == 4) {
			// output rect is square
			if (getHeight() <= getWidth()) {
				w = (int)(height*rate);
				h = (int)(height*rate);
			} else {
				w = (int)(width*rate);
				h = (int)(width*rate);
			}
		} else if (isPaperLandScape) {
			// Landscape: the turned sheet fills 90% of the width, with height = width * paperWidth
			// / paperHeight; if that is too tall, 90% of the height is used instead.
			w = (int)(width * rate);
			h = (int)((float)(w * paperWidth) / paperHeight);
			if (h > height*rate) {
				h = (int)(height*rate);
				w = (int)((float)(paperHeight * h) / paperWidth);
			}
		} else {
			// Portrait example: a 1000 by 1600 view and 2892 by 4125 paper give h = 1439 and w =
			// 1008. That is over 899.99, so w = 899 and h = 1282, placed at left 50 and top 159.
			h = (int)(height * rate);
			w = (int)((float)(h * paperWidth) / paperHeight);
			if (w > width*rate) {
				w = (int)(width*rate);
				h = (int)((float)(paperHeight * w) / paperWidth);
			}
		}
		
		// Rect displayed on screen
		previewPaperRect.left = (width - w) / 2;
		previewPaperRect.top  = (height - h) / 2;
		previewPaperRect.right = previewPaperRect.left + w;
		previewPaperRect.bottom = previewPaperRect.top + h;
		
		// Printable rect
		if(isPaperLandScape){
			// Turned sheet: x starts at the negated top margin, and y starts where the printable
			// width ends, measured from paperWidth.
			previewPrintableRect.left = -paperTopMargin;
			previewPrintableRect.top = paperWidth - (paperPrintableWidth + (-paperLeftMargin));
			previewPrintableRect.right = previewPrintableRect.left + paperPrintableHeight;
			previewPrintableRect.bottom = previewPrintableRect.top + paperPrintableWidth;
		}
		else {
			// Printable rect in paper units, offset by the negated margins and sized to the
			// printable area.
			previewPrintableRect.left = -paperLeftMargin;
			previewPrintableRect.top = -paperTopMargin;
			previewPrintableRect.right = previewPrintableRect.left + paperPrintableWidth;
			previewPrintableRect.bottom = previewPrintableRect.top + paperPrintableHeight;
		}
		
		// Paper units to pixels per axis; in landscape the paper height lies along x.
		float scaleX = (float)previewPaperRect.width() / (isPaperLandScape ? paperHeight : paperWidth);		// Incremental rate from actual measured paper size to the size on the screen
		float scaleY = (float)previewPaperRect.height() / (isPaperLandScape ? paperWidth : paperHeight);	// Incremental rate from actual measured paper size to the size on the screen

		// Scales first, then moves by the paper rect's corner, giving screen pixels.
		previewPrintableRect.left = (int)(previewPrintableRect.left * scaleX);
		previewPrintableRect.top = (int)(previewPrintableRect.top * scaleY);
		previewPrintableRect.right = (int)(previewPrintableRect.right * scaleX);
		previewPrintableRect.bottom = (int)(previewPrintableRect.bottom * scaleY);

		previewPrintableRect.offset(previewPaperRect.left, previewPaperRect.top);
		
		// Photo frame rect on the screen
		if (photeFrameRect.isEmpty()) {
			previewPhoteFrameRect.set(previewPaperRect);
		} else {
			// The frame rect is scaled the same way. Its width and height are scaled and truncated
			// separately, so the right or bottom edge can land a pixel short.
			previewPhoteFrameRect.left = (int)(photeFrameRect.left * scaleX) + previewPaperRect.left;
			previewPhoteFrameRect.top = (int)(photeFrameRect.top * scaleY) + previewPaperRect.top;
			previewPhoteFrameRect.right = previewPhoteFrameRect.left + (int)(photeFrameRect.width() * scaleX);
			previewPhoteFrameRect.bottom = previewPhoteFrameRect.top + (int)(photeFrameRect.height() * scaleY);
		}
			
		if  (layout == 4) {
			// Align preview paper rect to be square
			w = previewPaperRect.width();
			// Reshapes the paper rect into a square about its centre, with side twice half the
			// shorter side. The printable and frame rects computed above are not adjusted.
			h = previewPaperRect.height();
			if (h > w) {
				int r = w/2;
				previewPaperRect.bottom = previewPaperRect.centerY() + r;
				previewPaperRect.top = previewPaperRect.centerY() - r;
			} else {
				int r = h/2;
				previewPaperRect.right = previewPaperRect.centerX() + r;
				previewPaperRect.left = previewPaperRect.centerX() - r;
			}
		}

		// Number of pixel changes with no border
		if (layout == 1) {
			// Borderless: the margins come from the paper info, negated, then are scaled from
			// paper units by the paper rect's width per paper unit along x.
			Info_paper infoPaper = new MediaInfo.PaperSize_constants().getStringId(paperSize);
			if(isPaperLandScape){
				leftMargin = -infoPaper.getTopMargin();
				topMargin = bottomMargin = -infoPaper.getLeftMargin();
				rightMargin = infoPaper.getPaper_height_boderless() - infoPaper.getPaper_height() - leftMargin;
				scaleX = (float)previewPaperRect.width() / paperHeight;
				topMargin = (int)(topMargin * scaleX);
				leftMargin = (int)(leftMargin * scaleX);
				rightMargin = (int)(rightMargin * scaleX);
				bottomMargin = (int)(bottomMargin * scaleX);
			}
			else {
				// Portrait: right equals left, and bottom is what remains of the borderless height
				// after the printable height and the top margin.
				leftMargin = -infoPaper.getLeftMargin();
				topMargin = -infoPaper.getTopMargin();
				rightMargin = leftMargin;
				bottomMargin = infoPaper.getPaper_height_boderless() - infoPaper.getPaper_height() - topMargin;
				scaleX = (float)previewPaperRect.width() / paperWidth;
				topMargin = (int)(topMargin * scaleX);
				leftMargin = (int)(leftMargin * scaleX);
				rightMargin = (int)(rightMargin * scaleX);
				bottomMargin = (int)(bottomMargin * scaleX);
			}
		}
		else {
			// Other layouts use a fixed 42 paper units on every side. Example: an 899-pixel paper
			// rect for 2892-unit paper gives 13 pixels.
			leftMargin = bottomMargin = rightMargin = topMargin = (int)(((float)previewPaperRect.width() / paperWidth) * MARGIN);
		}
		
		return true;
	}
	
	/**
	 * True once the zoom reaches or passes maxScale.
	 */
	public boolean isMaxScale() {
		
		float [] matrixVal = new float[9];
		imageMatrix.getValues(matrixVal);
		if(matrixVal[Matrix.MSCALE_X] >= maxScale) {
			return true;
		}
		return false;
	}
	
	/**
	 * True once the zoom reaches or falls below minScale.
	 */
	public boolean istMinScale() {
		float [] matrixVal = new float[9];
		imageMatrix.getValues(matrixVal);
		if(matrixVal[Matrix.MSCALE_X] <= minScale) {
			return true;
		}
		return false;
	}
	
	/**
	 * Double tap restores the photo to the fill scale about the bitmap centre, discards any pan
	 * and makes the masks opaque again.
	 */
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		// Single touch
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Double tap resets the image to the default scale
			EpLog.d("touch", "DOBULE TAP");
			
			maskExpandPreview = true;
			touchMode = TOUCH_DOUBLE;
			
			if(bitmap == null) {
				return false;
			}

			float[] matrixValues = new float[9];
			imageMatrix.getValues(matrixValues);
			calcPreviewPaperRect();
			
			// With both matrices reset, getDrawImageRect returns the plain bitmap bounds, so the
			// pivot below is the bitmap centre.
			imageMatrix.reset();
			baseMatrix.reset();

			RectF drawImageRectF = getDrawImageRect();
			imageMatrix.setScale(1.0f, 1.0f);
			imageMatrix.postScale(defaultScale, defaultScale, drawImageRectF.centerX(), drawImageRectF.centerY());
			
			// Update slidebar
			if(zoomControlHandler != null) {
				zoomControlHandler.sendEmptyMessage(ZOOM_CONTROL);
			}
			invalidate();
			
			touchMode = TOUCH_NONE;
			return super.onDoubleTap(e);
		}
	};
	
	/**
	 * Pinch zoom about the image centre, always applied relative to baseMatrix.
	 */
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			if(imageList == null) {
				return super.onScale(detector);
			}
			
			// SimpleOnScaleGestureListener's onScale returns false, so the detector keeps
			// accumulating and this factor is measured from the start of the pinch. That is why it
			// is applied to baseMatrix rather than to the current matrix.
			float scale = detector.getScaleFactor();
			
			float[] matrixVal = new float[9];
			baseMatrix.getValues(matrixVal);
			// Clamps the resulting zoom. Example: base 1.0, minScale 0.5 and a factor of 0.3 give
			// scale 0.5 / 1.0 = 0.5.
			if(matrixVal[Matrix.MSCALE_X] * scale < minScale) {
				scale = minScale / matrixVal[Matrix.MSCALE_X];
			}
			else if(matrixVal[Matrix.MSCALE_X] * scale > maxScale) {
				scale = maxScale / matrixVal[Matrix.MSCALE_X];
			}
			
			// Update slidebar
			if(zoomControlHandler != null) {
				zoomControlHandler.sendEmptyMessage(ZOOM_CONTROL);
			}
			
			// imageMatrix serves as scratch here: it receives the full draw transform to measure
			// the screen rect, then is rebuilt from baseMatrix below.
			imageMatrix.set(baseMatrix);
			
			// Keep at least MARGIN_PX of the zoomed image inside the photo frame
			RectF drawImageRectF = getDrawImageRect();
			imageMatrix.postScale(scale, scale, drawImageRectF.centerX(), drawImageRectF.centerY());
			
			RectF rect = new RectF(); 
			RectF drawImageRectFTmp = getDrawImageRect();
			EPImagePhotoBook book = imageList.get(imageNo); 
			if (book != null) {
				imageMatrix.postRotate(book.rotate, drawImageRectFTmp.centerX(), drawImageRectFTmp.centerY());
				imageMatrix.postScale(viewScaleFactor, viewScaleFactor);
				imageMatrix.postTranslate(center.x, center.y);
				
				drawImageRectFTmp.left = 0;
				drawImageRectFTmp.top = 0;
				drawImageRectFTmp.right = bitmap.getWidth() - 1;
				drawImageRectFTmp.bottom = bitmap.getHeight() - 1;
				imageMatrix.mapRect(rect, drawImageRectFTmp);
			}

			// Keeps at least MARGIN_PX of the photo inside each frame edge. Example: frame right
			// 949 and a photo left edge at 920 exceed 899, so trans.x = 899 - 920 = -21.
			Point trans = new Point(0, 0);
			if(rect.left > previewPhoteFrameRect.right - MARGIN_PX) {
				trans.x += (previewPhoteFrameRect.right - MARGIN_PX - rect.left);
			}
			if(rect.top > previewPhoteFrameRect.bottom - MARGIN_PX) {
				trans.y += (previewPhoteFrameRect.bottom - MARGIN_PX - rect.top);
			}
			if(rect.right < previewPhoteFrameRect.left + MARGIN_PX) {
				trans.x += (previewPhoteFrameRect.left + MARGIN_PX - rect.right);
			}
			if(rect.bottom < previewPhoteFrameRect.top + MARGIN_PX) {
				trans.y += (previewPhoteFrameRect.top + MARGIN_PX - rect.bottom);
			}
			imageMatrix.set(baseMatrix);
			RectF drawImageRectFTmp2 = getDrawImageRect();
			imageMatrix.postScale(scale, scale, drawImageRectFTmp2.centerX(), drawImageRectFTmp2.centerY());
			// Screen-pixel shift converted to imageMatrix space.
			imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);			
			invalidate();
    		
			EpLog.d("touch", "scaleFactor = " + scale * matrixVal[0]);
		
			return super.onScale(detector);
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			EpLog.d("touch", "onScaleBegin");
			
			// Masks turn translucent for the pinch, and baseMatrix snapshots the starting state
			// that onScale scales from.
			maskExpandPreview = false;
			touchMode = TOUCH_MULTI;
			baseMatrix.set(imageMatrix);
			invalidate();
			
			return super.onScaleBegin(detector);
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
			EpLog.d("touch", "onScaleEnd");
			touchMode = TOUCH_NONE;
			// Commits the pinch result as the new base for the next gesture.
			baseMatrix.set(imageMatrix);
			invalidate();
			
			super.onScaleEnd(detector);
		}
	};
	
	int count = 0;
	/**
	 * Handles one-finger drags here and passes one-pointer events to the tap detector and events
	 * with two or more pointers to the pinch detector. Returns true so the view keeps receiving
	 * the rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean ret = true;
		
		final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
		final int pointerCount = event.getPointerCount();
		
		// With the detectors disabled, events are consumed but ignored.
		if(gesDetect == null || scaleGesDetect == null) {
			return ret;
		}
		
		switch(actionMask){
			case MotionEvent.ACTION_DOWN:
				
				maskExpandPreview = false;
				
				// A drag starts only from idle with one finger. ACTION_DOWN turns the masks
				// translucent even when no drag starts.
				if(touchMode == TOUCH_NONE && pointerCount == 1){
					touchOrigin.set(event.getX(), event.getY());
					touchMode = TOUCH_SINGLE;
					
					EpLog.d("touch", "DOWN: event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
					baseMatrix.set(imageMatrix);
					
					// Update the infomation of image matrix
					invalidate();
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(touchMode == TOUCH_SINGLE){
					if(bitmap != null) {
						// The offset is measured from the touch start, not from the last move, and
						// is applied to baseMatrix.
						Point trans = new Point();
    					trans.x = (int)(event.getX() - touchOrigin.x);
    					trans.y = (int)(event.getY() - touchOrigin.y);
						
	    				imageMatrix.set(baseMatrix);

	    				// Example: a 90-pixel drag with viewScaleFactor 3 moves 30 units in
	    				// imageMatrix, which the draw transform scales back to 90 pixels.
	    				imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);

	    				RectF rect = new RectF();
	    				// Trial transform, as in onScale, to get the photo's screen rect after the
	    				// move.
	    				RectF drawImageRectFTmp = getDrawImageRect();
	    				EPImagePhotoBook book = imageList.get(imageNo);
	    				if(book != null) {

		    				imageMatrix.postRotate(book.rotate, drawImageRectFTmp.centerX(), drawImageRectFTmp.centerY());
		    				imageMatrix.postScale(viewScaleFactor, viewScaleFactor);
		    				imageMatrix.postTranslate(center.x, center.y);

		    				drawImageRectFTmp.left = 0;
		    				drawImageRectFTmp.top = 0;
		    				drawImageRectFTmp.right = bitmap.getWidth() - 1;
		    				drawImageRectFTmp.bottom = bitmap.getHeight() - 1;
		    				imageMatrix.mapRect(rect, drawImageRectFTmp);
	    				}
	    				
	    				if(rect.left > previewPhoteFrameRect.right - MARGIN_PX) {
	    					trans.x += (previewPhoteFrameRect.right - MARGIN_PX - rect.left);
	    				}
	    				if(rect.top > previewPhoteFrameRect.bottom - MARGIN_PX) {
	    					trans.y += (previewPhoteFrameRect.bottom - MARGIN_PX - rect.top);
	    				}
	    				if(rect.right < previewPhoteFrameRect.left + MARGIN_PX) {
	    					trans.x += (previewPhoteFrameRect.left + MARGIN_PX - rect.right);
	    				}
	    				if(rect.bottom < previewPhoteFrameRect.top + MARGIN_PX) {
	    					trans.y += (previewPhoteFrameRect.top + MARGIN_PX - rect.bottom);
	    				}
						// Rebuilds from baseMatrix with the corrected shift, discarding the trial
						// transform.
						imageMatrix.set(baseMatrix);
	    				imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);
						EpLog.d("touch", "MOVE: trans.x = " + trans.x + ", trans.y = " + trans.y);
	    				invalidate();
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if(touchMode == TOUCH_SINGLE){
					EpLog.d("touch", "UP");
					
					touchMode = TOUCH_NONE;
					// Commits the drag so the next one starts from here.
					baseMatrix.set(imageMatrix);
					invalidate();
				}
				break;
				
			default:
				break;
		}
		
		// The tap detector sees only one-pointer events and the pinch detector only two or more.
		// An IllegalArgumentException from the pinch detector is logged and dropped.
		if(pointerCount == 1) {
			gesDetect.onTouchEvent(event);
		}
		if(pointerCount >= 2) {
			try {
				scaleGesDetect.onTouchEvent(event);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				EpLog.e("ScaleGestureDetector", "IllegalArgumentException.");
			}
		}
		
		return ret;
	}
	
	public void setEnableShowPreview(boolean isEnable) {
		enableShowPreview = isEnable;
	}
	
	/**
	 * Recomputes the paper rects for the new size. On the first layout (oldw 0), or with no
	 * bitmap, it stops there. Otherwise it refits viewScaleFactor and center to the new frame,
	 * while imageMatrix, being in bitmap units, keeps the zoom and pan.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		try{
			
			calcPreviewPaperRect();
			
			if(oldw == 0) {
				return;
			}
			
			// Calculate matrix for preview
			if(bitmap == null) {
				return;
			}

			if (bitmap.getWidth() > bitmap.getHeight()) {
				// Landscape images: fit the height, and widen if the frame width is not covered
				viewScaleFactor = (float)previewPhoteFrameRect.height() / bitmap.getHeight();
				if(bitmap.getWidth() * viewScaleFactor < previewPhoteFrameRect.width()) {
					viewScaleFactor = (float)previewPhoteFrameRect.width() / bitmap.getWidth();
				}
			} else {
				viewScaleFactor = (float)previewPhoteFrameRect.width() / bitmap.getWidth();
			} 
			
			center.x = (int)(previewPhoteFrameRect.centerX() - (viewScaleFactor * bitmap.getWidth() / 2));
			center.y = (int)(previewPhoteFrameRect.centerY() - (viewScaleFactor * bitmap.getHeight() / 2));
			
		} catch (OutOfMemoryError oome){
			oome.printStackTrace();
		}
	}

	/**
	 * Downscales in four equal geometric steps, each by the fourth root of the total ratio.
	 * Example: width 400 to 100 steps by about 0.707, through roughly 283, 200 and 141 to 100.
	 * Returns null when the source is narrower than the target; only the width is tested.
	 */
	private Bitmap resizeBitmapHQ(Bitmap bitmap, float width, float height, Boolean bilinear) {
		Bitmap ret = null;
		Bitmap src = bitmap;
		Matrix matrix;
		int iw = src.getWidth();
		int ih = src.getHeight();
		float scalew = 0;
		float scaleh = 0;
		int steps = 4;

		// bilinear true makes the target one pixel smaller on each axis.
		if (bilinear) {
			width -= 1;
			height -= 1;
		}

		if (iw >= (int) width) {
			// Shrink in several equal steps for better quality
			matrix = new Matrix();
			scalew = (float) Math.exp(Math.log(width / iw) / steps);
			scaleh = (float) Math.exp(Math.log(height / ih) / steps);
			matrix.postScale(scalew, scaleh);
			for (int i = 0; i < steps; i++) {
				ret = Bitmap.createBitmap(src, 0, 0, iw, ih, matrix, true);
				iw = ret.getWidth();
				ih = ret.getHeight();
				src = ret;
			}
		}
		return ret;
	}
	
	/**
	 * Paints back to front: the white printable area (except for layout 4), the background, the
	 * photo, the frame image, then name, QR, comment, date and logo, and finally the masks outside
	 * the paper.
	 */
	@Override
	public void onDraw(Canvas canvas) {
    	
		synchronized(Integer.valueOf(imageNo)) {
			
			super.onDraw(canvas);

			if (layout != 4) {
	    		// Fill in paper
	    		paint.setColor(0xffffffff);
	    		canvas.drawRect(previewPrintableRect, paint);
			}
	    	
	    	// Background and frame bitmaps span the whole paper. The border margins, converted to
	    	// bitmap pixels, are cut off so the rest fills the printable rect. Example: a bitmap
	    	// 359 pixels wide (src width 358) over an 899-pixel paper with 13-pixel margins trims
	    	// floor(5.18) = 5 on the left and ceil(5.18) = 6 on the right.
	    	if(backgroundBitmap != null) {
				// Draw background
				
		    	// Set margin
	    		src.left = 0;
	    		src.top = 0;
	    		src.right = backgroundBitmap.getWidth() - 1;
	    		src.bottom = backgroundBitmap.getHeight() - 1;

	    		float scalex = (float)src.width() / previewPaperRect.width();			// Ratio of bitmap size to the size on the screen
	    		float scaley = (float)src.height() / previewPaperRect.height();		// Ratio of bitmap size to the size on the screen
				
	    		float ml = leftMargin * scalex;
	    		float mt = topMargin * scaley;
	    		float mr = rightMargin * scalex;
	    		float mb = bottomMargin * scaley;
	    		
				tmpSrc.left = src.left + (int)Math.floor(ml);
				tmpSrc.top = src.top + (int)Math.floor(mt);
				tmpSrc.right = src.right - (int)Math.ceil(mr);
				tmpSrc.bottom = src.bottom - (int)Math.ceil(mb);
				
				canvas.drawBitmap(backgroundBitmap, tmpSrc, previewPrintableRect, backgroundPaint);
	    	}
	    	
	        ///////////////
    		// Put Image //
	        ///////////////
	    	if(bitmap != null) {
	    		EPImagePhotoBook book = imageList.get(imageNo);
	    		if(book != null) {

			    	// Copy of imageMatrix followed by rotation about the image centre,
			    	// viewScaleFactor and center. This is the full transform that every trial
			    	// elsewhere repeats.
			    	Matrix matrixTmp = new Matrix();
			    	matrixTmp.set(imageMatrix);
			    	RectF drawImageRectFTmp = getDrawImageRect();
			    	matrixTmp.postRotate(book.rotate, drawImageRectFTmp.centerX(), drawImageRectFTmp.centerY());
		    		matrixTmp.postScale(viewScaleFactor, viewScaleFactor);
		    		matrixTmp.postTranslate(center.x, center.y);
		    		

			    	canvas.drawBitmap(bitmap, matrixTmp, imagePaint);
			    	// Records where the photo landed, for getPreviewImageRect.
			    	previewImageRect.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
			    	matrixTmp.mapRect(previewImageRect);
			    }
	    	}
	    	
	        ///////////////
    		// Put frame //
	        ///////////////
	    	if(frameBitmap != null) {
				// Draw frame
				
		    	// Set margin
	    		src.left = 0;
	    		src.top = 0;
	    		src.right = frameBitmap.getWidth() - 1;
	    		src.bottom = frameBitmap.getHeight() - 1;

	    		float scalex = (float)src.width() / previewPaperRect.width();			// Ratio of bitmap size to the size on the screen
	    		float scaley = (float)src.height() / previewPaperRect.height();		// Ratio of bitmap size to the size on the screen
				
	    		float ml = leftMargin * scalex;
	    		float mt = topMargin * scaley;
	    		float mr = rightMargin * scalex;
	    		float mb = bottomMargin * scaley;
	    		
				tmpSrc.left = src.left + (int)Math.floor(ml);
				tmpSrc.top = src.top + (int)Math.floor(mt);
				tmpSrc.right = src.right - (int)Math.ceil(mr);
				tmpSrc.bottom = src.bottom - (int)Math.ceil(mb);
				
				canvas.drawBitmap(frameBitmap, tmpSrc, previewPrintableRect, backgroundPaint);
			}
	    	
	    	// Scale from paper units to the size on the screen
	    	float normalResolution = 1.0f;
	    	// Paper units to screen pixels, taking the smaller of the two axis ratios; a
	    	// wider-than-tall preview is treated as turned paper. Example: 899/2892 and 1282/4125
	    	// are both about 0.311.
	    	if(previewPaperRect.width() > previewPaperRect.height()) {
	    		normalResolution = (float)previewPaperRect.width() / paperHeight;
	    		normalResolution = Math.min(normalResolution, previewPaperRect.height() / (float)paperWidth);
	    	}
	    	else {
	    		normalResolution = (float)previewPaperRect.width() / paperWidth;
	    		normalResolution = Math.min(normalResolution, previewPaperRect.height() / (float)paperHeight);
	    	}

	        ///////////////
    		// Put Name  //
	        ///////////////
	    	if(enableName && nameBitmap != null) {
	    		// The name is placed at nameRect's corner and sized from the bitmap's own size,
	    		// both in paper units.
	    		tmpDstF.left = previewPaperRect.left + nameRect.left * normalResolution;
	    		tmpDstF.top = previewPaperRect.top + nameRect.top * normalResolution;
	    		tmpDstF.right = tmpDstF.left + nameBitmap.getWidth() * normalResolution;
	    		tmpDstF.bottom = tmpDstF.top + nameBitmap.getHeight() * normalResolution;

	    		// Moves the rect to a whole-pixel left and top and rounds right and bottom up, so
	    		// the cached copy is keyed by a stable whole-pixel rect.
	    		tmpDstF.offset(-(tmpDstF.left - (float)Math.floor(tmpDstF.left))
	    				, -(tmpDstF.top - (float)Math.floor(tmpDstF.top)));
	    		tmpDstF.right = (float)Math.ceil(tmpDstF.right);
	    		tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);

	    		// Drops the cached copy when the target rect has changed. It is recycled unless it
	    		// is the name bitmap itself, which is what the cache holds when no smaller copy
	    		// could be made.
	    		if(previewNameBitmap != null && !previewNameRect.equals(tmpDstF)) {
	    			if(previewNameBitmap != nameBitmap) {
	    				previewNameBitmap.recycle();
	    			}
	    			previewNameBitmap = null;
	    		}
	    		// Builds a downscaled copy for the target size. When resizeBitmapHQ returns null,
	    		// the original is drawn and the canvas scales it.
	    		if(previewNameBitmap == null) {
	    			previewNameBitmap = resizeBitmapHQ(nameBitmap, tmpDstF.width(), tmpDstF.height(), false);
	    			if(previewNameBitmap == null) {
	    				previewNameBitmap = nameBitmap;
	    			}
	    		}

	    		tmpSrc.top = 0;
	    		tmpSrc.left = 0;
	    		tmpSrc.right = previewNameBitmap.getWidth();
	    		tmpSrc.bottom = previewNameBitmap.getHeight();
	    		canvas.drawBitmap(previewNameBitmap, tmpSrc, tmpDstF, null);
	    		previewNameRect.set(tmpDstF);
	    	}
	        ///////////////
    		// Put QR    //
	        ///////////////
	    	if (enableQrCode && qrCodeBitmap != null) {
	    		// The QR code is drawn straight from its bitmap and scaled by the canvas, with no
	    		// rounding and no cache.
	    		tmpSrc.top = 0;
	    		tmpSrc.left = 0;
	    		tmpSrc.right = qrCodeBitmap.getWidth();
	    		tmpSrc.bottom = qrCodeBitmap.getHeight();
	    		tmpDstF.left = previewPaperRect.left + qrRect.left * normalResolution;
	    		tmpDstF.top = previewPaperRect.top + qrRect.top * normalResolution;
	    		tmpDstF.right = tmpDstF.left + qrCodeBitmap.getWidth() * normalResolution;
	    		tmpDstF.bottom = tmpDstF.top + qrCodeBitmap.getHeight() * normalResolution;
	    		canvas.drawBitmap(qrCodeBitmap, tmpSrc, tmpDstF, null);

			}
	        ///////////////
    		// Put Comme //
	        ///////////////
	    	if(enableComment && commentBitmap != null) {
				tmpDstF.left = previewPaperRect.left + commentRect.left * normalResolution;
				tmpDstF.top = previewPaperRect.top + commentRect.top * normalResolution;
				tmpDstF.right = tmpDstF.left + commentBitmap.getWidth() * normalResolution;
				tmpDstF.bottom = tmpDstF.top + commentBitmap.getHeight() * normalResolution;

				tmpDstF.offset(-(tmpDstF.left - (float)Math.floor(tmpDstF.left))
			    				, -(tmpDstF.top - (float)Math.floor(tmpDstF.top)));
	    		tmpDstF.right = (float)Math.ceil(tmpDstF.right);
	    		tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);

	    		// Same caching rule as the name: a changed target rect discards the cached comment
	    		// copy.
	    		if(previewCommentBitmap != null && !previewCommentRect.equals(tmpDstF)) {
	    			previewCommentBitmap.recycle();
	    			previewCommentBitmap = null;
	    		}
	    		if(previewCommentBitmap == null) {
	    			previewCommentBitmap = resizeBitmapHQ(commentBitmap, tmpDstF.width(), tmpDstF.height(), false);
	    			if(previewCommentBitmap == null) {
	    				previewCommentBitmap = commentBitmap;
	    			}
	    		}

				tmpSrc.top = 0;
				tmpSrc.left = 0;
				tmpSrc.right = previewCommentBitmap.getWidth();
				tmpSrc.bottom = previewCommentBitmap.getHeight();
	    		canvas.drawBitmap(previewCommentBitmap, tmpSrc, tmpDstF, null);
	    		previewCommentRect.set(tmpDstF);
	    	}
	    	
	        ///////////////
    		// Put Date  //
	        ///////////////
	    	if(enableDate && dateBitmap != null) {
	    		tmpDstF.left = previewPaperRect.left + dateRect.left * normalResolution;
	    		tmpDstF.top = previewPaperRect.top + dateRect.top * normalResolution;
	    		tmpDstF.right = tmpDstF.left + dateBitmap.getWidth() * normalResolution;
	    		tmpDstF.bottom = tmpDstF.top + dateBitmap.getHeight() * normalResolution;

	    		tmpDstF.offset(-(tmpDstF.left - (float)Math.floor(tmpDstF.left))
			    				, -(tmpDstF.top - (float)Math.floor(tmpDstF.top)));
	    		tmpDstF.right = (float)Math.ceil(tmpDstF.right);
	    		tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);
	    		// Same caching rule for the date copy.
	    		if(previewDateBitmap != null && !previewDateRect.equals(tmpDstF)) {
	    			previewDateBitmap.recycle();
	    			previewDateBitmap = null;
	    		}
	    		if(previewDateBitmap == null) {
	    			previewDateBitmap = resizeBitmapHQ(dateBitmap, tmpDstF.width(), tmpDstF.height(), false);
	    			if(previewDateBitmap == null) {
	    				previewDateBitmap = dateBitmap;
	    			}
	    		}

	    		tmpSrc.top = 0;
	    		tmpSrc.left = 0;
	    		tmpSrc.right = previewDateBitmap.getWidth();
	    		tmpSrc.bottom = previewDateBitmap.getHeight();
	    		canvas.drawBitmap(previewDateBitmap, tmpSrc, tmpDstF, null);
	    		previewDateRect.set(tmpDstF);
	    	}
	    	
	        /////////////
    		// Put Logo //
	        /////////////
	    	if(enableLogo && logoBitmap != null) {
	    		// The logo's whole box comes from logoRect in paper units; the bitmap is then
	    		// fitted into it keeping its aspect.
	    		tmpDstF.left = logoRect.left * normalResolution;
	    		tmpDstF.top = logoRect.top * normalResolution;
	    		tmpDstF.right = logoRect.right * normalResolution;
	    		tmpDstF.bottom = logoRect.bottom * normalResolution;
	    		tmpDstF.offset(previewPaperRect.left, previewPaperRect.top);

	    		float rectWidth = tmpDstF.width();
	    		float rectHeight = tmpDstF.height();
	    		float bitmapWidth = logoBitmap.getWidth();
	    		float bitmapHeight = logoBitmap.getHeight();
	    		// Example: a 300 by 100 box and a 200 by 100 bitmap give xRate 1.5, which would
	    		// need height 150, so the width is cut to 1.0 * 200 = 200 instead.
	    		float xRate = rectWidth / bitmapWidth;
	    		float yRate = rectHeight / bitmapHeight;

	    		// Fit the logo into the rect keeping its aspect ratio
	    		if(xRate * bitmapHeight < rectHeight) {
	    			tmpDstF.bottom = tmpDstF.top + (xRate * bitmapHeight);
	    		}
	    		else {
	    			tmpDstF.right = tmpDstF.left + (yRate * bitmapWidth);
	    		}
	    		tmpDstF.offset(-(tmpDstF.left - (float)Math.floor(tmpDstF.left))
			    				, -(tmpDstF.top - (float)Math.floor(tmpDstF.top)));
	    		tmpDstF.right = (float)Math.ceil(tmpDstF.right);
	    		tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);
	    		// Same caching rule for the logo copy, keyed by the fitted rect.
	    		if(previewLogoBitmap != null && !previewLogoRect.equals(tmpDstF)) {
	    			previewLogoBitmap.recycle();
	    			previewLogoBitmap = null;
	    		}
	    		if(previewLogoBitmap == null) {
	    			previewLogoBitmap = resizeBitmapHQ(logoBitmap, tmpDstF.width(), tmpDstF.height(), false);
	    			if(previewLogoBitmap == null) {
	    				previewLogoBitmap = logoBitmap;
	    			}
	    		}

	    		tmpSrc.top = 0;
	    		tmpSrc.left = 0;
	    		tmpSrc.right = previewLogoBitmap.getWidth();
	    		tmpSrc.bottom = previewLogoBitmap.getHeight();
	    		canvas.drawBitmap(previewLogoBitmap, tmpSrc, tmpDstF, null);
	    		previewLogoRect.set(tmpDstF);
	    	}
	    	
			// Layout 4 mask: it paints an inner disc of radius r*43/116 and everything outside the
			// circle of radius r, leaving the ring between visible. Example: r 449 gives an inner
			// radius of 166.
			if (layout == 4) {
				// Fill with mask
				if(maskExpandPreview) {
					paint.setColor(0xffcecece);
				}
				else {
					paint.setColor(0xddcecece);
				}
				int r = 0;
				if (previewPaperRect.height() > previewPaperRect.width()) {
					r = previewPaperRect.width() / 2;
				} else {
					r = previewPaperRect.height() / 2;
				}
				int r2 = (int)(r * 43/116.0f);
				canvas.drawCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), r2, paint);

				// Circular mask
				Path path = new Path();
				path.addCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), r, Path.Direction.CCW);
				// clipOutPath exists from API 26; older releases get the same outside-the-circle
				// clip from clipPath with Region.Op.XOR.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					canvas.clipOutPath(path);
				} else {
					canvas.clipPath(path, Region.Op.XOR);
				}
				// Fills the whole clip, which now excludes the circle.
				canvas.drawPaint(paint);
			} else if(previewPaperRect.left != 0 && previewPaperRect.top != 0 && previewPaperRect.right != 0 && previewPaperRect.bottom != 0) {
				// 4 square masks
				if(maskExpandPreview) {
					paint.setColor(0xffcecece);
				}
				else {
					paint.setColor(0x80cecece);
				}

				// Four strips cover the view outside the paper rect: full-height strips on the
				// left and right, with the top and bottom strips between them. The block is
				// skipped while any paper rect edge is 0, as before the first layout.
				canvas.drawRect(0, 0, previewPaperRect.left, getHeight() , paint);
				canvas.drawRect(previewPaperRect.left, 0, previewPaperRect.right, previewPaperRect.top, paint);
				canvas.drawRect(previewPaperRect.right, 0, getWidth(), getHeight(), paint);
				canvas.drawRect(previewPaperRect.left, previewPaperRect.bottom, previewPaperRect.right, getHeight(), paint);

				// Border strips inside the paper edge, with widths from the margins. They are
				// white for layout 2 and mask grey for layout 1; for other layouts the paint keeps
				// the mask colour set above.
				if(enableShowPreview) {

					// White border(mask color when no border is specified)
					if(layout == 2) {
	    				paint.setColor(0xffffffff);
	    			}
					else if(layout == 1) {
						if(maskExpandPreview) {
	    					paint.setColor(0xffcecece);
	    				}
	    				else {
	    					paint.setColor(0x80cecece);
	    				}
					}

					// Left
					canvas.drawRect(
						previewPaperRect.left,
						previewPaperRect.top,
						previewPaperRect.left + leftMargin,
						previewPaperRect.bottom,
						paint);
					// Top
					canvas.drawRect(
						previewPaperRect.left + leftMargin,
						previewPaperRect.top,
						previewPaperRect.right - rightMargin,
						previewPaperRect.top + topMargin,
						paint);
					// Right
					canvas.drawRect(
						previewPaperRect.right - rightMargin,
						previewPaperRect.top,
						previewPaperRect.right,
						previewPaperRect.bottom,
						paint);
					// Bottom
					canvas.drawRect(
						previewPaperRect.left + leftMargin,
						previewPaperRect.bottom - bottomMargin,
						previewPaperRect.right - rightMargin,
						previewPaperRect.bottom,
						paint);
		    	}
			}
	   	}
	}

	/**
	 * Captures the view's drawing cache, crops it to the paper rect and scales it to fit
	 * thumbWidth by thumbHeight keeping its aspect, the longer side taking the full size. Example:
	 * 899 by 1282 into 200 by 200 gives 140 by 200. Returns null on a NullPointerException, such
	 * as an absent cache, or on OutOfMemoryError.
	 */
	public Bitmap getThumnailImage(int thumbWidth, int thumbHeight) {

		Bitmap cutBitmap = null;
		Bitmap resizeBitmap = null;

		try {
			// Cut image
			setDrawingCacheEnabled(false);
			// Turning the cache off and on discards any earlier capture, so the current drawing is
			// taken.
			setDrawingCacheEnabled(true);
			
			Bitmap cacheBitmap = getDrawingCache();
			cutBitmap = Bitmap.createBitmap(cacheBitmap, previewPaperRect.left, previewPaperRect.top, previewPaperRect.width(), previewPaperRect.height());
			cacheBitmap.recycle();

			int width = thumbWidth;
			int height = thumbHeight;
			if(cutBitmap.getWidth() > cutBitmap.getHeight()) {
				height = (int)(thumbHeight * ((float)cutBitmap.getHeight() / cutBitmap.getWidth()));
			}
			else {
				width= (int)(thumbWidth * ((float)cutBitmap.getWidth() / cutBitmap.getHeight()));
			}
			resizeBitmap = Bitmap.createScaledBitmap(cutBitmap, width, height, false);
			cutBitmap.recycle();
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
			return null;
		}
		catch(OutOfMemoryError oome) {
			oome.printStackTrace();
			return null;
		}

		System.gc();
		
		return resizeBitmap;
	}
	
	// Set Bitmap
	public void setNameBitmap(Bitmap bitmap) {
		
		// The view takes the passed bitmap. The old one is recycled and its cache rect emptied,
		// which makes the next draw rebuild the downscaled copy.
		if(nameBitmap != null) {
			nameBitmap.recycle();
			previewNameRect.setEmpty();
		}
		nameBitmap = bitmap;
	}

	public void setDateBitmap(Bitmap bitmap) {
		
		if(dateBitmap != null) {
			dateBitmap.recycle();
			previewDateRect.setEmpty();
		}
		dateBitmap = bitmap;
	}

	public void setCommentBitmap(Bitmap bitmap) {
		
		if(commentBitmap != null) {
			commentBitmap.recycle();
			previewCommentRect.setEmpty();
		}
		commentBitmap = bitmap;
	}

	/**
	 * The QR code has no cached copy, so only the old bitmap is recycled.
	 */
	public void setQrBitmap(Bitmap bitmap) {
		
		if(qrCodeBitmap != null) {
			qrCodeBitmap.recycle();
		}
		qrCodeBitmap = bitmap;
	}

	public void setLogoBitmap(Bitmap bitmap) {
		
		if(logoBitmap != null) {
			logoBitmap.recycle();
			previewLogoRect.setEmpty();
		}
		logoBitmap = bitmap;
	}

	// Get Bitmap
	public Bitmap getNameBitmap() {
		return nameBitmap;
	}
	
	public Bitmap getDateBitmap() {
		return dateBitmap;
	}

	public Bitmap getCommentBitmap() {
		return commentBitmap;
	}

	public Bitmap getQrBitmap() {
		return qrCodeBitmap;
	}

	public Bitmap getLogoBitmap() {
		return logoBitmap;
	}

	/**
	 * Each setEnable method maps a print setting code to its flag: name and logo show for 1, date
	 * for 1 to 6, comment for 0, and QR for 1 or 2. None of them redraws.
	 */
	public void setEnableName(int printSetting) {
		if(printSetting == 1) {
			enableName = true;
		}
		else {
			enableName = false;
		}
	}

	public void setEnableDate(int printSetting) {
		if(printSetting == 1 || printSetting == 2 || printSetting == 3
				|| printSetting == 4 || printSetting == 5 || printSetting == 6) {
			enableDate = true;
		}
		else {
			enableDate = false;
		}
	}

	public void setEnableComment(int printSetting) {
		if(printSetting == 0) {
			enableComment = true;
		}
		else {
			enableComment = false;
		}
	}

	public void setEnableQrCode(int printSetting) {
		if(printSetting == 1 || printSetting == 2) {
			enableQrCode = true;
		}
		else {
			enableQrCode = false;
		}
	}

	public void setEnableLogo(int printSetting) {
		if(printSetting == 1) {
			enableLogo = true;
		}
		else {
			enableLogo = false;
		}
	}

	/**
	 * Overlay rects are in paper units. Each setter stores a new RectF copy and redraws.
	 */
	public void setNameRect(Rect rect) {
		setFrameRect(rect, RECT_TYPE_NAME);
	}
	
	public void setDateRect(Rect rect) {
		setFrameRect(rect, RECT_TYPE_DATE);
	}

	public void setCommentRect(Rect rect) {
		setFrameRect(rect, RECT_TYPE_COMMENT);
	}

	public void setQrRect(Rect rect) {
		setFrameRect(rect, RECT_TYPE_QR);
	}

	public void setLogoRect(Rect rect) {
		setFrameRect(rect, RECT_TYPE_LOGO);
	}

	/**
	 * An unknown type changes nothing but still triggers a redraw.
	 */
	private void setFrameRect(Rect rect, int type) {
		RectF calcRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
		switch (type){
		case RECT_TYPE_NAME:
			nameRect = calcRect;
			break;
		case RECT_TYPE_DATE:
			dateRect = calcRect;
			break;
		case RECT_TYPE_COMMENT:
			commentRect = calcRect;
			break;
		case RECT_TYPE_QR:
			qrRect = calcRect;
			break;
		case RECT_TYPE_LOGO:
			logoRect = calcRect;
			break;
		default:;
		}
		invalidate();
	}
}

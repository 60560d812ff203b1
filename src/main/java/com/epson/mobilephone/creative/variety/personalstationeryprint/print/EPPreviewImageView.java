/*
 * Shows an interactive print preview: a paper frame sized to the view, a photo bitmap that covers
 * it, an optional frame overlay, and a grey mask outside the paper (round for layout 4). Callers
 * set the layout, paper and the two parallel image lists, then setImage decodes the preview file
 * (creating it through EPImageCreator when the entry has no file name) and keeps portrait and
 * landscape copies for rotateImage. Drag, pinch and double tap change trans and scaleFactor, and
 * onDraw turns those into previewImageRect through getDrawRect and checDrawRect. Per-image
 * position and zoom are written into each EPImage by saveImage and read back by restoreImage.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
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
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.sd.common.util.EpLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EPPreviewImageView extends View {

	/**
	 * The "what" of the message sent to resizeEventHandler after onSizeChanged has rebuilt the
	 * preview.
	 */
	private final int RESIZE_EVENT = 50;
	
	/**
	 * The "what" of the message sent to drawEndHandler at the end of every onDraw; arg1 carries
	 * the current imageNo.
	 */
	private final int ALL_REFRESH_DRAW_END = 0x4;

	/**
	 * Values for setImage's direction argument. RESTORE reads the saved rects and zoom from the
	 * EPImage; CREATE always recomputes the paper rect; RESET also takes orientation from the
	 * source size and zoom back to 1.
	 */
	public final static int RESTORE_PREVIEW = 0; // 保存済みの表示状態を復元
	public final static int CREATE_PREVIEW = 1; // プレビュー生成
	public final static int RESET_PREVIEW = 2; // 表示状態をリセットしてプレビュー生成

	/**
	 * imageList and imageListRotate are read at the same index; the rotate entry supplies the
	 * other-orientation preview file and the state returned for 90 and 270 degree rotations.
	 */
	private EPImageList imageList = null;
	private EPImageList imageListRotate = null;

	/**
	 * Index of the shown entry; its boxed value is also the lock object in setImage,
	 * setScaleFactor and onDraw.
	 */
	private int imageNo = 0;

	/**
	 * In view pixels and centered by calcPreviewPaperRect; onDraw can swap its width and height to
	 * match a frame bitmap's orientation.
	 */
	private Rect previewPaperRect = new Rect(); // 用紙枠(画面サイズに合わせる)
	/**
	 * Replaced on every onDraw with the getDrawRect result, so between draws it holds where the
	 * photo was last painted.
	 */
	private RectF previewImageRect = new RectF(); // 画像表示範囲
	/**
	 * Scratch rect returned by getDrawRect; every call overwrites the same object, so callers copy
	 * it (previewImageRect.set) or use it at once.
	 */
	private RectF tempRect = new RectF();
	private Paint paint = new Paint();
	private int paperWidth = 0;
	private int paperHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * Layout 1 uses the borderless image size and margins that push the image past the paper edge,
	 * 2 uses the bordered sizes, 4 makes a square paper rect masked to a circle.
	 */
	private int layout = 2; // PRINT_LAYOUT_WHITE_MARGIN
	/**
	 * Passed unchanged to EPImageCreator.createPreviewImage.
	 */
	private int color = 0;

	private boolean isPaperLandScape = false;

	/**
	 * The four margins are view pixels, scaled by previewPaperRect.width() / paperWidth in
	 * calcPreviewPaperRect; they widen the image area in getDrawRect and the unmasked band in
	 * onDraw.
	 */
	private int leftMargin = 0;
	private int topMargin = 0;
	private int rightMargin = 0;
	private int bottomMargin = 0;
	/**
	 * Id given to MediaInfo.PaperSize_constants.getStringIdForFormPrint; setPaper falls back to 3
	 * for an unknown id.
	 */
	private int paperSize = 0;

	/**
	 * When false, onDraw skips the photo, the border band and the black outline.
	 */
	private boolean enableShowPreview = true;

	/**
	 * ACTION_DOWN starts a drag only from TOUCH_NONE, and ACTION_MOVE only moves in TOUCH_SINGLE,
	 * so dragging is ignored while a pinch holds TOUCH_MULTI.
	 */
	private final int TOUCH_NONE = 0x0;
	private final int TOUCH_SINGLE = 0x1;
	private final int TOUCH_MULTI = 0x2;
	private final int TOUCH_DOUBLE = 0x3;

	private int touchMode = TOUCH_NONE;

	/**
	 * Upper bound given to EPCommonUtil.adjustSampleSize when decodeFile picks an inSampleSize.
	 */
	private int mMaximumTextureSize;	// テクスチャーとして使用可能な画像の最大サイズ(width, height)

	/**
	 * bitmapPreview is the bitmap drawn; the portrait and landscape copies are the sources
	 * rotateImage(int) copies from, so the drawn one can be recycled freely.
	 */
	private Bitmap bitmapPreview = null; // preview image
	private Bitmap bitmapPreviewPortrait = null; //縦表示のpreview image
	private Bitmap bitmapPreviewLandscape = null; //横表示のpreview image
	private Bitmap bitmapFrame = null; // frame image

	/**
	 * A drag sets trans to basePoint plus the finger's offset from touchDownPoint; ACTION_UP then
	 * commits trans into basePoint.
	 */
	private PointF touchDownPoint = new PointF(); // Down時のtouchのx,y
	private Point basePoint = new Point(); //OnDraw時の画像表示center
	private Point trans = new Point(); // 画像中心の表示位置(x,y)
	/**
	 * onScale and setScaleFactor keep this within 1.0 to 8.0; 1.0 means the photo just covers the
	 * paper area.
	 */
	private float scaleFactor = 1.0f; // 表示拡大率
	private float baseScaleFactor = 1.0f; //ピンチ開始時の拡大率

	/**
	 * Source rect for drawBitmap, always the whole current bitmapPreview; it is reset each time
	 * bitmapPreview is replaced.
	 */
	private Rect src = new Rect(); //表示画像サイズ
	private RectF dst = new RectF();

	/**
	 * Set by setImage: 1 when the decoded image is wider than tall, else 0; chooses which stored
	 * copy each rotation step uses.
	 */
	private int previewDirection;  //判定
	public final static int DIRECTION_PORTRAIT = 0;  //Portrait
	public final static int DIRECTION_LANDSCAPE = 1;  //Landscape

	private GestureDetector gesDetect = null;
	private ScaleGestureDetector scaleGesDetect = null;

	/**
	 * True gives an opaque mask; false gives a translucent one so the photo beyond the paper
	 * shows. Touch down and pinch start clear it; double tap and setImage set it.
	 */
	private boolean maskExpandPreview = true; // Paper範囲外のマスクを広く表示する/しない

	// 描画処理EndDrawing Event Handler
	private Handler drawEndHandler = null;
	/**
	 * Both handlers are optional; a null handler simply gets no message.
	 */
	private Handler resizeEventHandler = null;

	/**
	 * Base length in pixels for the frame bitmap decoded by setFrameImage.
	 */
	private int PREVIEW_SIZE = 512;
	/**
	 * Accumulated rotation in degrees; rotateImage(int) keeps only 0, 90, 180 and 270 and resets
	 * any other sum to 0.
	 */
	private int previewRatate = 0;

	/**
	 * When false, onSizeChanged neither rebuilds the preview nor notifies resizeEventHandler.
	 */
	private boolean enableSizeChang = true;

	/**
	 * When true, onDraw paints the photo through watermarkPaint with the watermark filter.
	 */
	private boolean watermarkMode = false;

	Paint watermarkPaint = new Paint();
	/**
	 * Each channel becomes c * 55 / 255 + 200, so 0 maps to 200 and 255 to 255: the photo is drawn
	 * as a faded, light version.
	 */
	LightingColorFilter watermark = new LightingColorFilter(Color.rgb(55, 55, 55), Color.rgb(200, 200, 200));
	/**
	 * Full-alpha paint used when drawing the frame bitmap over the photo.
	 */
	private Paint backgroundPaint = new Paint();


	//ペーパーモードの背景枠表示OFF機能
	private boolean bNeedBorder = true;

	int count = 0;

	//ダブルタップ処理
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Double tap restores the default view: zoom 1 and a recomputed paper rect, which also
		// re-centers trans and basePoint. touchMode is set and cleared within this call, so it
		// never blocks a following drag.
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			EpLog.d("touch", "DOBULE TAP");

			maskExpandPreview = true;
			touchMode = TOUCH_DOUBLE;

			scaleFactor = 1.0f;
			calcPreviewPaperRect(); 		//!<ダブルタップ時に用紙枠を再計算
			invalidate();
			touchMode = TOUCH_NONE;
			return super.onDoubleTap(e);
		}

	};

	//ピンチ処理（Scaling）
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		// Stores the zoom at pinch start so onScale can multiply the gesture's running factor onto
		// it, and makes the mask translucent while scaling.
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			EpLog.d("touch", "onScaleBegin");
			maskExpandPreview = false;
			touchMode = TOUCH_MULTI;	//マルチタッチ
			baseScaleFactor = scaleFactor;
			invalidate();		//!< @brief スケーリング開始時に再描画
			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: base 2.0 and a gesture factor of 1.5 give 3.0; a factor of 0.4 gives 0.8,
			// clamped to 1.0.
			scaleFactor = detector.getScaleFactor() * baseScaleFactor;
			if (scaleFactor < 1.0f) {
				scaleFactor = 1.0f;
			} else if (scaleFactor > 8.0f) {
				scaleFactor = 8.0f;
			}
			EpLog.d("touch", "scaleFactor = " + scaleFactor);
			invalidate(); //!< @brief 画像更新処理
			return super.onScale(detector);
		}

		// Returning to TOUCH_NONE lets the next single-finger down start a drag again.
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			EpLog.d("touch", "onScaleEnd");
			touchMode = TOUCH_NONE;
			invalidate();//!< @brief 更新処理 : スケーリング処理終了
			super.onScaleEnd(detector);
		}

	};

	public EPPreviewImageView(Context context) {
		super(context);
		init(context);
	}

	public EPPreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by both constructors; the detectors are fed from onTouchEvent.
	 */
	private void init(Context context) {
		gesDetect = new GestureDetector(context, onGestureListener);
		scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
		backgroundPaint.setAlpha(255);

		//TextureのメモリサイズをCheck
		mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();
	}

	/**
	 * Saves the shown entry's position and zoom before returning, so the list reflects what is on
	 * screen; imageList must be set.
	 */
	public EPImageList getImageList() {
		// 現在表示しているImageの最新データを保存（座標・スケール等）
		saveImage(imageNo);
		return imageList;
	}

	/**
	 * Clearing the list also frees the preview bitmaps, and redraws only when something was freed.
	 */
	public void setImageList(EPImageList imageList) {
		this.imageList = imageList;
		if (imageList == null) {
			if (resetPreviewImage()) {
				invalidate();
			}
		}
	}

	/**
	 * The rotate list must be parallel to imageList, since setImage and getCurrentImage index both
	 * with the same imageNo.
	 */
	public void setImageList(EPImageList imageList, EPImageList imageListRotate) {
		this.imageList = imageList;
		this.imageListRotate = imageListRotate;
		if (imageList == null) {
			if (resetPreviewImage()) {
				invalidate();
			}
		}
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setResizeEventHandler(Handler resizeEventHandler) {
		this.resizeEventHandler = resizeEventHandler;
	}

	public void setDrawEndHandler(Handler drawEndHandler) {
		this.drawEndHandler = drawEndHandler;
	}

	/**
	 * With images present this rebuilds through setImage with DIRECTION_LANDSCAPE, whose value 1
	 * equals CREATE_PREVIEW, so the paper rect is recomputed in the new orientation and the
	 * preview regenerated.
	 */
	public void setIsPaperLandscape(boolean isPaperLandscape) {
		this.isPaperLandScape = isPaperLandscape;
		if (imageList != null && imageList.size() > 0) {
			setImage(imageNo, DIRECTION_LANDSCAPE);
		}
		else {
			calcPreviewPaperRect(); //!用紙枠の更新
		}
		invalidate();
	}

	public boolean getIsPaperLandscape() {
		return isPaperLandScape;
	}

	public void setWatermarkMode(boolean watermarkMode) {
		this.watermarkMode = watermarkMode;
	}

	public void setSizeChangMode(boolean enableSizeChang) {
		this.enableSizeChang = enableSizeChang;
	}

	/**
	 * Always returns a new bitmap over the given width and height; angle 0 makes a mutable copy,
	 * so the result can be recycled without touching the source.
	 */
	public Bitmap rotateImage(Bitmap bmp, int width, int height, int angle) {	//画像回転-X度
		Bitmap rotationBitmap;
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate((angle));
			rotationBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}
		else {
			rotationBitmap = bmp.copy(bmp.getConfig(), true);
		}    	
		return rotationBitmap;

	}

	/**
	 * Adds the step and picks a source: 90 uses the other-orientation copy unrotated, 180 the own
	 * copy turned 180, 270 the other copy turned 180, any other sum resets to 0 and the own copy.
	 * Example from 0 on a landscape image with step 90 three times: portrait copy, landscape
	 * upside down, portrait upside down. Both copies must exist from setImage.
	 */
	public void rotateImage(int ratate) {

		// Safe to recycle because bitmapPreview is always a copy, never one of the two stored
		// sources.
		if (bitmapPreview != null) {
			bitmapPreview.recycle();
			bitmapPreview = null;

			System.gc();
		}

		previewRatate += ratate;

		if (previewRatate == 90) {
			if (previewDirection == DIRECTION_LANDSCAPE) {
				bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 0);

			} else {
				bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 0);

			}
		}
		else if (previewRatate == 180) {
			if (previewDirection ==  DIRECTION_LANDSCAPE) {
				bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 180);

			} else {
				bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 180);
			}
		}
		else if (previewRatate == 270) {
			if (previewDirection == DIRECTION_LANDSCAPE) {
				bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 180);

			} else {
				bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 180);
			}

		} else {
			previewRatate = 0;
			if (previewDirection == DIRECTION_LANDSCAPE) {
				bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 0);
			} else {
				bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 0);

			}
		}

		//表示範囲,座標の更新
		src.left = 0;
		// The source rect must follow the new bitmap, whose width and height swap between
		// orientations.
		src.top = 0;
		src.right = bitmapPreview.getWidth();
		src.bottom = bitmapPreview.getHeight();

		invalidate();
	}

	/**
	 * At 0 or 180 degrees the bitmap comes from imageList's file, so that entry is saved and
	 * returned; at 90 or 270 it came from imageListRotate's file, so the same view state is
	 * written into that entry instead. Both get the current rotation.
	 */
	public EPImage getCurrentImage() {

		//回転処理のイメージ情報は読み込んだものを使う
		if (previewRatate == 0 || previewRatate == 180) {
			// 現在表示しているImageの最新データを保存（座標・スケール等）
			saveImage(imageNo);
			EPImage image = imageList.get(imageNo);
			image.rotate = previewRatate;

		    return image;
		}
		else { 	
			EPImage image = imageListRotate.get(imageNo);

			image.rotate = previewRatate;

			image.isPaperLandScape = isPaperLandScape;
			image.previewImageRectCenterX = basePoint.x;
			image.previewImageRectCenterY = basePoint.y;
			image.previewImageRectLeft = previewImageRect.left;
			image.previewImageRectTop = previewImageRect.top;
			image.previewImageRectRight = previewImageRect.right;
			image.previewImageRectBottom = previewImageRect.bottom;
			image.previewPaperRectLeft = previewPaperRect.left;
			image.previewPaperRectTop = previewPaperRect.top;
			image.previewPaperRectRight = previewPaperRect.right;
			image.previewPaperRectBottom = previewPaperRect.bottom;
			image.scaleFactor = scaleFactor;

			return image;
		}

	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Also sets baseScaleFactor so the next pinch starts from this value.
	 */
	public void setScaleFactor(float scaleFactor) {
		synchronized (Integer.valueOf(imageNo)) {
			if (scaleFactor < 1.0f) {
				scaleFactor = 1.0f;
			} else if (scaleFactor > 8.0f) {
				scaleFactor = 8.0f;
			}
			this.scaleFactor = scaleFactor;
			baseScaleFactor = scaleFactor;
		}
	}

	/**
	 * Picks paper and image dimensions for the layout: 2 uses the bordered sizes for both, 1 the
	 * full paper size with the borderless image size, other layouts keep the previous values.
	 * Returns false before the view is measured; the fields are still updated, and onSizeChanged
	 * later recomputes the rect.
	 */
	public boolean setPaper(int paperSize, boolean bNeedBorder) {

		final String TAG = "BackgroundView";

		this.bNeedBorder = bNeedBorder;

		MediaInfo.PaperSize_constants pc = new MediaInfo.PaperSize_constants();
		Info_paper infoPaper = pc.getStringIdForFormPrint(paperSize);
		// An unknown paper id falls back to id 3, which is also what gets stored in paperSize.
		if (infoPaper == null) {
			infoPaper = pc.getStringIdForFormPrint(3);
			paperSize = 3;
		}
		if (infoPaper != null) {
			this.paperSize = paperSize;
			if (layout == 2) {
				paperWidth = infoPaper.getPaper_width_boder();
				paperHeight = infoPaper.getPaper_height_boder();
				imageWidth = infoPaper.getPaper_width_boder();
				imageHeight = infoPaper.getPaper_height_boder();
			} else if (layout == 1) {
				paperWidth = infoPaper.getPaper_width();
				paperHeight = infoPaper.getPaper_height();
				imageWidth = infoPaper.getPaper_width_boderless();
				imageHeight = infoPaper.getPaper_height_boderless();
			}
			if(getWidth() != 0  && getHeight() != 0) {
				calcPreviewPaperRect();
			} else{
				EpLog.e(TAG, "setPaper(): width / height = 0.");
				return false;
			}
		}
		return true;
	}

	/**プレビューイメージをクリア
	 * @return true:削除した,false:削除していない
	 */
	public boolean resetPreviewImage() {
		// The portrait and landscape copies are freed only when bitmapPreview exists; the result
		// tells callers whether a redraw is needed.
		if (bitmapPreview != null) {
			bitmapPreview.recycle();
			bitmapPreview = null;
			if(bitmapPreviewPortrait != null) {
				bitmapPreviewPortrait.recycle();
				bitmapPreviewPortrait = null;
			}
			if(bitmapPreviewLandscape != null) {
				bitmapPreviewLandscape.recycle();
				bitmapPreviewLandscape = null;
			}
			System.gc();
			return true;
		} else {
			return false;
		}
	}
	/** フレーム画像をクリア
	 *
	 */
	public void resetFrameImage() {
		// Called before each frame load so the previous frame bitmap is released first.
		if (bitmapFrame != null) {
			bitmapFrame.recycle();
			bitmapFrame = null;
			System.gc();
		}
	}
	/** フレーム画像をセット(asset内の画像ファイルを使用)
	 * @param previewFrameImageName フレーム画像ファイル名
	 * @return true:正常終了
	 * @throws OutOfMemoryError
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public boolean setFrameImage(String previewFrameImageName) throws OutOfMemoryError, IOException, NullPointerException {
		// imageList の Exists を前提
		resetFrameImage();
		// Any OutOfMemoryError, IOException or NullPointerException clears bitmapFrame and is
		// rethrown, so onDraw never paints a half-loaded frame.
		try {
			InputStream in = getResources().getAssets().open(previewFrameImageName);
			// The bounds-only decode consumes the stream; reset returns it to this mark so the
			// real decode starts at the beginning.
			in.mark(0);

			// 画像サイズの計算
			int tmpPreviewSize = PREVIEW_SIZE;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.reset();
			int previewHeight= tmpPreviewSize;
			// Example with a 400 x 560 paper rect: a tall frame gives 716 x 512, a wide frame 512
			// x 365. With an empty paper rect 0f / 0 is NaN, which casts to 0, so bitmapFrame
			// stays null.
			int previewWidth= (int)((float)(tmpPreviewSize*previewPaperRect.height()) / previewPaperRect.width());
			if (options.outWidth > options.outHeight) {
				previewWidth = tmpPreviewSize;
				previewHeight = (int) ((float) (tmpPreviewSize * previewPaperRect.width()) / previewPaperRect.height());
			}

			if (previewWidth != 0 && previewHeight != 0) {
				//フレーム画像をPreviewSize以内に修正
				bitmapFrame = EPImageUtil.loadBitmapWithExif(in, previewWidth, previewHeight, 0, 1);
			} else {
				bitmapFrame = null;
			}
			// Records the frame name on the current entry; with no imageList this throws
			// NullPointerException, handled by the catch below.
			EPImage image = imageList.get(imageNo);
			if (image != null) {
				image.previewFrameImageName = previewFrameImageName;
			}
			return true;
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			bitmapFrame = null;
			throw e;
		}catch (IOException e){
			e.printStackTrace();
			bitmapFrame = null;
			throw e;
		}catch (NullPointerException e){
			e.printStackTrace();
			bitmapFrame = null;
			throw e;
		}

	}
	/** フレーム画像をセット(画像データを使用)
	 * @param bytesFrameImage フレーム画像データ
	 * @return true:正常終了
	 * @throws OutOfMemoryError
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public boolean setFrameImage(byte[] bytesFrameImage) throws OutOfMemoryError, IOException, NullPointerException {

		// imageList の Exists を前提
		resetFrameImage();
		try {
			// A null array fails here with NullPointerException, handled by the catch below.
			ByteArrayInputStream in = new ByteArrayInputStream(bytesFrameImage);
			in.mark(0);

			// 画像サイズの計算
			int tmpPreviewSize = PREVIEW_SIZE;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.reset();
			int previewHeight= tmpPreviewSize;
			// Same sizing as the asset version; this variant does not record a frame name on the
			// image entry.
			int previewWidth= (int)((float)(tmpPreviewSize*previewPaperRect.height()) / previewPaperRect.width());
			if (options.outWidth > options.outHeight) {
				previewWidth = tmpPreviewSize;
				previewHeight = (int) ((float) (tmpPreviewSize * previewPaperRect.width()) / previewPaperRect.height());
			}

			if (previewWidth != 0 && previewHeight != 0) {
				//フレーム画像をPreviewSize以内に修正
				bitmapFrame = EPImageUtil.loadBitmapWithExif(in, previewWidth, previewHeight, 0, 1);
			} else {
				bitmapFrame = null;
			}

			return true;
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			bitmapFrame = null;
			throw e;
		}catch (NullPointerException e){
			e.printStackTrace();
			bitmapFrame = null;
			throw e;
		}
	}

	/**
	 * Validates the index, saves the outgoing entry, optionally restores the new one, ensures a
	 * non-empty image rect, creates the preview file if the entry has none, then decodes it and
	 * builds both orientation copies. Validation failures and NullPointerException return false;
	 * OutOfMemoryError is rethrown. A failed decode only logs and still returns true with
	 * bitmapPreview null.
	 */
	public boolean setImage(int imageNo, int direction) throws OutOfMemoryError {
		final String TAG = "BackgroundView";
		// The lock is the boxed index before the switch, taken before this.imageNo changes.
		synchronized (Integer.valueOf(this.imageNo)) {
			try {
				// imageList の Exists を前提
				if (imageList == null) {
					EpLog.e(TAG, "SetImage(): imageList is null.");
					// The bare Exception jumps to the catch that logs and returns false.
					throw new Exception();
				}
				// imageNo の 正当性チェック
				if (imageNo < 0 || imageNo >= imageList.size()) {
					EpLog.e(TAG, "SetImage(): Out of imageList index.");
					throw new Exception();
				}
				// 現在表示しているImageの最新データを保存（座標・スケール等）
				if (imageNo != this.imageNo) {
					// The outgoing index is saved only while it is still inside the list, which
					// may have shrunk since it was set.
					if (this.imageNo < imageList.size()) {
						if (saveImage(this.imageNo) == false) {
							EpLog.e(TAG, "SetImage(): saveImage() return false.");
							throw new Exception();
						}
					}
				}
				this.imageNo = imageNo;

				// 表示対象画像
				EPImage image = imageList.get(imageNo);
				// A null or shorter imageListRotate ends in a false return through the catch
				// blocks.
				EPImage rotateImage = imageListRotate.get(this.imageNo);
				// 画像エントリから情報取得(座標)
				if (direction == RESTORE_PREVIEW) {
					if (restoreImage(image, this.imageNo) == false) {
						EpLog.e(TAG, "SetImage(): restoreImage() return false.");
						throw new Exception();
					}
				}

				// preview用bitmap生成
				// paper範囲を計算 無ければRebuild用のcreatePreviewImageで行う
				int previewWidth = (int) previewImageRect.width(); //画像表示範囲
				int previewHeight = (int) previewImageRect.height();
				// RESTORE keeps the restored paper rect unless the saved image rect is empty;
				// CREATE and RESET always recompute it.
				if (direction == CREATE_PREVIEW || direction == RESET_PREVIEW
						|| previewWidth == 0 || previewHeight == 0) {
					// 0:RESTORE
					// 1:CREATE
					// 2:RESET
					if (direction == RESET_PREVIEW) {
						// Example: a 4000 x 3000 source gives a landscape paper; 3000 x 4000 or a
						// square gives portrait.
						if (image.srcWidth > image.srcHeight) {
							isPaperLandScape = true;
						} else {
							isPaperLandScape = false;
						}
						scaleFactor = 1.0f;
						baseScaleFactor = 1.0f;
					}
					calcPreviewPaperRect();

					previewWidth = (int) previewImageRect.width();
					previewHeight = (int) previewImageRect.height();
					if (previewWidth == 0 || previewHeight == 0) {
						EpLog.e(TAG, "SetImage(): previewImageRect width/height = 0.");
						throw new Exception();
					}
				}
				// Frees the old bitmaps before decoding new ones to limit peak memory.
				resetPreviewImage();
				boolean rebuild = false;
				// Every direction except RESTORE asks the creator to rebuild.
				if (direction != RESTORE_PREVIEW) {
					rebuild = true;
				}
				EPImageCreator imageCreator = new EPImageCreator();
				// An existing file name is reused; decodeFile reads image.previewImageFileName
				// afterwards either way.
				if (image.previewImageFileName == null || image.previewImageFileName.length() == 0) {
					imageCreator.createPreviewImage(image,rotateImage, previewWidth, previewHeight, color, rebuild);
				}
				bitmapPreview = decodeFile(image.previewImageFileName);

				if (bitmapPreview != null) {
					// 表示範囲,座標の更新
					src.left = 0;
					src.top = 0;
					src.right = bitmapPreview.getWidth();
					src.bottom = bitmapPreview.getHeight();
					// A freshly decoded bitmap is unrotated, so the rotation count starts over.
					previewRatate = 0;
					// Example: a 1600 x 1200 decode is landscape, so the landscape copy is this
					// bitmap and the portrait copy comes from the rotate entry's file;
					// previewDirection becomes 1.
					if (image.decodeWidth> image.decodeHeight ) {
						bitmapPreviewPortrait = decodeFile(rotateImage.previewImageFileName);
						bitmapPreviewLandscape = bitmapPreview.copy(bitmapPreview.getConfig(), true);
						previewDirection = 1;
					}
					else {
						bitmapPreviewPortrait = bitmapPreview.copy(bitmapPreview.getConfig(), true);
						bitmapPreviewLandscape = decodeFile(rotateImage.previewImageFileName);
						previewDirection = 0;
					}

				}
				else {
					EpLog.e(TAG, "SetImage(): Couldn't decode bitmapPreview.");
				}

				// A newly loaded image starts with the opaque mask.
				maskExpandPreview = true;
			} catch (NullPointerException e) {
				EpLog.e(TAG, "SetImage(): NullPointerException");
				return false;
			} catch (OutOfMemoryError e) {
				EpLog.e("BackgrandView", "SetImage(): OutOfMemoryError.");
				throw e;
			} catch (Exception e) {
				EpLog.e(TAG, "SetImage(): Exception");
				return false;
			}
		}
		EpLog.i(TAG, "SetImage(): imageNo = " + this.imageNo);
		return true;
	}

	// 画像ファイルをデコードし、Viewサイズを超える場合は縮小する
	private Bitmap decodeFile(String name) {
		// Two passes: a bounds-only decode to pick inSampleSize from the texture limit, then the
		// real decode. The result is shrunk, never enlarged, to fit the view.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(name, options);
		options.inJustDecodeBounds = false;

		options.inSampleSize = EPCommonUtil.adjustSampleSize(mMaximumTextureSize, 1, options.outWidth, options.outHeight);
		options.inMutable = true;
		// inMutable set above makes this decode return a mutable bitmap.
		bitmap = BitmapFactory.decodeFile(name, options);

		if (null != bitmap) {
			// できあがってたらOK
			float viewWidth = getWidth(), viewHeight = getHeight();
			float bm_width= options.outWidth;
			float bm_height = options.outHeight;
			if (viewWidth > 0 && viewHeight > 0 && bm_width > 0 && bm_height > 0) {

				float scale;
				// The smaller ratio fits both sides. Example: view 1080 x 1920, bitmap 2000 x 1500
				// gives 0.54 and 1.28, so 0.54 and an output of 1080 x 810.
				if (viewWidth / bm_width < viewHeight / bm_height) {
					scale = viewWidth / bm_width;
				} else {
					scale = viewHeight / bm_height;
				}

				int out_width = (int) (bm_width * scale);
				int out_height = (int) (bm_height * scale);

				// Only scale-downs replace the decoded bitmap; the original is recycled once the
				// scaled copy exists.
				if (scale < 1.0f) {
					Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, out_width, out_height, true);
					if (null != outBitmap) {
						bitmap.recycle();
						bitmap = outBitmap;
					}
				}
			}

		}
		return bitmap;
	}

	// image情報をSaveする
	private boolean saveImage(int imageNo) {
		// Copies the view's orientation, centers, both rects and zoom into the entry; a null entry
		// returns false, a null imageList throws.
		final String TAG = "BackgroundView";
		EPImage image = imageList.get(imageNo);
		if (image == null) {
			EpLog.e(TAG, "saveImage(): image is null.");
			return false;
		}
		image.isPaperLandScape = isPaperLandScape;
		image.previewImageRectCenterX = basePoint.x;
		image.previewImageRectCenterY = basePoint.y;
		image.previewImageRectLeft = previewImageRect.left;
		image.previewImageRectTop = previewImageRect.top;
		image.previewImageRectRight = previewImageRect.right;
		image.previewImageRectBottom = previewImageRect.bottom;
		image.previewPaperRectLeft = previewPaperRect.left;
		image.previewPaperRectTop = previewPaperRect.top;
		image.previewPaperRectRight = previewPaperRect.right;
		image.previewPaperRectBottom = previewPaperRect.bottom;
		image.scaleFactor = scaleFactor;
		// imageListにも書き込み
		imageList.set(imageNo, image);
		return true;
	}

	// 保存済みのスケール・座標を復元
	private boolean restoreImage(EPImage image, int imageNo) {
		// Both trans and basePoint take the saved center, so drawing and the next drag start from
		// the restored position.
		final String TAG = "BackgroundView";
		if (image == null) {
			EpLog.e(TAG, "restoreImage(): image is null.");
			return false;
		}
		isPaperLandScape = image.isPaperLandScape;

		trans.x = image.previewImageRectCenterX;
		trans.y = image.previewImageRectCenterY;
		basePoint.x = trans.x;
		basePoint.y = trans.y;
		previewPaperRect.left = image.previewPaperRectLeft;
		previewPaperRect.top = image.previewPaperRectTop;
		previewPaperRect.right = image.previewPaperRectRight;
		previewPaperRect.bottom = image.previewPaperRectBottom;
		previewImageRect.left = image.previewImageRectLeft;
		previewImageRect.top = image.previewImageRectTop;
		previewImageRect.right = image.previewImageRectRight;
		previewImageRect.bottom = image.previewImageRectBottom;
		scaleFactor = image.scaleFactor;

		return true;
	}

	public void redraw(int x, int y, float scaleFactor, int rotate) {	//画像回転-X度
		// Applies an external center and zoom; unlike setScaleFactor it does not clamp. A non-zero
		// rotate is added as a step through rotateImage, which also invalidates.
		this.trans.x = x;
		this.trans.y = y;
		this.basePoint.x = trans.x;
		this.basePoint.y = trans.y;
		this.scaleFactor = scaleFactor;

		if (rotate == 0) {
			invalidate();
		}
		else {
			rotateImage(rotate);
		}

	}
	public void redraw(float scaleFactor, int rotate) {	//画像回転-X度

		// Keeps the current center and changes only zoom and rotation.
		this.scaleFactor = scaleFactor;

		if (rotate == 0) {
			invalidate();
		}
		else {
			rotateImage(rotate);
		}

	}
	public void redraw(int x, int y) {
		// Moves the center only, also committing it to basePoint so a following drag starts there.
		this.trans.x = x;
		this.trans.y = y;
		this.basePoint.x = trans.x;
		this.basePoint.y = trans.y;
		invalidate();
	}

	public Point getCenterPos() {
		// Returns the live trans object; changing it moves the image on the next draw.
		return trans;
	}
	public int getRatate() {
		return previewRatate;
	}
	public float getScale() {
		return scaleFactor;
	}
	private boolean calcPreviewPaperRect() {
		// Fits the paper's aspect ratio into 80 percent of the view and centers it, then derives
		// the image rect and the margins in view pixels. It returns false while the view has no
		// size.
		final String TAG = "BackgroundView";
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth != 0 && viewHeight != 0) {
			float margin = 0.8f;
			int previewWidth, previewHeight; // 用紙枠の幅、高さ
			int imageRectWidth, imageRectHeight; // 画像枠の幅、高さ
			if (paperWidth <= 0 || paperHeight <= 0) {
				// Defaults used when setPaper has not supplied dimensions.
				paperWidth = 2892; //# プリントの用紙サイズ:予備データ
				paperHeight = 4125; //
			}

			// layout 4 は正方形の用紙枠
			if (layout == 4) {
				// Layout 4 uses 80 percent of the shorter view side for a square paper.
				if(getHeight() > getWidth()){
					previewWidth = (int) (viewWidth * (double) margin);
				}else {
					previewWidth = (int) (viewHeight * (double) margin);
				}
				imageRectWidth = (int) ((float) (imageWidth * previewWidth) / paperWidth);
				imageRectHeight = (int) ((float) (imageHeight * previewWidth) / paperHeight);
				previewHeight = previewWidth;
			} else {
				// Paper dimensions are stored portrait, so landscape uses paperWidth / paperHeight
				// for height over width. Example: width 800 gives a fitted height of 561 for 2892
				// x 4125.
				if (isPaperLandScape == true) {
					previewWidth = (int) (viewWidth * (double) margin);
					int fitHeight = (int) ((float) (previewWidth * paperWidth) / paperHeight);
					imageRectWidth = (int) ((float) (previewWidth * imageWidth) / paperWidth);
					imageRectHeight = (int) ((float) (fitHeight * imageHeight) / paperHeight);
					previewHeight = (int) (viewHeight * (double) margin);
					if (fitHeight > previewHeight) {
						previewWidth = (int) ((float) (previewHeight * paperHeight) / paperWidth);
						imageRectWidth = (int) ((float) (imageWidth * previewWidth) / paperWidth);
						imageRectHeight = (int) ((float) (imageHeight * previewHeight) / paperHeight);
					} else {
						previewHeight = fitHeight;
					}
				} else {
					// Example: view 1000 x 1600 with 2892 x 4125 gives height 1280 and fitted
					// width 897; that exceeds 800, so the width becomes 800 and the height 1141.
					previewHeight = (int) (viewHeight * (double) margin);
					int fitWidth = (int) ((float) (previewHeight * paperWidth) / paperHeight);
					imageRectWidth = (int) ((float) (fitWidth * imageWidth) / paperWidth);
					imageRectHeight = (int) ((float) (previewHeight * imageHeight) / paperHeight);
					previewWidth = (int) (viewWidth * (double) margin);
					if (fitWidth > previewWidth) {
						previewHeight = (int) ((float) (previewWidth * paperHeight) / paperWidth);
						imageRectHeight = (int) ((float) (imageHeight * previewHeight) / paperHeight);
						imageRectWidth = (int) ((float) (imageWidth * previewWidth) / paperWidth);
					} else {
						previewWidth = fitWidth;
					}
				}
			}
			// Centers the rect; for the example above it starts at (100, 229).
			previewPaperRect.left = (viewWidth - previewWidth) / 2;
			previewPaperRect.top = (viewHeight - previewHeight) / 2;
			previewPaperRect.right = previewPaperRect.left + previewWidth;
			previewPaperRect.bottom = previewPaperRect.top + previewHeight;

			// Keeps the layout 4 rect square about its center using the shorter side.
			if (layout == 4) {
				int PreviewPaperRectWidth = previewPaperRect.width();
				int PreviewPaperRectHeight = previewPaperRect.height();
				// 短い辺に合わせて正方形にする
				if(PreviewPaperRectHeight > PreviewPaperRectWidth){
					previewPaperRect.bottom = previewPaperRect.centerY()+(PreviewPaperRectWidth/2);
					previewPaperRect.top = previewPaperRect.centerY()-(PreviewPaperRectWidth/2);
				}
				else {
					previewPaperRect.right = previewPaperRect.centerX()+(PreviewPaperRectHeight/2);
					previewPaperRect.left = previewPaperRect.centerX()-(PreviewPaperRectHeight/2);
				}
			}

			// Re-centers the photo on the paper, discarding any previous drag offset.
			trans.x = (previewPaperRect.right - previewPaperRect.left) / 2 + previewPaperRect.left;
			trans.y = (previewPaperRect.bottom - previewPaperRect.top) / 2 + previewPaperRect.top;
			basePoint.x = trans.x;
			basePoint.y = trans.y;
			// A new object is assigned here, so references to the old previewImageRect no longer
			// follow it.
			previewImageRect = new RectF(previewPaperRect);
			// In layout 1 the image rect takes the borderless image size, centered in the view.
			if (layout == 1) {
				previewImageRect.left = (viewWidth - imageRectWidth) / 2;
				previewImageRect.top = (viewHeight - imageRectHeight) / 2;
				previewImageRect.right = previewImageRect.left + imageRectWidth;
				previewImageRect.bottom = previewImageRect.top + imageRectHeight;
			}

			// preview余白部分計算
			MediaInfo.PaperSize_constants pc = new MediaInfo.PaperSize_constants();
			Info_paper info_paper = pc.getStringIdForFormPrint(paperSize);

			// Layout 1: left and top are negated paper offsets, right mirrors left, bottom is what
			// remains of the borderless height after the paper height and top.
			if (layout == 1) {
				leftMargin = -info_paper.getLeftMargin();
				topMargin = -info_paper.getTopMargin();
				rightMargin = leftMargin;
				bottomMargin = info_paper.getPaper_height_boderless()
						- info_paper.getPaper_height() - topMargin;

				// A local factor converting paper units to view pixels, unrelated to the zoom
				// field. Example: 800 / 2892 turns a 100 unit margin into 27 pixels.
				float scaleFactor = (float) (previewPaperRect.width())
						/ (float) (paperWidth);

				topMargin = (int) (topMargin * scaleFactor);
				leftMargin = (int) (leftMargin * scaleFactor);
				rightMargin = (int) (rightMargin * scaleFactor);
				bottomMargin = (int) (bottomMargin * scaleFactor);
			} else {
				// Other layouts use the paper's border margins with the same conversion.
				float scaleFactor = (float) (previewPaperRect.width())
						/ (float) (paperWidth);
				leftMargin = (int) (info_paper.getBorderLeftMargin() * scaleFactor);
				topMargin = (int) (info_paper.getBorderTopMargin() * scaleFactor);
				rightMargin = (int) (info_paper.getBorderRightMargin() * scaleFactor);
				bottomMargin = (int) (info_paper.getBorderBottomMargin() * scaleFactor);
			}
		} else {
			EpLog.e(TAG, "calcPreviewPaperRect(): width / height = 0.");
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index so secondary-pointer actions map to their base values.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointCnt = event.getPointerCount();
		switch (action) {
			// タッチダウン
			case MotionEvent.ACTION_DOWN:
				// Any touch makes the mask translucent so the photo outside the paper is visible
				// while adjusting.
				maskExpandPreview = false;
				// 初回検知
				if ((touchMode == TOUCH_NONE) && (pointCnt == 1)) {
					touchDownPoint.set(event.getX(), event.getY());
					touchMode = TOUCH_SINGLE;
					EpLog.d("touch", "DOWN: event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
					invalidate(); //更新処理
				}
				break;
			// タッチアップ
			case MotionEvent.ACTION_UP:
				if (touchMode == TOUCH_SINGLE) {
					EpLog.d("touch", "UP");
					touchMode = TOUCH_NONE;
					// Commits the dragged center so the next drag continues from it.
					basePoint.x = trans.x;
					basePoint.y = trans.y;
					invalidate(); //更新処理
				}
				break;
			// ドラッグ（イメージの移動）
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_SINGLE) {
					// タッチムーブ中で、ポインターが一つの場合
					if (bitmapPreview != null) {
						// Example: down at (300, 400), base (500, 700), finger now at (320, 390)
						// gives trans (520, 690).
						trans.x = (int) (event.getX() - touchDownPoint.x + basePoint.x);
						trans.y = (int) (event.getY() - touchDownPoint.y + basePoint.y);
						if (scaleFactor >= 1.0f) {
							// Pulls trans back so the photo still covers the paper; rect is the
							// shared tempRect, used only here.
							RectF rect = getDrawRect(previewPaperRect, scaleFactor, bitmapPreview.getWidth(),
									bitmapPreview.getHeight(),  trans, (layout == 1));
							checDrawRect(previewPaperRect, rect, trans);
						}
						EpLog.d("touch", "MOVE: trans.x = " + trans.x + ", trans.y = " + trans.y);
						invalidate(); //更新
					}
				}
				break;
		}
		// ポインタが一つの時はダブルタップを処理
		if (pointCnt == 1) {
			// Single-pointer events go only to the double-tap detector, multi-pointer events only
			// to the pinch detector.
			gesDetect.onTouchEvent(event);
		}
		// ポインタが二つ以上の時はピンチイン・アウトを処理
		if (pointCnt >= 2) {
			try {
				// An IllegalArgumentException from the detector is logged and dropped; the method
				// still returns true to keep receiving the gesture.
				scaleGesDetect.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				// 例外を捕捉してログ出力
				e.printStackTrace();
				EpLog.e("ScaleGestureDetector", "IllegalArgumentException." );
			}
		}
		return true;
	}

	public void setEnableShowPreview(boolean enableShowPreview) {
		this.enableShowPreview = enableShowPreview;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Regenerates the preview for the new size with CREATE_PREVIEW, which recomputes the paper
		// rect; with no image list setImage just returns false. OutOfMemoryError is printed and
		// not rethrown.
		super.onSizeChanged(w, h, oldw, oldh);
		if(enableSizeChang) {
			try {
				setImage(imageNo, CREATE_PREVIEW);
			} catch (OutOfMemoryError e){
				e.printStackTrace();
			}
			if (resizeEventHandler != null) {
				resizeEventHandler.sendEmptyMessage(RESIZE_EVENT);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw order: frame-driven paper adjustment, white paper, photo, frame overlay, mask,
		// border band, black outline, then the draw-end message.
		synchronized (Integer.valueOf(imageNo)) {
			super.onDraw(canvas);

			Rect bitmapFrameRect = new Rect();

			if (bitmapFrame != null) {
				bitmapFrameRect.left = 0;
				bitmapFrameRect.top = 0;
				// The frame source rect stops one pixel short of the bitmap's width and height.
				bitmapFrameRect.right = bitmapFrame.getWidth() - 1;
				bitmapFrameRect.bottom = bitmapFrame.getHeight() - 1;
				// フレーム画像に合わせて用紙枠領域を補正する
				int width = previewPaperRect.width();
				int height =	previewPaperRect.height();
				int cx = previewPaperRect.centerX();
				int cy = previewPaperRect.centerY();
				// If the frame's orientation differs from the paper rect's, width and height are
				// swapped about the center. This changes the field itself, so touch clamping
				// afterwards uses the swapped rect.
				if ((bitmapFrameRect.width() > bitmapFrameRect.height() && width < height)
						|| (bitmapFrameRect.width() < bitmapFrameRect.height() && width > height)) {
					previewPaperRect.left = cx - height/2;
					previewPaperRect.top = cy - width/2;
					previewPaperRect.right = previewPaperRect.left + height;
					previewPaperRect.bottom = previewPaperRect.top + width;
				}
			}
			// 背景色の指定
			if (layout != 4) {
				paint.setColor(Color.WHITE);
				canvas.drawRect(previewPaperRect, paint);
			}
			// 写真の描画(paper範囲内)-----------------------------------------
			if (enableShowPreview) {
				if (bitmapPreview != null) {
					if (dst != null && bitmapPreview != null) {
						// Recomputed every frame; when checDrawRect had to move trans, the rect is
						// computed again from the corrected center.
						previewImageRect.set(getDrawRect(previewPaperRect, scaleFactor, bitmapPreview.getWidth(),
								bitmapPreview.getHeight(), trans, layout == 1));
						if (!checDrawRect(previewPaperRect, previewImageRect, trans)) {
							previewImageRect.set(getDrawRect(previewPaperRect, scaleFactor,
									bitmapPreview.getWidth(),  bitmapPreview.getHeight(),  trans, layout == 1));
						}
					}
					if (watermarkMode) {
						watermarkPaint.setColorFilter(watermark);
						canvas.drawBitmap(bitmapPreview, src, previewImageRect, watermarkPaint);
					} else {
						canvas.drawBitmap(bitmapPreview, src, previewImageRect, null);
					}
				}
			}

			if (bitmapFrame != null) {
				// The frame is stretched over the paper rect on top of the photo.
				canvas.drawBitmap(bitmapFrame, bitmapFrameRect, previewPaperRect, backgroundPaint);
			}
			// 用紙以外の部分にマスクをかける-----------------------------------------
			if (layout == 4) {
				if (maskExpandPreview) {
					paint.setColor(0xffcecece);
				} else {
					paint.setColor(0xddcecece);
				}
				int PaperRect;
				if(previewPaperRect.height() > previewPaperRect.width()) {
					PaperRect = previewPaperRect.width() / 2;
				}
				else{
					PaperRect = previewPaperRect.height() / 2;
				}
				int radius = (int)(PaperRect * 43 / 116f);
				canvas.drawCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), radius, paint);
				Path circle = new Path();
				//Stencil circle composition
				circle.addCircle(previewPaperRect.centerX() , previewPaperRect.centerY() ,
						PaperRect , Path.Direction.CCW );
				// Clipping out the outer circle limits the following drawPaint to everything
				// outside that circle, masking the area around the round paper.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// clipOutPath exists only from API 26; older levels get the same outside
					// region with an XOR clip.
					canvas.clipOutPath(circle);
				} else {
					canvas.clipPath(circle , Region.Op.XOR);
				}
				canvas.drawPaint(paint);
			} else {
				// A paper rect with any edge at 0, such as one never computed, gets no mask.
				if (previewPaperRect.left == 0 || previewPaperRect.top == 0 || previewPaperRect.right == 0 || previewPaperRect.bottom == 0) {
					// 用紙レイアウトが不正なの場合は、何もしない
					;
				} else {
					if (maskExpandPreview) {
						paint.setColor(0xffcecece);
					} else {
						paint.setColor(0x80cecece);
					}
					// Four rects cover the view outside the paper widened by the margins; both
					// horizontal sides use leftMargin.
					canvas.drawRect(0, 0, previewPaperRect.left - leftMargin, getHeight(), paint);
					canvas.drawRect(previewPaperRect.left - leftMargin, 0, previewPaperRect.right + leftMargin, previewPaperRect.top - topMargin, paint);
					canvas.drawRect(previewPaperRect.right + leftMargin, 0, getWidth(), getHeight(), paint);
					canvas.drawRect(previewPaperRect.left - leftMargin, previewPaperRect.bottom + bottomMargin, previewPaperRect.right + leftMargin, getHeight(), paint);

					// 用紙周辺を枠で囲む
					if (enableShowPreview) {
						// The band between paper and margins is white for layout 2 and
						// mask-colored for layout 1; other layouts keep the paint's current color.
						if (layout == 2) {
							paint.setColor(Color.WHITE);
						} else if (layout == 1) {
							if (maskExpandPreview) {
								paint.setColor(0xffcecece);
							} else {
								paint.setColor(0x80cecece);
							}
						}

						// Layout 1 always draws the band; other layouts only when setPaper asked
						// for a border.
						if(bNeedBorder || (layout == 1)) {
							canvas.drawRect(previewPaperRect.left - leftMargin, previewPaperRect.top - topMargin, previewPaperRect.left, previewPaperRect.bottom + bottomMargin, paint);
							canvas.drawRect(previewPaperRect.left, previewPaperRect.top - topMargin, previewPaperRect.right, previewPaperRect.top, paint);
							canvas.drawRect(previewPaperRect.right, previewPaperRect.top - topMargin, previewPaperRect.right + leftMargin, previewPaperRect.bottom + bottomMargin, paint);
							canvas.drawRect(previewPaperRect.left, previewPaperRect.bottom, previewPaperRect.right, previewPaperRect.bottom + bottomMargin, paint);
						}
					}
				}
			}
			if (enableShowPreview) {
				if (bitmapPreview != null) {
					// The previous style is restored so later fills on this paint are not drawn as
					// outlines.
					Paint.Style style = paint.getStyle();
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.BLACK);
					canvas.drawRect(previewPaperRect, paint);
					paint.setStyle(style);
				}
			}
			if (drawEndHandler != null) {
				// One message per draw, even when nothing changed, with imageNo in arg1.
				Message msg = new Message();
				msg.what = ALL_REFRESH_DRAW_END; // 描画処理終了(全体)
				msg.arg1 = imageNo;
				drawEndHandler.sendMessage(msg);
				EpLog.e("BackgroundView", "onDraw(): Send message imageNo = " + imageNo);
			}
		}

	}

	// 使用する画像データをサイズ/開始座標/倍率から計算
	// 画像表示領域設定
	private RectF getDrawRect(Rect paper, float scaleFactor, float bitmapWidth, float bitmapHeight, Point base, boolean bNoMargin) {
		final String TAG = "EPPreviewImageView";
		// Layout 1: the area is the paper widened by the margins, zoomed by scaleFactor; the
		// bitmap is scaled by the larger ratio to cover it, centered, then offset by base's
		// distance from the area's center. Example: area 800 x 1141 with a 1000 x 1000 bitmap
		// gives ratios 0.8 and 1.141, so 1141 x 1141, and 170.5 pixels overhang each side.
		if (bNoMargin) {
			// top/bottom left/right 
			tempRect.set(paper.left - leftMargin, paper.top - topMargin, paper.right + rightMargin, paper.bottom
					+ bottomMargin);
			// trans.x、trans.yからの距離
			float dx = base.x - (tempRect.width() / 2.0f + tempRect.left);
			float dy = base.y - (tempRect.height() / 2.0f + tempRect.top);
			// 座標のtrimming


			float rWidth = tempRect.width() * scaleFactor;
			float rHeight = tempRect.height() * scaleFactor;
			float scale;
			if (rWidth / bitmapWidth > rHeight / bitmapHeight) {
				scale = rWidth / bitmapWidth;
			} else {
				scale = rHeight / bitmapHeight;
			}
			float gw = bitmapWidth * scale;
			float gh = bitmapHeight * scale;
			// 幅と高さの差分の半分
			float rw = (rWidth - gw) / 2.0f;
			float rh = ( rHeight - gh) / 2.0f;

			float cx = tempRect.left - (rWidth - tempRect.width()) / 2.0f;
			float cy = tempRect.top - (rHeight - tempRect.height()) / 2.0f;

			tempRect.set(rw, rh, gw + rw, gh + rh);

			tempRect.offset(cx + dx, cy + dy);
		} else {
			// Other layouts cover the paper itself, then zoom. Example: paper 800 x 1141, bitmap
			// 1500 x 1000, zoom 2: cover scale 1.141 gives 1711.5 x 1141, zoomed to 3423 x 2282,
			// centered on the paper before the offset.
			float pWidth = paper.width();
			float pHeight = paper.height();
			float scale;
			if (pWidth / bitmapWidth > pHeight / bitmapHeight) {
				scale = pWidth / bitmapWidth;
			} else {
				scale = pHeight / bitmapHeight;
			}
			float gw = bitmapWidth * scale * scaleFactor;
			float gh = bitmapHeight * scale * scaleFactor;
			// 拡大後の画像の左上位置
			float cx = paper.left - (gw - pWidth) / 2.0f;
			float cy = paper.top - (gh - pHeight ) / 2.0f;
			// top/bottom left/right 
			tempRect.set(paper.left - leftMargin, paper.top - topMargin, paper.right + rightMargin, paper.bottom
					+ bottomMargin);
			// trans.x、trans.yからの距離
			float dx = base.x - (tempRect.width() / 2.0f + tempRect.left);
			float dy = base.y - (tempRect.height() / 2.0f + tempRect.top);

			tempRect.set(cx, cy, gw + cx, gh + cy);

			tempRect.offset(dx, dy);
			EpLog.d(TAG, "getDrawRect: " + src + " ImageRect: " + tempRect + " PaperRect: " + paper + " trans: " + base + " scale: " + scaleFactor);
		}
		// The same tempRect object is returned on every call.
		return tempRect;
	}

	/**画像位置補正
	 * @param paper 用紙サイズ
	 * @param image 画像サイズ
	 * @param trans 画像中心位置
	 * @return true:補正なし,false:補正した
	 */
	private boolean checDrawRect(Rect paper, RectF image, Point trans) {
		// Moves trans by the gap wherever an image edge lies inside the paper; the rect passed in
		// is not changed, so callers compute it again. Example: image.left 20 pixels right of
		// paper.left moves trans.x left by 20. Returns true only when trans is unchanged.
		int x = trans.x;
		int y = trans.y;

		if (image.left > paper.left) {
			trans.x = (int) (trans.x - (image.left - paper.left));
		}
		if (image.top > paper.top) {
			trans.y = (int) (trans.y - (image.top - paper.top));
		}
		// Left and right checks both run; when the image is narrower than the paper both shifts
		// apply.
		if (image.right < paper.right) {
			trans.x = (int) (trans.x + (paper.right - image.right));
		}
		if (image.bottom < paper.bottom) {
			trans.y = (int) (trans.y + (paper.bottom - image.bottom));
		}
		if (x == trans.x && y == trans.y) {
			return true;
		} else {
			return false;
		}
	}

}

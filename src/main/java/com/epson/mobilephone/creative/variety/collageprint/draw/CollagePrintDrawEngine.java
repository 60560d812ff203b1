/*
 * Renders and edits one collage page on an Android Canvas, keeping the page's layout data and its
 * drawing helpers in step. setDrawElement builds one frame, cut line, inner cut line and photo
 * helper per photo slot of the layout. initObjects fits the paper rectangles into the current
 * canvas size and rescales every helper. It runs lazily whenever mCanvasRect is empty or, in
 * drawLayoutCanvas, whenever the canvas size changes. loadContents fetches bitmaps and hands them
 * to setContents, which attaches them to photos and creates text, stamp and image objects for ids
 * that are not yet built. Touch, move, scale and rotate calls change the selected frame photo or
 * object, and feedbackContents copies those edits back into the layout data before anything is
 * rebuilt.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDiscLabelData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDrawData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskLoadContents;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.BitmapUtils;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//共通
public class CollagePrintDrawEngine
{

	String LOGTAG = "CollagePrintDrawEngine";

	String DRAW_ENGINE_NAME = "AOKAGE";
	String DRAW_ENGINE_VERSION = "001.00.00";

	/**
	 * Chooses how much editing chrome is drawn. MODE_DRAW_ONLY clips disc labels to a ring and
	 * draws no frame outlines or circle strokes. MODE_EDIT_AND_DRAW draws frames and a white inner
	 * disc. MODE_DRAW_CUTLINE draws the cut lines of each filled photo and no frames. Only
	 * MODE_EDIT_AND_DRAW decodes the location placeholder bitmap in the constructor.
	 */
	public enum DRAW_MODE
	{
		MODE_DRAW_ONLY, MODE_EDIT_AND_DRAW, MODE_DRAW_CUTLINE
	} // 描画のみ or 編集＆描画＆カット線の描画

	/**
	 * Selects which DrawPaper drawPaper paints as the sheet, and which scaled rectangle
	 * initObjects copies into mClipBackgroundRect. With DARW_NON that rectangle stays empty, so
	 * the background pattern and image are drawn without a rectangular clip.
	 */
	public enum DRAW_PAPER
	{
		// 外枠背景を描画しない
		DARW_NON,
		// 出力用紙を外枠背景に描画する
		DARW_BL,
		// プレビュー用紙を外枠背景に描画する
		DARW_PS,
		// 編集用紙を外枠背景に描画する
		DARW_PA,
	}

	/**
	 * With WITH_TRAY, initObjects sets up mDrawOuterTray from the PS rectangle and the first photo
	 * slot, and drawLayoutCanvas paints it below the photos. In the editing modes it also clips
	 * all later drawing to the PS rectangle. Several ID card branches also test this value.
	 */
	public enum DRAW_TRAY
	{
		// トレイ付き
		WITH_TRAY,
		// トレイ無し
		NO_TRAY,
	}

	public enum COORDINATE_ORIGIN
	{
		ORIGIN_CV,
		ORIGIN_BL,
		ORIGIN_PS,
		ORIGIN_PA,
	}

	/**
	 * Picks which paper rectangle clipCanvas clips to before drawing. CLIP_NON skips the clip. The
	 * setting is ignored whenever a disc label outer diameter is positive, because the circular
	 * clip is used in its place.
	 */
	public enum CANVAS_CLIP
	{
		CLIP_NON, CLIP_BL, CLIP_PS, CLIP_PA,
	}

	/**
	 * When APF_ON, photos and images are drawn and fetched with the flag set to true. That flag
	 * selects the second bitmap each helper was given, which setContents loads under the "_APF"
	 * key.
	 */
	public enum EFFECT_APF
	{
		APF_OFF, APF_ON,
	}

	public enum SELECT_STATE
	{
		STATE_NO_SELECT, STATE_PHOTO_AND_TOUCH_OUT_FRAME, STATE_PHOTO_AND_TOUCH_IN_FRAME,
	}

	// レイアウトデータ
	protected CollageLayoutData mLayoutData;
	// 用紙情報
	private CollagePaperData mPaperData;
	// BL
	protected DrawPaper mDrawPaperBL;
	// PS
	protected DrawPaper mDrawPaperPS;
	// PA
	protected DrawPaper mDrawPaperPA;
	// 外枠背景
	protected DrawOuterTray mDrawOuterTray;
	// 背景
	protected DrawBackground mDrawBackground;
	// フレーム
	private ArrayList<DrawFrame> mDrawFrameList;
	// カット線
	private ArrayList<DrawCutline> mDrawCutlineList;
	// カット線(内側)
	private ArrayList<DrawInnerCutline> mDrawInnerCutlineList;
	// 写真
	protected ArrayList<DrawPhoto> mDrawPhotoList;
	/**
	 * Carries photo helpers that already hold bitmaps across a setDrawElement rebuild. Slot i
	 * holds the photo for clip index i + 1, and setupObjectsFramePhoto copies each slot's bitmaps
	 * into the new helper with the same clip index. Each slot is set to null once it has been
	 * used. The constructor fixes the size at 24 slots.
	 */
	private DrawPhoto[] mDrawPhotoStackList;
	// オブジェクト
	private ArrayList<DrawObject> mDrawObjectList;

	// DrawEngineで扱われるコンテキスト
	protected Context mContext;
	// 描画描画動作モード
	private DRAW_MODE mDrawMode;
	// 描画用紙
	private DRAW_PAPER mDrawPaper;
	// 外トレイの有り、無し
	protected DRAW_TRAY mDrawTray;
	// 表示用のキャンバスクリッピング
	private CANVAS_CLIP mCanvasClip;
	// キャンバス自体のクリッピング・オフセット計算を何で行うか
	private COORDINATE_ORIGIN mCoordinateOrigin;
	// 密度
	private float mDensity;
	// 表示用のキャンバス領域
	private RectF mCanvasRect;
	// 背景クリッピングの矩形
	private RectF mClipBackgroundRect;
	// 選択中のフレーム
	private DrawFrame mSelectDrawFrame;
	// 選択中の写真
	private DrawPhoto mSelectDrawPhoto;
	// 複数選択で写真を配置したフレームのインデックス
	private ArrayList<Integer> mMultipleSelectPhotoFrameIndex = new ArrayList<>();
	// 選択中のオブジェクト
	private DrawObject mSelectDrawObject;
	// 選択中のオブジェクトID
	private String mSelectedObjectId;
	// 適用スケールの割合
	private float mScaleRate;

	// APF
	private EFFECT_APF mApf;

	//
	private static final float ZOOM_LIMIT_MIN = 0.5f;

	//
	private static final float ZOOM_LIMIT_MAX_LOW_SPEC_TEXT = 3.6f;
	/**
	 * Upper scale bound for frame photos in setScaleFramePhoto, and the normal upper bound for
	 * text.
	 */
	private static final float ZOOM_LIMIT_MAX = 5.0f;
	/**
	 * Upper scale bound for stamps, which setScaleDrawObject also applies to images.
	 */
	private static final float ZOOM_LIMIT_MAX_STAMP = 4.0f;
	/**
	 * Not static because the constructor picks it per instance. It is lowered to 3.6 on devices
	 * whose maximum texture size is at most 4096 when the page uses paper size id 62.
	 */
	private float ZOOM_LIMIT_MAX_TEXT  = ZOOM_LIMIT_MAX;
	/**
	 * Lower scale bound for stamps. Text and images use ZOOM_LIMIT_MIN, which has the same value.
	 */
	private static final float ZOOM_LIMIT_MIN_STAMP = 0.5f;

	//
	private int TRANSLUCENT_COLOR = Color.argb(128, 255, 255, 255);

	//
	private int mDrawForPrint = 0;
    private float mChangeScaleX;
    private float mChangeScaleY;
    private Rect mColorPatternRect;

	//
	private DrawObject.OBJECT_DRAW_MODE mObjectDrawMode;

	/**
	 * Lets a caller of the asynchronous loadContents learn when bitmaps have been attached. The
	 * request code from the load task is passed through unchanged.
	 */
	public interface DrawEngineCallback
	{
		void notifyDrawEngine(int notify_requestcode);
	}

	/**
	 * Set only by loadContents(callback). The synchronous loads leave it untouched and never
	 * invoke it.
	 */
	private DrawEngineCallback mDrawEngineCallback;

	//
	private String mJobCallerContext;

	//
	private CollageCache mCache;

	//
	private String mDocumentName;

	/** コンストラクタ */
	public CollagePrintDrawEngine(Context context, DRAW_MODE draw_mode, DRAW_PAPER draw_paper, DRAW_TRAY draw_tray, CANVAS_CLIP canvas_clip,
			COORDINATE_ORIGIN coordinate_origin, CollagePageData pagedata, String document_name, CollagePrint collagePrint, CollageCache cache)
	{

		//
		mContext = context;

		// 描画描画動作モード
		mDrawMode = draw_mode;

		// 描画用紙
		mDrawPaper = draw_paper;

		// トレイの有り、無し
		mDrawTray = draw_tray;

		// 表示用のキャンバスクリッピング
		mCanvasClip = canvas_clip;

		// CVクリッピング基準
		mCoordinateOrigin = coordinate_origin;

		// 解像度の取得
		Resources res = context.getResources();
		// Screen density scales stroke widths, the rotate/zoom handle radius and the circle clip
		// margin. Every helper constructed below receives it.
		mDensity = res.getDisplayMetrics().density;

		//
		mPagedata = pagedata;
		mDocumentName = document_name;

		//
		mCollagePrint = collagePrint;

		// Shared bitmap cache passed to each load task. updateDrawObjectImage evicts thumbnails
		// from it so the next load reads them again.
		mCache = cache;

		// APF
		mApf = EFFECT_APF.APF_OFF; // OFF

		// キャンバス領域
		mCanvasRect = new RectF();
		// An empty canvas rectangle means initObjects has not run for the current canvas. The draw
		// methods and setDrawLayoutCanvasSize test this before drawing.
		mCanvasRect.setEmpty();
		mClipBackgroundRect = new RectF();
		// Filled by initObjects from the paper chosen by mDrawPaper. While it is empty, the
		// background draws skip clipping.
		mClipBackgroundRect.setEmpty();

		// BL
		mDrawPaperBL = new DrawPaper(mDensity);
		// PS
		mDrawPaperPS = new DrawPaper(mDensity);
		// PA
		mDrawPaperPA = new DrawPaper(mDensity);
		// 外枠背景
		mDrawOuterTray = new DrawOuterTray(mDensity);
		// 背景
		int[] patternpixel = CollagePaperInfo.getBackgroundPatternPixel(((CollagePrint)collagePrint).getCurrentPaperSize());
		// The pattern pixel size is taken from the current paper size here. drawBackgroundPattern
		// refreshes it from the layout's paper size id on every draw.
		mDrawBackground = new DrawBackground(mDensity, patternpixel);

		// フレーム
		mDrawFrameList = new ArrayList<DrawFrame>();
		// カット線
		mDrawCutlineList = new ArrayList<DrawCutline>();
		// カット線(内側)
		mDrawInnerCutlineList = new ArrayList<DrawInnerCutline>();
		// 写真
		mDrawPhotoList = new ArrayList<DrawPhoto>();
		// Fixed-size array indexed by clip index minus one; see the field declaration for how
		// slots are filled and consumed.
		mDrawPhotoStackList = new DrawPhoto[24];

		// オブジェクト
		mDrawObjectList = new ArrayList<DrawObject>();
		mSelectDrawObject = null;
		// An empty string means no object has been added or updated yet. The add and update
		// methods below set it to the id they touched.
		mSelectedObjectId = "";

		// マスクの描画Paper
		mViewMaskPaint = new Paint();
		mViewMaskPaint.setStyle(Paint.Style.FILL);
		// Semi-transparent black drawn over the whole canvas except the selected frame's enable
		// rectangle, so the frame being edited stands out.
		mViewMaskPaint.setColor(Color.argb(141, 0, 0, 0));

		// Debug用の描画Paper
		mDebugPaint = new Paint();
		mDebugPaint.setStyle(Paint.Style.STROKE);
		mDebugPaint.setColor(Color.RED);

		// 写真枠内の半透明
		mTranslucentPaint = new Paint();
		mTranslucentPaint.setColor(TRANSLUCENT_COLOR);
		mTranslucentPaint.setStyle(Paint.Style.FILL);
		// Half-transparent white used by drawFrameTranslucent to veil the area outside a disc
		// label's outer circle.
		mTranslucentPaint.setAntiAlias(true);

		// 写真が無い時に表示される位置案内の写真
		if (! mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && ! mDrawMode.equals(DRAW_MODE.MODE_DRAW_CUTLINE))
		{
			// The placeholder is decoded only in MODE_EDIT_AND_DRAW. In the other modes it stays
			// null, so photo helpers are built without one.
			mLocationPhoto = BitmapFactory.decodeResource(res, R.drawable.location_photo);
		}

		// Reused by every clipCircle call and reset first each time, so no path is allocated per
		// frame.
		mClipPath = new Path();

		mDisclabelPaint = new Paint();
		mDisclabelPaint.setStyle(Paint.Style.FILL);
		// Shared by all drawCircle calls, which overwrite colour, style and stroke width each
		// time. The cyan set here is never what ends up drawn.
		mDisclabelPaint.setColor(Color.CYAN);

		// Ids of stamps and images whose bitmaps changed. setContents re-fetches their bitmaps
		// from the next loaded map and then clears the list.
		mUpdateIdList = new ArrayList<String>();

		//
		mRadius = 16 * mDensity;
		//
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.floating_selectitem_rotate_dynamic);
		// The handle is a square twice the radius. For example, density 2 gives a radius of 32 and
		// a 64 × 64 pixel handle.
		mAngleZoomS = (int) (mRadius * 2);
		// The decoded bitmap is kept when it is already the target size. Otherwise a scaled copy
		// is made and the original is recycled, so only one handle bitmap stays in memory.
		if (bmp.getWidth() == mAngleZoomS && bmp.getHeight() == mAngleZoomS)
		{
			mBitmapAngleZoom = bmp;
		}
		else
		{
			mBitmapAngleZoom = Bitmap.createScaledBitmap(bmp, mAngleZoomS, mAngleZoomS, true);
			bmp.recycle();
		}
		// Negative half-size offsets, such as -32 for a 64 px handle, let helpers draw the handle
		// centred on its anchor point.
		mAngleZoomDefX = -((float) mBitmapAngleZoom.getWidth() / 2);
		mAngleZoomDefY = -((float) mBitmapAngleZoom.getHeight() / 2);

		// 低スペック端末かつ特定の用紙サイズの場合はテキストの拡大上限を下げる
		mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();
		// Only this combination of device texture limit and paper size id 62 lowers the text zoom
		// limit. Every other case keeps the normal limit of 5.0.
		if (mMaximumTextureSize <= 4096.0f && mPagedata.getPaperSizeId() == 62)
		{
			ZOOM_LIMIT_MAX_TEXT = ZOOM_LIMIT_MAX_LOW_SPEC_TEXT;
		}
		else
		{
			ZOOM_LIMIT_MAX_TEXT = ZOOM_LIMIT_MAX;
		}
		// Builds the per-slot helpers without running initObjects. mCanvasRect is emptied, so
		// paper rectangles are computed on the first draw once the real canvas size is known.
		setDrawElement(mPagedata, false);
	}

	//
	public void setObjectDrawMode(DrawObject.OBJECT_DRAW_MODE draw_mode)
	{
		// Text draw mode used by drawLayoutCanvas when no frame photo is selected.
		// drawContentsCanvas ignores it and always uses DRAW_PRINT.
		mObjectDrawMode = draw_mode;
	}

	/**
	 * キャンバスサイズの設定
	 *
	 * @param width
	 * @param height
	 */
	public void setDrawLayoutCanvasSize(float width, float height)
	{

		// Without layout or paper data there is nothing to scale, so sizing is deferred until both
		// exist.
		if (mLayoutData == null)
		{
			return;
		}

		if (mPaperData == null)
		{
			return;
		}

		//
		if (mCanvasRect.isEmpty())
		{
			// Only the first size is taken. Unlike drawLayoutCanvas, later calls with a different
			// size are ignored until something empties mCanvasRect.
			mCanvasRect.set(0, 0, width, height);
			initObjects();
		}
	}

	// DrawContents
	private float mRadius; // 半径
	/**
	 * Radius of the rotate/zoom handle, 16 × density. It is passed to every photo, text, stamp and
	 * image helper.
	 */
	private int mAngleZoomS; // ズームと回転のハンドルのサイズ
	private Bitmap mBitmapAngleZoom; // ズームと回転のハンドル
	private float mAngleZoomDefX; // ズームと回転のハンドルの描画のズレを修正する
	private float mAngleZoomDefY;
	/**
	 * Device maximum texture size read once in the constructor. It only decides the text zoom
	 * limit.
	 */
	private float mMaximumTextureSize;
	private Paint mViewMaskPaint; // マスク描画用Paper相当
	private Paint mDebugPaint; // デバッグ用描画Paper相当
	private Paint mTranslucentPaint; // 写真枠内の半透明用Paper相当
	private Bitmap mLocationPhoto; // 配置映像用の写真
	/**
	 * Owning page controller. The engine queries it for mode flags and keeps its per-frame photo
	 * path and Uri maps in step with layout edits.
	 */
	protected CollagePrint mCollagePrint;
	private Path mClipPath;
	private Paint mDisclabelPaint;

	/**
	 * Print path that draws only the text, stamp and image objects, without paper, background or
	 * photos. Like drawLayoutCanvas, it sizes the canvas lazily on first use.
	 */
	public void drawContentsCanvas(Canvas canvas)
	{

		if (mLayoutData == null)
		{
			return;
		}

		if (mPaperData == null)
		{
			return;
		}

		//
		if (mCanvasRect.isEmpty())
		{
			// Takes the canvas size only when no size has been set yet. A canvas of a different
			// size later does not trigger a recompute here.
			mCanvasRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
			initObjects();
		}

		float inner = 0;
		float outer = 0;
		// For disc labels the inner and outer diameters come from the layout. Other modes leave
		// both at zero, which selects the rectangular clip below.
		if (mCollagePrint.isModeDiscLabel())
		{ // 内外区切りの表示をこのタイミングで実施
			// 内円
			inner = mLayoutData.getDiscLabelData().getInnerPixel();
			// 外円
			outer = mLayoutData.getDiscLabelData().getOuterPixel();
		}
		// A positive outer diameter clips to the outer circle, enlarged by half the density so the
		// edge antialiasing is kept.
		if ((outer > 0f))
		{
			// 外円まで描画
			clipCircle(canvas, outer, (mDensity / 2f));
		}
		else
		{

			//
			// Canvasのクリッピング
			if (mCanvasClip != CANVAS_CLIP.CLIP_NON)
			{

				// Clips to the BL, PS or PA rectangle chosen at construction.
				clipCanvas(canvas, mCanvasClip);
			}
		}

		// Objects are always drawn in DRAW_PRINT mode here, whatever mObjectDrawMode holds.
		drawContents(canvas, DrawObject.OBJECT_DRAW_MODE.DRAW_PRINT);
	}

	private void drawCircle(Canvas canvas, float outer)
	{
		float px = outer / 25.4f * 360f;
		drawCircle(canvas, px, Color.BLACK, mDensity, Paint.Style.STROKE);
	}

	/**
	 * Veils everything outside the outer circle. It clips to the canvas minus the circle, fills
	 * the PS rectangle with the translucent paint, and restores the canvas so the clip does not
	 * affect later drawing.
	 */
	private void drawFrameTranslucent(Canvas canvas, float outer)
	{
		canvas.save();
		clipCircle(canvas, outer, (mDensity / 2f), true);
		TYPE_RECT rect = mDrawPaperPS.getPaperScaleRect();
		canvas.drawRect(rect.rl, rect.rt, rect.rr, rect.rb, mTranslucentPaint);
		canvas.restore();
	}

	// ID CardのTrayモードの選択時に編集画像が映り込まないようにする為の分岐処理
	private void drawContents(Canvas canvas, DrawObject.OBJECT_DRAW_MODE mObjectDrawMode) {
		// ID card pages drawn for display with a tray, or without a tray when mDrawForPrint is 1,
		// skip all objects. The same conditions also skip the background pattern in
		// drawLayoutCanvas.
		if ((mCollagePrint.isModeIDCard() && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && mDrawTray.equals(DRAW_TRAY.WITH_TRAY))
				|| (mCollagePrint.isModeIDCard() && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && mDrawTray.equals(DRAW_TRAY.NO_TRAY) && (mDrawForPrint == 1))) {
			// IDカードの表示のみの場合はオブジェクトを描画しない
			return;
		}
	//オブジェクトの描画
		if (mDrawObjectList == null || true == mDrawObjectList.isEmpty())
		{
			return;
		}
		// Objects are drawn in list order, so objects later in the list paint over earlier ones.
		// containsSelectDrawObject follows the same order and picks the last hit.
		Iterator<DrawObject> ite = mDrawObjectList.iterator();
		while (ite.hasNext())
		{
			//
			DrawObject object = ite.next();
			if (object instanceof DrawText)
			{
				DrawText text = (DrawText) object;
				text.setDrawMode(mObjectDrawMode);
				// Text gets the layout's default added-text font size and the requested draw mode,
				// which differs between print, preview and normal editing.
				text.drawObject(canvas, false, mLayoutData.getDefaultAddTextFontSize());
			}
			else if (object instanceof DrawStamp)
			{
				DrawStamp stamp = (DrawStamp) object;
				stamp.drawObject(canvas);
			}
			else if (object instanceof DrawImage)
			{
				DrawImage image = (DrawImage) object;
				// Images pick their APF bitmap variant from the current APF setting. Stamps take
				// no such flag.
				image.drawObject(canvas, (mApf == EFFECT_APF.APF_ON) ? true : false);
			}
		}
	}

	/**
	 * Main screen draw. Layers go clip, paper, backgrounds, tray, photos, frames, background
	 * image, objects, disc circles, handle and border. The order changes while a frame photo is
	 * selected, so the selected photo is drawn on top and everything else is masked.
	 */
	public void drawLayoutCanvas(Canvas canvas)
	{
		float width = canvas.getWidth();
		float height = canvas.getHeight();

		if (mLayoutData == null)
		{
			return;
		}

		if (mPaperData == null)
		{
			return;
		}

		// キャンバスサイズが変わった場合は再計算する
		if (mCanvasRect.isEmpty() || mCanvasRect.width() != width || mCanvasRect.height() != height)
		{
			// Recomputes the scaled rectangles whenever the canvas size differs from the last one,
			// for example after rotation, and not only on first use.
			mCanvasRect.set(0, 0, width, height);
			initObjects();
		}

		float inner = 0;
		float outer = 0;
		if (mCollagePrint.isModeDiscLabel())
		{
			// 内円
			inner = mLayoutData.getDiscLabelData().getInnerPixel();
			// 外円
			outer = mLayoutData.getDiscLabelData().getOuterPixel();
		}
		if (outer > 0f)
		{
			// Only in draw-only mode is the canvas clipped to the ring between the outer and inner
			// circles before drawing. In edit modes the full canvas stays visible and the circles
			// are stroked later.
			if (mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
			{
				clipCircleDoubleCircle(canvas, outer, inner, (mDensity / 2f));
			}
		}
		else if (mCanvasClip != CANVAS_CLIP.CLIP_NON)
		{
			// Canvasのクリッピング
			clipCanvas(canvas, mCanvasClip);
		}

		// 用紙の描画
		if (mDrawPaper != DRAW_PAPER.DARW_NON)
		{
			// Paints the sheet for the paper chosen by mDrawPaper, under every other layer.
			drawPaper(canvas, mDrawPaper);
		}

		// The create-plus background is drawn when the page allows background changes. In A3 mode
		// it is drawn only while editing or saving, not in a draw-only preview.
		if (mCollagePrint.isCreateplusBackgroundCanChanges() && (!mCollagePrint.isA3Mode()
				|| !mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) || mCollagePrint.isSavingMode()))
		{
			mDrawBackground.drawBackgroundCreatePlus(canvas, mClipBackgroundRect);
		}

		// 背景パターンの描画
		if ((!mCollagePrint.isModeIDCard() || !mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) || !mDrawTray.equals(DRAW_TRAY.WITH_TRAY))
				&& (!mCollagePrint.isModeIDCard() || !mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) || !mDrawTray.equals(DRAW_TRAY.NO_TRAY) || mDrawForPrint != 1)
				&& (!mCollagePrint.isA3Mode() || !mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) || mCollagePrint.isSavingMode()))
		{
			// The pattern is skipped for ID card display with a tray, ID card display without a
			// tray when mDrawForPrint is 1, and A3 draw-only previews that are not saving.
			// drawBackgroundPattern itself also skips image backgrounds.
			drawBackgroundPattern(canvas, mClipBackgroundRect);
		}

		// In edit mode the disc hole is filled white before the photos, so the photos are drawn
		// over it.
		if (inner > 0f && mDrawMode.equals(DRAW_MODE.MODE_EDIT_AND_DRAW))
		{
			drawCircle(canvas, inner, Color.WHITE, 0f, Paint.Style.FILL);
		}

		if (mDrawTray.equals(DRAW_TRAY.WITH_TRAY))
		{
			// The tray is drawn after the backgrounds and before the photos, so photos cover it.
			mDrawOuterTray.draw(canvas);
		}

		// 写真の描画
		drawPhoto(canvas);

		// Frame outlines are drawn only in edit-and-draw mode. Both non draw-only modes apply the
		// clipping below.
		if (!mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
		{
			if (!mDrawMode.equals(DRAW_MODE.MODE_DRAW_CUTLINE))
			{
				drawLayout(canvas);
			}
			if (inner > 0f)
			{
				TYPE_RECT rect = mDrawPaperPS.getPaperScaleRect();
				// clipRect narrows the clip and is not restored, so everything drawn later in this
				// call stays within the PS rectangle.
				canvas.clipRect(rect.rl, rect.rt, rect.rr, rect.rb);
				drawFrameTranslucent(canvas, outer);
			}
			if (mDrawTray.equals(DRAW_TRAY.WITH_TRAY))
			{
				TYPE_RECT rect = mDrawPaperPS.getPaperScaleRect();
				canvas.clipRect(rect.rl, rect.rt, rect.rr, rect.rb);
			}
		}

		// Whether a frame photo is selected decides the rest of the order. Without a selection the
		// background image goes over the photos and objects go on top of it.
		DrawPhoto selectedPhoto = isSelectedPhoto();
		if (selectedPhoto == null)
		{
			drawBackgroundImage(canvas, mClipBackgroundRect);
		}

		if (outer > 0f)
		{
			if (!mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
			{
				// Outer circle stroked in black, one density unit wide, so the disc edge is
				// visible while editing.
				drawCircle(canvas, outer, Color.BLACK, mDensity, Paint.Style.STROKE);
			}
			// Intersects the current clip with the canvas bounds. clipRect can only narrow the
			// clip, so the earlier circular clip still applies.
			canvas.clipRect(mCanvasRect);
		}

		if (selectedPhoto != null)
		{
			// The selected photo is drawn before the background image. The flag tells the photo
			// whether the background is an image.
			drawSelectedPhoto(canvas, isBackgroundImage());
			if (outer > 0f)
			{
				// Disc labels draw the background image without the rectangular clip, because the
				// canvas is already clipped to the circle.
				drawBackgroundImage(canvas, outer);
			}
			else
			{
				drawBackgroundImage(canvas, mClipBackgroundRect);
			}

			// With an image background, objects and only the selected photo's outline follow.
			// Otherwise the selected photo is drawn again over the background, followed by its
			// frame and the objects.
			if (isBackgroundImage())
			{
				drawContents(canvas, DrawObject.OBJECT_DRAW_MODE.DRAW_PREVIEW);
				drawSelectedPhotoLine(canvas, false);
			}
			else
			{
				drawSelectedPhoto(canvas, true);
				drawSelectedFrame(canvas);
				drawContents(canvas, DrawObject.OBJECT_DRAW_MODE.DRAW_PREVIEW);
			}

			// 選択中のフレーム以外をマスクする
			if (!isBackgroundImage())
			{
				canvas.save();
				TYPE_RECT enableRect = mSelectDrawFrame.getEnableRect();
				// Clips to the canvas minus the selected frame's enable rectangle, then fills the
				// result with the dark mask. The save/restore pair keeps this clip from affecting
				// the handle and border drawn afterwards.
				canvas.clipRect(mCanvasRect);
				canvas.clipRect(enableRect.rl, enableRect.rt, enableRect.rr, enableRect.rb, Region.Op.DIFFERENCE);
				canvas.drawRect(mCanvasRect, mViewMaskPaint);
				canvas.restore();
			}

			if (outer > 0f)
			{
				// The veil outside the disc is drawn again over the mask, and the outer circle is
				// stroked again in edit modes.
				drawFrameTranslucent(canvas, outer);
				if (!mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
				{
					drawCircle(canvas, outer, Color.BLACK, mDensity, Paint.Style.STROKE);
				}
			}
		}

		if (outer > 0f && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
		{
			// In draw-only mode the ring clip is applied again before objects, so objects never
			// show in the hole or outside the disc.
			clipCircleDoubleCircle(canvas, outer, inner, (mDensity / 2f));
		}

		if (selectedPhoto == null)
		{
			// Unselected drawing uses the mode set by setObjectDrawMode. In the selected branch
			// above, objects were already drawn as DRAW_PREVIEW.
			drawContents(canvas, mObjectDrawMode);
		}

		if (inner > 0f)
		{
			// The hole is covered with translucent white, and in edit modes outlined in black,
			// after all other content so it sits on top.
			drawCircle(canvas, inner, TRANSLUCENT_COLOR, 0f, Paint.Style.FILL);
			if (!mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY))
			{
				drawCircle(canvas, inner, Color.BLACK, mDensity, Paint.Style.STROKE);
			}
		}

		if (selectedPhoto != null)
		{
			// The rotate/zoom handle is drawn last among the photo layers, so it is never hidden.
			drawAngleZoomHandle(canvas);
		}

		// Drawn after everything else so the border stays on top of all other layers.
		drawBorderArea(canvas);
	}

	private void drawBorderArea(Canvas canvas)
	{
		// The PS edge is drawn against the PA rectangle only when the stored layout setting is 2
		// and the page is not being saved. It is also skipped for A3 split pages in draw-only
		// mode.
		if ((!mCollagePrint.isA3Split() || mDrawMode != DRAW_MODE.MODE_DRAW_ONLY) && !mCollagePrint.isSavingMode()
				&& getSettingLayout() == 2)
		{
			mDrawPaperPS.drawEdge(canvas, mDrawPaperPA.getPaperScaleRect());
		}
	}

	private void clipCircle(Canvas canvas, float diameter, float margin)
	{
		clipCircle(canvas, diameter, margin, false);
	}

	// outside が true の場合は円の外側をクリッピングする
	private void clipCircle(Canvas canvas, float diameter, float margin, boolean outside)
	{
		// The radius converts the layout diameter to canvas units and adds the margin. For
		// example, diameter 1000, scale 0.5 and margin 1 give 1000 × 0.5 / 2 + 1 = 251. The circle
		// is centred on the scaled BL paper rectangle.
		float radius = diameter * mScaleRate / 2f + margin;
		mClipPath.reset();
		mClipPath.addCircle(mDrawPaperBL.getPaperScaleRect().centerX(), mDrawPaperBL.getPaperScaleRect().centerY(), radius,
				Path.Direction.CCW);
		if (outside)
		{
			// The outside clip first intersects with the canvas and then subtracts the circle,
			// leaving the canvas area outside the circle.
			canvas.clipRect(mCanvasRect);
			canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
		}
		else
		{
			canvas.clipPath(mClipPath);
		}
	}

	private void clipCircleDoubleCircle(Canvas canvas, float outer, float inner, float margin)
	{
		clipCircle(canvas, outer, margin, false);
		// Intersecting the outer circle and then subtracting the inner circle leaves a ring. Both
		// use the same margin, so the hole shrinks while the outer edge grows.
		clipCircle(canvas, inner, margin, true);
	}

	private void drawCircle(Canvas canvas, float diameter, int color, float strokeWidth, Paint.Style style)
	{
		// Same centre and conversion as clipCircle but with no margin. For example, diameter 1000
		// at scale 0.5 draws a radius of 250.
		float radius = diameter * mScaleRate / 2f;
		mDisclabelPaint.setColor(color);
		mDisclabelPaint.setStyle(style);
		mDisclabelPaint.setStrokeWidth(strokeWidth);
		mDisclabelPaint.setAntiAlias(true);
		canvas.drawCircle(mDrawPaperBL.getPaperScaleRect().centerX(), mDrawPaperBL.getPaperScaleRect().centerY(), radius,
				mDisclabelPaint);
	}

	public void drawLayoutBitmap(Canvas canvas, DRAW_MODE draw_mode, CANVAS_CLIP canvas_clip, COORDINATE_ORIGIN coordinate_origin)
	{

	}

	/**
	 * オブジェクトのセット
	 *
	 * @param pagedata
	 */

	public void setDrawElementverge(CollagePageData pagedata)
	{
		//
		setDrawElement(pagedata);

		// Rebuilds the slot helpers but keeps the draw objects. It rescales frames and photos with
		// the last PS offset and scale instead of running initObjects, so the paper rectangles
		// from the last sizing stay in use.
		setupObjectsFramePhoto(mDrawPaperPS.getScaleOffset());
	}

	/**
	 * Rebuilds the slot helpers and drops every draw object, so the next setContents recreates
	 * them from the layout's object id list. Passing doinit as true sizes them now; otherwise
	 * sizing waits for the next draw.
	 */
	public void setDrawElement(CollagePageData pagedata, boolean doinit)
	{

		//
		setDrawElement(pagedata);

		//
		mDrawObjectList.clear();

		//
		if (doinit == true)
		{
			initObjects();
		}
		else
		{
			//
			mCanvasRect.setEmpty();
		}
	}

	/**
	 * Replaces the page data and rebuilds the frame, cut line, inner cut line and photo helpers
	 * from its photo slots. Existing photo bitmaps are kept in mDrawPhotoStackList so
	 * setupObjectsFramePhoto can reapply them.
	 */
	public void setDrawElement(CollagePageData pagedata)
	{

		//
		mPagedata = pagedata;

		// Runs before the lists are cleared. Slot i gets the photo for clip index i + 1, but only
		// if it has a bitmap, because getDrawPhoto(int) skips empty photos.
		if (mDrawPhotoList.size() > 0)
		{
			for (int i = 0; i < mDrawPhotoList.size(); i++)
			{
				DrawPhoto photo = null;
				mDrawPhotoStackList[i] = null;
				photo = getDrawPhoto(i + 1);
				if (photo != null)
				{
					mDrawPhotoStackList[i] = photo;
				}
			}
		}

		// フレーム
		mDrawFrameList.clear();

		// カットライン
		mDrawCutlineList.clear();

		// カットライン(内側)
		mDrawInnerCutlineList.clear();

		// 写真
		mDrawPhotoList.clear();

		//
		mLayoutData = mPagedata.getLayoutData();

		//
		mPaperData = mPagedata.getPaperData();

		// 例外対処（デザインペーパーの場合に限り、写真無位置に□を表示させなくする）
		Bitmap locationPhoto = null;
		// Design paper pages get no placeholder bitmap, so their empty slots draw nothing.
		if(mCollagePrint.isModeDesignPaper()) {
			locationPhoto = null;
		}else {
			locationPhoto = mLocationPhoto;
		}

		LayoutPhotoData photodata;
		DrawFrame frame;
		DrawCutline cutline;
		DrawInnerCutline cutline_inner;
		DrawPhoto photo;
		//
		{
			// フレーム分ループを回す
			int allframesize = mLayoutData.getPhotoDataList().size();
			// The four lists are filled in the same order from the same slot, so a list index
			// refers to the same slot in each. drawPhoto depends on this when it draws cut lines
			// by index.
			for (int index = 0; index < allframesize; index++)
			{

				//
				photodata = mLayoutData.getPhotoDataList().get(index);

				//
				frame = new DrawFrame(mDensity, photodata);
				mDrawFrameList.add(frame);

				//
				cutline = new DrawCutline(mDensity, photodata);
				mDrawCutlineList.add(cutline);

				//
				cutline_inner = new DrawInnerCutline(mDensity, photodata);
				mDrawInnerCutlineList.add(cutline_inner);

				//
				photo = new DrawPhoto(mDensity, photodata, frame, locationPhoto);
				// Each photo gets the shared handle bitmap and its centring offsets for drawing
				// when selected.
				photo.setAngleZoomHandle(mBitmapAngleZoom, mAngleZoomDefX, mAngleZoomDefY, mRadius);
				mDrawPhotoList.add(photo);
			}
		}
	}

	public void setDrawObjectStamp(String stampno, String categoryno)
	{

		// Only the layout data is updated here. A DrawStamp is created later by setContents, once
		// a load has produced its bitmap under this id.
		LayoutStampData stampdata = new LayoutStampData();
		stampdata.setStampNo(stampno);
		stampdata.setCategoryNo(categoryno);
		mLayoutData.getStampDataList().add(stampdata);
		mLayoutData.getDrawObjectIdList().add(stampdata.getId());

		// The new stamp's id is recorded as the last added object.
		mSelectedObjectId = stampdata.getId();
	}

	/**
	 * Changes the stamp number and category of every entry whose id matches, ignoring case. Each
	 * match is queued in mUpdateIdList so the next setContents swaps in the new bitmap.
	 */
	public void updateDrawObjectStamp(String id,String stampno, String categoryno)
	{

		ArrayList<LayoutStampData> stampDataList = mLayoutData.getStampDataList();
		for (int i = 0; i < stampDataList.size(); i++)
		{

			//
			LayoutStampData data = stampDataList.get(i);
			if (data.getId().equalsIgnoreCase(id))
			{

				//
				data.setStampNo(stampno);
				data.setCategoryNo(categoryno);

				//
				mUpdateIdList.add(data.getId());
			}
		}
	}

	public void setDrawObjectImage(LayoutImageData imagedata)
	{

		// Like stamps, the DrawImage itself is built later by setContents from the loaded
		// thumbnails.
		mLayoutData.getImageDataList().add(imagedata);
		mLayoutData.getDrawObjectIdList().add(imagedata.getId());

		mSelectedObjectId = imagedata.getId();
	}

	/**
	 * See the constructor; filled by the update methods and drained by setContents.
	 */
	private ArrayList<String> mUpdateIdList;

	/**
	 * Moves the image entry with the old id over to the new image's id and content. It evicts its
	 * thumbnails, renames the id in the layout list and in any draw object, and queues the ids for
	 * a bitmap refresh. Only the first matching entry is handled.
	 */
	public void updateDrawObjectImage(LayoutImageData imagedata, String id)
	{

		ArrayList<LayoutImageData> imageDataList = mLayoutData.getImageDataList();

		for (int i = 0; i < imageDataList.size(); i++)
		{
			//
			LayoutImageData data = imageDataList.get(i);
			if (!data.getId().equalsIgnoreCase(id))
			{
				continue;
			}

			//
			String key = data.getCustomImageThumbnailName();
			// Evicts the thumbnail under the key this entry reports before its id changes, so a
			// later load does not reuse the stale image.
			mCache.remove(key, false);

			//
			String new_id = imagedata.getId();

			//
			data.setId(new_id);

			// 先に更新
			ArrayList<String> objects = mLayoutData.getDrawObjectIdList();
			// Renames only the first matching entry in the object id list. That list drives the
			// creation order in setContents.
			if (objects != null)
			{
				for (int index = 0; index < objects.size(); index++)
				{
					String object = objects.get(index);
					if (object.equalsIgnoreCase(id))
					{
						objects.set(index, new_id);
						break;
					}
				}
			}

			//
			DrawObject o1 = getDrawObject(id);
			// A matching draw object is renamed and its bitmap keys are rebuilt from the updated
			// data. setContents then finds the new bitmaps under those keys.
			if (o1 != null)
			{

				// 先に更新
				o1.setId(new_id);

				//
				if (o1 instanceof DrawImage)
				{

					//
					DrawImage image = (DrawImage) o1;

					// 先に更新
					image.updateKeys(data);

				}
			}

			String item_path = imagedata.getImagePath();
			Uri uri = imagedata.getImageUri();
			// A non-empty file path wins. The Uri is stored only when no path was given; with
			// neither, the old source stays.
			if (item_path != null && !item_path.isEmpty())
			{ // 経路の指定（コンテンツを指定するデータの本体）

				data.setImagePath(item_path);
			}
			else if (uri != null)
			{
				//
				data.setImageUri(mContext, uri);
			}

			// CropEditActivityでセットされている値のCollagePrint側に反映させる
			data.setCropEditAngle(imagedata.getCropEditAngle());
			// Crop edit values are copied from the new data so the edited crop is kept on the
			// page.
			data.setCropEditScale(imagedata.getCropEditScale());
			data.setCropEditMaskId(imagedata.getCropEditMaskId());
			data.setCropEditMove(imagedata.getCropEditMove());
			data.setCropEditFrameRate(imagedata.getCropEditFrameRate());
			data.setOriginalImageSize(imagedata.getOriginalImageSize());

			// CropEditActivityより取得した画像のCollageCacheよりの削除
			String cacheKey = data.getCustomImageThumbnailName();
			// Evicts again under the key reported after the crop values were copied, in case the
			// key depends on them.
			mCache.remove(cacheKey, false);

			//
			mUpdateIdList.add(new_id);
			// Both entries are the new id after setId above, so the id is queued twice.
			mUpdateIdList.add(data.getId());

			//
			DrawObject o2 = getDrawObjectById(id);
			// Any object still found under the old id is renamed to the new id.
			if (o2 != null)
			{

				// 後に更新
				o2.setId(imagedata.getId());
			}

			//
			break;
		}
	}
	/**
	 * Case-insensitive lookup, unlike the private getDrawObject. A null or empty id returns null
	 * without scanning.
	 */
	public DrawObject getDrawObjectById(String id) {
		if (id != null && !id.isEmpty())
		{
			if (mDrawObjectList != null)
			{
				for (DrawObject current : mDrawObjectList)
				{
					if (current != null)
					{
						if (id.equalsIgnoreCase(current.getId()))
						{
							return current;
						}
					}
				}
			}
		}

		return null;
	}

	public void setDrawObjectText(String text, float fontSize, int textColor, String fontName, int alignment, float textLtrSpacing, boolean isBold)
	{
		LayoutTextData textdata = new LayoutTextData();
		// Both strings are copied into fresh instances before being stored.
		textdata.setText(new String(text));
		textdata.setFontSize(fontSize);
		textdata.setTextColor(textColor);
		textdata.setFontName(new String(fontName));
		textdata.setTextAlignmentValue(alignment);
		textdata.setTextLtrSpacing(textLtrSpacing);
		textdata.setBoldState(isBold);

		mLayoutData.getTextDataList().add(textdata);

		mLayoutData.getDrawObjectIdList().add(textdata.getId());

		// The new text's id is recorded as the last added object.
		mSelectedObjectId = textdata.getId();
	}

	public void updateDrawObjectText(String text, float fontSize, int textColor, String fontName, int alignment, float textLtrSpacing, boolean isBold)
	{

		// Only a selected DrawText is changed. With anything else selected, or nothing selected,
		// id stays empty and the layout data is left as is.
		DrawObject object = getSelectDrawObject();

		//
		String id = "";
		if (object != null)
		{

			//
			if (object instanceof DrawText)
			{

				id = object.getId();

				DrawText draw = (DrawText) object;

				draw.setText(text);
				draw.setTextColor(textColor);
				draw.setFontName(fontName);
				draw.setTextAlignmentValue(alignment);
				draw.setTextLtrSpacing(textLtrSpacing);
				draw.setBoldState(isBold);
			}
		}

		//
		if (!id.isEmpty())
		{

			//
			ArrayList<LayoutTextData> textDataList = mLayoutData.getTextDataList();
			// Mirrors the same values into the first layout text entry with the selected id,
			// ignoring case, so feedback and reloads keep them.
			for (int i = 0; i < textDataList.size(); i++)
			{

				//
				LayoutTextData data = textDataList.get(i);
				if (data.getId().equalsIgnoreCase(id))
				{

					//
					data.setText(new String(text));
					data.setTextColor(textColor);
					data.setFontName(new String(fontName));
					data.setTextAlignmentValue(alignment);
					data.setTextLtrSpacing(textLtrSpacing);
					data.setBoldState(isBold);

					//
					mSelectedObjectId = data.getId();

					//
					break;
				}
			}
		}
	}

    /**
     * Fills empty frames in layout order, one path each. When no empty frame is left, the
     * remaining paths are dropped.
     */
    public void setDrawObjectPhoto(ArrayList<String> item_paths){
        mMultipleSelectPhotoFrameIndex.clear();
        for (int i = 0; i < item_paths.size(); i++) {
            LayoutPhotoData photodata = getEmptyLayoutPhotoData();
            if(photodata == null) {
                break;
            }
            //
            photodata.resetImageParam();

            //
            photodata.setImagePath(item_paths.get(i));

            //
            mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_paths.get(i));
            // Records which clip index received the i-th path. The list was cleared above and i
            // grows by one each pass, so this appends.
            mMultipleSelectPhotoFrameIndex.add(i ,photodata.clip_index);
        }
    }

    // PhotoBookで、写真持ち込み時に使用する処理（1枚ページの時や複数ページ時）
    public void setDrawObjectPhotoListForPhotoBook(ArrayList<String> item_paths, int page_index){
        // Same filling as setDrawObjectPhoto, but the paths are stored for the given photo book
        // page and no frame indexes are recorded.
        for (String item_path : item_paths) {
            LayoutPhotoData photodata = getEmptyLayoutPhotoData();
            if(photodata == null) {
                break;
            }
            //
            photodata.resetImageParam();

            //
            photodata.setImagePath(item_path);

            //
            mCollagePrint.putSelectedFramePhotoPathForPhotoBook(page_index, photodata.clip_index, item_path);
        }
    }


    /**
     * Pairs each Uri with the path at the same position in mCameraPhotoDir, so that list must be
     * at least as long as item_uris. Each pair goes into the next empty frame, and both are stored
     * in the layout and the controller's maps.
     */
    public void setDrawObjectPhotoUriList(ArrayList<String> mCameraPhotoDir, ArrayList<Uri> item_uris) {
        // 処理の開始時点でリストの初期化
        mMultipleSelectPhotoFrameIndex.clear();

        EpApp.getAppContext().getExternalFilesDir(null).getPath();

        //
        EpApp.getAppContext().getExternalCacheDir().getPath();

        //
        for (int i = 0; i < item_uris.size(); i++) {
            final Uri item_uri = item_uris.get(i);
            final String item_path = mCameraPhotoDir.get(i);

            //
            LayoutPhotoData photodata = getEmptyLayoutPhotoData();
            if(photodata == null) {
                break;
            }
            //
            photodata.resetImageParam();

            //
            photodata.setImagePath(item_path);

            //
            mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_path);

            photodata.setImageUri(item_uri);

            //
            mCollagePrint.putSelectedFramePhotoUri(photodata.clip_index, item_uri);
            // Records which clip index received the i-th Uri, the same way as the path-only
            // variant.
            mMultipleSelectPhotoFrameIndex.add(i ,photodata.clip_index);
        }
    }

    // PhotoBookで、写真持ち込み時に使用する処理（1枚ページの時や複数ページの時）
    public void setDrawObjectPhotoUriListForPhotoBook(ArrayList<String> mCameraPhotoDir, ArrayList<Uri> item_uris,
                                           int page_index) {

        //
        for (int i = 0; i < item_uris.size(); i++) {
            // Same pairing as setDrawObjectPhotoUriList, stored per photo book page and without
            // recording frame indexes.
            final Uri item_uri = item_uris.get(i);
            final String item_path = mCameraPhotoDir.get(i);

            //
            LayoutPhotoData photodata = getEmptyLayoutPhotoData();
            if(photodata == null) {
                break;
            }
            //
            photodata.resetImageParam();

            //
            photodata.setImagePath(item_path);

            //
            mCollagePrint.putSelectedFramePhotoPathForPhotoBook(page_index, photodata.clip_index, item_path);

            photodata.setImageUri(item_uri);

            //
            mCollagePrint.putSelectedFramePhotoUriForPhotoBook(page_index, photodata.clip_index, item_uri);
        }
    }


    /**
     * Returns the live list. It is cleared by the next multi-select call.
     */
    public ArrayList<Integer> getMultipleSelectPhotoFrameIndex(){
        return mMultipleSelectPhotoFrameIndex;
    }

	public void setDrawObjectPhoto(String item_path, int clip_index)
	{
		// An unknown clip index is ignored. Otherwise the slot's image parameters are reset and
		// the new path is stored in the layout and the controller's map.
		LayoutPhotoData photodata = getLayoutPhotoData(clip_index);
		if(photodata != null){
			//
			photodata.resetImageParam();

			//
			photodata.setImagePath(item_path);

			//
			mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_path);
		}

	}

    public void setDrawObjectPhoto(String item_path, Uri item_uri, int clip_index) {

        EpApp.getAppContext().getExternalFilesDir(null).getPath();
        EpApp.getAppContext().getExternalCacheDir().getPath();

        // Same as the path-only overload, but also stores the Uri. Photos added this way carry
        // both sources.
        LayoutPhotoData photodata = getLayoutPhotoData(clip_index);
        if(photodata != null){
            //
            photodata.resetImageParam();

            //
            photodata.setImagePath(item_path);

            //
            mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_path);

            photodata.setImageUri(item_uri);

            //
            mCollagePrint.putSelectedFramePhotoUri(photodata.clip_index, item_uri);
        }
    }

	public void applyAllSelectDrawPhoto(boolean defaultStateWidth)
	{
		// Copies the selected frame's photo into every other frame. Does nothing when no photo is
		// selected.
		if (mSelectDrawPhoto != null)
		{
			setDrawAllFramePhoto(mSelectDrawPhoto, defaultStateWidth);
		}
	}

    public void setFrameProcessedPhoto(String item_path, Uri item_uri){
        if(mSelectDrawPhoto != null) {
            // From API level 29 the Uri is stored along with the path. Older releases store only
            // the path.
            if(Build.VERSION.SDK_INT >= 29) {
                setDrawObjectProcessedPhoto(item_path, item_uri,
                        mSelectDrawPhoto);
            } else {
                setDrawObjectProcessedPhoto(item_path, mSelectDrawPhoto);
            }
        }
    }

    /**
     * Replaces the image of the photo's slot but keeps its placement. Angle, scale and offset are
     * read from a clone taken before the path changes and then written back. Unlike
     * setDrawObjectPhoto, no resetImageParam is done.
     */
    public void setDrawObjectProcessedPhoto(String item_path, DrawPhoto photo) {
        LayoutPhotoData photodata = getLayoutPhotoData(photo.getIndex());

        // 差し替え前の配置を保持しておく
        LayoutPhotoData current = photodata.clone();
        float angle = current.getImageAngle();
        float scale = current.getImageScale();
        TYPE_POINT offset = current.getImageOffset();

        //
        photodata.setImagePath(item_path);

        //
        mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_path);

        photodata.setImageAngle(angle);
        photodata.setImageScale(scale);
        photodata.setImageOffset(offset);
    }

    /**
     * Uri-aware form of the method above, with the same placement-keeping order.
     */
    public void setDrawObjectProcessedPhoto(String item_path, Uri item_uri, DrawPhoto photo){

        LayoutPhotoData photodata = getLayoutPhotoData(photo.getIndex());

        // 差し替え前の配置を保持しておく
        LayoutPhotoData current = photodata.clone();
        float angle = current.getImageAngle();
        float scale = current.getImageScale();
        TYPE_POINT offset = current.getImageOffset();

        //
        photodata.setImagePath(item_path);

        //
        mCollagePrint.putSelectedFramePhotoPath(photodata.clip_index, item_path);

        photodata.setImageUri(item_uri);
        mCollagePrint.putSelectedFramePhotoUri(photodata.clip_index, item_uri);

        photodata.setImageAngle(angle);
        photodata.setImageScale(scale);
        photodata.setImageOffset(offset);
    }

	/**
	 * Gives every other slot the current slot's path and Uri, with placement from
	 * mLayoutData.applyFramePhoto. Slots are visited as clip indexes 1 to the number of photo
	 * helpers.
	 */
	public void setDrawAllFramePhoto(DrawPhoto current_photo, boolean defaultStateWidth)
	{
		if (current_photo != null)
		{
			int current_index = current_photo.getIndex();

			LayoutPhotoData current_photodata = getLayoutPhotoData(current_index);

			getImageAspectRate(current_index);

			for (int i = 1; i <= mDrawPhotoList.size(); i++)
			{
				// The current slot is skipped. If the current slot has no layout data, every slot
				// is skipped and nothing changes.
				if (i == current_index || current_photodata == null)
				{
					continue;
				}

				LayoutPhotoData photodata = getLayoutPhotoData(i);
				if (photodata != null)
				{
					photodata.resetImageParam();
					// Parameters are reset before applyFramePhoto, so only what applyFramePhoto
					// sets carries over from the source slot.
					mLayoutData.applyFramePhoto(current_index, i, defaultStateWidth);

					//
					photodata.setImagePath(mCollagePrint.getSelectedFramePhotoPathMap().get(current_index));

					//
					mCollagePrint.putSelectedFramePhotoPath(i, mCollagePrint.getSelectedFramePhotoPathMap().get(current_index));

					photodata.setImageUri(mCollagePrint.getSelectedFramePhotoUriMap().get(current_index));

					//
					mCollagePrint.putSelectedFramePhotoUri(i, mCollagePrint.getSelectedFramePhotoUriMap().get(current_index));
				}
			}
		}
	}

	/**
	 * A slot counts as empty when its path is an empty string and its Uri is null. The first such
	 * slot in layout order is returned, or null when every slot is filled.
	 */
	private LayoutPhotoData getEmptyLayoutPhotoData()
	{
		for (LayoutPhotoData photodata : mLayoutData.getPhotoDataList())
		{
			String uri = photodata.getImagePath();
			Uri uri_ = photodata.getImageUri();
			if (uri.isEmpty() && uri_ == null)
			{
				return photodata;
			}
		}

		return null;
	}

	/**
	 * Returns the first slot with this clip index, or null when none matches.
	 */
	public LayoutPhotoData getLayoutPhotoData(int clip_index)
	{
		for (LayoutPhotoData photodata : mLayoutData.getPhotoDataList())
		{
			if (photodata.clip_index == clip_index)
			{
				return photodata;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive id match, which setupObjectsDrawObject uses to restore each text's
	 * edit values.
	 */
	private LayoutTextData getLayoutTextData(String id)
	{
		for (LayoutTextData objectdata : mLayoutData.getTextDataList())
		{
			if (id.equals(objectdata.getId()))
			{
				return objectdata;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive id match for stamps.
	 */
	private LayoutStampData getLayoutStampData(String id)
	{
		for (LayoutStampData objectdata : mLayoutData.getStampDataList())
		{
			if (id.equals(objectdata.getId()))
			{
				return objectdata;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive id match for images.
	 */
	private LayoutImageData getLayoutImageData(String id)
	{
		for (LayoutImageData objectdata : mLayoutData.getImageDataList())
		{
			if (id.equals(objectdata.getId()))
			{
				return objectdata;
			}
		}

		return null;
	}

	/**
	 * 背景オブジェクトのセット
	 *
	 * @param info
	 * @param folder
	 */
	public void setDrawObjectBackground(CollageItemInfo info, String folder, String size)
	{

		//
		String keyname = info.getKey();

		//
		LayoutBackgroundData objectdata = mLayoutData.getBackgroundData();

		//
		if (info.isColor() == true)
		{

			//
			objectdata.setColor(info.getColor());

			//
			objectdata.setBackgroundFileName("");

			//
			objectdata.setTypeColor();

			//
			objectdata.setCategoryFolderName("");
		}
		else if (info.isCustomBackground() == true)
		{

			//
			objectdata.resetColor();

			// タイル配置の場合、自動的にタイルのサイズを算出する
			objectdata.setBackgroundPatternSize(size);

			//
			String item_path = info.getName();
			// For a custom background the item name is stored as the file name, along with the
			// download folder and the item key as category, before the type is set.
			objectdata.setBackgroundFileName(item_path);

			//
			objectdata.setDownloadFolder(folder);

			//
			objectdata.setCategoryFolderName(keyname);

			//
			objectdata.setTypeCustom();

		}
		else
		{

			//
			objectdata.resetColor();

			// タイル配置の場合、自動的にタイルのサイズを算出する
			objectdata.setBackgroundPatternSize(size);

			//
			String item_path = info.getName();
			objectdata.setBackgroundFileName(item_path);

			//
			objectdata.setDownloadFolder(folder);

			//
			objectdata.setCategoryFolderName(keyname);

			// Any item that is neither a colour nor custom is stored as a pattern. The fields are
			// the same as for custom; only the type differs.
			objectdata.setTypePattern();
		}

		//
		CollageItemBackgroundOption option = (CollageItemBackgroundOption) info.getItemOption();
		// The item's option must be a CollageItemBackgroundOption, or the cast throws. It is
		// stored for every background type, colour included.
		objectdata.setBackgroundOption(option);

		// Pushes the updated data into the drawer so the next draw shows it without re-running
		// initObjects.
		mDrawBackground.setBackgroundData(objectdata);
	}

	/**
	 * Sets a plain colour background in the layout data only. The drawer sees it when initObjects
	 * next passes the background data to it.
	 */
	public void setDrawPhotoBackground(CollageItemInfo data, String folder, String size)
	{
		//
		LayoutBackgroundData objectdata = mLayoutData.getBackgroundData();

		// 色のセット
		int color = data.getColor();
		objectdata.setColor(color);

		// 背景パターンファイルのリセット
		String pattern = "";
		objectdata.setBackgroundFileName(pattern);

		// 背景 単色タイプ
		objectdata.setTypeColor();

		//
		objectdata.setCategoryFolderName("");
	}

	public void setDrawObjectBackgroundOption(CollageItemBackgroundOption option)
	{

		//
		LayoutBackgroundData objectdata = mLayoutData.getBackgroundData();

		//
		objectdata.setBackgroundOption(option);

		// Pushes the new option to the drawer right away, like setDrawObjectBackground.
		mDrawBackground.setBackgroundData(objectdata);
	}

	public void setDisclabelOption(float outer, float inner)
	{
		LayoutDiscLabelData objectdata = mLayoutData.getDiscLabelData();
		// Pages without disc label data ignore the call.
		if (objectdata != null)
		{
			//
			objectdata.setInner(inner);
			objectdata.setOuter(outer);
		}
	}

	public DrawObject containsSelectDrawObject(float x, float y)
	{

		// Hit-testing runs only when neither an object nor a frame is selected. Otherwise the
		// current selection is returned unchanged.
		if (mSelectDrawObject == null && mSelectDrawFrame == null)
		{ // どの写真も選択されていない状態の場合

			Iterator<DrawObject> ite = mDrawObjectList.iterator();
			while (ite.hasNext())
			{
				DrawObject object = ite.next();
				if (object.contains(x, y) == true)
				{ // 重なっている最後のオブジェクトを選択する

					// Keeps scanning after a hit, so the last object in list order wins, which is
					// the one drawn on top. Each hit also marks the document as needing a save.
					mSelectDrawObject = object;
					EpApp.setNeedtoSave(true);
				}
			}
		}
		return mSelectDrawObject;
	}

	public DrawFrame containsSelectDrawFrame(float x, float y)
	{

		// Only runs when nothing is selected. The first frame in list order that contains the
		// point wins.
		if (mSelectDrawFrame == null && mSelectDrawObject == null)
		{
			Iterator<DrawFrame> ite = mDrawFrameList.iterator();
			while (ite.hasNext())
			{
				DrawFrame frame = ite.next();
				if (frame.contains(x, y) == true)
				{ // 最初に重なったフレームを返す

					// フレーム内に写真が無い場合、選択状態にさせないようにする
					mSelectDrawPhoto = getDrawPhoto(frame.getIndex());
					// A frame without a loaded photo is returned but not selected, and the
					// selected photo becomes null too. The caller can tell a hit from a selection
					// by comparing with getSelectDrawFrame.
					if (mSelectDrawPhoto == null)
					{
						mSelectDrawFrame = null;
					}
					else
					{
						mSelectDrawFrame = frame;
					}
					EpApp.setNeedtoSave(true);
					return frame;
				}
			}
		}
		return null;
	}

	/** 表示されているオブジェクトをチェックして、対象のオブジェクトを返す */
	public DrawObject containsDrawObject(float x, float y)
	{

		//
		Iterator<DrawObject> ite = mDrawObjectList.iterator();
		// Unlike containsSelectDrawObject, this returns the first hit in list order and does not
		// change the selection.
		while (ite.hasNext())
		{

			//
			DrawObject object = ite.next();

			//
			if (object.contains(x, y) == true)
			{ // 対象objectがあった

				EpApp.setNeedtoSave(true);
				return object;
			}
		}

		//
		return null;
	}

	public boolean containsObject(DrawObject object, float x, float y)
	{
		// Plain hit test on the given object, with no selection change.
		if (object.contains(x, y) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** 表示されているレイアウト写真をチェックして、対象の写真を返す */
	public DrawFrame containsDrawFrame(float x, float y)
	{

		// Returns the first frame containing the point, whether or not it holds a photo, without
		// selecting it.
		Iterator<DrawFrame> ite = mDrawFrameList.iterator();
		while (ite.hasNext())
		{

			//
			DrawFrame frame = ite.next();

			//
			if (frame.contains(x, y) == true)
			{ // 写真枠内だったのでbreak

				EpApp.setNeedtoSave(true);
				return frame;
			}
		}

		return null;
	}

    public DrawFrame getSelectDrawFrame() {
        return mSelectDrawFrame;
    }

    public DrawObject getSelectDrawObject() {
        return mSelectDrawObject;
    }

	public DrawPhoto getSelectDrawPhoto() {
        return mSelectDrawPhoto;
    }

    public DrawPhoto getDragDrawPhoto() {
		// Builds the drag image from the selected photo with the current APF setting. Returns null
		// when no photo is selected.
		if(mSelectDrawPhoto != null) {
			return mSelectDrawPhoto.getDragDrawPhoto(mApf == EFFECT_APF.APF_ON);
		}
		return null;
	}

    public int getPhotoIndex(DrawFrame frame){
        int index = -1;
        Iterator<DrawPhoto> ite = mDrawPhotoList.iterator();
        while (ite.hasNext())
        {
            DrawPhoto photo = ite.next();

            // Returns the frame's index only if a photo with that index holds a photo. Otherwise
            // the result stays -1.
            if(frame.getIndex() == photo.getIndex() && photo.isPhoto()){
                index = photo.getIndex();
                break;
            }
        }

        return index;
    }

	public void swapFramePhoto(int intersectFrameIndex, int SelectFrameIndex)
	{
		// The aspect rate is read from the photo in the intersected frame before the swap. It is 0
		// when that frame has no bitmap.
		float selectImageAspectRate = getImageAspectRate(intersectFrameIndex);
		mLayoutData.swapFramePhoto(intersectFrameIndex, selectImageAspectRate, SelectFrameIndex);

		// Activityのフィールドで管理しているパスやUriをスワップさせる
		mCollagePrint.swapSelectedFramePhotoPath(intersectFrameIndex, SelectFrameIndex);
		// The controller's path and Uri maps are swapped too, so a reload loads each image into
		// its new frame.
		mCollagePrint.swapSelectedFramePhotoUri(intersectFrameIndex, SelectFrameIndex);

		// 全写真のビットマップをクリアする
		for (DrawPhoto photo : mDrawPhotoList)
		{
			// Every photo's bitmaps are dropped, not just the two swapped ones. The photos draw
			// empty until bitmaps are loaded again.
			photo.mUserPhoto = null;
			photo.mEffectPhoto = null;
		}
	}

	/**
	 * Returns height divided by width of the frame's loaded bitmap, for example 2000 / 3000 ≈
	 * 0.667. It returns 0 when the frame has no bitmap or either side is zero.
	 */
	protected float getImageAspectRate(int frame_index)
	{

		//
		float AspectRate = 0f;

		//
		DrawPhoto photo = getDrawPhoto(frame_index);
		if (photo != null)
		{

			// 出力用の表示ビットマップを取得します。
			Bitmap bitmap = photo.getUserPhoto(); //
			if (bitmap != null)
			{
				// 矩形のアスペクト比を取得します。
				float w = bitmap.getWidth();
				float h = bitmap.getHeight();
				if (w > 0 && h > 0)
				{
					AspectRate = h / w;
				}
			}
		}

		//
		return AspectRate;
	}

	public void setSelectDrawObject(DrawObject selectObject)
	{
		// Sets the field only. updateStateDrawObject must be called for the objects' select flags
		// to follow.
		mSelectDrawObject = selectObject;
	}

	public void setSelectDrawFrame(DrawFrame selectFrame)
	{
		// Sets the field only. updateStateDrawFrame must be called for the frames' select flags to
		// follow, and mSelectDrawPhoto is not touched.
		mSelectDrawFrame = selectFrame;
	}

	public boolean isSelectedFrame()
	{
		return mSelectDrawFrame == null ? false : true;
	}


	/**
	 * Returns the selected photo itself, or null, despite the boolean-style name.
	 */
	public DrawPhoto isSelectedPhoto() {
		return mSelectDrawPhoto;
	}
	public void updateStateDrawObject()
	{

		if (mSelectDrawObject != null)
		{

			// Exactly the objects whose id equals the selected id, case-sensitive, are flagged as
			// selected. All others are cleared.
			for (DrawObject object : mDrawObjectList)
			{

				//
				if (mSelectDrawObject.getId().equals(object.getId()))
				{

					//
					object.setSelect(true);
				}
				else
				{

					//
					object.setSelect(false);
				}
			}
		}
		else
		{

			for (DrawObject object : mDrawObjectList)
			{
				//
				object.setSelect(false);
			}
		}
	}

	public void updateStateDrawFrame()
	{

		if (mSelectDrawFrame != null)
		{

			// Frames are compared by index, so a frame from an earlier rebuild still selects its
			// replacement with the same index.
			for (DrawFrame frame : mDrawFrameList)
			{

				//
				if (mSelectDrawFrame.getIndex() == frame.getIndex())
				{
					//
					frame.setSelect(true);
				}
				else
				{
					//
					frame.setSelect(false);
				}
			}
		}
		else
		{

			for (DrawFrame frame : mDrawFrameList)
			{
				//
				frame.setSelect(false);
			}
		}
	}

	private boolean isOverlapFrame(Region region, float l, float t, float r, float b)
	{
		// A missing or empty region never overlaps.
		if (region == null || region.isEmpty())
		{
			return false;
		}

		// Coordinates are truncated to int. Region.op replaces the region with the intersection
		// and returns true when it is non-empty, so the region passed in is changed.
		if (region.op((int) l, (int) t, (int) r, (int) b, Region.Op.INTERSECT) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Objects must keep some overlap with this rectangle, which is the PS paper shrunk by 5% on
	 * each side. It is null until initObjects first runs.
	 */
	private RectF mDrawObjectMovableRect;

	private boolean isOverlapPaper(Region region)
	{

		if (region == null || region.isEmpty())
		{
			return false;
		}

		// Same truncating intersection as isOverlapFrame, against the movable rectangle.
		if (region.op((int) mDrawObjectMovableRect.left, (int) mDrawObjectMovableRect.top, (int) mDrawObjectMovableRect.right,
				(int) mDrawObjectMovableRect.bottom, Region.Op.INTERSECT) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean moveDrawObject(float dx, float dy)
	{

		//
		boolean result = false;

		//
		if (mSelectDrawObject != null)
		{

			// The region is where the object would be after the move. The move is applied only if
			// some part of it still overlaps the movable rectangle; an object dragged fully off
			// the paper is refused.
			Region region = mSelectDrawObject.getObjectRegionMove(dx, dy);
			if (isOverlapPaper(region) == true)
			{

				mSelectDrawObject.setMovedPoint(dx, dy);
				result = true;
			}
			else
			{

				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns the selected photo's bitmap for the current APF setting, or null when no photo is
	 * selected.
	 */
	public Bitmap getSelectDrawPhotoBitmap()
	{
		Bitmap photo = null;
		if (mSelectDrawPhoto != null)
		{
			photo = mSelectDrawPhoto.getBitmap((mApf == EFFECT_APF.APF_ON) ? true : false);
		}

		return photo;
	}

	/**
	 * 選択した写真の移動を行う（下準備）
	 *
	 * @param dx
	 *            ：Ｘ方向の移動量
	 * @param dy
	 *            ：Y方向の移動量
	 * @return 移動できたか
	 */
	public boolean moveFramePhoto(float dx, float dy)
	{

		// The selected photo is looked up again from the selected frame on every call, so an
		// unloaded frame clears it and the move fails.
		boolean result = false;
		if (mSelectDrawFrame != null)
		{

			mSelectDrawPhoto = getDrawPhoto(mSelectDrawFrame.getIndex());
			if (mSelectDrawPhoto != null)
			{

				// 選択中の写真を移動させる
				Region region = mSelectDrawPhoto.getObjectRegionMove(dx, dy);
				// The photo may move only while its moved region still overlaps its own movable
				// rectangle.
				TYPE_RECT rect = mSelectDrawPhoto.getMovableRect();

				if (isOverlapFrame(region, rect.rl, rect.rt, rect.rr, rect.rb) == true)
				{

					mSelectDrawPhoto.setMovedPoint(dx, dy);

					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		return result;
	}


    /**
     * Only photos that hold a user bitmap are returned. Empty frames look absent to selection, the
     * rebuild stack and the aspect rate.
     */
    public DrawPhoto getDrawPhoto(int index)
    {

        for (DrawPhoto photo : mDrawPhotoList)
        {

            if (photo.getIndex() == index)
            {
                // ビットマップを持つ写真のみ返す
                if(photo.getUserPhoto() != null) {
                    return photo;
                }
            }
        }

        return null;
    }

	public float getScaleDrawObject()
	{
		// Returns 1 when nothing is selected.
		float curscale = 1f;
		if (mSelectDrawObject != null)
		{
			curscale = mSelectDrawObject.getEditScale();
		}

		return curscale;
	}



	public boolean setScaleDrawObject(float scale)
	{
		boolean result = false;

		if (mSelectDrawObject != null)
		{

			// The region is the object at the requested scale. For example, a text at scale 4.5
			// passes the limit of 5.0 but fails the reduced limit of 3.6.
			Region region = mSelectDrawObject.getObjectRegionScaled(scale);
            if (isOverlapPaper(region) == true)
			{
				if (mSelectDrawObject instanceof DrawText == true)
				{
					// Text must stay between 0.5 and the per-instance text limit; stamps between
					// 0.5 and 4.0; images between 0.5 and the stamp maximum of 4.0.
					if (scale >= ZOOM_LIMIT_MIN && scale <= ZOOM_LIMIT_MAX_TEXT)
					{
						result = true;
					}
				}
				else if (mSelectDrawObject instanceof DrawStamp == true)
				{
					if (scale >= ZOOM_LIMIT_MIN_STAMP && scale <= ZOOM_LIMIT_MAX_STAMP)
					{
						result = true;
					}
				}
				else if (mSelectDrawObject instanceof DrawImage == true)
				{
					if (scale >= ZOOM_LIMIT_MIN && scale <= ZOOM_LIMIT_MAX_STAMP)
					{
						result = true;
					}
				}
			}
			else
			{
				// When the scaled region leaves the movable rectangle, text is still scaled but
				// false is returned. Stamps and images keep their scale.
				if (mSelectDrawObject instanceof DrawText == true)
				{
					mSelectDrawObject.setEditScale(scale);
				}
			}

			if (result == true)
			{

				// A scale inside the limits and overlapping the paper is applied here.
				mSelectDrawObject.setEditScale(scale);
			}
		}
		return result;
	}



	public float getScaleFramePhoto()
	{
		// Returns 1 when no photo is selected.
		float curscale = 1f;

		if (mSelectDrawPhoto != null)
		{
			curscale = mSelectDrawPhoto.getEditScale();
		}

		return curscale;
	}

	public boolean setScaleFramePhoto(float scale)
	{

		boolean result = false;
		if (mSelectDrawPhoto != null)
		{

			Region region = mSelectDrawPhoto.getObjectRegionScaled(scale);
			TYPE_RECT rect = mSelectDrawPhoto.getMovableRect();

			// The photo's scale is applied only if the scaled region still overlaps its movable
			// rectangle and stays between 0.5 and 5.0.
			if (isOverlapFrame(region, rect.rl, rect.rt, rect.rr, rect.rb) == true)
			{
				if (scale >= ZOOM_LIMIT_MIN && scale <= ZOOM_LIMIT_MAX)
				{

					mSelectDrawPhoto.setEditScale(scale);

					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 選択したオブジェクトがある場合 true を、 無い場合 false を返す
	 *
	 * @return 成否
	 */
	public boolean getSelectObject()
	{
		// True when either an object or a frame is selected.
		boolean result = false;
		if (mSelectDrawObject != null || mSelectDrawFrame != null)
		{
			result = true;
		}
		return result;
	}

	public float getAngleDrawObject()
	{
		return mSelectDrawObject.getEditAngle();
	}

	public boolean setAngleDrawObject(float degree)
	{

		// The degree is added to the current angle. The object turns only if its rotated region
		// still overlaps the movable rectangle.
		boolean result = false;
		if (mSelectDrawObject != null)
		{

			Region region = mSelectDrawObject.getObjectRegionAngle(degree);
			if (isOverlapPaper(region) == true)
			{

				float angle = mSelectDrawObject.getEditAngle() + degree;

				//
				if (angle < 0.0f)
				{
					// One wrap each way keeps the angle near 0–360. For example, 350 + 20 = 370
					// becomes 10, and 10 − 40 = −30 becomes 330. Exactly 360 stays 360.
					angle += 360.0f;
				}

				//
				if (angle > 360.0f)
				{
					angle -= 360.0f;
				}

				mSelectDrawObject.setEditAngle(angle);

				//

				result = true;
			}
		}
		return result;
	}

	public void setEditAngleDrawObject(float degree)
	{
		if (mSelectDrawObject != null)
		{
			// Same as calling setAngleDrawObject, with the result dropped.
			setAngleDrawObject(degree);
		}
	}

	public void setEditAngleFramePhoto(float degree)
	{
		if (mSelectDrawPhoto != null)
		{
			// Same as calling setAngleFramePhoto, with the result dropped.
			setAngleFramePhoto(degree);
		}
	}

	public float getAngleFramePhoto()
	{
		return mSelectDrawPhoto.getEditAngle();
	}

	public boolean setAngleFramePhoto(float degree)
	{

		//
		boolean result = false;
		if (mSelectDrawPhoto != null)
		{

			// Rotation is checked against the photo's own movable rectangle, with the same wrap
			// rule as for objects.
			Region region = mSelectDrawPhoto.getObjectRegionAngle(degree);
			TYPE_RECT rect = mSelectDrawPhoto.getMovableRect();

			if (isOverlapFrame(region, rect.rl, rect.rt, rect.rr, rect.rb) == true)
			{
				float angle = mSelectDrawPhoto.getEditAngle() + degree;

				//
				if (angle < 0.0f)
				{
					angle += 360.0f;
				}

				//
				if (angle > 360.0f)
				{
					angle -= 360.0f;
				}

				mSelectDrawPhoto.setEditAngle(angle);

				//
				result = true;
			}
		}
		return result;
	}

	public void setStrokeThickness(float width)
	{
		if (mSelectDrawObject != null)
		{
			// Only the stored stroke value changes. setBitmapStroke rebuilds the stroked bitmap.
			mSelectDrawObject.setEditStroke(width);
		}
	}
	public float getStrokeThickness()
	{
		if (mSelectDrawObject != null)
		{
			return mSelectDrawObject.getEditStroke();
		}
		else
		{
			// Returns 0 when nothing is selected.
			return 0f;
		}
	}

    public void setStrokeColor(int color)
    {
    	if (mSelectDrawObject != null)
    	{
    		// Stores the stroke colour on the selected object; setBitmapStroke applies it to the
    		// bitmap.
    		mSelectDrawObject.setEditStrokeColor(color);
    	}
    }
	public int getStrokeColor()
	{
		if (mSelectDrawObject != null)
		{
			return mSelectDrawObject.getEditStrokeColor();
		}
		else
		{
        	// Returns a mid grey as the default when nothing is selected.
        	return Color.rgb(153, 153, 153);
		}
	}

	public void removeSelectDrawObject()
	{
		// Removes the selected object from the draw list, the layout id list and its typed data
		// list. Every match is case-insensitive and only the first match is removed from each
		// list.
		if (mSelectDrawObject != null)
		{

			//
			String selectId = mSelectDrawObject.getId();

			DrawObject o1 = null;

			for (int index = 0; index < mDrawObjectList.size(); index++)
			{
				o1 = mDrawObjectList.get(index);
				if (selectId.equalsIgnoreCase(o1.getId()))
				{
					mDrawObjectList.remove(index);
					mSelectDrawObject = null;
					break;
				}
			}

			//
			if (o1 != null)
			{

				ArrayList<String> objects = mLayoutData.getDrawObjectIdList();
				for (int index = 0; index < objects.size(); index++)
				{
					String id = objects.get(index);
					if (selectId.equalsIgnoreCase(id))
					{
						objects.remove(index);
						break;
					}
				}

				if (o1 instanceof DrawText)
				{
					ArrayList<LayoutTextData> textDataList = mLayoutData.getTextDataList();
					for (int index = 0; index < textDataList.size(); index++)
					{
						String id = textDataList.get(index).getId();
						if (id.equalsIgnoreCase(selectId))
						{
							textDataList.remove(index);
							break;
						}
					}
				}

				if (o1 instanceof DrawStamp)
				{

					ArrayList<LayoutStampData> stampDataList = mLayoutData.getStampDataList();
					for (int index = 0; index < stampDataList.size(); index++)
					{
						String id = stampDataList.get(index).getId();
						if (id.equalsIgnoreCase(selectId))
						{
							stampDataList.remove(index);
							break;
						}
					}
				}

				if (o1 instanceof DrawImage)
				{
					ArrayList<LayoutImageData> imageDataList = mLayoutData.getImageDataList();
					for (int index = 0; index < imageDataList.size(); index++)
					{
						String id = imageDataList.get(index).getId();
						if (id.equalsIgnoreCase(selectId))
						{
							imageDataList.remove(index);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the selected photo's slot and ends the selection.
	 */
	public void removeSelectDrawPhoto()
	{
		if (mSelectDrawPhoto != null)
		{
			removeFramePhoto(mSelectDrawPhoto);
			mSelectDrawPhoto = null;
		}
	}

	public void removeFramePhoto(DrawPhoto photo)
	{
		if(photo != null) {
			// The matching photo's bitmaps are cleared and all selection is reset. Then the slot's
			// image parameters and the controller's path and Uri entries are removed, so a reload
			// leaves the frame empty.
			int index = photo.getIndex();
			for (int i = 0; i < mDrawPhotoList.size(); i++)
			{
				DrawPhoto drawPhoto = mDrawPhotoList.get(i);
				if (index == drawPhoto.getIndex())
				{
					drawPhoto.setBitmap(null, null);
					resetAllObject();

					break;
				}
			}

			LayoutPhotoData photodata = getLayoutPhotoData(index);
			if(photodata != null){
				//
				photodata.resetImageParam();
			}

			mCollagePrint.removeSelectedFramePhotoPath(index);
			mCollagePrint.removeSelectedFramePhotoUri(index);
		}
	}

	public void resetAllObject()
	{
		// Clears both the object selection and the frame/photo selection along with every select
		// flag.
		resetDrawObject();
		resetDrawFrame();
	}

	private void resetDrawObject()
	{
		for (DrawObject object : mDrawObjectList)
		{
			object.setSelect(false);
		}
		mSelectDrawObject = null;
	}

	private void resetDrawFrame()
	{
		for (DrawFrame frame : mDrawFrameList)
		{
			frame.setSelect(false);
		}
		mSelectDrawFrame = null;
		// Clearing the frame also clears the photo, because a photo is only selected through its
		// frame.
		mSelectDrawPhoto = null;
	}

	public void resetSelectedPhoto()
	{
		// 選択中の写真の編集パラメータをリセットする
		mSelectDrawPhoto.resetEditParam();
	}

	/**
	 * Sizes everything for the current canvas. BL is mapped into the canvas first, and its scale
	 * and offset are reused for PS and PA so all three share one coordinate system. Then the
	 * movable rectangle and background clip are derived, and every helper is rescaled.
	 */
	private void initObjects()
	{
		String orient = this.mLayoutData.getOrient();

		// Display-only ID card pages without a tray, and not drawn with mDrawForPrint 1, use the
		// ID card paper rectangles. The tray is not set up in this branch.
		if (mCollagePrint.isModeIDCard() && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && (mDrawForPrint != 1) && !mDrawTray.equals(DRAW_TRAY.WITH_TRAY)) {
			// ID Card Printの時のみ実行

			// BL
			mDrawPaperBL.setPaperRect(mPaperData.getPaperBL_IDCard(orient), mCanvasRect);
			// Every later scale and offset comes from how BL was fitted into the canvas.
			mScaleRate = mDrawPaperBL.getScale();
			TYPE_POINT offset = mDrawPaperBL.getScaleOffset();

			// PS
			mDrawPaperPS.setPaperRect(mPaperData.getPaperPS_IDCard(orient), mScaleRate, offset);
			// PA
			mDrawPaperPA.setPaperRect(mPaperData.getPaperPA_IDCard(orient), mScaleRate, offset);
		}else {
			// BL
			mDrawPaperBL.setPaperRect(mPaperData.getPaperBL(orient), mCanvasRect);
			mScaleRate = mDrawPaperBL.getScale();
			TYPE_POINT offset = mDrawPaperBL.getScaleOffset();

			// PS
			mDrawPaperPS.setPaperRect(mPaperData.getPaperPS(orient), mScaleRate, offset);
			// PA
			mDrawPaperPA.setPaperRect(mPaperData.getPaperPA(orient), mScaleRate, offset);
			// トレイ
			if (mDrawTray.equals(DRAW_TRAY.WITH_TRAY))
			{
				// PS
				mDrawOuterTray.setPaperRect(mPaperData.getPaperPS(orient), mScaleRate, offset, getLayoutPhotoData(1));
			}
		}

		// オブジェクトの移動可能範囲（用紙の内側5%）
		TYPE_RECT m_rect = mDrawPaperPS.getPaperScaleRect();
		// A 5% margin on each side. For example, a PS rectangle 1000 × 1400 gives mx 50 and my 70,
		// so objects may move within 50–950 by 70–1330 plus the paper offset. Right and bottom are
		// rounded up.
		float mx = m_rect.width() * 0.05f;
		float my = m_rect.height() * 0.05f;
		mDrawObjectMovableRect = new RectF(m_rect.rl + mx, m_rect.rt + my, (float) Math.ceil(m_rect.rr - mx), (float) Math.ceil(m_rect.rb - my));

		// With DARW_NON none of these branches runs, so the clip rectangle keeps its previous
		// value; it stays empty from the constructor unless another paper was set before.
		if (mDrawPaper == DRAW_PAPER.DARW_BL)
		{
			TYPE_RECT rect = mDrawPaperBL.getPaperScaleRect();
			mClipBackgroundRect.set(rect.rl, rect.rt, rect.rr, rect.rb);
		}
		else if (mDrawPaper == DRAW_PAPER.DARW_PS)
		{
			TYPE_RECT rect = mDrawPaperPS.getPaperScaleRect();
			mClipBackgroundRect.set(rect.rl, rect.rt, rect.rr, rect.rb);
		}
		else if (mDrawPaper == DRAW_PAPER.DARW_PA)
		{
			TYPE_RECT rect = mDrawPaperPA.getPaperScaleRect();
			mClipBackgroundRect.set(rect.rl, rect.rt, rect.rr, rect.rb);
		}

		// 背景の設定(クリッピングエントリ)
		LayoutBackgroundData data = mLayoutData.getBackgroundData();
		// The background gets the BL paper so it can size itself to the full sheet.
		mDrawBackground.setBackgroundData(data, mDrawPaperBL);

		//
		setupObjects();
	}

	private Bitmap getMapBitmap(HashMap<String, Bitmap> BitmapMap, String id)
	{
		// Returns null when the loaded map has no bitmap under this key.
		return BitmapMap.get(id);
	}

	private void setupObjects()
	{

		// Frames, photos and objects are all positioned with the PS offset.
		TYPE_POINT offset = mDrawPaperPS.getScaleOffset();

		setupObjectsFramePhoto(offset);
		setupObjectsDrawObject(offset);
	}

	private void setupObjectsFramePhoto(TYPE_POINT offset)
	{

		// フレーム枠の表示切替
		TYPE_RECT scaledrect;
		for (DrawFrame frame : mDrawFrameList)
		{
			frame.setScale(mScaleRate, offset);
			// Layout setting 1, or saving, limits frames to the PS rectangle. Every other setting,
			// including -1 when no preference applies, uses PA. Cut lines below follow the same
			// rule.
			if (getSettingLayout() == 1 || mCollagePrint.isSavingMode())
			{
				scaledrect = mDrawPaperPS.getPaperScaleRect();
			}
			else
			{
				scaledrect = mDrawPaperPA.getPaperScaleRect();
			}
			frame.setPaperScaleRect(scaledrect);
			frame.setStrokeWidth(mDensity);
		}
		// カットライン枠の表示切替
		for (DrawCutline cutline : mDrawCutlineList)
		{
			cutline.setScale(mScaleRate, offset);
			if (getSettingLayout() == 1 || mCollagePrint.isSavingMode())
			{
				scaledrect = mDrawPaperPS.getPaperScaleRect();
			}
			else
			{
				scaledrect = mDrawPaperPA.getPaperScaleRect();
			}
			cutline.setPaperScaleRect(scaledrect);
			cutline.setStrokeWidth(mDensity);
		}
		// カットライン(内側)の表示切替
		for (DrawInnerCutline cutline_inner : mDrawInnerCutlineList)
		{
			cutline_inner.setScale(mScaleRate, offset);
			if (getSettingLayout() == 1 || mCollagePrint.isSavingMode())
			{
				scaledrect = mDrawPaperPS.getPaperScaleRect();
			}
			else
			{
				scaledrect = mDrawPaperPA.getPaperScaleRect();
			}
			cutline_inner.setPaperScaleRect(scaledrect);
			cutline_inner.setStrokeWidth(mDensity);
		}
		// 写真の設定
		for (DrawPhoto photo : mDrawPhotoList)
		{
			//
			photo.setScale(mScaleRate, offset);
			// Slot lookup uses clip index minus one, matching how setDrawElement filled the stack.
			int index = photo.getIndex() - 1;
			if (mDrawPhotoStackList[index] != null)
			{

				//
				photo.setBitmap(mDrawPhotoStackList[index].mUserPhoto, mDrawPhotoStackList[index].mEffectPhoto);
				LayoutPhotoData photodata = getLayoutPhotoData(photo.getIndex());
				if(photodata != null) {
					photo.setEditAngle(photodata.getImageAngle());
					photo.setEditScale(photodata.getImageScale());
					photo.setEditMoveSV(photodata.getImageOffset());
				}

				// The slot is cleared so the bitmaps are applied only once.
				mDrawPhotoStackList[index] = null;
			}
		}
	}

	private void setupObjectsDrawObject(TYPE_POINT offset)
	{

		//
		for (DrawObject object : mDrawObjectList)
		{
			// Each object is rescaled, then its edit values are restored from the layout entry
			// with its id. Objects without a matching entry keep their current values.
			object.setScale(mScaleRate, offset);

			//
			if (object instanceof DrawText)
			{

				// テキストの設定
				LayoutTextData objectdata = getLayoutTextData(object.getId());
				if (objectdata != null)
				{

					//
					object.setEditAngle(objectdata.getAngle());
					object.setEditScale(objectdata.getScale());
					object.setEditMoveSV(objectdata.getOffset());
					//
					object.setEditStroke(objectdata.getStrokeThickness());
					object.setEditStrokeColor(objectdata.getStrokeColor());
				}
			}
			else if (object instanceof DrawStamp)
			{

				// スタンプの設定
				LayoutStampData objectdata = getLayoutStampData(object.getId());
				if (objectdata != null)
				{
					//
					object.setEditAngle(objectdata.getAngle());
					object.setEditScale(objectdata.getScale());
					object.setEditMoveSV(objectdata.getOffset());
					//
					object.setEditStroke(objectdata.getStrokeThickness());
					object.setEditStrokeColor(objectdata.getStrokeColor());
				}
			}
			else if (object instanceof DrawImage)
			{
				// 画像の設定
				LayoutImageData objectdata = getLayoutImageData(object.getId());
				if (objectdata != null)
				{
					//
					object.setEditAngle(objectdata.getAngle());
					object.setEditScale(objectdata.getScale());
					object.setEditMoveSV(objectdata.getOffset());
					//
					object.setEditStroke(objectdata.getStrokeThickness());
					object.setEditStrokeColor(objectdata.getStrokeColor());
				}
			}

		}
	}

	public void setApfMode(boolean isApf)
	{
		// Only changes the flag. The next draw or bitmap fetch uses the matching variant.
		mApf = (isApf == true) ? EFFECT_APF.APF_ON : EFFECT_APF.APF_OFF;
	}

	private void drawSelectedPhoto(Canvas canvas, boolean drawBgImage)
	{
		// Requires a selected photo; drawLayoutCanvas only calls it when one exists.
		mSelectDrawPhoto.draw(canvas, (mApf == EFFECT_APF.APF_ON) ? true : false, drawBgImage);
	}

	private void drawSelectedPhotoLine(Canvas canvas, boolean drawBgImage)
	{
		mSelectDrawPhoto.drawLine(canvas, drawBgImage);
	}

	private void drawSelectedFrame(Canvas canvas)
	{
		// Requires a selected frame, which drawLayoutCanvas assumes whenever a photo is selected.
		mSelectDrawFrame.draw(canvas);
	}

	private void drawAngleZoomHandle(Canvas canvas)
	{
		DrawPhoto photo = isSelectedPhoto();
		if (photo != null)
		{
			// Draws the rotate/zoom handle of the selected photo, if any.
			photo.drawHandle(canvas);
		}
	}

	private void drawPaper(Canvas canvas, DRAW_PAPER mode)
	{
		if (mode == DRAW_PAPER.DARW_BL)
		{
			mDrawPaperBL.draw(canvas);
		}
		else if (mode == DRAW_PAPER.DARW_PS)
		{
			mDrawPaperPS.draw(canvas);
		}
		else if (mode == DRAW_PAPER.DARW_PA)
		{
			mDrawPaperPA.draw(canvas);
		}
	}

	private void clipCanvas(Canvas canvas, CANVAS_CLIP canvas_clip)
	{
		if (canvas_clip == CANVAS_CLIP.CLIP_BL)
		{
			mDrawPaperBL.clip(canvas);
		}
		else if (canvas_clip == CANVAS_CLIP.CLIP_PS)
		{
			mDrawPaperPS.clip(canvas);
		}
		else if (canvas_clip == CANVAS_CLIP.CLIP_PA)
		{
			mDrawPaperPA.clip(canvas);
		}
	}

	/**
	 * False when there is no drawer or its background is not an image. Several draw branches
	 * depend on this.
	 */
	private boolean isBackgroundImage()
	{

		//
		boolean image = (mDrawBackground != null) ? mDrawBackground.isBackgroundImaged() : false;

		return image;
	}

	protected void drawBackgroundPattern(Canvas canvas, RectF clipRect)
	{
		// 4:背景パターンの描画
		if (mDrawBackground != null && mDrawBackground.isBackgroundImaged() == false)
		{
			canvas.save();
			if (clipRect.isEmpty() == false)
			{
				canvas.clipRect(clipRect);
			}

			// CV座標系で背景パターンの描画
			if (mDrawBackground != null)
			{
				// 背景をコンテントデータから取得
				int[] pixel = CollagePaperInfo.getBackgroundPatternPixel(mLayoutData.getPaperSizeId());
				// The pattern pixel size is recomputed from the layout's paper size id on every
				// draw, so a paper change needs no re-initialisation.
				mDrawBackground.updateBackgroundPatternPixel(pixel);

				// 背景をCollage用に書き込み
				mDrawBackground.drawBackgroundObject(mContext, mCollagePrint, canvas, 0);
			}

			canvas.restore();
		}
	}

	public Bitmap getBackgroundPatternBitmap(Bitmap target){
		// Delegates to the drawer, which works from the given target bitmap.
		return mDrawBackground.getBackgroundPatternBitmap(target);
	}

	private void drawBackgroundImage(Canvas canvas, RectF clipRect)
	{
		// 5:背景の描画
		if (isBackgroundImage() == true)
		{
			// save/restore keeps the background clip from limiting the layers drawn after it.
			canvas.save();
			if (clipRect.isEmpty() == false)
			{
				canvas.clipRect(clipRect);
			}

			// デザインエントリ
			mDrawBackground.drawObject(canvas);

			canvas.restore();
		}
	}

	private void drawBackgroundImage(Canvas canvas, float outer)
	{
		// 5:背景の描画
		if (isBackgroundImage() == true)
		{
			// Disc label variant with no rectangle clip, because the canvas is already clipped to
			// the circle.
			canvas.save();

			// デザインエントリ
			mDrawBackground.drawObject(canvas);

			canvas.restore();
		}
	}

	private void drawLayout(Canvas canvas){
		// Design paper pages draw no frame outlines.
		if(!mCollagePrint.isModeDesignPaper() && mDrawFrameList != null) { // デザインペーパーの場合のみフレームを描画させない処理にする。
			for (int index = 0; index < mDrawFrameList.size(); index++) {
				mDrawFrameList.get(index).draw(canvas);
			}
		}
	}

	public void drawCutline(Canvas canvas, int index)
	{
		// The index is a list position, not a clip index. It is the same position as the photo in
		// mDrawPhotoList.
		mDrawCutlineList.get(index).draw(canvas);
	}

	public void drawInnerCutline(Canvas canvas, int index)
	{
		mDrawInnerCutlineList.get(index).draw(canvas);
	}

	private void drawPhoto(Canvas canvas)
	{
		if (mDrawPhotoList != null)
		{
			// Every photo is drawn, empty ones included. In cut line mode, only photos with a
			// bitmap get their outer and inner cut lines, drawn right after the photo.
			for (int index = 0; index < mDrawPhotoList.size(); index++)
			{
				DrawPhoto photo = mDrawPhotoList.get(index);
				photo.draw(canvas, (mApf == EFFECT_APF.APF_ON) ? true : false, true);

				if (mDrawMode.equals(DRAW_MODE.MODE_DRAW_CUTLINE))
				{
					if (photo.getUserPhoto() != null)
					{
						drawCutline(canvas, index);
						drawInnerCutline(canvas, index);
					}
				}
			}
		}
	}

	public void setCallerContext(String caller)
	{
		// Caller context passed to the asynchronous load task; it stays null unless set here.
		mJobCallerContext = caller;
	}

	// 非同期
	public void loadContents(DrawEngineCallback callback)
	{
		// The asynchronous load task reports through getLoadContentsCallback, which attaches the
		// bitmaps and then notifies this callback.
		mDrawEngineCallback = callback;

		// Both branches build the same task; the only difference is whether the caller context is
		// passed or null.
		if (mJobCallerContext != null)
		{
			CollageTaskLoadContents task = new CollageTaskLoadContents(mContext, mPagedata, mDocumentName, mCollagePrint, true, mCache, getLoadContentsCallback(), mJobCallerContext);
			task.executeJob();
		}
		else
		{
			CollageTaskLoadContents task = new CollageTaskLoadContents(mContext, mPagedata, mDocumentName, mCollagePrint, true, mCache, getLoadContentsCallback(), null);
			task.executeJob();
		}
	}

	// 同期
	public void loadContents()
	{
		//
		CollageTaskLoadContents task = null;
		// Synchronous load with mode 0. Unlike loadContents(int), it leaves mDrawForPrint
		// unchanged.
		task = new CollageTaskLoadContents(mContext, mPagedata, mDocumentName, mCollagePrint, true, mCache, null, null);
		setContents(task.loadBitmapSyncMode(0));
	}

	// 同期
	public void loadContents(int mode)
	{
		// The mode is kept in mDrawForPrint. A value of 1 changes the ID card and A3 branches in
		// drawing, sizing and setContents, so it must be set before the next initObjects.
		mDrawForPrint = mode;

		//
		CollageTaskLoadContents task = null;
		task = new CollageTaskLoadContents(mContext, mPagedata, mDocumentName, mCollagePrint, true, mCache, null, null);
		setContents(task.loadBitmapSyncMode(mode));
	}

	private CollageTaskLoadContents.CollageTaskLoadContentsCallback getLoadContentsCallback()
	{
		// Returned callback runs setContents before notifying the caller, so the caller already
		// sees attached bitmaps.
		return new CollageTaskLoadContents.CollageTaskLoadContentsCallback()
		{

			/** コンテント読み込み完了 */
			@Override
			public void notifyCollageTaskLoadContents(int notify_requestcode, HashMap<String, Bitmap> BitmapMap)
			{

				// 非同期
				setContents(BitmapMap);

				//
				if (mDrawEngineCallback != null)
				{

					// 読み込み完了を通知
					mDrawEngineCallback.notifyDrawEngine(notify_requestcode);
				}
			}
		};
	}

	/**
	 * Attaches loaded bitmaps to the background and photos, creates missing objects, and refreshes
	 * updated ones. A null map changes nothing.
	 */
	private void setContents(HashMap<String, Bitmap> BitmapMap)
	{

		if (BitmapMap == null)
		{
			return;
		}

		Bitmap bitmap;

		// 表示用紙で作成されたデータ
		TYPE_RECT rectBL;
		// BL and PS rectangles come from the last initObjects. New objects are placed with them.
		rectBL = mDrawPaperBL.getPaperScaleRect();
		TYPE_RECT rectPS;
		rectPS = mDrawPaperPS.getPaperScaleRect();

		//
		LayoutBackgroundData backgrounddata = mLayoutData.getBackgroundData();


		// ID photo pages always get a white background colour.
		if(mCollagePrint.isModeIDPhoto()) {
			backgrounddata.setColor(Color.WHITE);
		}

		// CreatePlus用の調整
		if (mCollagePrint.isCreateplusBackgroundCanChanges()) {
			// テンプレートから壁紙に変更の時用の背景を生成
			if (mLayoutData.getBackgroundData().isTypeColor()) { // 通常の色の時用
				// A colour background drops any create-plus bitmap. Other types take the bitmap
				// loaded under "CreateplusBackgroundKey" only if one is present.
				mDrawBackground.setCreateplusBackgroundBitmap(null);
			} else { // 前面に設置されるBitmapと同じBitmapを設定
				// バックグランド用の画像を取得
				bitmap = getMapBitmap(BitmapMap, "CreateplusBackgroundKey");
				if(bitmap != null){
					mDrawBackground.setCreateplusBackgroundBitmap(bitmap);
				}
			}
		}

			// 背景画像の設定
			bitmap = getMapBitmap(BitmapMap, backgrounddata.getId());

			// The drawer's id and image flag change only when a background bitmap was loaded.
			// setBitmap is always called, so a missing bitmap clears the old one.
			if (bitmap != null) {
				mDrawBackground.setId(backgrounddata.getId());
				mDrawBackground.setBackgroundImaged(backgrounddata.isBackgroundImage());
			}
			mDrawBackground.setBitmap(bitmap);

		LayoutPhotoData photodata;
		DrawPhoto photo;
		{
			int index = 0;
			int allframesize = mLayoutData.getPhotoDataList().size();
			// Each photo slot takes one of three branches: ID card with tray, A3 preview, or the
			// normal keyed bitmaps.
			for (index = 0; index < allframesize; index++)
			{

				photodata = mLayoutData.getPhotoDataList().get(index);

				// IDCardPhotoのWithTrayの機能を使う場合のみ実施する
				if(CollagePrint.getInstance(false).isModeIDCard() && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && mDrawTray.equals(DRAW_TRAY.WITH_TRAY)) {

					// ID card tray pages use page bitmaps held by the thumbnail manager, keyed by
					// number, not the loaded map.
					PhotoBookThumbnailManager manager = PhotoBookThumbnailManager.getInstance();
					HashMap<Integer, Bitmap> bitmapmap = manager.getPageBitmapMap();

					String mPaperSizeOrientationPreferences = null;
					// The stored orientation defaults to "P". Only "L" rotates the two bitmaps by
					// 90 degrees clockwise.
					mPaperSizeOrientationPreferences = mContext.getSharedPreferences("IDCardPrintSetting", Context.MODE_PRIVATE).getString("ORIENTATION", "P");

					Bitmap bitmap_id = null;
					Bitmap bitmap2 = null;
					// Slot position index is paired with the bitmap at index + 2. These become the
					// photo's two bitmaps.
					bitmap_id = bitmapmap.get(index);
					bitmap2 = bitmapmap.get(index+2);

					if(mPaperSizeOrientationPreferences.equals("L")){
						bitmap_id = BitmapUtils.rotateBitmap90Clockwise(bitmap_id);
						bitmap2 = BitmapUtils.rotateBitmap90Clockwise(bitmap2);
					}

					for (DrawPhoto current : mDrawPhotoList){
						if (photodata.clip_index == current.getIndex()) {
							photo = current;
						} else {
							continue;
						}

						// The photo is reset to angle 0, scale 1 and no offset, so any layout
						// placement is ignored for these pages.
						if (bitmap_id != null)
						{
							photo.setId(photodata.getId());
							photo.setBitmap(bitmap_id, bitmap2);
							photo.setScale(mScaleRate);
							photo.setEditAngle(0f);
							photo.setEditScale(1f);
							photo.setEditMoveSV(new TYPE_POINT(0f, 0f));
						}

						break;
					}
				}else if(mCollagePrint.isA3Mode() && mDrawMode.equals(DRAW_MODE.MODE_DRAW_ONLY) && !mCollagePrint.isSavingMode() && mDrawForPrint != 1){
					// A3 draw-only previews that are not saving and not in print mode 1 use
					// manager page bitmaps. The method returns after the first slot, so objects
					// and queued updates are not processed in this branch.
					PhotoBookThumbnailManager manager = PhotoBookThumbnailManager.getInstance();
					HashMap<Integer, Bitmap> bitmapmap = manager.getPageBitmapMap();

					Bitmap bitmap_2split_left = null;
					Bitmap bitmap_2split_right = null;
					bitmap_2split_left = bitmapmap.get(index);
					// Left is taken from the slot's position and right from the next position. A
					// missing left falls back to page 0, and a missing right copies the left.
					bitmap_2split_right = bitmapmap.get(index+1);

					if(bitmap_2split_left == null) {
						bitmap_2split_left = bitmapmap.get(0);
					}

					if(bitmap_2split_right == null) {
						bitmap_2split_right = bitmap_2split_left;
					}

					if(bitmap_2split_left != null) {
						if (mCollagePrint.isA3Split()) {
							// On split pages each page bitmap is cut into two mirrored halves. The
							// first two photos get half 0 and half 1, from the left and the right
							// page.
							Bitmap[] a3swap_2split_AB_01 = BitmapUtils.splitSourceSymmetric(bitmap_2split_left);
							Bitmap[] a3swap_2split_AB_02 = BitmapUtils.splitSourceSymmetric(bitmap_2split_right);
							Bitmap pageAreaAdjustment_A = null;
							Bitmap pageAreaAdjustment_B = null;

							int count = 0;
							for (DrawPhoto current : mDrawPhotoList) {
								boolean region = (count == 0);
								Bitmap front = a3swap_2split_AB_01[region ? 0 : 1];
								Bitmap next = a3swap_2split_AB_02[region ? 0 : 1];
								BitmapUtils.BitmapSide side;

								// Portrait pages are trimmed at the top for the first photo and at
								// the bottom for the second. Landscape pages are trimmed at the
								// left and right.
								if(BitmapUtils.isBitmapPortrait(bitmap_2split_left)) {
									int pos = region ? 0 : 1;
									if(pos == 0) {
										side = BitmapUtils.BitmapSide.TOP;
									} else {
										side = BitmapUtils.BitmapSide.BOTTOM;
									}
								} else {
									int pos = region ? 0 : 1;
									if(pos == 0) {
										side = BitmapUtils.BitmapSide.LEFT;
									} else {
										side = BitmapUtils.BitmapSide.RIGHT;
									}
								}

								//
								pageAreaAdjustment_A = BitmapUtils.cropByPx(
										front,
										side,
										42);
								// The same side and amount are trimmed from both the left page
								// half and the right page half.
								pageAreaAdjustment_B = BitmapUtils.cropByPx(
										next,
										side,
										42);

								// The ids get "_frame_0" and "_frame_1" suffixes, so
								// feedbackFramePhoto finds no layout entry with these ids.
								current.setId(photodata.getId() + "_frame_" + count);
								current.setBitmap(pageAreaAdjustment_A, pageAreaAdjustment_B);
								current.setScale(mScaleRate);
								current.setEditAngle(0f);
								current.setEditScale(1f);
								current.setEditMoveSV(new TYPE_POINT(0f, 0f));
								count++;
								if (count >= 2) {
									break;
								}
							}
						} else {
							for (DrawPhoto current : mDrawPhotoList) {
								if (photodata.clip_index == current.getIndex()) {
									photo = current;
								} else {
									continue;
								}

								// Unsplit A3 pages give the slot's photo both page bitmaps with a
								// neutral placement.
								photo.setId(photodata.getId());
								photo.setBitmap(bitmap_2split_left, bitmap_2split_right);
								photo.setScale(mScaleRate);
								photo.setEditAngle(0f);
								photo.setEditScale(1f);
								photo.setEditMoveSV(new TYPE_POINT(0f, 0f));

								break;
							}
						}
					}

					// A3表示時はページ画像を設定した時点で終了する
					return;
				}else{
					// 通常のデータ取得のタイミング

					Bitmap bitmap_APF_ON0 = getMapBitmap(BitmapMap, photodata.getId() + "_STD");
					// Normal slots look up bitmaps under the slot id plus "_STD" and "_APF".
					Bitmap bitmap_APF_ON1 = getMapBitmap(BitmapMap, photodata.getId() + "_APF");

					for (DrawPhoto current : mDrawPhotoList)
					{
						if (photodata.clip_index == current.getIndex())
						{
							photo = current;
						}
						else
						{
							continue;
						}

						// A slot with no standard bitmap keeps whatever the photo already had.
						// Otherwise the photo takes both bitmaps and the slot's stored angle,
						// scale and offset.
						if (bitmap_APF_ON0 != null)
						{
							photo.setId(photodata.getId());
							photo.setBitmap(bitmap_APF_ON0, bitmap_APF_ON1);
							photo.setScale(mScaleRate);
							photo.setEditAngle(photodata.getImageAngle());
							photo.setEditScale(photodata.getImageScale());
							photo.setEditMoveSV(photodata.getImageOffset());
						}

						break;
					}

				}
			}

			// LayoutDataに登録済みで、まだ生成されていないオブジェクトを生成する
			bitmap = null;
			// Objects are created in layout id list order, which is also their draw order. Text is
			// always created; stamps and images are skipped until their bitmap is in the map.
			for (String id : mLayoutData.getDrawObjectIdList())
			{

				// オブジェクトあるか？
				DrawObject drawobject = getDrawObject(id);
				if (drawobject == null)
				{

					// テキスト・写真の追加
					LayoutDrawData objectdata = mLayoutData.getLayoutDrawObject(id);

					if (objectdata instanceof LayoutTextData)
					{

						// Text is placed using both paper rectangles and the current scale, and
						// gets the shared handle bitmap.
						DrawText text = new DrawText(mDensity, rectBL, rectPS, mScaleRate, (LayoutTextData) objectdata);
						text.setAngleZoomHandle(mBitmapAngleZoom, mAngleZoomDefX, mAngleZoomDefY, mRadius);
						text.setId(id);
						//
						mDrawObjectList.add(text);
					}
					else if (objectdata instanceof LayoutStampData)
					{

						// Stamp bitmaps are keyed by the object id itself.
						bitmap = getMapBitmap(BitmapMap, id);
						if (bitmap != null)
						{

							//
							DrawStamp stamp = new DrawStamp(mDensity, rectBL, rectPS, mScaleRate, (LayoutStampData) objectdata, bitmap);
							stamp.setAngleZoomHandle(mBitmapAngleZoom, mAngleZoomDefX, mAngleZoomDefY, mRadius);
							stamp.setId(id);
							//
							mDrawObjectList.add(stamp);
						}

					}
					else if (objectdata instanceof LayoutImageData)
					{

						LayoutImageData imagedata = (LayoutImageData) objectdata;
						// Images use two keys from the image data: a thumbnail key and an APF
						// thumbnail key. Only the thumbnail must be present.
						String key_t = imagedata.getCustomImageThumbnailName();
						String key_a = imagedata.getCustomImageThumbnailNameApf();

						//
						Bitmap bitmap_t = getMapBitmap(BitmapMap, key_t);

						//
						Bitmap bitmap_a = getMapBitmap(BitmapMap, key_a);

						if (bitmap_t != null)
						{

							//
							DrawImage image = new DrawImage(mDensity, rectBL, rectPS, mScaleRate, imagedata, bitmap_t, bitmap_a);
							image.setAngleZoomHandle(mBitmapAngleZoom, mAngleZoomDefX, mAngleZoomDefY, mRadius);
							image.setId(id);
							//
							mDrawObjectList.add(image);
						}

					}
				}
			}

			// 更新されたオブジェクトのビットマップを再設定する
			if (mUpdateIdList != null && !mUpdateIdList.isEmpty())
			{
				// Ids queued by the update methods get new bitmaps from this map. Ids with no draw
				// object are skipped.
				for (String id : mUpdateIdList)
				{

					// オブジェクトあるか？
					DrawObject drawobject = getDrawObject(id);
					if (drawobject == null)
					{
						continue;
					}

					if (drawobject instanceof DrawImage)
					{

						//
						DrawImage image = (DrawImage) drawobject;
						String key_t = image.getKeyT();
						String key_a = image.getKeyA();
						Bitmap bitmap_t = getMapBitmap(BitmapMap, key_t);
						Bitmap bitmap_a = getMapBitmap(BitmapMap, key_a);
						// Both normal and edit bitmaps are replaced, then the stroke is rebuilt on
						// them with the object's current stroke settings.
						image.setBitmap(bitmap_t);
						image.setBitmapApf(bitmap_a);
						image.setEditBitmap(bitmap_t);
						image.setEditBitmapApf(bitmap_a);

						// 枠線の更新
						image.setBitmapStroke(drawobject.getEditStroke(), drawobject.getEditStrokeColor());
						image.setBitmapStrokeApf(drawobject.getEditStroke(), drawobject.getEditStrokeColor());
						// The loop ends after the first image it refreshes; ids after it are not
						// visited, and the list is cleared below either way.
						break;
					}
					else if (drawobject instanceof DrawStamp)
					{

						bitmap = getMapBitmap(BitmapMap, id);

						//
						DrawStamp stamp = (DrawStamp) drawobject;
						// Stamps take the bitmap stored under their own id. The loop goes on to
						// the next queued id afterwards.
						stamp.setBitmap(bitmap);

						stamp.setEditBitmap(bitmap);

						// 枠線の更新
						stamp.setBitmapStroke(drawobject.getEditStroke(), drawobject.getEditStrokeColor());
					}
				}
				mUpdateIdList.clear();
			}

			// If an object is selected after the load, frame and photo selection is dropped and
			// the select flags of both lists are refreshed.
			if (getSelectDrawObject() != null){
				//
				mSelectDrawObject = getSelectDrawObject();

				//
				mSelectDrawFrame = null;
				mSelectDrawPhoto = null;

				//
				updateStateDrawObject();
				updateStateDrawFrame();
			}
		}

	}

	private DrawObject getDrawPhoto(String id)
	{

		for (DrawPhoto photo : mDrawPhotoList)
		{

			if (photo.getId().equals(id))
			{

				return photo;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive match, unlike the public getDrawObjectById.
	 */
	private DrawObject getDrawObject(String id)
	{

		for (DrawObject object : mDrawObjectList)
		{

			if (object.getId().equals(id))
			{

				return object;
			}
		}

		return null;
	}

	/**
	 * Page data shared with the load tasks. setDrawElement replaces it.
	 */
	private CollagePageData mPagedata;

	/**
	 * Writes edits back into the layout data: frame photos first, then each object's angle, scale,
	 * offset and stroke into the entry with the same id, case-sensitive.
	 */
	public void feedbackContents()
	{

		//
		feedbackFramePhoto();

		//
		if (mDrawObjectList != null && !mDrawObjectList.isEmpty())
		{

			// The offset written is the object's canvas-space move, read through its CV getters.
			for (DrawObject drawobject : mDrawObjectList)
			{

				//
				String id = drawobject.getId();

				//
				float angle = drawobject.getEditAngle();
				float scale = drawobject.getEditScale();
				float x = drawobject.getEditEditMoveCV_x();
				float y = drawobject.getEditEditMoveCV_y();
				//
				float stroke = drawobject.getEditStroke();
				int strokecolor = drawobject.getEditStrokeColor();

				if (drawobject instanceof DrawText)
				{
					// テキスト
					ArrayList<LayoutTextData> textDataList = mLayoutData.getTextDataList();
					if (textDataList != null && !textDataList.isEmpty())
					{

						for (LayoutTextData objectdata : textDataList)
						{

							//
							if (id.equals(objectdata.getId()))
							{

								//
								objectdata.setAngle(angle);
								objectdata.setScale(scale);
								objectdata.setOffset(x, y);
								//
								objectdata.setStrokeThickness(stroke);
								objectdata.setStrokeColor(strokecolor);

								break;
							}
						}
					}
				}
				else if (drawobject instanceof DrawStamp)
				{
					// スタンプ
					ArrayList<LayoutStampData> stampDataList = mLayoutData.getStampDataList();
					if (stampDataList != null && !stampDataList.isEmpty())
					{
						for (LayoutStampData objectdata : stampDataList)
						{

							//
							if (id.equals(objectdata.getId()))
							{

								//
								objectdata.setAngle(angle);
								objectdata.setScale(scale);
								objectdata.setOffset(x, y);
								//
								objectdata.setStrokeThickness(stroke);
								objectdata.setStrokeColor(strokecolor);

								break;
							}
						}
					}
				}
				else if (drawobject instanceof DrawImage)
				{
					// 画像
					ArrayList<LayoutImageData> imageDataList = mLayoutData.getImageDataList();
					if (imageDataList != null && !imageDataList.isEmpty())
					{
						for (LayoutImageData objectdata : imageDataList)
						{

							//
							if (id.equals(objectdata.getId()))
							{

								//
								objectdata.setAngle(angle);
								objectdata.setScale(scale);
								//
								objectdata.setStrokeThickness(stroke);
								objectdata.setStrokeColor(strokecolor);

								objectdata.setOffset(x, y);

								break;
							}
						}
					}
				}
			}
		}
	}

	public void feedbackFramePhoto()
	{

		//
		if (mDrawPhotoList != null && !mDrawPhotoList.isEmpty())
		{

			// Each photo's angle, scale and canvas move are copied into the slot whose id equals
			// the photo id. Photos whose id matches no slot are skipped.
			for (DrawPhoto drawphoto : mDrawPhotoList)
			{

				//
				String id = drawphoto.getId();

				//
				float angle = drawphoto.getEditAngle();
				float scale = drawphoto.getEditScale();
				float x = drawphoto.getEditEditMoveCV_x();
				float y = drawphoto.getEditEditMoveCV_y();

				//
				ArrayList<LayoutPhotoData> photoDataList = mLayoutData.getPhotoDataList();
				if (photoDataList != null && !photoDataList.isEmpty())
				{
					for (LayoutPhotoData objectdata : photoDataList)
					{

						//
						if (id.equals(objectdata.getId()))
						{

							//
							objectdata.setImageAngle(angle);
							objectdata.setImageScale(scale);
							objectdata.setImageOffset(x, y);

							break;
						}
					}
				}
			}
		}
	}


	public boolean isContainObject() {
		boolean result = false;

		// True if any photo has a bitmap, or any object exists, or the background has a colour
		// other than -1 or a file name.
		if(mDrawPhotoList != null && !mDrawPhotoList.isEmpty()) {
			Iterator<DrawPhoto> it = mDrawPhotoList.iterator();
			while(it.hasNext()){
				DrawPhoto current = it.next();
				if (current.getUserPhoto() != null) {
					result = true;
					break;
				}
			}
		}
		if(result == false) {
			if(mDrawObjectList != null && !mDrawObjectList.isEmpty()){
				result = true;
			}
		}
		if(mLayoutData.getBackgroundData().getColor() != -1 || !mLayoutData.getBackgroundData().getBackgroundFileName().isEmpty()){
			result = true;
		}

		return result;
	}

	public void setBitmapStroke() {
		if (mSelectDrawObject != null)
		{
			// Rebuilds the selected object's stroked bitmap from its stored stroke width and
			// colour.
			mSelectDrawObject.setBitmapStroke(mSelectDrawObject.getEditStroke(), mSelectDrawObject.getEditStrokeColor());
		}
	}

	public ArrayList<DrawPhoto> getDrawPhotoList() {
		// Returns the live list; changes made by the caller affect drawing directly.
		return mDrawPhotoList;
	}

	public ArrayList<DrawObject> getDrawObjectList() {
		return mDrawObjectList;
	}

	public DrawBackground getDrawBackground() {
		return mDrawBackground;
	}

	/**
	 * デバイス回転時の通知
	 */
	public void deviceConfigurationChangedOrientation(int orientation) {
		// エンジン側のデータ更新
		feedbackContents();

		// Edits are fed back first, because emptying the canvas rectangle makes the next draw run
		// initObjects. That restores placement from the layout data.
		mCanvasRect.setEmpty();
	}

	public void setDrawObjectPhotoForPhotoBook(String item_path, int page_index, int clip_index)
	{
		// An unknown clip index is ignored. The path is stored for the given photo book page.
		LayoutPhotoData photodata = getLayoutPhotoData(clip_index);
		if(photodata != null){
			//
			photodata.resetImageParam();

			//
			photodata.setImagePath(item_path);

			//
			mCollagePrint.putSelectedFramePhotoPathForPhotoBook(page_index, photodata.clip_index, item_path);
		}
	}

	public void setDrawObjectPhotoForPhotoBook(String item_path, Uri item_uri, int page_index, int clip_index)
	{
		EpApp.getAppContext().getExternalFilesDir(null).getPath();
		EpApp.getAppContext().getExternalCacheDir().getPath();

		// Uri-aware photo book form; both the path and the Uri are stored for that page and clip
		// index.
		LayoutPhotoData photodata = getLayoutPhotoData(clip_index);
		if(photodata != null){
			//
			photodata.resetImageParam();

			//
			photodata.setImagePath(item_path);

			//
			mCollagePrint.putSelectedFramePhotoPathForPhotoBook(page_index, photodata.clip_index, item_path);

			photodata.setImageUri(item_uri);

			//
			mCollagePrint.putSelectedFramePhotoUriForPhotoBook(page_index, photodata.clip_index, item_uri);
		}
	}


	/**
	 * Reads "LAYOUT" from the preference file for the current mode, defaulting to 1 when the key
	 * is absent. Modes with no file, including any collage mode other than 4 outside the named
	 * ones, return -1, which matches neither 1 nor 2 at the call sites.
	 */
	private int getSettingLayout() {
		int layout = -1;
		SharedPreferences pref = null;
		if(mCollagePrint.isModeCollageCreativePlus() || mCollagePrint.isModeCollageSharedFromEtdx()) {
			pref = mContext.getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
		} else if(mCollagePrint.isModeCollageFamily()) {
			pref = mContext.getSharedPreferences("CollagePrintSetting", Context.MODE_PRIVATE);
		} else {
			// デザインペーパー
			if(mCollagePrint.getCollageMode() == 4) {
				pref = mContext.getSharedPreferences("DesignPaperPrintSetting", Context.MODE_PRIVATE);
			}
		}
		if(pref != null) {
			layout = pref.getInt("LAYOUT", 1);
		}
		return layout;
	}
}

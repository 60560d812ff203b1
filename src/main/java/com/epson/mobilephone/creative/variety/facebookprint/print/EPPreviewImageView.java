/*
 * Draws a print preview: the paper fitted into the view, a user photo inside a photo frame, layout
 * and frame bitmaps, optional name, QR, comment, date and logo bitmaps, and grey masks outside the
 * paper or margins. calcPreviewPaperRect turns paper-unit settings from setLayout, setPaper and
 * setPhoteFrame into screen rectangles once the view has a size. setImage loads one list entry's
 * bitmap and restores its saved matrix; saveImage writes the matrix and a normalized crop back
 * before switching. Gestures, rotation and setScaleFactor edit imageMatrix, baseMatrix holds the
 * committed state, and onDraw maps the photo by imageMatrix, rotation, viewScaleFactor and center,
 * in that order.
 */
package com.epson.mobilephone.creative.variety.facebookprint.print;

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
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.variety.facebookprint.common.ContentManager;
import com.epson.sd.common.util.EpLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Geometry lives in three spaces: paper units from Info_paper and the frame and overlay rects,
 * bitmap pixels inside imageMatrix, and screen pixels for every preview* rectangle; most
 * arithmetic here converts between them.
 */
public class EPPreviewImageView extends View {
    /**
     * Lower zoom bound as a fraction of defaultScale: setImage sets minScale to MIN_SCALE *
     * defaultScale, so with a default of 1.6 the user can pinch down to 0.8.
     */
    public static final float MIN_SCALE = 0.5f;
    /**
     * Screen pixels of the photo that must stay inside the photo frame while dragging or pinching;
     * an edge that drifts further out is pushed back so that this much overlap remains.
     */
    public static final int MARGIN_PX = 50;
    public static final int CREATE_PREVIEW = 1;
    public static final int RESET_PREVIEW = 2;
    public static final int RESTORE_PREVIEW = 0;
    /**
     * Selectors passed by the public set*Rect methods to setFrameRect to choose which paper-unit
     * rectangle is replaced.
     */
    private static final int RECT_TYPE_NAME = 0;
    private static final int RECT_TYPE_QR = 1;
    private static final int RECT_TYPE_COMMENT = 2;
    private static final int RECT_TYPE_DATE = 3;
    private static final int RECT_TYPE_LOGO = 4;

    /**
     * The list supplies one EPImage per photo and imageNo is the index of the one shown; saveImage
     * and restoreImage store and read the per-photo matrix, rotation and colour settings through
     * this index.
     */
    private EPImageList imageList = null;
    private int imageNo = 0;

    //プレビューのサイズ関係
    private Rect previewPaperRect = new Rect(); //プレビューの用紙
    /**
     * Screen rectangle of the printable area, computed from the paper offsets in
     * calcPreviewPaperRect; it is painted white and the layout and frame bitmaps are stretched
     * into it.
     */
    private Rect previewPrintableRect = new Rect(); //印刷領域
    /**
     * Screen rectangle of the photo frame; the photo is fitted to it, and drag, pinch and rotation
     * keep the photo overlapping it.
     */
    private Rect previewPhoteFrameRect = new Rect(); //プレビューの写真枠部分
    /**
     * Screen bounds of the transformed photo as of the last onDraw; getPreviewImageRect converts
     * it back to paper units, so it only holds real values after the view has drawn once.
     */
    private RectF previewImageRect = new RectF(); //画像描画領域

    private Paint paint = new Paint();  //画像描画用

    /**
     * Paper size, offsets and printable size in the paper units used by Info_paper; setPaper fills
     * them and calcPreviewPaperRect scales them to the screen.
     */
    private int paperWidth = 0;
    private int paperHeight = 0;
    private int paperLeftMargin = 0;
    private int paperTopMargin = 0;
    private int paperPrintableWidth = 0;
    private int paperPrintableHeight = 0;

    /**
     * Photo frame in paper units, in the orientation of the preview; an empty rect, the state left
     * by the constructors, makes the frame cover the whole paper.
     */
    private Rect photeFrameRect = new Rect();  //写真枠サイズ
    /**
     * Also picks the paper dimensions in setPaper and the margin and mask rules in
     * calcPreviewPaperRect and onDraw; 4 gives a square paper shown through a circular hole in the
     * mask.
     */
    private int layout = 2; //2:フチあり 1:フチなし 4:円形
    /**
     * Index into colorFilter, used by setColor.
     */
    private int color = 0;
    private boolean isPaperLandScape = false;  //用紙サイズを横にするかのフラグ
    /**
     * Widths in screen pixels of the bands drawn inside the paper edge, and of the crop taken off
     * the layout and frame bitmaps; set at the end of calcPreviewPaperRect.
     */
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;
    private int paperSize = 0;

    /**
     * When false, onDraw skips the bands inside the paper and shows only the mask around it.
     */
    private boolean enableShowPreview = true; //印刷不可領域を表示するためのフラグ

    //タッチ関連
    private final int TOUCH_NONE = 0;
    private final int TOUCH_SINGLE = 1;
    private final int TOUCH_MULTI = 2;
    private final int TOUCH_DOUBLE = 3;
    /**
     * NONE between gestures, SINGLE during a one-finger drag, MULTI during a pinch, DOUBLE inside
     * onDoubleTap; ACTION_DOWN starts a drag only from NONE, so a pinch in progress is not taken
     * as a drag.
     */
    private int touchMode = TOUCH_NONE;
    private Bitmap bitmap = null;
    private Bitmap frameBitmap = null;
    private Bitmap backgroundBitmap = null;
    private PointF touchStartPoint = new PointF();  //スクロール開始点記憶用
    /**
     * Screen pixels per bitmap pixel at zoom 1, chosen in setImage and onSizeChanged to fit the
     * bitmap to the photo frame; screen offsets are divided by it before they go into imageMatrix.
     */
    private float viewScaleFactor = 1.0f;    //表示サイズから見た用紙プレビューの倍率
    /**
     * Shared scratch rect: setImage sets it to the bitmap size, and onDraw reuses it as the source
     * bounds of the layout and frame bitmaps.
     */
    private Rect src = new Rect();  //描画先矩形
    private GestureDetector gesDetect = null;   //タッチ用
    private ScaleGestureDetector scaleGesDetect = null; //スケール変更用

    /**
     * When true the outside of the paper is masked with opaque grey; touches and pinches set it
     * false so a translucent mask shows the photo beyond the paper, and a double tap or a new
     * image set it true again.
     */
    private boolean maskExpandPreview = true;

    /**
     * Upper bound of imageMatrix's scale; onScale, setScaleFactor and isMaxScale compare the
     * matrix scale value against it.
     */
    private float maxScale = 5.0f; //ピッチイン・ピッチアウトでPREVIEW_SIZEの何倍まで拡大・縮小できるか
    /**
     * Lower bound of imageMatrix's scale, recomputed per photo in setImage.
     */
    private float minScale = MIN_SCALE; //ピッチイン・ピッチアウトでのPREVIEW_SIZEの最小値(元画像がPREVIEW_SIZEより小さい場合あるので)
    /**
     * Scale that setImage gives an untouched matrix and onDoubleTap restores; it and
     * defaultMinScale are recomputed when the photo or its rotation changes, then swapped if
     * needed so defaultScale is the larger.
     */
    private float defaultScale = 1.0f; //未調整時のスケール
    private float defaultMinScale = MIN_SCALE; //最小スケール
    /**
     * Committed matrix at the start of a gesture; moves and pinches rebuild imageMatrix from it on
     * each event instead of stacking changes, so the result depends on the total finger movement.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Between calls it holds zoom and pan in bitmap-pixel units; rotation, viewScaleFactor and
     * center are added to copies or overwritten, so its x scale value is the zoom read by
     * getScaleFactor, isMaxScale, istMinScale and setImage.
     */
    private Matrix imageMatrix = new Matrix();      //アフィン用マトリクス
    /**
     * Screen offset of the bitmap's top-left at zoom 1, chosen so the scaled bitmap is centred on
     * the photo frame; it is the last translate in every screen transform.
     */
    private Point center = new Point(); //イメージの中心点

    /**
     * Base side length in pixels for the decode sizes of the photo, layout and frame bitmaps; one
     * side gets this value and the other is scaled by the frame or paper aspect ratio.
     */
    private int PREVIEW_SIZE = 512; //プレビュー画面で使うBitmapの１辺の長さの初期値

    /**
     * Carries the colour filter chosen by setColor or setColorMatrix and is used only to draw the
     * photo.
     */
    private Paint imagePaint = new Paint();     //アフィン変換後画像描画用
    /**
     * Draws the layout and frame bitmaps at full opacity, without any colour filter.
     */
    private Paint backgroundPaint = new Paint();

    //フレームのパラメータ関係
    private boolean enableName = false;
    /**
     * The flags are set by the setEnable* methods from their type codes, and an overlay is drawn
     * only when its flag is set and its bitmap is not null. The rects are in paper units; for the
     * logo the whole rect is a box to fit into, for the others only left and top are used.
     */
    private boolean enableQrCode = false;
    private boolean enableComment = false;
    private boolean enableDate = false;
    private boolean enableLogo = false;
    private RectF nameRect = new RectF();
    private RectF qrRect = new RectF();
    private RectF commentRect = new RectF();
    private RectF dateRect = new RectF();
    private RectF logoRect = new RectF();
    private Bitmap nameBitmap = null;
    private Bitmap qrCodeBitmap = null;
    private Bitmap commentBitmap = null;
    private Bitmap dateBitmap = null;
    private Bitmap logoBitmap = null;

    /**
     * Resized copies of the overlay bitmaps at their current screen size, with the rect each was
     * made for; onDraw reuses a copy until the rect changes, and the set*Bitmap methods empty the
     * rect to force a rebuild.
     */
    private Bitmap previewNameBitmap = null;
    private Bitmap previewCommentBitmap = null;
    private Bitmap previewDateBitmap = null;
    private Bitmap previewLogoBitmap = null;
    private RectF previewNameRect = new RectF();
    private RectF previewCommentRect = new RectF();
    private RectF previewDateRect = new RectF();
    private RectF previewLogoRect = new RectF();

    // 使い回し用変数群
    private Rect tmpSrc = new Rect();
    private RectF tmpSrcF = new RectF();
    private RectF tmpDstF = new RectF();

    //色合い調整用
    private float[] colorMatrix = {1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f};
    private float[] monoMatrix = {0.298912f, 0.586611f, 0.114478f, 0, 0f,
            0.298912f, 0.586611f, 0.114478f, 0, 0f,
            0.298912f, 0.586611f, 0.114478f, 0, 0f,
            0f, 0f, 0f, 1f, 0.0f};
    private float[] sepiaMatrix = {0.11747242f, 0.45110387f, 0.021636343f, 0, 0f,
            0.10432029f, 0.40241516f, 0.019232305f, 0, 0f,
            0.050217215f, 0.31325027f, 0.014996618f, 0, 0f,
            0f, 0f, 0f, 1f, 0.0f};
    /**
     * Filters chosen by setColor: index 0 is the identity matrix, 1 the monochrome matrix whose
     * three colour rows share one set of weights so red, green and blue come out equal, and 2 the
     * sepia matrix; alpha passes through unchanged in all three.
     */
    private ColorMatrixColorFilter[] colorFilter = {
            new ColorMatrixColorFilter(new ColorMatrix(colorMatrix)),
            new ColorMatrixColorFilter(new ColorMatrix(monoMatrix)),
            new ColorMatrixColorFilter(new ColorMatrix(sepiaMatrix))};

    final private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Resets zoom and pan: both matrices are cleared and imageMatrix becomes defaultScale
        // about the centre of the plain bitmap, then a redraw shows the opaque mask. The stored
        // rotation is left as it is, and without a bitmap the method returns false after only
        // setting the mask flag and mode.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            EpLog.d("touch", "DOBULE TAP");

            maskExpandPreview = true;
            touchMode = TOUCH_DOUBLE;

            if (bitmap == null) return false;

            float[] values = new float[9];
            imageMatrix.getValues(values);  //現在の元画像のスケールを取得

            // Refreshes the screen rectangles before the reset.
            calcPreviewPaperRect();

            imageMatrix.reset();
            baseMatrix.reset();
            //画像が枠の中央にくる処理
            RectF previewRect = getDrawImageRect();
            // With imageMatrix reset, getDrawImageRect just above returned the plain bitmap
            // bounds, so the pivot is the bitmap centre; for a 512 x 372 bitmap that is (255.5,
            // 185.5).
            imageMatrix.setScale(1.0f, 1.0f);
            imageMatrix.postScale(defaultScale, defaultScale, previewRect.centerX(), previewRect.centerY());

            invalidate();

            touchMode = TOUCH_NONE;
            return super.onDoubleTap(e);
        }
    };

    final private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Starts a pinch: the mask turns translucent, the mode blocks single-finger dragging, and
        // the current matrix is committed to baseMatrix so each onScale can rebuild from it.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            EpLog.d("touch", "onScaleBegin");

            maskExpandPreview = false;

            touchMode = TOUCH_MULTI;
            baseMatrix.set(imageMatrix);
            invalidate();
            return super.onScaleBegin(detector);
        }

        // Rebuilds imageMatrix from baseMatrix on each event: clamp the total zoom, scale about
        // the image centre, test where the photo would land on screen, then redo the scale and add
        // a pan that keeps at least MARGIN_PX of the photo inside the frame.
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scaleFactor = detector.getScaleFactor(); //拡大率から
            float[] baseValues = new float[9];
            baseMatrix.getValues(baseValues); //現在の拡大率に変更後の倍率を掛け合わせる
            // baseValues[0] is the zoom at gesture start, so the clamp acts on the product.
            // Example with a starting zoom of 2 and maxScale 5: a factor of 3 would give 6, so it
            // becomes 5 / 2 = 2.5.
            if (baseValues[0] * scaleFactor < minScale) {
                scaleFactor = minScale / baseValues[0];
            } else if (baseValues[0] * scaleFactor > maxScale) {
                scaleFactor = maxScale / baseValues[0];
            }

            imageMatrix.set(baseMatrix);

            RectF previewRect = getDrawImageRect();
            imageMatrix.postScale(scaleFactor, scaleFactor, previewRect.centerX(), previewRect.centerY());

            //以下、マージン計算
            RectF imageRect = new RectF();
            // Pivot for the trial rotation: the centre of the bitmap after the new zoom.
            previewRect = getDrawImageRect();

            // Trial transform in screen space, the same chain onDraw uses, applied to imageMatrix
            // itself as scratch; imageMatrix is reset from baseMatrix before anything is kept.
            // previewRect is reused to hold the raw bitmap bounds for mapRect.
            EPImage eImage = imageList.get(imageNo);
            if (eImage != null) {
                //回転を加える
                imageMatrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
                imageMatrix.postScale(viewScaleFactor, viewScaleFactor);
                imageMatrix.postTranslate(center.x, center.y);

                previewRect.left = 0.0f;
                previewRect.top = 0.0f;
                previewRect.right = bitmap.getWidth() - 1;
                previewRect.bottom = bitmap.getHeight() - 1;

                imageMatrix.mapRect(imageRect, previewRect);
            }

            // Correction in screen pixels, one test per edge. Example: frame right at 600 and
            // photo left at 580 passes the 550 limit, so x becomes 550 - 580 = -30. The float
            // differences are truncated toward zero when added to the int fields.
            Point marginPoint = new Point(0, 0);
            if (imageRect.left > previewPhoteFrameRect.right - MARGIN_PX) {
                marginPoint.x += (previewPhoteFrameRect.right - MARGIN_PX - imageRect.left);
            }
            if (imageRect.top > previewPhoteFrameRect.bottom - MARGIN_PX) {
                marginPoint.y += (previewPhoteFrameRect.bottom - MARGIN_PX - imageRect.top);
            }
            if (imageRect.right < previewPhoteFrameRect.left + MARGIN_PX) {
                marginPoint.x += (previewPhoteFrameRect.left + MARGIN_PX - imageRect.right);
            }
            if (imageRect.bottom < previewPhoteFrameRect.top + MARGIN_PX) {
                marginPoint.y += (previewPhoteFrameRect.top + MARGIN_PX - imageRect.bottom);
            }

            //倍率修正をする
            imageMatrix.set(baseMatrix);
            // imageMatrix was just reset from baseMatrix because the trial above left screen-space
            // steps in it; the zoom is applied again about the same centre before the pan.
            previewRect = getDrawImageRect();
            imageMatrix.postScale(scaleFactor, scaleFactor, previewRect.centerX(), previewRect.centerY());
            //イメージの移動をする
            imageMatrix.postTranslate(marginPoint.x / viewScaleFactor, marginPoint.y / viewScaleFactor);

            // The pan above is divided by viewScaleFactor because imageMatrix works in bitmap
            // pixels and viewScaleFactor is applied after it; with a factor of 0.8 a -30 pixel
            // correction becomes -37.5.
            invalidate();
            EpLog.d("touch", "scaleFactor = " + baseValues[0] * scaleFactor);
            // SimpleOnScaleGestureListener.onScale returns false, so the detector keeps
            // accumulating and getScaleFactor stays relative to the gesture start, which matches
            // multiplying with baseMatrix.
            return super.onScale(detector);
        }

        // Ends a pinch by committing imageMatrix to baseMatrix and returning to NONE so a later
        // ACTION_DOWN can start a drag.
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            EpLog.d("touch", "onScaleEnd");
            //Matrixの保存
            touchMode = TOUCH_NONE;
            baseMatrix.set(imageMatrix);
            invalidate();
            super.onScaleEnd(detector);
        }
    };


    /**
     * Both constructors create the gesture detectors, so touch handling is on from the start, and
     * leave photeFrameRect empty so the photo frame defaults to the whole paper.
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
     * onTouchEvent acts only while both detectors exist; this recreates them after
     * DisableGesDetect.
     */
    public void EnableGesDetect(Context context) {
        gesDetect = new GestureDetector(context, onGestureListener);
        scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    /**
     * Turns all touch handling off; onTouchEvent still consumes events but ignores them.
     */
    public void DisableGesDetect() {
        gesDetect = null;
        scaleGesDetect = null;
    }

    public EPImageList getImageList() {
        return imageList;
    }

    /**
     * A null list also recycles the photo bitmap; rotateImageR90 and setColorMatrix read the list
     * without a null check.
     */
    public void setImageList(EPImageList imageList) {
        this.imageList = imageList;
        if (imageList == null && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Recycles the photo, frame and layout bitmaps; the overlay bitmaps and their resized copies
     * are not touched here.
     */
    public void ReleaseResource() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        System.gc();
    }

    /**
     * Read by setPaper and calcPreviewPaperRect, so set it before setPaper for the paper
     * dimensions to match; nothing is recomputed here.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * The index must be 0 to 2 for colorFilter. Only a change of index updates the paint, so
     * repeating the stored index leaves any filter set by setColorMatrix in place.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            imagePaint.setColorFilter(colorFilter[color]);
        }
    }

    /**
     * With photos loaded, setImage on the current index recomputes the rectangles and reloads the
     * bitmap at the new frame aspect; without photos only the rectangles are recomputed.
     */
    public void setIsPaperLandscape(boolean isPaperLandScape) {
        this.isPaperLandScape = isPaperLandScape;
        if (imageList != null && imageList.size() > 0) {
            setImage(imageNo);
        } else  {
            calcPreviewPaperRect();
        }
        invalidate();
    }

    /**
     * Paper units in preview orientation; takes effect at the next calcPreviewPaperRect, as run by
     * setPaper, setImage or a size change.
     */
    public void setPhoteFrame(Rect rect) {
        photeFrameRect.set(rect);
    }

    public boolean getIsPaperLandscape() {
        return isPaperLandScape;
    }

    /**
     * Bounds of the bitmap mapped by imageMatrix alone, without rotation or view scaling; callers
     * use its centre as the rotation pivot. The rect stays empty without a bitmap, and the bitmap
     * edges are width - 1 and height - 1.
     */
    public RectF getDrawImageRect( ) {
        //画像のマトリクスを複製
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);

        RectF imageRect = new RectF();
        if (bitmap != null) {
            imageRect.top = 0f;
            imageRect.left = 0f;
            imageRect.right = bitmap.getWidth() - 1;
            imageRect.bottom = bitmap.getHeight() - 1;
            matrix.mapRect(imageRect);
        }

        return imageRect;
    }

    /**
     * Converts the photo's last drawn screen bounds to paper units measured from the paper's
     * top-left. Example for a portrait paper 4125 units tall shown 825 pixels tall: the scale is
     * 5, so a photo edge 10 pixels right of the paper edge maps to 50.
     */
    public RectF getPreviewImageRect() {
        RectF previewRect = new RectF();
        float scale;
        // In landscape the preview shows the paper turned, so its width on screen corresponds to
        // paperHeight.
        if (isPaperLandScape) {
            scale = ((float) paperHeight) / previewPaperRect.width();
        } else {
            scale = ((float) paperHeight) / previewPaperRect.height();
        }

        RectF drawImageRect = new RectF();
        drawImageRect.set(previewImageRect);
        drawImageRect.offset(-previewPaperRect.left, -previewPaperRect.top);

        previewRect.set(
                drawImageRect.left * scale,
                drawImageRect.top * scale,
                drawImageRect.right * scale,
                drawImageRect.bottom * scale);
        return previewRect;
    }

    //画像の回転を初期化する
    public void resetRotate() {
        // Clears only the stored rotation; the default scales are not recomputed and no redraw is
        // requested.
        EPImage eImage = imageList.get(imageNo);
        if (eImage != null) {
            eImage.rotate = 0;
        }
    }


    /**
     * Turns the photo by a further 90 degrees, recomputes the default scales for the swapped sides
     * and pans the photo back if an edge has moved past the frame centre; the zoom stays as it was
     * and true is returned.
     */
    public boolean rotateImageR90() {

        EPImage eImage;
        RectF previewRect;
        RectF imageRect;

        //情報から回転量を取得
        eImage = imageList.get(imageNo);
        // Wraps after 270, so repeated calls cycle 0, 90, 180, 270, 0.
        eImage.rotate = (eImage.rotate + 90) % 360;

        // Both defaults depend on the rotated bitmap shape, so they are refreshed before the next
        // double tap uses defaultScale.
        defaultMinScale = getDefaultMinScale(eImage);
        defaultScale = getDefaultScale(eImage);

        // The swap keeps defaultMinScale the smaller of the two, whichever branch each helper
        // took.
        if (defaultMinScale > defaultScale) {
            float tmpSc = defaultMinScale;
            defaultMinScale = defaultScale;
            defaultScale = tmpSc;
        }

        // A copy, so the trial screen transform does not touch imageMatrix.
        Matrix matrix = new Matrix(imageMatrix);
        previewRect = getDrawImageRect();
        imageRect = new RectF();
        previewRect = getDrawImageRect();

        if (eImage != null) {
            //回転を加える
            matrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
            matrix.postScale(viewScaleFactor, viewScaleFactor);
            matrix.postTranslate(center.x, center.y);

            previewRect.left = 0.0f;
            previewRect.top = 0.0f;
            previewRect.right = bitmap.getWidth() - 1;
            previewRect.bottom = bitmap.getHeight() - 1;

            matrix.mapRect(imageRect, previewRect);
        }

        // Unlike dragging, this test uses the frame centre: an edge that has moved past the centre
        // is pulled back onto it. Example: frame centre x 300 and photo right edge 280 give x =
        // 20.
        Point marginPoint = new Point(0, 0);
        if (imageRect.left > previewPhoteFrameRect.centerX()) {
            marginPoint.x += (previewPhoteFrameRect.centerX() - imageRect.left);
        }
        if (imageRect.top > previewPhoteFrameRect.centerY()) {
            marginPoint.y += (previewPhoteFrameRect.centerY() - imageRect.top);
        }
        if (imageRect.right < previewPhoteFrameRect.centerX()) {
            marginPoint.x += (previewPhoteFrameRect.centerX() - imageRect.right);
        }
        if (imageRect.bottom < previewPhoteFrameRect.centerY()) {
            marginPoint.y += (previewPhoteFrameRect.centerY() - imageRect.bottom);
        }

        // Only the pan changes; it is divided by viewScaleFactor to convert screen pixels to the
        // bitmap-pixel units of imageMatrix.
        previewRect = getDrawImageRect();
        //マトリクスの平行移動部分を変更する。ズレを吸収
        imageMatrix.postTranslate(marginPoint.x / viewScaleFactor, marginPoint.y / viewScaleFactor);

        invalidate();

        return true;
    }

    /**
     * Current zoom: imageMatrix keeps no rotation between calls, so the x scale value is the
     * uniform zoom.
     */
    public float getScaleFactor() {

        float scaleFactor;

        float[] values = new float[9];
        imageMatrix.getValues(values);
        scaleFactor = values[0];

        return scaleFactor;

    }


    /**
     * Sets an absolute zoom, clamped to minScale and maxScale, by scaling imageMatrix relative to
     * its present zoom about the image centre, then panning as rotateImageR90 does so the photo
     * still covers the frame centre.
     */
    public void setScaleFactor( float set_mag ) {

        synchronized (Integer.valueOf(imageNo)) {

            float scaleFactor = set_mag;

            if (scaleFactor < minScale) scaleFactor = minScale;
            else if (scaleFactor > maxScale) scaleFactor = maxScale;

            float[] values = new float[9];
            imageMatrix.getValues(values);

            // Relative factor to reach the target. Example: at zoom 2 a request of 3 gives 1.5; a
            // request of 8 with maxScale 5 gives 2.5.
            float useMag = scaleFactor / values[0];

            // Trial copy; imageMatrix itself receives only the final scale and pan below.
            Matrix matrix = new Matrix(imageMatrix);

            RectF previewRect = getDrawImageRect();
            matrix.postScale(useMag, useMag, previewRect.centerX(), previewRect.centerY());

            //以下、マージン計算
            RectF imageRect = new RectF();
            previewRect = getDrawImageRect();

            EPImage eImage = imageList.get(imageNo);
            if (eImage != null) {
                //回転を加える
                matrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
                matrix.postScale(viewScaleFactor, viewScaleFactor);
                matrix.postTranslate(center.x, center.y);

                previewRect.left = 0.0f;
                previewRect.top = 0.0f;
                previewRect.right = bitmap.getWidth() - 1;
                previewRect.bottom = bitmap.getHeight() - 1;

                matrix.mapRect(imageRect, previewRect);
            }

            Point marginPoint = new Point(0, 0);
            if (imageRect.left > previewPhoteFrameRect.centerX()) {
                marginPoint.x += (previewPhoteFrameRect.centerX() - imageRect.left);
            }
            if (imageRect.top > previewPhoteFrameRect.centerY()) {
                marginPoint.y += (previewPhoteFrameRect.centerY() - imageRect.top);
            }
            if (imageRect.right < previewPhoteFrameRect.centerX()) {
                marginPoint.x += (previewPhoteFrameRect.centerX() - imageRect.right);
            }
            if (imageRect.bottom < previewPhoteFrameRect.centerY()) {
                marginPoint.y += (previewPhoteFrameRect.centerY() - imageRect.bottom);
            }

            //倍率修正をする
            previewRect = getDrawImageRect();
            // The pivot is taken from the still unchanged imageMatrix, so it matches the pivot
            // used for the trial copy.
            imageMatrix.postScale(useMag, useMag, previewRect.centerX(), previewRect.centerY());
            //イメージの移動をする
            imageMatrix.postTranslate(marginPoint.x / viewScaleFactor, marginPoint.y / viewScaleFactor);

            invalidate();
        }
    }



    /**
     * Looks up the paper by its size code, taking bordered or borderless dimensions by layout
     * (other layouts keep the previous ones), plus offsets and printable size. Returns false if
     * the view has no size yet; the values are kept and onSizeChanged computes the rectangles
     * later.
     */
    public boolean setPaper(int paperSize) {

        this.paperSize = paperSize;

        //用紙サイズの設定
        MediaInfo.PaperSize_constants paperConst = new MediaInfo.PaperSize_constants();
        Info_paper paperInfo;

        paperInfo = paperConst.getStringId(this.paperSize);

        if (layout == 2) {
            paperWidth = paperInfo.getPaper_width_boder();
            paperHeight = paperInfo.getPaper_height_boder();
        } else if (layout == 1) {
            paperWidth = paperInfo.getPaper_width_boderless();
            paperHeight = paperInfo.getPaper_height_boderless();
        }

        paperLeftMargin = paperInfo.getLeftMargin();
        paperTopMargin = paperInfo.getTopMargin();
        paperPrintableWidth = paperInfo.getPaper_width();
        paperPrintableHeight = paperInfo.getPaper_height();

        //プレビュー用のアプリ画面上の用紙の矩形を計算
        if (getWidth() == 0 || getHeight() == 0) {
            EpLog.e("BackgroundView", "setPaper(): width / height = 0.");
            return false;
        }

        //プレビュー用の画面上の用紙大きさを取得
        calcPreviewPaperRect();
        return true;
    }

    public Bitmap getBackgroundImage() {
        return backgroundBitmap;
    }

    /**
     * Decodes an asset into backgroundBitmap, sized from PREVIEW_SIZE and the on-screen paper
     * aspect. The old bitmap is recycled first, so after any failure the field is null. Returns
     * false for a null or empty name; decode errors are logged and rethrown.
     */
    public boolean setBackgroundImage(String backgroundImageName) throws OutOfMemoryError, IOException, NullPointerException {

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }

        if (backgroundImageName != null && backgroundImageName.length() > 0) {
            try {
                int width = PREVIEW_SIZE;
                int height = PREVIEW_SIZE;
                int sample = 1;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are
                // read to choose the orientation.
                opts.inJustDecodeBounds = true;
                InputStream is = getResources().getAssets().open(backgroundImageName);
                BitmapFactory.decodeStream(is, null, opts);
                is.close();

                // A wider asset gets width PREVIEW_SIZE and a height from the paper aspect; a
                // square or taller one fixes the height. Example with the paper shown 600 x 825: a
                // wide asset is decoded at 512 x 372.
                if (opts.outWidth > opts.outHeight) {
                    width = PREVIEW_SIZE;
                    height = (int) ((float) (PREVIEW_SIZE * previewPaperRect.width()) / previewPaperRect.height());
                } else {
                    width = (int) ((float) (PREVIEW_SIZE * previewPaperRect.height()) / previewPaperRect.width());
                    height = PREVIEW_SIZE;
                }

                // Before calcPreviewPaperRect has run both paper sides are 0, the ratio is NaN and
                // the cast yields 0, so nothing is decoded.
                if (width != 0 && height != 0) {
                    backgroundBitmap = ContentManager.decodeAssetsPngFile(getResources(), backgroundImageName, width, height, 0, sample);
                } else {
                    backgroundBitmap = null;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                backgroundBitmap = null;
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                backgroundBitmap = null;
                throw e;
            } catch (NullPointerException e) {
                e.printStackTrace();
                backgroundBitmap = null;
                throw e;
            }
        } else {
            backgroundBitmap = null;
            return false;
        }

        return true;
    }

    public Bitmap getFrameImage() {
        return frameBitmap;
    }

    /**
     * Same decode as setBackgroundImage but into frameBitmap, after which the asset name is
     * recorded on the current EPImage. A null imageList raises NullPointerException there, which
     * clears frameBitmap and is rethrown.
     */
    public boolean setFrameImage(String frameImageName) throws OutOfMemoryError, IOException, NullPointerException {

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
            System.gc();
        }

        if (frameImageName != null && frameImageName.length() > 0) {
            try {
                int width = PREVIEW_SIZE;
                int height = PREVIEW_SIZE;
                int sample = 1;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                InputStream is = getResources().getAssets().open(frameImageName);
                BitmapFactory.decodeStream(is, null, opts);
                is.close();

                if (opts.outWidth > opts.outHeight) {
                    width = PREVIEW_SIZE;
                    height = (int) ((float) (PREVIEW_SIZE * previewPaperRect.width()) / previewPaperRect.height());
                } else {
                    width = (int) ((float) (PREVIEW_SIZE * previewPaperRect.height()) / previewPaperRect.width());
                    height = PREVIEW_SIZE;
                }

                if (width != 0 && height != 0) {
                    frameBitmap = ContentManager.decodeAssetsPngFile(getResources(), frameImageName, width, height, 0, sample);
                } else {
                    frameBitmap = null;
                }

                EPImage eImage = imageList.get(imageNo);
                if (eImage != null) {
                    eImage.frameImageName = frameImageName;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                frameBitmap = null;
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                frameBitmap = null;
                throw e;
            } catch (NullPointerException e) {
                e.printStackTrace();
                frameBitmap = null;
                throw e;
            }
        } else {
            frameBitmap = null;
            return false;
        }

        return true;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    /**
     * Switches to photo no: saves the outgoing photo's matrix and crop, restores the new photo's
     * matrix, recomputes the rectangles, decodes the bitmap, fits it to the photo frame and
     * derives the scale limits. Invalid input or a failed save or restore returns false, and a
     * bitmap that cannot be decoded surfaces as a rethrown OutOfMemoryError.
     */
    public boolean setImage(int no) throws OutOfMemoryError {

        synchronized (Integer.valueOf(imageNo)) {
            try {
                // The plain Exceptions thrown in this block act as jumps to the catch below, which
                // logs and returns false.
                if (imageList == null) {
                    EpLog.e("BackgroundView", "SetImage(): imageList is null.");
                    throw new Exception();
                } else if (no < 0 || no >= imageList.size()) {
                    EpLog.e("BackgroundView", "SetImage(): Out of imageList index.");
                    throw new Exception();
                }

                // The outgoing photo is saved only when the index changes; the bound check skips
                // the save when the list has shrunk below the old index.
                if (no != imageNo && imageNo < imageList.size()) {
                    if (!saveImage(imageNo)) {
                        EpLog.e("BackgroundView", "SetImage(): saveImage() return false.");
                        throw new Exception();
                    }
                }

                // If the new photo has no saved matrix, restoreImage leaves imageMatrix as it was,
                // including the previous photo's zoom and pan.
                imageNo = no;
                EPImage eImage = imageList.get(imageNo);
                if (!restoreImage(eImage, imageNo)) {
                    EpLog.e("BackgroundView", "SetImage(): restoreImage() return false.");
                    throw new Exception();
                }

                //プレビュー部分のサイズ計算
                calcPreviewPaperRect();

                // Decode size follows the frame aspect: a photo whose decodeWidth exceeds
                // decodeHeight gets width PREVIEW_SIZE and height PREVIEW_SIZE * frame width /
                // frame height, e.g. 512 x 682 for a 400 x 300 frame; otherwise the height is
                // PREVIEW_SIZE.
                int width = PREVIEW_SIZE;
                int height = PREVIEW_SIZE;
                if (eImage.decodeWidth > eImage.decodeHeight)   //横長の写真
                {
                    width = PREVIEW_SIZE;
                    height = (int) ((float) (PREVIEW_SIZE * previewPhoteFrameRect.width()) / previewPhoteFrameRect.height());
                } else   //縦長の写真
                {
                    width = (int) ((float) (PREVIEW_SIZE * previewPhoteFrameRect.height()) / previewPhoteFrameRect.width());
                    height = PREVIEW_SIZE;
                }

                //Bitmapの生成
                if (bitmap != null) {
                    // The old bitmap is recycled before decoding so both are not held at once.
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }

                System.gc();

                bitmap = EPImageUtil.loadBitmap(eImage.loadImageFileName, width, height, 0);

                // A null result is treated as out of memory so callers handle it with the rethrown
                // error.
                if (bitmap == null) {
                    EpLog.e("BackgroundView", "SetImage(): Couldn't decode bitmap.");
                    throw new OutOfMemoryError();
                }

                // src records the bitmap size here; onDraw overwrites it for the layout and frame
                // bitmaps.
                src.left = 0;
                src.top = 0;
                src.right = bitmap.getWidth();
                src.bottom = bitmap.getHeight();

                //写真枠が横に長い場合
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    //写真枠に合わせてサイズを変更
                    viewScaleFactor = (float) previewPhoteFrameRect.height() / (float) bitmap.getHeight();
                    // A landscape bitmap is first fitted to the frame height and, if that leaves
                    // it narrower than the frame, to the frame width instead. Example: 512 x 372
                    // into 400 x 300 gives 300 / 372 = 0.806, and 512 * 0.806 = 413 covers the
                    // width. A portrait bitmap is fitted to the frame width only.
                    if (bitmap.getWidth() * viewScaleFactor < previewPhoteFrameRect.width())    //イメージの幅が重要
                    {
                        viewScaleFactor = (float) previewPhoteFrameRect.width() / (float) bitmap.getWidth();
                    }
                } else                   //縦に長い場合
                {
                    viewScaleFactor = (float) previewPhoteFrameRect.width() / (float) bitmap.getWidth();
                }
                // Puts the scaled bitmap's middle on the frame centre; with a frame from 100 to
                // 500 (centre 300) and a scaled width of 413, center.x = (int) 93.5 = 93.
                center.x = (int) (previewPhoteFrameRect.centerX() - bitmap.getWidth() * viewScaleFactor / 2.0f);
                center.y = (int) (previewPhoteFrameRect.centerY() - bitmap.getHeight() * viewScaleFactor / 2.0f);

                maskExpandPreview = true;

                defaultMinScale = getDefaultMinScale(eImage);
                defaultScale = getDefaultScale(eImage);

                if (defaultMinScale > defaultScale) {
                    float tmpSc = defaultMinScale;
                    defaultMinScale = defaultScale;
                    defaultScale = tmpSc;
                }

                // minScale scales with the photo: with defaultScale 1.4 it is 0.7.
                minScale = MIN_SCALE * defaultScale;

                //マトリクス初期化
                float[] values = new float[9];
                imageMatrix.getValues(values);
                // A zoom of exactly 1 is taken as an untouched matrix and given defaultScale about
                // the bitmap centre; any restored or current zoom other than 1 is kept.
                if (values[0] == 1) {
                    RectF previewRect = getDrawImageRect();
                    imageMatrix.postScale(defaultScale, defaultScale, previewRect.centerX(), previewRect.centerY());
                }

            } catch (NullPointerException e) {
                // A NullPointerException from any step is logged and reported as false.
                e.printStackTrace();
                EpLog.e("BackgroundView", "SetImage(): NullPointerException");
                return false;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                EpLog.e("BackgrandView", "SetImage(): OutOfMemoryError.");
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                EpLog.e("BackgroundView", "SetImage(): Exception");
                return false;

            }

            EpLog.i("BackgroundView",  "SetImage(): imageNo = " + imageNo);

        }
        return true;
    }

    /**
     * Zoom at which the rotated, view-scaled bitmap fits the photo frame along its longer side:
     * mClipRect is its size at zoom 1 centred on the frame, and the frame side is divided by the
     * matching clip side. Returns 1 without a bitmap.
     */
    private float getDefaultMinScale(EPImage eImage) {

        if (bitmap == null) { //ポインタ例外回避のために適当に置いてる
            return 1.0f;
        }
        RectF mClipRect = new RectF();
        float[] values = new float[9];
        imageMatrix.getValues(values);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rotate = eImage.rotate;

        // A quarter or three-quarter turn swaps the sides the frame sees.
        if (rotate == 90 || rotate == 270) {
            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }

        //切り抜き領域の位置計算
        mClipRect.left = (int) (previewPhoteFrameRect.centerX() - width * viewScaleFactor / 2.0f);
        mClipRect.top = (int) (previewPhoteFrameRect.centerY() - height * viewScaleFactor / 2.0f);
        mClipRect.right = (int) (previewPhoteFrameRect.centerX() + width * viewScaleFactor / 2.0f);
        mClipRect.bottom = (int) (previewPhoteFrameRect.centerY() + height * viewScaleFactor / 2.0f);

        float imgScale = 1.0f;
        // Both frame shapes decide the same way, by the clip's longer side. Example: frame 400 x
        // 300 and clip 300 x 413 give 300 / 413 = 0.73.
        if (previewPhoteFrameRect.width() > previewPhoteFrameRect.height()) {
            if (mClipRect.width() > mClipRect.height()) {
                imgScale = previewPhoteFrameRect.width() / mClipRect.width();
            } else {
                imgScale = previewPhoteFrameRect.height() / mClipRect.height();
            }
        } else { //縦長な写真枠
            if (mClipRect.width() > mClipRect.height()) {
                imgScale = previewPhoteFrameRect.width() / mClipRect.width();
            } else {
                imgScale = previewPhoteFrameRect.height() / mClipRect.height();
            }
        }

        return imgScale;
    }

    /**
     * Counterpart of getDefaultMinScale that divides along the clip's shorter side, matching that
     * side to the frame; for the 400 x 300 frame and 300 x 413 clip it gives 400 / 300 = 1.33.
     */
    private float getDefaultScale(EPImage eImage) {

        if (bitmap == null) { //ポインタ例外回避のために適当に置いてる
            return 1.0f;
        }
        RectF mClipRect = new RectF();
        float[] values = new float[9];
        imageMatrix.getValues(values);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rotate = eImage.rotate;

        if (rotate == 90 || rotate == 270) {
            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }

        //切り抜き領域の位置計算
        mClipRect.left = (int) (previewPhoteFrameRect.centerX() - width * viewScaleFactor / 2.0f);
        mClipRect.top = (int) (previewPhoteFrameRect.centerY() - height * viewScaleFactor / 2.0f);
        mClipRect.right = (int) (previewPhoteFrameRect.centerX() + width * viewScaleFactor / 2.0f);
        mClipRect.bottom = (int) (previewPhoteFrameRect.centerY() + height * viewScaleFactor / 2.0f);

        float imgScale = 1.0f;
        if (previewPhoteFrameRect.width() > previewPhoteFrameRect.height()) {
            if (mClipRect.width() > mClipRect.height()) {
                imgScale = previewPhoteFrameRect.height() / mClipRect.height();
            } else {
                imgScale = previewPhoteFrameRect.width() / mClipRect.width();
            }
        } else { //縦長な写真枠
            if (mClipRect.width() > mClipRect.height()) {
                imgScale = previewPhoteFrameRect.height() / mClipRect.height();
            } else {
                imgScale = previewPhoteFrameRect.width() / mClipRect.width();
            }
        }

        return imgScale;
    }

    /**
     * Stores the three adjustments on the current EPImage and replaces the photo paint's filter
     * with the matrix from EPImageUtil, which also drops any filter set by setColor.
     */
    public void setColorMatrix(int brightness, int contrast, int saturation) {
        EPImage eImage = imageList.get(imageNo);

        if (eImage != null) {
            eImage.brightness = brightness;
            eImage.contrast = contrast;
            eImage.saturation = saturation;
        }

        ColorMatrix cm = new ColorMatrix();
        cm.set(EPImageUtil.getColorMatrixValue(brightness, contrast, saturation));
        imagePaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Returns brightness, contrast and saturation of the current photo in that order, or null if
     * the list has no entry there.
     */
    public int[] getColorMatrix() {
        int[] rArray = new int[3];
        EPImage eImage = imageList.get(imageNo);

        if (eImage == null) {
            return null;
        }

        rArray[0] = eImage.brightness;
        rArray[1] = eImage.contrast;
        rArray[2] = eImage.saturation;

        return rArray;
    }

    /**
     * Stores photo no's matrix and paper orientation, then the crop: src is the visible part as
     * fractions of the photo's screen bounds and dst is where it lands as fractions of the frame,
     * both clamped to 0 to 1. A loaded bitmap is required.
     */
    private boolean saveImage(int no) {
        EPImage eImage = imageList.get(no);

        if (eImage == null || imageMatrix == null) {
            EpLog.e("BackgroundView", "saveImage(): image is null.");
            return false;
        }

        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);

        // matrixValues gets a fresh array, so later edits of imageMatrix do not alter what is
        // stored.
        eImage.isPaperLandScape = isPaperLandScape;
        eImage.matrixValues = new float[9];
        matrix.getValues(eImage.matrixValues);
        imageList.set(no, eImage);

        RectF imageRect = new RectF();
        RectF frameRect = new RectF();
        RectF intersectRect = new RectF();

        //画像の四隅
        imageRect.left = 0.0f;
        imageRect.top = 0.0f;
        imageRect.right = bitmap.getWidth() - 1;
        imageRect.bottom = bitmap.getHeight() - 1;

        //写真枠の四隅
        frameRect.left = previewPhoteFrameRect.left;
        frameRect.top = previewPhoteFrameRect.top;
        frameRect.right = previewPhoteFrameRect.right;
        frameRect.bottom = previewPhoteFrameRect.bottom;

        //描画されている場所に変形
        RectF previewRect = getDrawImageRect();

        // The same screen transform onDraw uses, so the rectangles compare in screen pixels; for a
        // rotated photo imageRect is the axis-aligned bounds of the turned image.
        matrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
        matrix.postScale(viewScaleFactor, viewScaleFactor);
        matrix.postTranslate(center.x, center.y);
        matrix.mapRect(imageRect);

        //写真枠との共通部分
        intersectRect.setIntersect(imageRect, frameRect);

        //srcは 画像が写真枠に占める割合
        eImage.src = new RectF();
        // When photo and frame do not meet, setIntersect returns false and leaves intersectRect at
        // zeros, and the clamping below keeps the fractions inside 0 to 1. Example: photo 0 to 800
        // wide and frame 100 to 500 give src 0.125 to 0.625 and dst 0 to 1.
        eImage.src.left = (intersectRect.left - imageRect.left) / imageRect.width();
        eImage.src.top = (intersectRect.top - imageRect.top) / imageRect.height();
        eImage.src.right = (intersectRect.right - imageRect.left) / imageRect.width();
        eImage.src.bottom = (intersectRect.bottom - imageRect.top) / imageRect.height();

        //dstは 描画先の写真枠から見た割合
        eImage.dst = new RectF();
        eImage.dst.left = (intersectRect.left - previewPhoteFrameRect.left) / frameRect.width();
        eImage.dst.top = (intersectRect.top - previewPhoteFrameRect.top) / frameRect.height();
        eImage.dst.right = (intersectRect.right - previewPhoteFrameRect.left) / frameRect.width();
        eImage.dst.bottom = (intersectRect.bottom - previewPhoteFrameRect.top) / frameRect.height();

        //0 - 1.0fに丸める
        eImage.src.left = Math.max(0, Math.min(eImage.src.left, 1.0f));
        eImage.src.top = Math.max(0, Math.min(eImage.src.top, 1.0f));
        eImage.src.right = Math.max(0, Math.min(eImage.src.right, 1.0f));
        eImage.src.bottom = Math.max(0, Math.min(eImage.src.bottom, 1.0f));

        eImage.dst.left = Math.max(0, Math.min(eImage.dst.left, 1.0f));
        eImage.dst.top = Math.max(0, Math.min(eImage.dst.top, 1.0f));
        eImage.dst.right = Math.max(0, Math.min(eImage.dst.right, 1.0f));
        eImage.dst.bottom = Math.max(0, Math.min(eImage.dst.bottom, 1.0f));

        return true;
    }


    /**
     * Replaces both matrices with new ones built from the saved values; with no saved values they
     * keep the current state. Returns false only for a null entry.
     */
    private boolean restoreImage(EPImage eImage, int no) {
        if (eImage == null) {
            EpLog.e("BackgroundView", "restoreImage(): image is null.");
            return false;
        }

        if (eImage.matrixValues != null) {
            imageMatrix = new Matrix();
            imageMatrix.setValues(eImage.matrixValues);
            baseMatrix = new Matrix();
            baseMatrix.setValues(eImage.matrixValues);
        }

        return true;
    }


    /**
     * Converts the paper-unit settings into screen rectangles: the paper at 90 percent of the view
     * and centred, the printable area, the photo frame, and the band widths. Returns false without
     * changes while the view has no size.
     */
    private boolean calcPreviewPaperRect() {
        int previewWidth = getWidth();
        int previewHeight = getHeight();

        if (previewWidth == 0 || previewHeight == 0) {
            EpLog.e("BackgroundView", "calcPreviewPaperRect(): width / height = 0.");
            return false;
        }

        // Unset paper sizes fall back to fixed dimensions so the ratios below never divide by
        // zero.
        if (paperWidth <= 0 || paperHeight <= 0) {
            paperWidth = 2892;
            paperHeight = 4125;

        }

        //プレビュー用の画面に表示される用紙の大きさを取得
        int finalWidth = 0;
        int finalHeight = 0;
        // The circle layout uses a square of 90 percent of the view's shorter side.
        if (layout == 4) {

            if (getHeight() > getWidth()) {
                finalWidth = (int) (previewWidth * (double) 0.9f);
                finalHeight = finalWidth;
            } else {
                finalHeight = (int) (previewHeight * (double) 0.9f);
                finalWidth = finalHeight;
            }
        } else if (isPaperLandScape) {
            //横長
            finalWidth = (int) (previewWidth * (double) 0.9f);
            // Landscape shows the paper turned, so the on-screen height is width * paperWidth /
            // paperHeight; if that exceeds 90 percent of the view height, the height is fixed and
            // the width follows.
            finalHeight = (int) ((float) (finalWidth * paperWidth) / paperHeight);
            if (finalHeight > previewHeight * (double) 0.9f) {
                finalHeight = (int) (previewHeight * (double) 0.9f);
                finalWidth = (int) ((float) (finalHeight * paperHeight) / paperWidth);
            }
        } else {
            //縦長
            finalHeight = (int) (previewHeight * (double) 0.9f);
            // Portrait fixes the height first. Example in a 1000 x 1000 view with a 2892 x 4125
            // paper: 0.9f widened to double is just under 0.9, so the height is 899, not 900, and
            // the width is 899 * 2892 / 4125 = 630.
            finalWidth = (int) ((float) (finalHeight * paperWidth) / paperHeight);
            if (finalWidth > previewWidth * (double) 0.9f) {
                finalWidth = (int) (previewWidth * (double) 0.9f);
                finalHeight = (int) ((float) (finalWidth * paperHeight) / paperWidth);
            }
        }

        //プレビュー用の画面に表示される用紙の座標を計算(表示されている画面の中央に配置)
        previewPaperRect.left = (previewWidth - finalWidth) / 2;
        // Centring: in the example left = (1000 - 630) / 2 = 185 and top = (1000 - 899) / 2 = 50.
        previewPaperRect.top = (previewHeight - finalHeight) / 2;
        previewPaperRect.right = previewPaperRect.left + finalWidth;
        previewPaperRect.bottom = previewPaperRect.top + finalHeight;

        //プレビュー用の印刷領域のサイズと座標を取得
        if (isPaperLandScape)   //横長
        {
            // The paper offsets are negated into distances from the paper edge; in landscape the
            // axes swap, and the top comes from the paper width minus the far edge of the
            // printable area.
            previewPrintableRect.left = -paperTopMargin;
            previewPrintableRect.top = (paperWidth - (-paperLeftMargin + paperPrintableWidth));
            previewPrintableRect.right = previewPrintableRect.left + paperPrintableHeight;
            previewPrintableRect.bottom = previewPrintableRect.top + paperPrintableWidth;
        } else      //縦長
        {
            previewPrintableRect.left = -paperLeftMargin;
            previewPrintableRect.top = -paperTopMargin;
            previewPrintableRect.right = previewPrintableRect.left + paperPrintableWidth;
            previewPrintableRect.bottom = previewPrintableRect.top + paperPrintableHeight;
        }

        //倍率調整
        float scaleX = ((float) previewPaperRect.width()) / ((isPaperLandScape) ? paperHeight : paperWidth);
        float scaleY = ((float) previewPaperRect.height()) / ((isPaperLandScape) ? paperWidth : paperHeight);
        previewPrintableRect.left *= scaleX;
        previewPrintableRect.top *= scaleY;
        previewPrintableRect.right *= scaleX;
        previewPrintableRect.bottom *= scaleY;
        // Shifts the scaled printable area into view coordinates.
        previewPrintableRect.offset(previewPaperRect.left, previewPaperRect.top);

        //写真枠の座標計算
        if (photeFrameRect.isEmpty()) {
            // An empty frame means the whole paper; otherwise the frame is scaled and placed with
            // the same factors, its size truncated to whole pixels.
            previewPhoteFrameRect.set(previewPaperRect);
        } else {
            previewPhoteFrameRect.left = (int) (photeFrameRect.left * scaleX) + previewPaperRect.left;
            previewPhoteFrameRect.top = (int) (photeFrameRect.top * scaleY) + previewPaperRect.top;
            previewPhoteFrameRect.right = (int) (photeFrameRect.width() * scaleX) + previewPhoteFrameRect.left;
            previewPhoteFrameRect.bottom = (int) (photeFrameRect.height() * scaleY) + previewPhoteFrameRect.top;
        }
        // Makes the paper rect a square around its centre using its shorter side; the circle mask
        // in onDraw derives from this rect.
        if (layout == 4) {

            int pw= previewPaperRect.width();
            int ph= previewPaperRect.height();

            if (ph > pw) {
                previewPaperRect.bottom = previewPaperRect.centerY() + pw / 2;
                previewPaperRect.top = previewPaperRect.centerY() - pw / 2;
            } else {
                previewPaperRect.right = previewPaperRect.centerX() + ph / 2;
                previewPaperRect.left = previewPaperRect.centerX() - ph / 2;
            }

        }

        // Borderless: the bands are the negated offsets, and the far band is the borderless size
        // minus the printable size minus the near band; in landscape the sides swap. All four are
        // scaled by one factor, the paper's screen width per paper unit.
        if (layout == 1) {
            MediaInfo.PaperSize_constants paperConst = new MediaInfo.PaperSize_constants();
            Info_paper paperInfo = paperConst.getStringId(this.paperSize);
            if (isPaperLandScape) {
                //横長の場合
                leftMargin = -paperInfo.getTopMargin();
                topMargin = bottomMargin = -paperInfo.getLeftMargin();
                rightMargin = (paperInfo.getPaper_height_boderless() - paperInfo.getPaper_height()) - leftMargin;
                float scale = (float) previewPaperRect.width() / (float) paperHeight;
                leftMargin *= scale;
                topMargin *= scale;
                rightMargin *= scale;
                bottomMargin *= scale;
            } else {
                //縦長の場合
                leftMargin = -paperInfo.getLeftMargin();
                topMargin = -paperInfo.getTopMargin();
                rightMargin = leftMargin;
                bottomMargin = (paperInfo.getPaper_height_boderless() - paperInfo.getPaper_height()) - topMargin;
                float scale = (float) previewPaperRect.width() / (float) paperWidth;
                leftMargin *= scale;
                topMargin *= scale;
                rightMargin *= scale;
                bottomMargin *= scale;
            }
        } else {
            // Other layouts get four equal bands of 42 paper units scaled to the screen; for a
            // paper 630 pixels wide and 2892 units that is 9 pixels.
            leftMargin = bottomMargin = rightMargin = topMargin = (int) ((float) previewPaperRect.width() / paperWidth * 42.0f);
        }

        return true;
    }

    /**
     * True once the zoom reaches maxScale; istMinScale is the matching test against minScale.
     */
    public boolean isMaxScale() {

        float[] values = new float[9];
        imageMatrix.getValues(values);
        if(values[0] >= maxScale) return true;
        return false;

    }

    public boolean istMinScale() {

        float[] values = new float[9];
        imageMatrix.getValues(values);
        if(values[0] <= minScale) return true;
        return false;

    }

    //タッチイベントの制御用
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Drags are handled here directly, while taps and pinches go to the detectors below; the
        // method returns true for every event so the view keeps receiving the rest of each
        // gesture.
        int action = event.getAction() & event.ACTION_MASK;
        RectF imageRect;
        Point marginPoint;

        int pointCount = event.getPointerCount();

        if (gesDetect != null && scaleGesDetect != null) //スワイプ有効時、移動
        {
            switch (action) {
                //1点タッチの時
                case MotionEvent.ACTION_DOWN:
                    // Any new touch switches to the translucent mask.
                    maskExpandPreview = false;

                    // スタートポイントを取る条件をTOUCH_NONEにする
                    if (touchMode == TOUCH_NONE && pointCount == 1) { //1本目
                        // A drag starts only from NONE with a single pointer and snapshots the
                        // current matrix into baseMatrix.
                        touchStartPoint.set(event.getX(), event.getY());
                        touchMode = TOUCH_SINGLE;
                        EpLog.d("touch", "DOWN: event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
                        baseMatrix.set(imageMatrix);
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // The finger delta is tried on top of baseMatrix; imageMatrix then takes the
                    // screen transform so the photo's screen bounds can be checked against the
                    // frame.
                    if (touchMode == TOUCH_SINGLE && bitmap != null) {

                        Point trans = new Point();
                        trans.x = (int) (event.getX() - touchStartPoint.x);
                        trans.y = (int) (event.getY() - touchStartPoint.y);
                        //baseMatrixをもとにimageMatrixを修正

                        imageMatrix.set(baseMatrix);
                        //移動させる分ずらす
                        imageMatrix.postTranslate(trans.x / viewScaleFactor, trans.y / viewScaleFactor);

                        //以下、マージン計算
                        imageRect = new RectF();
                        RectF previewRect = getDrawImageRect();

                        EPImage eImage = imageList.get(imageNo);
                        if (eImage != null) {
                            //回転を加える
                            imageMatrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
                            imageMatrix.postScale(viewScaleFactor, viewScaleFactor);
                            imageMatrix.postTranslate(center.x, center.y);

                            previewRect.left = 0.0f;
                            previewRect.top = 0.0f;
                            previewRect.right = bitmap.getWidth() - 1;
                            previewRect.bottom = bitmap.getHeight() - 1;

                            imageMatrix.mapRect(imageRect, previewRect);
                        }

                        // Same MARGIN_PX correction as in onScale, in screen pixels.
                        marginPoint = new Point(0, 0);
                        if (imageRect.left > previewPhoteFrameRect.right - MARGIN_PX) {
                            marginPoint.x += (previewPhoteFrameRect.right - MARGIN_PX - imageRect.left);
                        }
                        if (imageRect.top > previewPhoteFrameRect.bottom - MARGIN_PX) {
                            marginPoint.y += (previewPhoteFrameRect.bottom - MARGIN_PX - imageRect.top);
                        }
                        if (imageRect.right < previewPhoteFrameRect.left + MARGIN_PX) {
                            marginPoint.x += (previewPhoteFrameRect.left + MARGIN_PX - imageRect.right);
                        }
                        if (imageRect.bottom < previewPhoteFrameRect.top + MARGIN_PX) {
                            marginPoint.y += (previewPhoteFrameRect.top + MARGIN_PX - imageRect.bottom);
                        }

                        // imageMatrix is rebuilt from baseMatrix, and the only translate then
                        // applied is the correction converted to bitmap pixels.
                        imageMatrix.set(baseMatrix);

                        //イメージの移動をする
                        imageMatrix.postTranslate(marginPoint.x / viewScaleFactor, marginPoint.y / viewScaleFactor);
                        EpLog.d("touch", "MOVE: trans.x = " + trans.x + ", trans.y = " + trans.y);
                        invalidate();
                    }
                    break;

                // Lifting the finger ends a drag and commits imageMatrix; in other modes the up
                // event only reaches the detectors.
                case MotionEvent.ACTION_UP:
                    if (touchMode == TOUCH_SINGLE) {
                        EpLog.d("touch", "UP");
                        touchMode = TOUCH_NONE;
                        baseMatrix.set(imageMatrix);
                        invalidate();
                    }
                    break;
            }

            // Single-pointer events go to the tap detector, which runs onDoubleTap; events with
            // two or more pointers go to the pinch detector.
            if (pointCount == 1) {
                gesDetect.onTouchEvent(event);
            }

            if (pointCount >= 2) {
                // An IllegalArgumentException from the pinch detector is logged and the event
                // dropped.
                try {
                    scaleGesDetect.onTouchEvent(event);
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                    EpLog.e("ScaleGestureDetector", "IllegalArgumentException.");
                }
            }

        }
        return true;
    }

    /**
     * Turns the bands drawn inside the paper on or off; the next redraw applies it.
     */
    public void setEnableShowPreview(boolean isEnable) {
        enableShowPreview = isEnable;
    }

    /**
     * On a resize the rectangles are recomputed and, if the view had a size before and a photo is
     * loaded, viewScaleFactor and center are refitted to the new frame as in setImage; imageMatrix
     * is kept as it is.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            //プレビュー部分のサイズ計算
            calcPreviewPaperRect();

            //一度描画済みコンポーネントの座標計算
            if (oldw == 0) {
                return;
            }

            if (bitmap == null) {
                return;
            }

            if (bitmap.getWidth() > bitmap.getHeight()) {
                viewScaleFactor = (float) previewPhoteFrameRect.height() / (float) bitmap.getHeight();
                if (bitmap.getWidth() * viewScaleFactor < previewPhoteFrameRect.width())    //イメージの幅が重要
                {
                    viewScaleFactor = (float) previewPhoteFrameRect.width() / (float) bitmap.getWidth();
                }
            } else {
                viewScaleFactor = (float) previewPhoteFrameRect.width() / (float) bitmap.getWidth();
            }
            center.x = (int) (previewPhoteFrameRect.centerX() - bitmap.getWidth() * viewScaleFactor / 2.0f);
            center.y = (int) (previewPhoteFrameRect.centerY() - bitmap.getHeight() * viewScaleFactor / 2.0f);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * Downscales srcBitmap to about newWidth x newHeigth in four filtered steps, each by the
     * fourth root of the total ratio. Example: 1000 to 100 pixels wide uses a step of 0.562.
     * Returns null when the target is wider than the source, and the callers then draw the
     * original.
     */
    private Bitmap resizeBitmapHQ(Bitmap srcBitmap, float newWidth, float newHeigth, Boolean alwayAntiAlias) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // When set, the target shrinks by one pixel in each direction.
        if (alwayAntiAlias) {
            newWidth -= 1;
            newHeigth -= 1;
        }

        Bitmap scaledBitmap = null;
        int candidate = (int) newWidth;

        if (width >= candidate) {
            Matrix matrix = new Matrix();
            float scaleWidth = (float) Math.exp(Math.log(newWidth / width) / 4);
            float scaleHeight = (float) Math.exp(Math.log(newHeigth / height) / 4);
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap work = srcBitmap;
            for (int i = 0; i < 4; i++) {
                work = Bitmap.createBitmap(work, 0, 0, width, height, matrix, true);
                width = work.getWidth();
                height = work.getHeight();
            }
            scaledBitmap = work;
        }
        return scaledBitmap;
    }

    //描画用
    @Override
    public void onDraw(Canvas canvas) {
        // Layers from back to front: white printable area, layout bitmap, photo, frame bitmap,
        // overlay bitmaps, then the grey masks, so the masks cover any part of the photo beyond
        // the paper or in the bands.
        synchronized (Integer.valueOf(imageNo)) {
            super.onDraw(canvas);

            //用紙を描画
            if (layout != 4) {
                // Skipped for the circle layout, whose paper is seen only through the circular
                // hole in the mask.
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(previewPrintableRect, paint);
            }

            //backgroundBitmap 背景画像(用途としてはレイアウト画像)
            if (backgroundBitmap != null) {
                // The bands are converted from screen pixels to bitmap pixels and cut off the
                // bitmap, so the rest maps onto the printable rect. Example: bitmap 372 wide (src
                // width 371) and paper 630 pixels wide: a 9-pixel band becomes 5.3, floored to 5
                // on the left; right and bottom round up.
                src.left = 0;
                src.top = 0;
                src.right = backgroundBitmap.getWidth() - 1;
                src.bottom = backgroundBitmap.getHeight() - 1;


                float scaleX = ((float) src.width()) / previewPaperRect.width();
                float scaleY = ((float) src.height()) / previewPaperRect.height();

                float leftF = leftMargin * scaleX;
                float topF = topMargin * scaleY;
                float rightF = rightMargin * scaleX;
                float bottomF = bottomMargin * scaleY;

                tmpSrc.left = src.left + (int) Math.floor(leftF);
                tmpSrc.top = src.top + (int) Math.floor(topF);
                tmpSrc.right = src.right - (int) Math.ceil(rightF);
                tmpSrc.bottom = src.bottom - (int) Math.ceil(bottomF);

                canvas.drawBitmap(backgroundBitmap, tmpSrc, previewPrintableRect, backgroundPaint);
            }

            //上に載せる画像の描画
            if (bitmap != null) {
                EPImage eImage = imageList.get(imageNo);
                if (eImage != null) {
                    // Copies imageMatrix and adds rotation about the zoomed bitmap centre,
                    // viewScaleFactor and the center offset, the chain that saveImage and the
                    // gesture checks repeat.
                    Matrix matrix = new Matrix();
                    matrix.set(imageMatrix);
                    RectF previewRect = getDrawImageRect();

                    matrix.postRotate(eImage.rotate, previewRect.centerX(), previewRect.centerY());
                    matrix.postScale(viewScaleFactor, viewScaleFactor);
                    matrix.postTranslate(center.x, center.y);

                    canvas.drawBitmap(bitmap, matrix, imagePaint);

                    // Records the drawn bounds for getPreviewImageRect.
                    previewImageRect.set(0f, 0f, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
                    matrix.mapRect(previewImageRect);
                }
            }

            //上に載せるフレーム画像の描画
            if (frameBitmap != null) {
                // Same crop as the layout bitmap, drawn over the photo.
                src.left = 0;
                src.top = 0;
                src.right = frameBitmap.getWidth() - 1;
                src.bottom = frameBitmap.getHeight() - 1;
                float scaleX = ((float) src.width()) / previewPaperRect.width();
                float scaleY = ((float) src.height()) / previewPaperRect.height();

                float leftF = leftMargin * scaleX;
                float topF = topMargin * scaleY;
                float rightF = rightMargin * scaleX;
                float bottomF = bottomMargin * scaleY;
                tmpSrc.left = src.left + (int) Math.floor(leftF);
                tmpSrc.top = src.top + (int) Math.floor(topF);
                tmpSrc.right = src.right - (int) Math.ceil(rightF);
                tmpSrc.bottom = src.bottom - (int) Math.ceil(bottomF);

                canvas.drawBitmap(frameBitmap, tmpSrc, previewPrintableRect, backgroundPaint);
            }

            //プレビュー画面上の最大用紙サイズを取得
            float paperScale;
            // Screen pixels per paper unit for the overlays: the paper's long side is matched to
            // paperHeight, and the smaller of the two axis ratios keeps the overlays inside the
            // paper.
            if (previewPaperRect.width() > previewPaperRect.height()) {
                paperScale = (float) previewPaperRect.width() / paperHeight;
                paperScale = Math.min(paperScale, (float) previewPaperRect.height() / paperWidth);
            } else {
                paperScale = (float) previewPaperRect.width() / paperWidth;
                paperScale = Math.min(paperScale, (float) previewPaperRect.height() / paperHeight);
            }

            //-----フレームのテキストとバーコードを描画-----
            if (enableName && nameBitmap != null) {
                // Overlay rects are in paper units from the paper's top-left; the size comes from
                // the bitmap itself, scaled by paperScale.
                tmpDstF.left = previewPaperRect.left + nameRect.left * paperScale;
                tmpDstF.top = previewPaperRect.top + nameRect.top * paperScale;
                tmpDstF.right = tmpDstF.left + nameBitmap.getWidth() * paperScale;
                tmpDstF.bottom = tmpDstF.top + nameBitmap.getHeight() * paperScale;

                //描画先を整数座標に揃える
                tmpDstF.offset(-(tmpDstF.left - (float) Math.floor(tmpDstF.left)), -(tmpDstF.top - (float) Math.floor(tmpDstF.top)));
                // The offset moved left and top down to whole pixels keeping the size, and right
                // and bottom round up. Example: left 12.4 with width 50.3 becomes 12 to 63.
                tmpDstF.right = (float)Math.ceil(tmpDstF.right);
                tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);

                //比較してプレビューのサイズが変わっていたらBitmapも再生成
                if (previewNameBitmap != null && !previewNameRect.equals(tmpDstF)) {
                    // The cached copy can be nameBitmap itself, after a failed resize, and is then
                    // not recycled.
                    if (previewNameBitmap != nameBitmap) {
                        previewNameBitmap.recycle();
                    }
                    previewNameBitmap = null;
                }

                // A copy resized to the exact destination is built once per rect and reused until
                // the rect changes.
                if (previewNameBitmap == null) {
                    previewNameBitmap = resizeBitmapHQ(nameBitmap, tmpDstF.width(), tmpDstF.height(), false);
                    if (previewNameBitmap == null){
                        previewNameBitmap = nameBitmap;
                    }
                }

                tmpSrc.top = 0;
                tmpSrc.left = 0;
                tmpSrc.right = previewNameBitmap.getWidth();
                tmpSrc.bottom = previewNameBitmap.getHeight();

                canvas.drawBitmap(previewNameBitmap, tmpSrc, tmpDstF, null);

                // Stored for the comparison on the next frame.
                previewNameRect.set(tmpDstF);
            }

            // The QR bitmap is drawn as is and scaled by drawBitmap, with no pixel snapping and no
            // resized copy.
            if (enableQrCode && qrCodeBitmap != null) {
                tmpSrc.top = 0;
                tmpSrc.left = 0;
                tmpSrc.right = qrCodeBitmap.getWidth();
                tmpSrc.bottom = qrCodeBitmap.getHeight();

                tmpDstF.left = previewPaperRect.left + qrRect.left * paperScale;
                tmpDstF.top = previewPaperRect.top + qrRect.top * paperScale;
                tmpDstF.right = tmpDstF.left + qrCodeBitmap.getWidth() * paperScale;
                tmpDstF.bottom = tmpDstF.top + qrCodeBitmap.getHeight() * paperScale;

                // ＱＲコードは短辺補正厳禁

                canvas.drawBitmap(qrCodeBitmap, tmpSrc, tmpDstF, null);
            }

            if (enableComment && commentBitmap != null) {
                tmpDstF.left = previewPaperRect.left + commentRect.left * paperScale;
                tmpDstF.top = previewPaperRect.top + commentRect.top * paperScale;
                tmpDstF.right = tmpDstF.left + commentBitmap.getWidth() * paperScale;
                tmpDstF.bottom = tmpDstF.top + commentBitmap.getHeight() * paperScale;

                //描画先を整数座標に揃える
                tmpDstF.offset(-(tmpDstF.left - (float) Math.floor(tmpDstF.left)), -(tmpDstF.top - (float) Math.floor(tmpDstF.top)));
                tmpDstF.right = (float)Math.ceil(tmpDstF.right);
                tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);

                //比較してプレビューのサイズが変わっていたらBitmapも再生成
                if (previewCommentBitmap != null && !previewCommentRect.equals(tmpDstF)) {
                    // Comment, date and logo follow the same cache rule as the name.
                    previewCommentBitmap.recycle();
                    previewCommentBitmap = null;
                }

                if (previewCommentBitmap == null) {
                    previewCommentBitmap = resizeBitmapHQ(commentBitmap, tmpDstF.width(), tmpDstF.height(), false );
                    if (previewCommentBitmap == null){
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
            if (enableDate && dateBitmap != null) {
                tmpDstF.left = previewPaperRect.left + dateRect.left * paperScale;
                tmpDstF.top = previewPaperRect.top + dateRect.top * paperScale;
                tmpDstF.right = tmpDstF.left + dateBitmap.getWidth() * paperScale;
                tmpDstF.bottom = tmpDstF.top + dateBitmap.getHeight() * paperScale;

                //描画先を整数座標に揃える
                tmpDstF.offset(-(tmpDstF.left - (float) Math.floor(tmpDstF.left)), -(tmpDstF.top - (float) Math.floor(tmpDstF.top)));
                tmpDstF.right = (float)Math.ceil(tmpDstF.right);
                tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);


                //比較してプレビューのサイズが変わっていたらBitmapも再生成
                if (previewDateBitmap != null && !previewDateRect.equals(tmpDstF)) {
                    previewDateBitmap.recycle();
                    previewDateBitmap = null;
                }

                if (previewDateBitmap == null) {
                    previewDateBitmap = resizeBitmapHQ(dateBitmap, tmpDstF.width(), tmpDstF.height(), false );
                    if (previewDateBitmap == null) {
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
            if (enableLogo && logoBitmap != null) {

                // Unlike the other overlays, the whole logo rect is used as a box in paper units,
                // and the bitmap is fitted inside it below.
                tmpDstF.left = logoRect.left * paperScale;
                tmpDstF.top = logoRect.top * paperScale;
                tmpDstF.right = logoRect.right * paperScale;
                tmpDstF.bottom = logoRect.bottom * paperScale;
                tmpDstF.offset(previewPaperRect.left, previewPaperRect.top);

                //アスペクト比を維持して枠内に収める
                float dstWidth = tmpDstF.width();
                float dstHeight = tmpDstF.height();

                float logoWidth = logoBitmap.getWidth();
                float logoHeight = logoBitmap.getHeight();

                // Keeps the aspect ratio: full box width if the scaled height fits, otherwise full
                // box height. Example: box 200 x 100 and logo 400 x 100 give a height of 50, so
                // the logo is drawn at 200 x 50.
                float heightRatio = dstHeight / logoHeight;
                float candHeight = dstWidth / logoWidth * logoHeight;

                if (candHeight < dstHeight) {
                    tmpDstF.bottom = tmpDstF.top + candHeight;
                } else {
                    tmpDstF.right = tmpDstF.left + heightRatio * logoWidth;
                }

                //描画先を整数座標に揃える
                tmpDstF.offset(-(tmpDstF.left - (float) Math.floor(tmpDstF.left)), -(tmpDstF.top - (float) Math.floor(tmpDstF.top)));
                tmpDstF.right = (float)Math.ceil(tmpDstF.right);
                tmpDstF.bottom = (float)Math.ceil(tmpDstF.bottom);


                //比較してプレビューのサイズが変わっていたらBitmapも再生成
                if (previewLogoBitmap != null && !previewLogoRect.equals(tmpDstF)) {
                    previewLogoBitmap.recycle();
                    previewLogoBitmap = null;
                }

                if (previewLogoBitmap == null) {
                    previewLogoBitmap = resizeBitmapHQ(logoBitmap, tmpDstF.width(), tmpDstF.height(), false);
                    if (previewLogoBitmap == null) {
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

            //画面周辺と印刷不可領域を塗りつぶし
            if (layout == 4) {


                // The circle layout uses opaque grey at rest and a translucent grey during
                // gestures.
                if (maskExpandPreview) {
                    paint.setColor(0xFFCECECE);
                } else {
                    paint.setColor(0xDDCECECE);
                }

                // Radius of the circular window: half the shorter side of the paper rect.
                int circleRadius = 0;

                if (previewPaperRect.height() > previewPaperRect.width()) {
                    circleRadius = previewPaperRect.width() / 2;
                } else {
                    circleRadius = previewPaperRect.height() / 2;
                }

                // A filled disc of 43/116 of that radius is drawn in the middle; with a radius of
                // 300 it is 111 pixels.
                int anglePaint = (int) (circleRadius * 43 / 116.0f);
                canvas.drawCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), anglePaint, paint);

                //マスクとアングル部分を穴開け
                Path path = new Path();
                path.addCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), circleRadius, Path.Direction.CCW);
                // Clipping out the circle paints everything outside it and lets the disc drawn
                // above show through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(path);
                } else {
                    canvas.clipPath(path, Region.Op.XOR);
                }
                // The clip stays in force for the rest of this onDraw, and nothing else is drawn
                // after it.
                canvas.drawPaint(paint);

            } else {

                //未定義の時にレイアウトを塗らないように
                if (previewPaperRect.left == 0 || previewPaperRect.top == 0 || previewPaperRect.right == 0 || previewPaperRect.bottom == 0) {

                    //なにもしない

                } else {

                    // Nothing is masked until calcPreviewPaperRect has placed the paper; then the
                    // outside is grey, opaque at rest and half transparent during gestures.
                    if (maskExpandPreview) {
                        paint.setColor(0xFFCECECE);
                    } else {
                        paint.setColor(0x80CECECE);
                    }

                    //画面周辺
                    canvas.drawRect(0, 0, previewPaperRect.left, getHeight(), paint);
                    // Four bands around the paper: full-height left and right strips and the top
                    // and bottom pieces between them.
                    canvas.drawRect(previewPaperRect.left, 0, previewPaperRect.right, previewPaperRect.top, paint);
                    canvas.drawRect(previewPaperRect.right, 0, getWidth(), getHeight(), paint);
                    canvas.drawRect(previewPaperRect.left, previewPaperRect.bottom, previewPaperRect.right, getHeight(), paint);

                    //印刷不可領域
                    if (enableShowPreview) {
                        // Bordered paper paints the bands white like the paper, hiding the photo
                        // there; borderless uses the mask grey. Any other layout keeps the colour
                        // set just above.
                        if (layout == 2) {
                            paint.setColor(0xFFFFFFFF);
                        } else if (layout == 1) {
                            if (maskExpandPreview) {
                                paint.setColor(0xFFCECECE);
                            } else {
                                paint.setColor(0x80CECECE);
                            }
                        }
                        // Left and right bands run the full paper height; top and bottom fill
                        // between them.
                        canvas.drawRect(previewPaperRect.left, previewPaperRect.top, previewPaperRect.left + leftMargin, previewPaperRect.bottom, paint);
                        canvas.drawRect(previewPaperRect.left + leftMargin, previewPaperRect.top, previewPaperRect.right - rightMargin, previewPaperRect.top + topMargin, paint);
                        canvas.drawRect(previewPaperRect.right - rightMargin, previewPaperRect.top, previewPaperRect.right, previewPaperRect.bottom, paint);
                        canvas.drawRect(previewPaperRect.left + leftMargin, previewPaperRect.bottom - bottomMargin, previewPaperRect.right - rightMargin, previewPaperRect.bottom, paint);
                    }
                }

            }
        }
    }

    /**
     * Renders the view into its drawing cache, crops the paper rect and scales it to fit width x
     * height keeping the paper's aspect. Example: a 630 x 899 paper and a 200 x 200 request give
     * 140 x 200. Returns null on NullPointerException or OutOfMemoryError.
     */
    public Bitmap getThumnailImage(int width, int height) {
        Bitmap thumnail = null;
        try {
            // Turning the cache off then on discards any old cache so getDrawingCache renders the
            // current state.
            setDrawingCacheEnabled(false);
            setDrawingCacheEnabled(true);
            Bitmap cache = getDrawingCache();
            Bitmap b = Bitmap.createBitmap(cache, previewPaperRect.left, previewPaperRect.top, previewPaperRect.width(), previewPaperRect.height());
            cache.recycle();
            if(b.getWidth() > b.getHeight()) {
                height = (int)((float)height * ((float)b.getHeight()/(float)b.getWidth()));
            }
            else {
                width = (int)((float)width * ((float)b.getWidth()/(float)b.getHeight()));
            }
            thumnail = Bitmap.createScaledBitmap(b, width, height, false);
            b.recycle();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        System.gc();
        return thumnail;
    }

    /**
     * Each overlay setter recycles the previous bitmap, so it must not be used after being
     * replaced, and empties the cached rect so onDraw rebuilds the resized copy. The new bitmap is
     * kept as given and recycled on the next replacement.
     */
    public void setNameBitmap(Bitmap bitmap) {
        if (nameBitmap != null) {
            nameBitmap.recycle();
            previewNameRect.setEmpty();
        }
        nameBitmap = bitmap;
    }

    public void setDateBitmap(Bitmap bitmap) {
        if (dateBitmap != null) {
            dateBitmap.recycle();
            previewDateRect.setEmpty();
        }
        dateBitmap = bitmap;
    }

    public void setCommentBitmap(Bitmap bitmap) {
        if (commentBitmap != null) {
            commentBitmap.recycle();
            previewCommentRect.setEmpty();
        }
        commentBitmap = bitmap;
    }

    /**
     * The QR bitmap has no cached copy to invalidate.
     */
    public void setQrBitmap(Bitmap bitmap) {
        if (qrCodeBitmap != null) {
            qrCodeBitmap.recycle();
        }
        qrCodeBitmap = bitmap;
    }

    public void setLogoBitmap(Bitmap bitmap) {
        if (logoBitmap != null) {
            logoBitmap.recycle();
            previewLogoRect.setEmpty();
        }
        logoBitmap = bitmap;
    }

    /**
     * These return the view's own bitmaps, which the matching setter recycles on replacement.
     */
    public Bitmap getNameBitmap()
    {
        return nameBitmap;
    }
    public Bitmap getDateBitmap()
    {
        return dateBitmap;
    }
    public Bitmap getCommentBitmap()
    {
        return commentBitmap;
    }
    public Bitmap getQrBitmap()
    {
        return qrCodeBitmap;
    }
    public Bitmap getLogoBitmap()
    {
        return logoBitmap;
    }


    /**
     * Name and logo are enabled only by code 1, date by codes 1 to 6, QR by 1 or 2; any other code
     * disables. No redraw is requested by these setters.
     */
    public void setEnableName(int type) {
        if (type == 1) {
            enableName = true;
        } else {
            enableName = false;
        }
    }

    public void setEnableDate(int type) {
        if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            enableDate = true;
        } else {
            enableDate = false;
        }
    }

    /**
     * Here the enabling code is 0, unlike the other setters.
     */
    public void setEnableComment(int type) {
        if (type == 0) {
            enableComment = true;
        } else {
            enableComment = false;
        }
    }

    public void setEnableQrCode(int type) {
        if (type == 1 || type == 2) {
            enableQrCode = true;
        } else {
            enableQrCode = false;
        }
    }

    public void setEnableLogo(int type) {
        if (type == 1) {
            enableLogo = true;
        } else {
            enableLogo = false;
        }
    }

    /**
     * The rect setters pass paper-unit rects to setFrameRect, which stores them and redraws.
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
     * The caller's Rect is copied into a new RectF, so later changes to it do not reach the view;
     * an unknown frameType stores nothing but still invalidates.
     */
    private void setFrameRect(Rect rect, int frameType) {
        RectF frameRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        switch (frameType) {
            case RECT_TYPE_NAME:
                nameRect = frameRect;
                break;
            case RECT_TYPE_QR:
                qrRect = frameRect;
                break;
            case RECT_TYPE_COMMENT:
                commentRect = frameRect;
                break;
            case RECT_TYPE_DATE:
                dateRect = frameRect;
                break;
            case RECT_TYPE_LOGO:
                logoRect = frameRect;
                break;
        }

        this.invalidate();
    }

}

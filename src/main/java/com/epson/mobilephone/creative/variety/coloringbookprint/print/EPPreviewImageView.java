/*
 * A custom Android View that previews one image from an EPImageList inside a paper-shaped area
 * scaled to the view, lets the user drag it with one finger, pinch-zoom it between 1x and 8x,
 * reset it with a double tap, and rotate it in 90-degree steps. setLayout and setPaper fix the
 * paper and printable sizes, and calcPreviewPaperRect turns them into view-pixel rectangles and
 * margins. setImage decodes the entry's preview file into bitmapPreview plus portrait and
 * landscape copies that rotateImage(int) later draws from. Each onDraw positions the bitmap with
 * getDrawRect, pulls it back with checDrawRect so it keeps covering the paper, and paints a mask,
 * margin bands and an optional frame on top. Pan, zoom and orientation travel between the view and
 * each EPImage through saveImage and restoreImage. setLayout must come before setPaper, the image
 * lists must be set before setImage, and most geometry work does nothing until the view has a
 * non-zero size.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImage;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImageCreator;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImageList;
import com.epson.sd.common.util.EpLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EPPreviewImageView extends View {

    /**
     * Resize Event Handler message
     */
    private final int RESIZE_EVENT = 50;

    /**
     * Draw End Handler message
     */
    private final int ALL_REFRESH_DRAW_END = 4;

    /**
     * Per-image state store indexed by imageNo; saveImage writes the current pan, zoom and
     * rectangles back into its entries, and setImage reads from it.
     */
    private EPImageList imageList = null;
    /**
     * Parallel list sharing the same indices; setImage decodes the other-orientation bitmap from
     * its entry's preview file, and getCurrentImage returns its entry at 90 or 270 degrees.
     */
    private EPImageList imageListRotate = null;
    /**
     * Index of the image currently shown; setImage saves the old index before switching to a new
     * one.
     */
    private int imageNo = 0;
    /**
     * Paper area in view pixels, centred and sized to at most 80% of the view by
     * calcPreviewPaperRect; onDraw may swap its width and height to match the frame bitmap's
     * orientation.
     */
    private Rect previewPaperRect = new Rect();
    /**
     * Destination of the preview bitmap in view pixels; onDraw recomputes it on every pass from
     * trans and scaleFactor.
     */
    private RectF previewImageRect = new RectF();
    /**
     * After the first draw this refers to the same object as previewImageRect, so it follows every
     * later draw; getCurrentImage copies it into the EPImage.
     */
    private RectF previewPrintRect = new RectF();
    /**
     * Reused as the return value of getDrawRect, so each caller must copy it or use it before the
     * next call.
     */
    private RectF tempRect = new RectF();
    private Paint paint = new Paint();
    /**
     * Paper dimensions in table units from Info_paper; calcPreviewPaperRect substitutes 2892 by
     * 4125 when either is zero or negative.
     */
    private int paperWidth = 0;
    private int paperHeight = 0;
    /**
     * Printable image size in the same units; equal to the paper size for layout 2 and the
     * *_boderless size for layout 1.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Layout number: 1 takes the *_boderless sizes and is passed to getDrawRect as isborderless, 2
     * uses bordered sizes with white margin bands, and 4 draws a square paper area with circular
     * masks.
     */
    private int layout = 2;
    /**
     * Handed to EPImageCreator.createPreviewImage whenever setImage builds a new preview file.
     */
    private int color = 0;
    /**
     * Chooses which side of the paper is fitted to 80% of the view first in calcPreviewPaperRect;
     * saved into and restored from each EPImage.
     */
    private boolean isPaperLandScape = false;
    /**
     * Margin widths in view pixels around previewPaperRect, derived from the paper table in
     * calcPreviewPaperRect and used by getDrawRect and by the mask bands in onDraw.
     */
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;
    /**
     * Paper constant last accepted by setPaper; calcPreviewPaperRect looks it up again for the
     * margins.
     */
    private int paperSize = 0;
    /**
     * When false, onDraw skips the preview bitmap, the inner margin bands and the black outline.
     */
    private boolean enableShowPreview = true;

    private final int TOUCH_NONE = 0;

    private final int TOUCH_SINGLE = 1;

    private final int TOUCH_MULTI = 2;

    /**
     * Set and cleared within onDoubleTap itself, so no other method ever sees this value in
     * touchMode.
     */
    private final int TOUCH_DOUBLE = 3;

    /**
     * Only TOUCH_SINGLE lets ACTION_MOVE pan; a drag can start only from TOUCH_NONE, so a down
     * event during a pinch does not begin one.
     */
    private int touchMode = TOUCH_NONE;

    /**
     * Bitmap actually drawn; setImage and rotateImage(int) always fill it with a bitmap separate
     * from the portrait and landscape copies, so it can be recycled without touching them.
     */
    private Bitmap bitmapPreview = null;

    // Bitmap for rotation
    private Bitmap bitmapPreviewPortrait = null;

    // Bitmap for rotation
    private Bitmap bitmapPreviewLandscape = null;

    /**
     * Optional overlay decoded by setFrameImage and stretched over previewPaperRect after the
     * preview is drawn.
     */
    private Bitmap bitmapFrame = null;

    /**
     * Finger position at ACTION_DOWN; the drag offset is the current position minus this point.
     */
    private PointF touchDownPoint = new PointF();

    /**
     * Image centre at the start of the current drag; ACTION_UP commits trans into it, and
     * saveImage stores it as the image centre.
     */
    private Point basePoint = new Point();

    /**
     * Current image centre in view pixels; getDrawRect offsets the bitmap by its distance from the
     * centre of the margin-expanded paper rectangle, and checDrawRect adjusts it in place.
     */
    private Point trans = new Point();

    /**
     * Zoom factor; pinch and setScaleFactor keep it between 1 and 8, while redraw stores the value
     * it is given.
     */
    private float scaleFactor = 1.0f;

    /**
     * Zoom captured at onScaleBegin; onScale multiplies the detector's factor by it.
     */
    private float baseScaleFactor = 1.0f;

    /**
     * Source rectangle covering the whole of bitmapPreview, reset each time that bitmap is
     * replaced.
     */
    private Rect src = new Rect();

    private RectF dst = new RectF();

    private GestureDetector gesDetect = null;

    private ScaleGestureDetector scaleGesDetect = null;

    /**
     * True paints the masks fully opaque, false paints them translucent so the image beyond the
     * paper shows while touching; touches clear it, and double taps and setImage set it.
     */
    private boolean maskExpandPreview = true;

    private Handler drawEndHandler = null;

    private Handler resizeEventHandler = null;

    /**
     * Base request size for frame decoding; setFrameImage derives the other side from the paper
     * rectangle's aspect.
     */
    private int PREVIEW_SIZE = 512;

    /**
     * Accumulated rotation in degrees; rotateImage(int) keeps only 0, 90, 180 or 270 and resets
     * any other sum to 0.
     */
    private int previewRotate = 0;

    /**
     * Read only by onSizeChanged to decide whether to rebuild the preview at the new size.
     */
    private boolean enableSizeChang = true;

    /**
     * When true, onDraw draws the preview through the watermark colour filter.
     */
    private boolean watermarkMode = false;

    /**
     * Orientation of the decoded preview set by setImage; rotateImage(int) uses it to pick which
     * copy each angle starts from.
     */
    private int previewDirection;

    Paint watermarkPaint = new Paint();

    /**
     * LightingColorFilter multiplies each RGB channel by mul/255 and adds add, so black maps to
     * 0xc8 (200) and white to 0x37 + 0xc8 = 0xff (255), squeezing the whole image into light
     * tones.
     */
    LightingColorFilter watermark = new LightingColorFilter(Color.rgb(0x37, 0x37, 0x37), Color.rgb(0xc8, 0xc8, 0xc8));

    /**
     * Drawn with full alpha in init, used when painting the frame bitmap.
     */
    private Paint backgroundPaint = new Paint();

    // 実行中の端末に応じて算出する最大テクスチャサイズ
    private int mMaximumTextureSize;

    final static public int DIRECTION_PORTRAIT = 0;

    final static public int DIRECTION_LANDSCAPE = 1;

    /**
     * Preview mode "restore".<br>
     * プレビュー モード: 復帰.<br>
     * 作成したプレビュー イメージ ファイルから復帰.
     */
    public static final int RESTORE_PREVIEW = 0;

    /**
     * Preview mode "create".<br>
     * プレビュー モード: 新規作成.
     */
    public static final int CREATE_PREVIEW = 1;

    /**
     * Preview mode "recreate".<br>
     * プレビュー モード: 再作成.
     */
    public static final int RESET_PREVIEW = 2;

    /**
     * A double tap restores zoom 1, the opaque mask and the centred position, because
     * calcPreviewPaperRect resets trans and basePoint to the paper centre.
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            EpLog.d("touch", "DOBULE TAP");

            maskExpandPreview = true;
            touchMode = TOUCH_DOUBLE;
            scaleFactor = 1.0f;
            calcPreviewPaperRect();
            invalidate();
            // invalidate only schedules a draw, so the mode returns to TOUCH_NONE right away and
            // no later event sees TOUCH_DOUBLE.
            touchMode = TOUCH_NONE;

            return super.onDoubleTap(arg0);
        }

    };

    /**
     * Pinch handling: the zoom is recomputed from the factor captured at begin, and the mode is
     * held at TOUCH_MULTI so single-finger panning stays off.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Product of the detector's factor and baseScaleFactor, clamped to 1..8; for example
            // 0.6 x 1.2 = 0.72 becomes 1, and 3 x 4 = 12 becomes 8.
            scaleFactor = detector.getScaleFactor() * baseScaleFactor;
            if (scaleFactor < 1.0f) {
                scaleFactor = 1.0f;
            } else if (scaleFactor > 8.0f) {
                scaleFactor = 8.0f;
            }
            EpLog.d("touch", "scaleFactor = " + scaleFactor);
            invalidate();
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            EpLog.d("touch", "onScaleBegin");
            // A pinch switches the mask to translucent so the zoomed image outside the paper stays
            // visible.
            maskExpandPreview = false;
            touchMode = TOUCH_MULTI;
            // Captures the current zoom so each onScale multiplies from the zoom at the start of
            // this gesture.
            baseScaleFactor = scaleFactor;
            invalidate();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            EpLog.d("touch", "onScaleEnd");
            // Ending the pinch re-enables one-finger panning; the mask stays translucent until a
            // double tap or setImage.
            touchMode = TOUCH_NONE;
            invalidate();
            super.onScaleEnd(detector);
        }

    };

    /**
     * Constructor.<br>
     * コンストラクタ.
     *
     * @param context Activity context.
     */
    public EPPreviewImageView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Constructor.<br>
     * コンストラクタ.
     *
     * @param context Activity context.
     * @param attrs Attribute set.
     */
    public EPPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Binds the two gesture detectors to the listeners above, so onTouchEvent only has to forward
     * events to them, and queries the texture limit once.
     */
    private void init(Context context) {
        gesDetect = new GestureDetector(context, onGestureListener);
        scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);

        backgroundPaint.setAlpha(0xff);

        // OpenGLESの最大テクスチャサイズを取得
        mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();
    }

    /**
     * Getter of previewists. <br>
     * プレビューリストを取得します.
     *
     * @return Preview image list component. <br>
     * プレビューイメージリスト コンポーネント.
     */
    public EPImageList getImageList() {
        // Writes the current pan, zoom and rectangles into the current entry before handing the
        // list out; saveImage dereferences imageList, so it must have been set.
        saveImage(imageNo);

        return imageList;
    }

    /**
     * Setter of previewists. <br>
     * プレビューリストを設定します.
     *
     * @param list Preview image list component. <br>
     * プレビューイメージリスト コンポーネント.
     */
    public void setImageList(EPImageList list) {
        // A null list releases the preview bitmaps, and the view redraws only if a bitmap was
        // actually released.
        imageList = list;

        if (imageList == null) {
            if (resetPreviewImage()) {
                invalidate();
            }
        }
    }

    /**
     * Setter of previewists. <br>
     * プレビューリストを設定します.
     *
     * @param list Preview image list component. <br>
     * プレビューイメージリスト コンポーネント.
     * @param listRotate Preview image list component for rotation. <br>
     * 回転プレビューイメージ リスト コンポーネント.
     */
    public void setImageList(EPImageList list, EPImageList listRotate) {
        // Same as the one-list setter, but also replaces the rotate list that setImage and
        // getCurrentImage index in parallel.
        imageList = list;
        imageListRotate = listRotate;

        if (imageList == null) {
            if (resetPreviewImage()) {
                invalidate();
            }
        }
    }

    /**
     * Set print layout number to preview component.<br>
     * プレビュー コンポーネントに、プリント用レイアウトをセットする.
     *
     * @param layout Layout number. <br>
     * レイアウト番号.
     */
    public void setLayout(int layout) {
        // Only stored; setPaper reads it to choose the paper and image sizes, so call this first.
        this.layout = layout;
    }

    /**
     *
     * setColor()
     *
     * @param color
     */
    public void setColor(int color) {
        // Takes effect the next time setImage creates a preview file.
        this.color = color;
    }

    /**
     * setResizeEventHandler()
     *
     * @param handler
     */
    public void setResizeEventHandler(Handler handler) {
        resizeEventHandler = handler;
    }

    /**
     * setDrawEndHandler().
     *
     * @param handler
     */
    public void setDrawEndHandler(Handler handler) {
        drawEndHandler = handler;
    }

    /**
     * Set paper direction to image component and preview component.
     *
     * @param isLandScape true : Landscape, false: Portrait
     */
    public void setIsPaperLandscape(boolean isLandScape) {
        // With images loaded, the preview is rebuilt for the new orientation; otherwise only the
        // paper rectangle is recomputed.
        isPaperLandScape = isLandScape;

        /**
         * プレビュー枠若しくは背景の再計算.
         */
        if (imageList != null && imageList.size() > 0) {
            /**
             * 画像が設定済の場合.<br>
             * プレビューを新規作成.
             */
            setImage(imageNo, CREATE_PREVIEW);
        } else {
            /**
             * 画像が未設定の場合.<br>
             * 背景枠のみ再計算.
             */
            calcPreviewPaperRect();
        }

        invalidate();
    }

    public boolean getIsPaperLandscape() {
        return isPaperLandScape;
    }

    /**
     * setWatermarkMode
     *
     * @param mode
     *            Watermark mode : True, Normal mode : False
     */
    public void setWatermarkMode(boolean mode) {
        // No invalidate here; onDraw reads the flag on the next draw.
        watermarkMode = mode;
    }

    /**
     * @param mode Enable Size Change
     * true : サイズチェンジ有効
     * false :サイズチェンジ無効
     */
    public void setSizeChangMode(boolean mode) {
        // Read only in onSizeChanged.
        enableSizeChang = mode;
    }

    /**
     * rotateImage
     *
     * @param bm
     *            BitMap 画像
     * @param orgWidth
     * @param orgHeight
     * @param rotation
     *            画像の回転角
     * @return Bitmap
     */
    public Bitmap rotateImage(Bitmap bm, int orgWidth, int orgHeight, int rotation) {
        // A non-zero angle builds a new bitmap from the region 0,0 to orgWidth,orgHeight through a
        // rotation matrix, with width and height swapped for 90 and 270; zero returns a mutable
        // copy instead.
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bm = Bitmap.createBitmap(bm, 0, 0, orgWidth, orgHeight, m, true);
        } else {
            bm = bm.copy(bm.getConfig(), true);
        }
        return bm;
    }

    /**
     * Adds degree to previewRotate and rebuilds bitmapPreview from the stored copies: 90 and 270
     * start from the other-orientation copy, and 180 and 270 turn it upside down. For example, a
     * portrait preview at 0 plus 90 shows the landscape copy, plus 180 more gives 270 (landscape
     * turned 180), and plus 90 more gives 360, which falls to the else branch and resets to 0.
     */
    public void rotateImage(int degree) {

        // The old drawn bitmap can be recycled because it is always a separate copy, never one of
        // the two stored orientations.
        if (bitmapPreview != null) {
            bitmapPreview.recycle();
            bitmapPreview = null;
            System.gc();
        }
        previewRotate += degree;
        if (previewRotate == 90) {
            if (previewDirection == DIRECTION_LANDSCAPE) {
                bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 0);

            } else {
                bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 0);
            }
        } else if (previewRotate == 180) {
            if (previewDirection == DIRECTION_LANDSCAPE) {
                bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 180);

            } else {
                bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 180);
            }
        } else if (previewRotate == 270) {
            if (previewDirection == DIRECTION_LANDSCAPE) {
                bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 180);

            } else {
                bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 180);
            }
        } else {// 0 or out of range
            previewRotate = 0;
            if (previewDirection == DIRECTION_LANDSCAPE) {
                bitmapPreview = rotateImage(bitmapPreviewLandscape, bitmapPreviewLandscape.getWidth(), bitmapPreviewLandscape.getHeight(), 0);

            } else {
                bitmapPreview = rotateImage(bitmapPreviewPortrait, bitmapPreviewPortrait.getWidth(), bitmapPreviewPortrait.getHeight(), 0);
            }
        }
        // The new bitmap's size may differ, since portrait and landscape sides swap, so the source
        // rectangle is reset to cover all of it.
        src.left = 0;
        src.top = 0;
        src.right = bitmapPreview.getWidth();
        src.bottom = bitmapPreview.getHeight();
        invalidate();
    }

    /**
     * Get preview image component<br>
     * プレビュー イメージ コンポーネントを取得.
     *
     * @return Preview image component. <br>
     * プレビュー イメージ コンポーネント.
     */
    public EPImage getCurrentImage() {
        // At 90 or 270 degrees the rotate list entry receives the geometry directly; at 0 or 180
        // saveImage fills the main list entry, and only the print rectangle is overwritten from
        // the last draw.
        if (previewRotate != 0 && previewRotate != 180) {
            // rotate
            if (imageListRotate == null) {
                return null;
            }
            // Returns the shared entry itself after updating it, so changes to the result also
            // change the list.
            EPImage image = imageListRotate.get(imageNo);
            image.rotate = previewRotate;
            image.isPaperLandScape = isPaperLandScape;
            image.previewImageRectCenterX = basePoint.x;
            image.previewImageRectCenterY = basePoint.y;
            image.previewImageRectLeft = previewImageRect.left;
            image.previewImageRectTop = previewImageRect.top;
            image.previewImageRectRight = previewImageRect.right;
            image.previewImageRectBottom = previewImageRect.bottom;
            if (previewPrintRect != null) {
                image.previewImageRectLeft = previewPrintRect.left;
                image.previewImageRectTop = previewPrintRect.top;
                image.previewImageRectRight = previewPrintRect.right;
                image.previewImageRectBottom = previewPrintRect.bottom;
            } else {
                image.previewImageRectLeft = previewImageRect.left;
                image.previewImageRectTop = previewImageRect.top;
                image.previewImageRectRight = previewImageRect.right;
                image.previewImageRectBottom = previewImageRect.bottom;
            }
            image.previewPaperRectLeft = previewPaperRect.left;
            image.previewPaperRectTop = previewPaperRect.top;
            image.previewPaperRectRight = previewPaperRect.right;
            image.previewPaperRectBottom = previewPaperRect.bottom;
            image.scaleFactor = scaleFactor;

            return image;
        } else {
            if (imageList == null) {
                return null;
            }

            // Refreshes the main entry with the current pan and zoom before the print rectangle
            // replaces its image rectangle fields.
            saveImage(imageNo);
            EPImage image = imageList.get(imageNo);
            if (previewPrintRect != null) {
                image.previewImageRectLeft = previewPrintRect.left;
                image.previewImageRectTop = previewPrintRect.top;
                image.previewImageRectRight = previewPrintRect.right;
                image.previewImageRectBottom = previewPrintRect.bottom;
            }
            // Dont rotate
            image.rotate = previewRotate;
            return image;
        }
    }

    /**
     * Getter of scale factor.<br>
     * 拡大（縮小）率を取得.
     *
     * @return Scale factor. <br>
     * 拡大（縮小）率.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Setter of scale factor.<br>
     * 拡大（縮小）率を設定.
     *
     * @param scaleFactor Scale factor. <br>
     * 拡大（縮小）率.
     */
    public void setScaleFactor(float scaleFactor) {
        // Clamps to 1..8 and sets the pinch base too, so the next pinch continues from this zoom;
        // no redraw is requested here.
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
     * Set paper size to preview paper area.
     * プレビュー用用紙エリアに用紙サイズ情報をセットする.<br>
     * <br>
     * <br>
     * @param paperSize Paper size constant (see MediaInfo). 用紙サイズ定数値.<br>
     * <br>
     * @return true: Succes setPaper, false: Fail setPaper.<br>
     * 成功:true, 失敗:false.<br>
     */
    public boolean setPaper(int paperSize) {
        MediaInfo.PaperSize_constants paper_constants = new MediaInfo.PaperSize_constants();
        // An unknown size falls back to paper constant 3, and this.paperSize records the
        // fallback value.
        Info_paper paper_info = paper_constants.getStringId(paperSize);
        if (paper_info == null) {
            paperSize = 3;
            paper_info = paper_constants.getStringId(paperSize);
        }

        if (paper_info != null) {
            this.paperSize = paperSize;

            // Layout 2 uses the bordered size for both paper and image; layout 1 uses the full
            // paper size and the larger *_boderless image size; any other layout keeps the sizes
            // from before.
            if (layout == 2) {
                paperWidth = paper_info.getPaper_width_boder();
                paperHeight = paper_info.getPaper_height_boder();
                imageWidth = paper_info.getPaper_width_boder();
                imageHeight = paper_info.getPaper_height_boder();
            } else if (layout == 1) {
                paperWidth = paper_info.getPaper_width();
                paperHeight = paper_info.getPaper_height();
                imageWidth = paper_info.getPaper_width_boderless();
                imageHeight = paper_info.getPaper_height_boderless();
            }

            // Before layout the sizes are only stored and false is returned; a later
            // calcPreviewPaperRect, for example from setImage, uses them.
            if (getWidth() == 0 || getHeight() == 0) {
                EpLog.e("BackgroundView", "setPaper(): width / height = 0.");
                return false;
            } else {
                calcPreviewPaperRect();
            }
        }
        return true;
    }

    /**
     * Reset preview bitmap.
     * プレビュービットマップを解放する
     *
     * @return true if the preview bitmap was released
     */
    public boolean resetPreviewImage() {
        // Recycles the drawn bitmap and both orientation copies, but only when the drawn one
        // exists; the return value lets callers invalidate only if something was released.
        boolean returnval = false;

        if (bitmapPreview != null) {
            returnval = true;
            bitmapPreview.recycle();
            bitmapPreview = null;
            if (bitmapPreviewPortrait != null) {
                bitmapPreviewPortrait.recycle();
                bitmapPreviewPortrait = null;
            }
            if (bitmapPreviewLandscape != null) {
                bitmapPreviewLandscape.recycle();
                bitmapPreviewLandscape = null;
            }
            System.gc();
        }

        return returnval;
    }

    /**
     * Reset frame bitmap.
     * フレームイメージを解放する.
     */

    public void resetFrameImage() {

        // Releases the overlay so onDraw stops drawing it.
        if (bitmapFrame != null) {
            bitmapFrame.recycle();
            bitmapFrame = null;
            System.gc();
        }
    }

    /**
     * Set frame image to preview non bordering view.
     * フレームイメージをプレビューの非縁有り時の縁の部分にセットする.
     *
     * @param frameImageName
     * @return true : Success setting frame image, false : Fail
     * @throws OutOfMemoryError
     * @throws IOException
     * @throws NullPointerException
     */
    public boolean setFrameImage(String frameImageName) throws OutOfMemoryError, IOException, NullPointerException {

        // The old frame is released first, so any failure below leaves the view without a frame.
        resetFrameImage();

        try {
            InputStream is = getResources().getAssets().open(frameImageName);

            // Marks the start so reset() can rewind after the bounds-only pass has read the
            // stream.
            is.mark(0);

            int reqHeight = PREVIEW_SIZE;
            int reqWidth = PREVIEW_SIZE;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // First pass reads only the frame's dimensions, to pick its orientation without
            // decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.reset();

            // For a wide frame the height stays 512 and the width follows the paper aspect: with a
            // 400 by 560 paper rectangle, 512 x 400 / 560 = 365; otherwise the width stays 512 and
            // the height becomes 512 x 560 / 400 = 716.
            if (options.outWidth > options.outHeight) {
                reqWidth = (int) ((float) (reqHeight * previewPaperRect.width()) / previewPaperRect.height());
            } else {
                reqHeight = (int) ((float) (reqWidth * previewPaperRect.height()) / previewPaperRect.width());
            }

            // An empty paper rectangle makes 0/0, whose NaN casts to 0, so the load is skipped and
            // no frame is set.
            if (reqHeight != 0 && reqWidth != 0) {
                bitmapFrame = EPImageUtil.loadBitmapWithExif(is, reqHeight, reqWidth, 0, 1);
            } else {
                bitmapFrame = null;
            }

            // Records the asset name on the current entry; with imageList null this throws
            // NullPointerException, which the catch below turns into no frame and rethrows.
            EPImage epi = imageList.get(imageNo);
            if (null != epi) {
                epi.previewFrameImageName = frameImageName;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmapFrame = null;
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            bitmapFrame = null;
            throw e;
        } catch (NullPointerException e) {
            e.printStackTrace();
            bitmapFrame = null;
            throw e;
        }

        return true;
    }

    /**
     * Set frame image to preview non bordering view.
     * フレームイメージをプレビューの非縁有り時の縁の部分にセットする.
     *
     * @param imageData
     * @return true : Success setting frame image, false : Fail
     * @throws OutOfMemoryError
     * @throws IOException
     * @throws NullPointerException
     */
    public boolean setFrameImage(byte[] imageData) throws OutOfMemoryError, IOException, NullPointerException {

        // Same flow as the asset overload, reading from memory, and it does not record a name on
        // the current entry.
        resetFrameImage();

        try {
            ByteArrayInputStream is = new ByteArrayInputStream(imageData);

            // ByteArrayInputStream supports mark and reset, so the second decode starts again from
            // the first byte.
            is.mark(0);

            int reqHeight = PREVIEW_SIZE;
            int reqWidth = PREVIEW_SIZE;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.reset();

            if (options.outWidth > options.outHeight) {
                reqWidth = (int) ((float) (reqHeight * previewPaperRect.width()) / previewPaperRect.height());
            } else {
                reqHeight = (int) ((float) (reqWidth * previewPaperRect.height()) / previewPaperRect.width());
            }

            if (reqHeight != 0 && reqWidth != 0) {
                bitmapFrame = EPImageUtil.loadBitmapWithExif(is, reqHeight, reqWidth, 0, 1);
            } else {
                bitmapFrame = null;
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmapFrame = null;
            throw e;
        } catch (NullPointerException e) {
            e.printStackTrace();
            bitmapFrame = null;
            throw e;
        }

        return true;
    }

    /**
     * Set preview component to preview image component.<br>
     * Create new preview image component if no preview image component is set to the preview component.<br>
     * プレビュー コンポーネントにイメージ コンポーネントをセットする.<br>
     * プレビュー用イメージ ファイルがない場合は新規作成する.
     *
     * @param imageIndex Image number. <br>
     * イメージ コンポーネントの番号.
     * @param mode Preview mode. RESTORE_PREVIEW: Restore created preview image file, CREATE_PREVIEW: Make new preview image file,<br> RESET_PREVIEW: Make new preview image file and reset paper direction and scale.<br> RESTORE_PREVIEW: プレビュー イメージ ファイルより復帰,<br> CREATE_PREVIEW:
     * プレビュー イメージ ファイルを新規作成,<br> RESET_PREVIEW: プレビュー イメージ ファイルを再作成.
     * @return true: Success set image, false: Fail set image. <br>
     * 成功:true, 失敗:false.
     */
    public boolean setImage(int imageIndex, int mode) throws OutOfMemoryError {
        // Saves the old image, switches the index, optionally restores saved geometry, recomputes
        // the paper rectangle when needed, creates the preview file if missing, then decodes the
        // drawn bitmap and both orientation copies. Validation failures throw a plain Exception
        // that the final catch turns into false; only a failed decode is rethrown as
        // OutOfMemoryError.
        synchronized (Integer.valueOf(imageNo)) {
            try {

                if (imageList == null) {
                    EpLog.e("BackgroundView", "SetImage(): imageList is null.");
                    throw new Exception();
                } else if ((imageIndex < 0) || (imageIndex >= imageList.size())) {
                    EpLog.e("BackgroundView", "SetImage(): Out of imageList index.");
                    throw new Exception();
                }

                // The outgoing image's pan and zoom are stored before switching, but only when the
                // index changes and the old index is still within the list.
                if ((imageIndex != imageNo) && (imageNo < imageList.size())) {
                    if (saveImage(imageNo) == false) {
                        EpLog.e("BackgroundView", "SetImage(): saveImage() return false.");
                        throw new Exception();
                    }
                }

                imageNo = imageIndex;

                EPImage image = imageList.get(imageNo);
                // imageListRotate is dereferenced without a check, so a missing rotate list ends
                // in the NullPointerException handler and returns false.
                EPImage imageRotate = imageListRotate.get(imageNo);
                // Restore mode loads the saved rectangles and centre into the view, so the
                // recalculation below runs only if the restored image rectangle is empty.
                if ((mode == RESTORE_PREVIEW) && (restoreImage(image, imageNo) == false)) {
                    EpLog.e("BackgroundView", "SetImage(): restoreImage() return false.");
                    throw new Exception();
                }

                int previewImageWidth = (int) previewImageRect.width();
                int previewImageHeight = (int) previewImageRect.height();

                // Create and reset modes, or an empty image rectangle, rebuild the geometry; reset
                // also picks orientation from the source size (4000 by 3000 gives landscape) and
                // returns the zoom to 1.
                if (mode == CREATE_PREVIEW || mode == RESET_PREVIEW ||
                        previewImageWidth == 0 || previewImageHeight == 0) {
                    if (mode == RESET_PREVIEW) {
                        if (image.srcWidth > image.srcHeight) {
                            isPaperLandScape = true;
                        } else {
                            isPaperLandScape = false;
                        }
                        scaleFactor = 1;
                        baseScaleFactor = 1;
                    }
                    calcPreviewPaperRect();

                    previewImageWidth = (int) previewImageRect.width();
                    previewImageHeight = (int) previewImageRect.height();

                    // Still empty after recalculation means the view has no size yet or the layout
                    // produced no area, and the call fails.
                    if (previewImageWidth == 0 || previewImageHeight == 0) {
                        EpLog.e("BackgroundView", "SetImage(): previewImageRect width/height = 0.");
                        throw new Exception();
                    }
                }

                // Frees the previous bitmaps before decoding new ones.
                resetPreviewImage();

                // True for create and reset modes, passed to the creator along with the image
                // rectangle size and colour.
                boolean deletePreview = (mode != RESTORE_PREVIEW);

                EPImageCreator creator = new EPImageCreator();

                // The creator runs only when the entry has no preview file name; decodeFile then
                // reads that name.
                if ((image.previewImageFileName == null) || (image.previewImageFileName.length() == 0)) {
                    creator.createPreviewImage(image, imageRotate, previewImageWidth, previewImageHeight, color, deletePreview);
                }

                bitmapPreview = decodeFile(image.previewImageFileName);
                // A null decode is reported as OutOfMemoryError, which the handler below rethrows
                // rather than returning false.
                if (bitmapPreview == null) {
                    EpLog.e("BackgroundView", "SetImage(): Couldn't decode bitmapPreview.");
                    throw new OutOfMemoryError();
                }
                src.left = 0;
                src.top = 0;
                src.right = bitmapPreview.getWidth();
                src.bottom = bitmapPreview.getHeight();
                // The fresh bitmap is unrotated, so the rotation counter starts again at 0.
                previewRotate = 0;

                // The decoded preview is copied into the slot matching decodeWidth against
                // decodeHeight, and the other slot is decoded from the rotate entry's file;
                // copying keeps bitmapPreview recyclable on its own.
                if (image.decodeWidth > image.decodeHeight) {
                    bitmapPreviewPortrait = decodeFile(imageRotate.previewImageFileName);

                    bitmapPreviewLandscape = bitmapPreview.copy(bitmapPreview.getConfig(), true);
                    previewDirection = DIRECTION_LANDSCAPE;

                } else {

                    bitmapPreviewPortrait = bitmapPreview.copy(bitmapPreview.getConfig(), true);

                    bitmapPreviewLandscape = decodeFile(imageRotate.previewImageFileName);
                    previewDirection = DIRECTION_PORTRAIT;
                }
                // A freshly set image shows with an opaque mask.
                maskExpandPreview = true;

            } catch (NullPointerException e) {
                EpLog.e("BackgroundView", "SetImage(): NullPointerException");
                return false;
            } catch (OutOfMemoryError e) {
                EpLog.e("BackgrandView", "SetImage(): OutOfMemoryError.");
                throw e;
            } catch (Exception e) {
                EpLog.e("BackgroundView", "SetImage(): Exception");
                return false;
            }
            EpLog.i("BackgroundView", "SetImage(): imageNo = " + imageNo);
        }

        return true;
    }

    /**
     * Decodes in two passes: bounds first, then pixels with inSampleSize from the texture limit
     * and a mutable config. If the result is larger than the view in either direction, it is
     * scaled down by the smaller of the two ratios, keeping the aspect and never enlarging; a 2000
     * by 3000 bitmap in a 1080 by 1920 view gives ratios 0.54 and 0.64, so 0.54 and 1080 by 1620.
     */
    private Bitmap decodeFile(String fileName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 画像サイズを取得
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = EPCommonUtil.adjustSampleSize(mMaximumTextureSize, 1, options.outWidth, options.outHeight);
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        if (bitmap != null) {
            final float viewWidth = getWidth();
            final float viewHeight = getHeight();
            // After the full decode, outWidth and outHeight hold the sampled size, so the fit uses
            // the size actually decoded.
            final float bitmapWidth = options.outWidth;
            final float bitmapHeight = options.outHeight;
            // Before layout the view size is zero and the bitmap is returned at its decoded size.
            if (viewWidth > 0 && viewHeight > 0
                    && bitmapWidth > 0 && bitmapHeight > 0) {
                float sizeRate = 1f;
                float tmpRate = viewWidth / bitmapWidth;
                if (tmpRate < viewHeight / bitmapHeight) {
                    sizeRate = tmpRate;
                } else {
                    sizeRate = viewHeight / bitmapHeight;
                }
                final int width = (int) (bitmapWidth * sizeRate);
                final int height = (int) (bitmapHeight * sizeRate);
                if (sizeRate < 1f) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    // The unscaled bitmap is recycled only once a scaled one exists.
                    if (scaledBitmap != null) {
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Copies the view's orientation, centre, rectangles and zoom into the entry at the given
     * index; a null entry returns false, which makes setImage fail.
     */
    private boolean saveImage(int imageNo) {
        EPImage image = imageList.get(imageNo);
        if (image == null) {
            EpLog.e("BackgroundView", "saveImage(): image is null.");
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
        imageList.set(imageNo, image);

        return true;
    }

    /**
     * Inverse of saveImage: it loads the view state from the entry, and sets trans and basePoint
     * both to the saved centre so the next drag continues from it.
     */
    private boolean restoreImage(EPImage image, int imageNo) {
        if (image == null) {
            EpLog.e("BackgroundView", "restoreImage(): image is null.");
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

    /**
     * @param cpx Center x coordinate
     * @param cpy Center y coordinate
     * @param scale Image scale
     * @param rotation Image rotation
     */
    public void redraw(int cpx, int cpy, float scale, int rotation) {
        // Sets the centre and the zoom; a non-zero rotation is added to the current one through
        // rotateImage(int), which also redraws.
        trans.x = cpx;
        trans.y = cpy;
        basePoint.x = trans.x;
        basePoint.y = trans.y;
        scaleFactor = scale;
        if (rotation == 0) {
            invalidate();
        } else {
            rotateImage(rotation);
        }
    }

    /**
     * @param scale Image scale
     * @param rotation Image rotation
     */
    public void redraw(float scale, int rotation) {
        // Changes zoom and rotation only, keeping the current centre.
        scaleFactor = scale;
        if (rotation == 0) {
            invalidate();
        } else {
            rotateImage(rotation);
        }
    }

    /**
     * @param trans_x Center x coordinate
     * @param trans_y Center y coordinate
     */
    public void redraw(int trans_x, int trans_y) {
        // Moves the image centre and commits it as the drag base.
        trans.x = trans_x;
        trans.y = trans_y;
        basePoint.x = trans.x;
        basePoint.y = trans.y;
        invalidate();
    }

    /**
     * Returns the live trans object, so changes the caller makes move the image.
     */
    public Point getCenterPos() {
        return trans;
    }

    /**
     * Accumulated rotation in degrees: 0, 90, 180 or 270.
     */
    public int getRatate() {
        return previewRotate;
    }

    public float getScale() {
        return scaleFactor;
    }

    /**
     * Calc preview area position for paper.
     * 背景枠の表示位置を計算する.
     *
     * @return Calc true: Success calc preview, false: Fail calc preview.<br>
     * 正常:true, 異常:false
     */
    private boolean calcPreviewPaperRect() {
        // Fits the paper into 80% of the view, centres it, derives the image rectangle and pixel
        // margins, and resets the image centre to the paper centre. Returns false and changes
        // nothing when the view has no size yet.
        int componentWidth = getWidth();
        int componentHeight = getHeight();
        int drawPaperWidth = 0;
        int drawPaperHeight = 0;
        int drawImageWidth = 0;
        int drawImageHeight = 0;

        if (componentWidth == 0 || componentHeight == 0) {
            EpLog.e("BackgroundView", "calcPreviewPaperRect(): width / height = 0.");
            return false;
        } else {
            if (paperWidth <= 0 || paperHeight <= 0) {
                paperWidth = 2892;
                paperHeight = 4125;
            }
            // Layout 4 uses a square of 80% of the view's shorter side; a 1000 by 1600 view gives
            // an 800 by 800 area.
            if (layout == 4) {
                if (getHeight() > getWidth()) {
                    drawPaperWidth = (int) (componentWidth * 0.8f);
                    drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                    drawPaperHeight = drawPaperWidth;
                    drawImageHeight = (int) ((drawPaperWidth * imageHeight) / (float) paperHeight);
                } else {
                    drawPaperWidth = (int) (componentHeight * 0.8f);
                    drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                    drawPaperHeight = drawPaperWidth;
                    drawImageHeight = (int) ((drawPaperWidth * imageHeight) / (float) paperHeight);
                }
            } else if (isPaperLandScape) {
                drawPaperWidth = (int) (componentWidth * 0.8f);
                drawPaperHeight = (int) ((drawPaperWidth * paperWidth) / (float) paperHeight);
                drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                drawImageHeight = (int) ((drawPaperHeight * imageHeight) / (float) paperHeight);

                // Falls back to fitting the height when the width-first fit is too tall.
                if (drawPaperHeight > componentHeight * 0.8f) {
                    drawPaperHeight = (int) (componentHeight * 0.8f);
                    drawPaperWidth = (int) ((drawPaperHeight * paperHeight) / (float) paperWidth);
                    drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                    drawImageHeight = (int) ((drawPaperHeight * imageHeight) / (float) paperHeight);
                }
            } else {
                drawPaperHeight = (int) (componentHeight * 0.8f);
                drawPaperWidth = (int) ((drawPaperHeight * paperWidth) / (float) paperHeight);
                drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                drawImageHeight = (int) ((drawPaperHeight * imageHeight) / (float) paperHeight);

                if (drawPaperWidth > componentWidth * 0.8f) {
                    drawPaperWidth = (int) (componentWidth * 0.8f);
                    drawPaperHeight = (int) ((drawPaperWidth * paperHeight) / (float) paperWidth);
                    drawImageHeight = (int) ((drawPaperHeight * imageHeight) / (float) paperHeight);
                    drawImageWidth = (int) ((drawPaperWidth * imageWidth) / (float) paperWidth);
                }
            }
            // Centres the paper: for 800 by 1141 in 1000 by 1600 the result is left 100, top 229,
            // right 900, bottom 1370.
            previewPaperRect.left = (int) ((componentWidth - drawPaperWidth) / (float) 2);
            previewPaperRect.top = (int) ((componentHeight - drawPaperHeight) / (float) 2);
            previewPaperRect.right = previewPaperRect.left + drawPaperWidth;
            previewPaperRect.bottom = previewPaperRect.top + drawPaperHeight;
            // Forces the layout 4 area to a square on the same centre by trimming the longer side
            // to the shorter.
            if (layout == 4) {
                int width = previewPaperRect.width();
                int height = previewPaperRect.height();
                int round = 0;
                if (height > width) {
                    round = width / 2;
                    previewPaperRect.bottom = previewPaperRect.centerY() + round;
                    previewPaperRect.top = previewPaperRect.centerY() - round;
                } else {
                    round = height / 2;
                    previewPaperRect.right = previewPaperRect.centerX() + round;
                    previewPaperRect.left = previewPaperRect.centerX() - round;
                }
            }

            // Any recalculation recentres the image on the paper and makes that the new drag base.
            trans.x = (previewPaperRect.right - previewPaperRect.left) / 2 + previewPaperRect.left;
            trans.y = (previewPaperRect.bottom - previewPaperRect.top) / 2 + previewPaperRect.top;
            basePoint.x = trans.x;
            basePoint.y = trans.y;

            // A new object is built each time, so previewPrintRect keeps pointing at the old
            // rectangle until the next draw reassigns it.
            previewImageRect = new RectF(previewPaperRect);

            // Layout 1 gives the image its own centred rectangle of the *_boderless size, larger
            // than the paper.
            if (layout == 1) {
                previewImageRect.left = (int) ((componentWidth - drawImageWidth) / (float) 2);
                previewImageRect.top = (int) ((componentHeight - drawImageHeight) / (float) 2);
                previewImageRect.right = previewImageRect.left + drawImageWidth;
                previewImageRect.bottom = previewImageRect.top + drawImageHeight;
            }
            // paper_info is not null-checked here: setPaper stores only a size that the table
            // knows.
            Info_paper paper_info = new MediaInfo.PaperSize_constants().getStringId(paperSize);

            // Layout 1 margins are the negated left and top table margins, the right equals the
            // left, and the bottom is whatever of the *_boderless height lies beyond the paper
            // height and the top margin.
            if (layout == 1) {
                leftMargin = (int) -paper_info.getLeftMargin();
                topMargin = (int) -paper_info.getTopMargin();
                rightMargin = leftMargin;
                bottomMargin = paper_info.getPaper_height_boderless() - paper_info.getPaper_height() - topMargin;

                // Converts table units to view pixels by paper rectangle width over paperWidth;
                // with 800 px for 2892 units, a 100-unit margin becomes 27 px.
                float ratiW = previewPaperRect.width() / (float) paperWidth;

                topMargin = (int) (topMargin * ratiW);
                leftMargin = (int) (leftMargin * ratiW);
                rightMargin = (int) (rightMargin * ratiW);
                bottomMargin = (int) (bottomMargin * ratiW);
            } else {
                // Other layouts take the bordered margins from the table, scaled by the same
                // ratio.
                float ratiW = previewPaperRect.width() / (float) paperWidth;

                leftMargin = (int) (paper_info.getBorderLeftMargin() * ratiW);
                topMargin = (int) (paper_info.getBorderTopMargin() * ratiW);
                rightMargin = (int) (paper_info.getBorderRightMargin() * ratiW);
                bottomMargin = (int) (paper_info.getBorderBottomMargin() * ratiW);
            }
        }

        return true;
    }

    /**
     * Handles one-finger dragging itself, passes single-pointer events to the double-tap detector
     * and multi-pointer events to the pinch detector, and consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int pointCount = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Any touch makes the mask translucent so the part of the image outside the paper
                // shows while it is moved.
                maskExpandPreview = false;
                if (touchMode == TOUCH_NONE && pointCount == 1) {
                    touchDownPoint.set(event.getX(), event.getY());
                    touchMode = TOUCH_SINGLE;
                    EpLog.d("touch", "DOWN: event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_SINGLE && bitmapPreview != null) {
                    // New centre is the drag base plus the finger's offset; base (540, 800), down
                    // at (300, 400) and move to (350, 380) give (590, 780).
                    trans.x = (int) (event.getX() - touchDownPoint.x + basePoint.x);
                    trans.y = (int) (event.getY() - touchDownPoint.y + basePoint.y);

                    if (scaleFactor >= 1.0f) {

                        // Computes where the image would land and lets checDrawRect pull trans
                        // back so the image keeps covering the paper.
                        RectF rect = getDrawRect(previewPaperRect, scaleFactor, bitmapPreview.getWidth(), bitmapPreview.getHeight(), trans, layout == 1);

                        checDrawRect(previewPaperRect, rect, trans);

                    }

                    EpLog.d("touch", "MOVE: trans.x = " + trans.x + ", trans.y = " + trans.y);
                    invalidate();
                }
                break;

            // Commits the dragged centre as the base for the next drag.
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_SINGLE) {
                    EpLog.d("touch", "UP");
                    touchMode = TOUCH_NONE;
                    basePoint.x = trans.x;
                    basePoint.y = trans.y;
                    invalidate();
                }
                break;
        }

        if (pointCount == 1) {
            gesDetect.onTouchEvent(event);
        }
        if (pointCount >= 2) {

            try {
                // IllegalArgumentException from the pinch detector is logged and dropped so the
                // touch stream continues.
                scaleGesDetect.onTouchEvent(event);
            } catch (java.lang.IllegalArgumentException e) {
                e.printStackTrace();
                EpLog.e("ScaleGestureDetector", "IllegalArgumentException.");
            }
        }

        return true;
    }

    public void setEnableShowPreview(boolean flag) {
        enableShowPreview = flag;
    }

    /**
     * Rebuilds the preview at the new size in create mode and then notifies the resize handler; a
     * false result, for example with no list set, is ignored, and OutOfMemoryError is only
     * printed.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (enableSizeChang) {
            // カレントイメージリサイズ
            try {
                setImage(imageNo, CREATE_PREVIEW);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (resizeEventHandler != null) {
                resizeEventHandler.sendEmptyMessage(RESIZE_EVENT);
            }
        }
    }

    /**
     * Paints in order: white paper, preview bitmap, frame, mask, margin bands and outline, then
     * reports the end of the draw. Runs under a lock taken on the boxed image index.
     */
    @Override
    public void onDraw(Canvas canvas) {
        synchronized (Integer.valueOf(imageNo)) {
            super.onDraw(canvas);
            Rect bitmapFrameRect = new Rect();
            if (bitmapFrame != null) {
                bitmapFrameRect.left = 0;
                bitmapFrameRect.top = 0;
                bitmapFrameRect.right = bitmapFrame.getWidth() - 1;
                bitmapFrameRect.bottom = bitmapFrame.getHeight() - 1;
                int w = previewPaperRect.width();
                int h = previewPaperRect.height();
                int cx = previewPaperRect.centerX();
                int cy = previewPaperRect.centerY();
                // When the frame and the paper rectangle differ in orientation, the paper
                // rectangle is swapped about its centre and stays swapped; 800 by 560 at centre
                // (500, 800) becomes 560 by 800 with left 220 and top 400.
                if ((bitmapFrameRect.width() > bitmapFrameRect.height() && w < h) ||
                        (bitmapFrameRect.width() < bitmapFrameRect.height() && w > h)) {
                    previewPaperRect.left = cx - h / 2;
                    previewPaperRect.top = cy - w / 2;
                    previewPaperRect.right = previewPaperRect.left + h;
                    previewPaperRect.bottom = previewPaperRect.top + w;
                }
            }

            // Layout 4 draws no white paper; its area is shaped only by the circular masks below.
            if (layout != 4) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(previewPaperRect, paint);
            }
            if (enableShowPreview && (bitmapPreview != null)) {
                if (dst != null && bitmapPreview != null) {
                    // If checDrawRect had to move trans, the rectangle is computed once more so
                    // the drawn position matches the corrected centre.
                    previewImageRect.set(getDrawRect(previewPaperRect, scaleFactor, bitmapPreview.getWidth(), bitmapPreview.getHeight(), trans, layout == 1));
                    if (!checDrawRect(previewPaperRect, previewImageRect, trans)) {
                        previewImageRect.set(getDrawRect(previewPaperRect, scaleFactor, bitmapPreview.getWidth(), bitmapPreview.getHeight(), trans, layout == 1));
                    }
                }

                if (watermarkMode) {
                    watermarkPaint.setColorFilter(watermark);
                    canvas.drawBitmap(bitmapPreview, src, previewImageRect, watermarkPaint);
                } else {
                    canvas.drawBitmap(bitmapPreview, src, previewImageRect, null);
                }

                // Shares the object, so the print rectangle follows the image rectangle from now
                // on.
                previewPrintRect = previewImageRect;
            }
            // The frame goes over the image, stretched to the paper rectangle.
            if (bitmapFrame != null) {
                canvas.drawBitmap(bitmapFrame, bitmapFrameRect, previewPaperRect, backgroundPaint);
            }

            if (layout == 4) {
                if (maskExpandPreview) {
                    paint.setColor(0xffcecece);
                } else {
                    paint.setColor(0xddcecece);
                }
                int r = 0;
                if (previewPaperRect.height() > previewPaperRect.width()) {
                    r = previewPaperRect.width() / 2;
                } else {
                    r = previewPaperRect.height() / 2;
                }
                // Inner disc radius is 43/116 of the outer one; r = 400 gives 148.
                int ir = (int) (r * 43 / (float) 116);
                canvas.drawCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), ir, paint);

                Path path = new Path();
                path.addCircle(previewPaperRect.centerX(), previewPaperRect.centerY(), r, Path.Direction.CCW);
                // Clipping out the circle path lets drawPaint fill everything outside the disc and
                // leaves the disc area clear.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(path);
                } else {
                    canvas.clipPath(path, Region.Op.XOR);
                }
                // Fills the whole clipped canvas with the mask colour, so the area outside the
                // outer circle is covered.
                canvas.drawPaint(paint);

            } else {
                // The mask is skipped while any edge of the paper rectangle is still 0, as it is
                // before any geometry has been computed.
                if (previewPaperRect.left != 0 && previewPaperRect.top != 0 &&
                        previewPaperRect.right != 0 && previewPaperRect.bottom != 0) {
                    if (maskExpandPreview) {
                        paint.setColor(0xffcecece);
                    } else {
                        // Translucent 0x80 alpha while touching, opaque otherwise.
                        paint.setColor(0x80cecece);
                    }
                    // Four bands cover everything outside the paper rectangle grown by the
                    // margins: full-height left and right strips plus top and bottom pieces
                    // between them, with leftMargin used on both left and right.
                    canvas.drawRect(0, 0, previewPaperRect.left - leftMargin, getHeight(), paint);
                    canvas.drawRect(previewPaperRect.left - leftMargin, 0, previewPaperRect.right + leftMargin, previewPaperRect.top - topMargin, paint);
                    canvas.drawRect(previewPaperRect.right + leftMargin, 0, getWidth(), getHeight(), paint);
                    canvas.drawRect(previewPaperRect.left - leftMargin, previewPaperRect.bottom + bottomMargin, previewPaperRect.right + leftMargin, getHeight(), paint);

                    // The bands between the paper edge and the grown rectangle are white for
                    // layout 2, so the border reads as paper, and mask-coloured for layout 1;
                    // other layouts keep the colour already on the paint.
                    if (enableShowPreview) {
                        if (layout == 2) {
                            paint.setColor(Color.WHITE);
                        } else if (layout == 1) {
                            if (maskExpandPreview) {
                                paint.setColor(0xffcecece);
                            } else {
                                paint.setColor(0x80cecece);
                            }
                        }

                        canvas.drawRect(previewPaperRect.left - leftMargin, previewPaperRect.top - topMargin, previewPaperRect.left, previewPaperRect.bottom + bottomMargin, paint);
                        canvas.drawRect(previewPaperRect.left, previewPaperRect.top - topMargin, previewPaperRect.right, previewPaperRect.top, paint);
                        canvas.drawRect(previewPaperRect.right, previewPaperRect.top - topMargin, previewPaperRect.right + leftMargin, previewPaperRect.bottom + bottomMargin, paint);
                        canvas.drawRect(previewPaperRect.left, previewPaperRect.bottom, previewPaperRect.right, previewPaperRect.bottom + bottomMargin, paint);
                    }
                }
            }

            if (enableShowPreview) {
                if (bitmapPreview != null) {
                    // Draws a black stroke around the paper and restores the fill style so later
                    // draws are not left stroking.
                    Paint.Style style = paint.getStyle();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(previewPaperRect, paint);
                    paint.setStyle(style);
                }
            }

            // Each draw posts the image index to the draw-end handler, so it fires once per frame
            // drawn.
            if (drawEndHandler != null) {
                Message msg = new Message();
                msg.what = ALL_REFRESH_DRAW_END;
                msg.arg1 = imageNo;
                drawEndHandler.sendMessage(msg);
                EpLog.e("BackgroundView", "onDraw(): Send message imageNo = " + imageNo);
            }
        }
    }

    /**
     * Returns the shared tempRect with the bitmap scaled to cover an area, centred on it and
     * shifted by trans's distance from the centre of the margin-grown paper rectangle. With
     * isborderless the covered area is that grown rectangle enlarged by scale about its centre;
     * otherwise it is the paper rectangle, and the cover size is multiplied by scale afterwards.
     */
    private RectF getDrawRect(Rect preview, float scale, float bitmapWidth, float bitmapHeight, Point trans, boolean isborderless) {
        if (isborderless) {
            final Rect outRect = new Rect(preview.left - leftMargin, preview.top - topMargin, preview.right
                    + rightMargin, preview.bottom + bottomMargin);

            final float mx = trans.x - ((float) outRect.width() / 2 + outRect.left);
            final float my = trans.y - ((float) outRect.height() / 2 + outRect.top);

            final float scaledOutWidth = outRect.width() * scale;
            final float scaledOutHeight = outRect.height() * scale;

            final float scaledBitmapWidth = bitmapWidth;
            final float scaledBitmapHeight = bitmapHeight;

            // Taking the larger ratio makes the bitmap cover the area fully; outRect 800 by 1200
            // and bitmap 400 by 500 give ratios 2 and 2.4, so 2.4 and a 960 by 1200 draw.
            float scaleW = scaledOutWidth / scaledBitmapWidth;
            float scaleH = scaledOutHeight / scaledBitmapHeight;

            float rate = scaleW > scaleH ? scaleW : scaleH;

            final float drawWidth = scaledBitmapWidth * rate;
            final float drawHeight = scaledBitmapHeight * rate;

            // Negative when the bitmap overflows; in the example above, marginX = (800 - 960) / 2
            // = -80 centres the 160 px overflow.
            final float marginX = (scaledOutWidth - drawWidth) / 2;
            final float marginY = (scaledOutHeight - drawHeight) / 2;

            float outRectLeft = outRect.left - (scaledOutWidth - outRect.width()) / 2;
            float outRectTop = outRect.top - (scaledOutHeight - outRect.height()) / 2;

            tempRect.set(marginX, marginY, marginX + drawWidth, marginY + drawHeight);

            // With outRect at (100, 200), scale 1 and trans at its centre (500, 800), mx and my
            // are 0 and the result is (20, 200, 980, 1400), centred on trans.
            tempRect.offset(outRectLeft + mx, outRectTop + my);

            Log.d("EPPreviewImageView", "getDrawRect: trans.x: " + trans.x + " trans.y: " + trans.y + " mx: " + mx + " my: " + my + " tempRect: " + tempRect);

        } else {
            final float scaledBitmapWidth = bitmapWidth;
            final float scaledBitmapHeight = bitmapHeight;

            final float preWidth = preview.width();
            final float preHeight = preview.height();

            float scaleW = preWidth / scaledBitmapWidth;
            float scaleH = preHeight / scaledBitmapHeight;

            // Same covering rule against the paper rectangle, then multiplied by the zoom, so
            // scale 2 doubles both sides around the paper centre.
            float rate = scaleW > scaleH ? scaleW : scaleH;

            final float drawWidth = scaledBitmapWidth * rate * scale;
            final float drawHeight = scaledBitmapHeight * rate * scale;

            final float left = preview.left - (drawWidth - preWidth) / 2;
            final float top = preview.top - (drawHeight - preHeight) / 2;

            final Rect outRect = new Rect(preview.left - leftMargin, preview.top - topMargin, preview.right
                    + rightMargin, preview.bottom + bottomMargin);

            // The shift is measured from the grown rectangle's centre, so the image is centred on
            // the paper only when the margins are symmetric and trans sits at that centre.
            float mx = trans.x - ((float) outRect.width() / 2 + outRect.left);
            float my = trans.y - ((float) outRect.height() / 2 + outRect.top);

            tempRect.set(left, top, left + drawWidth, top + drawHeight);
            tempRect.offset(mx, my);
            EpLog.d("EPPreviewImageView", "getDrawRect: " + src + " ImageRect: " + tempRect + " PaperRect: " + preview + " trans: " + trans + " scale: " + scale);
        }

        return tempRect;
    }

    /**
     * Moves trans so that no edge of the image rectangle lies inside the paper; for example, an
     * image left edge at 120 with a paper left edge at 100 moves trans.x left by 20. Only trans
     * changes, and the return value is true when nothing moved, so callers recompute the rectangle
     * on false.
     */
    private boolean checDrawRect(Rect preview, RectF imageRect, Point trans) {
        final Point oldTrans = new Point(trans.x, trans.y);
        if (imageRect.left > preview.left) {
            trans.x -= imageRect.left - preview.left;
        }
        if (imageRect.top > preview.top) {
            trans.y -= imageRect.top - preview.top;
        }
        if (imageRect.right < preview.right) {
            trans.x += preview.right - imageRect.right;
        }
        if (imageRect.bottom < preview.bottom) {
            trans.y += preview.bottom - imageRect.bottom;
        }
        return oldTrans.x == trans.x && oldTrans.y == trans.y;
    }
}

/*
 * Lets a user place a picture under a centred crop frame and produces the cropped result. Shared
 * crop values (frame size rates, move, angle, zoom) are turned into a single matrix by
 * pictureMatrix, which both onDraw and renderOutput use, so the preview and the output share one
 * geometry at different frame sizes. ACTION_DOWN picks a touch mode from the handle or corner
 * under the finger, and each ACTION_MOVE changes the crop values for that mode and redraws.
 * getSourceBitmap chooses the picture, preferring background-removed versions when that flag is
 * on. getEditData packs the crop values and rendered bitmaps into a LayoutImageData, and
 * setImageData puts them back.
 */
package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.mask.CollageMaskDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;

import java.util.Locale;

/**
 * Crop editor of a custom image (a picture put on a collage) or a custom background: a frame in
 * the middle of the view, in the shape of the chosen mask for images, with the picture under it.
 * The picture is moved with one finger, zoomed and turned with two fingers, the buttons
 * (setZoomPlus...) or the angle/zoom handle on a frame corner; a crop corner resizes the frame.
 * getEditData() gives the picture as cut by the frame (and a colour-corrected copy) with the crop
 * values, which setImageData() puts back for a later edit.
 */
public class CollagePrintCustomImageView extends View {

    /**
     * Each side keeps a margin of 10% of the view's shorter side, so the largest frame side is 80%
     * of it: a 1000x1500 view gives a base of 800 px.
     */
    private static final float FRAME_MARGIN_RATE = 0.1f;
    /**
     * A button press multiplies or divides the zoom by 1.1, then clampScale applies the zoom
     * limits.
     */
    private static final float ZOOM_STEP = 1.1f;
    private static final float ANGLE_STEP = 5f;
    /**
     * clampScale keeps every zoom change (buttons, pinch, handles, restored values) between these
     * two limits.
     */
    private static final float ZOOM_MIN = 0.5f;
    private static final float ZOOM_MAX = 5.0f;
    /**
     * When a crop corner is dragged, a frame side cannot go below 20% of the base size.
     */
    private static final float FRAME_MIN_RATE = 0.2f;
    /**
     * Longest output side in pixels; a smaller picture keeps its own long side, so output is never
     * upscaled past it.
     */
    private static final int OUTPUT_MAX = 1280;

    // corners: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom
    private static final int CORNER_COUNT = 4;

    /**
     * Only this type gets the mask shape; any other type is cut by the plain rectangle (see
     * useMask).
     */
    private LayoutImageData.IMAGE_DATA_TYPE mImageDataType = LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE;
    private LayoutImageData mImageData;
    private boolean mEditMode = false;

    /**
     * The picture as given; mMaskedBitmap, mRemovedBitmap and mRemovedBitmapApf are
     * background-removed versions, and getSourceBitmap picks among them.
     */
    private Bitmap mBitmap;
    private Bitmap mMaskedBitmap;
    private Bitmap mRemovedBitmap;
    private Bitmap mRemovedBitmapApf;
    /**
     * While true, getSourceBitmap prefers the removed versions over mBitmap.
     */
    private boolean mIsBackgroundRemoved = false;
    /**
     * Path and URI exclude each other: each setBitmap overload clears the other one.
     */
    private String mImagePath = "";
    private Uri mImageUri;
    /**
     * Kept only to hand to setImageUri in getEditData; without it the URI is not stored.
     */
    private Context mUriContext;

    private String mMaskId;
    /**
     * Null when no mask id is set or the id is not in the mask list; useMask is then false.
     */
    private Drawable mMaskDrawable;

    // crop values: frame size against its largest size, picture move against the frame size
    private float mFrameRateW = 1f;
    private float mFrameRateH = 1f;
    /**
     * The move is measured in units of the frame's longer side, so it keeps its look when the
     * frame changes pixel size: 0.25 with an 800 px frame is 200 px to the right.
     */
    private float mMoveX = 0f;
    private float mMoveY = 0f;
    /**
     * Kept in [0, 360) by normalizeAngle.
     */
    private float mAngle = 0f;
    /**
     * Zoom on top of the cover fit: 1 means the picture just covers the frame.
     */
    private float mScale = 1f;

    // display options
    private boolean mShowInfo = false;
    private boolean mShowFrame = true;
    /**
     * Indexed by side: 0 top, 1 right, 2 bottom, 3 left.
     */
    private final boolean[] mFrameTab = new boolean[CORNER_COUNT];
    private final boolean[] mFrameCorner = new boolean[CORNER_COUNT];
    private boolean mHandleAngle = false;
    /**
     * -1 means no angle/zoom handle.
     */
    private int mHandleAngleZoomCorner = -1;
    private boolean mHandleZoom = false;
    private boolean mLimitedRotate = false;
    private boolean mPinchAngle = true;
    private boolean mPinchZoom = true;
    private boolean mPinchOperation = false;
    /**
     * Only has effect when both pinch zoom and pinch turn are on.
     */
    private boolean mPinchAuto = false;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Recomputed from the view size and frame rates at the start of onDraw and on ACTION_DOWN;
     * move and handle code read it as last set.
     */
    private final RectF mFrameRect = new RectF();
    private final float mDensity;

    // touch
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_PINCH = 2;
    private static final int TOUCH_ANGLE_ZOOM = 3;
    private static final int TOUCH_CORNER = 4;
    private static final int TOUCH_ANGLE = 5;
    private static final int TOUCH_ZOOM = 6;
    /**
     * Set on ACTION_DOWN or a second finger; it decides what ACTION_MOVE changes, and finger-up or
     * cancel resets it.
     */
    private int mTouchMode = TOUCH_NONE;
    private int mTouchCorner = -1;
    private float mLastX;
    private float mLastY;
    /**
     * Gesture start values: pinch and handle math compare against them rather than adding steps,
     * so repeated moves do not drift.
     */
    private float mStartDistance;
    private float mStartScale;
    private float mStartAngle;
    private float mStartFingerAngle;

    public CollagePrintCustomImageView(Context context) {
        this(context, null);
    }

    public CollagePrintCustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollagePrintCustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Used to turn dp sizes into pixels for strokes, text, handles and touch areas.
        mDensity = context.getResources().getDisplayMetrics().density;
        mShadePaint.setColor(Color.argb(0x8d, 0, 0, 0));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * mDensity);
        mHandlePaint.setColor(Color.WHITE);
        mInfoPaint.setColor(Color.WHITE);
        mInfoPaint.setTextSize(12 * mDensity);
        // DST_IN keeps the destination only where the drawn mask is opaque, so drawing the mask
        // with this paint cuts the picture to its shape.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /* *************************************************************************
     * Picture and crop values
     ***************************************************************************/

    public void setImageDataType(LayoutImageData.IMAGE_DATA_TYPE type) {
        mImageDataType = type;
        // Redrawn because the type decides whether the mask is used.
        invalidate();
    }

    public void setEditMode(boolean isEditMode) {
        mEditMode = isEditMode;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The masked picture belongs to the previous picture, so it is dropped.
        mMaskedBitmap = null;
        invalidate();
    }

    public void setBitmap(String path, Bitmap bitmap) {
        // A null path is kept as the empty string.
        mImagePath = path != null ? path : "";
        mImageUri = null;
        setBitmap(bitmap);
    }

    public void setBitmap(Context context, Uri uri, Bitmap bitmap) {
        mUriContext = context;
        mImageUri = uri;
        mImagePath = "";
        setBitmap(bitmap);
    }

    /** The picture with its background cut away (made at another size: shown at width x height). */
    public void setMaskedBitmap(Bitmap masked, int width, int height) {
        // scaleTo returns the bitmap as it is when it is null, a size is not positive, or it
        // already has this size.
        mMaskedBitmap = scaleTo(masked, width, height);
        invalidate();
    }

    public void setBitmapBackgroundRemoved(Bitmap removed, Bitmap removedApf, int width, int height) {
        mRemovedBitmap = scaleTo(removed, width, height);
        mRemovedBitmapApf = scaleTo(removedApf, width, height);
        invalidate();
    }

    public void setIsBackgroundRemoved(boolean removed) {
        mIsBackgroundRemoved = removed;
        // Switching off drops all removed versions; switching on again needs them set again, and
        // until then getSourceBitmap falls back to mBitmap.
        if (!removed) {
            mMaskedBitmap = null;
            mRemovedBitmap = null;
            mRemovedBitmapApf = null;
        }
        invalidate();
    }

    /** A new picture starts in the middle of a full frame, not turned or zoomed. */
    public void resetCropStateForNewImage() {
        mFrameRateW = 1f;
        mFrameRateH = 1f;
        mMoveX = 0f;
        mMoveY = 0f;
        mAngle = 0f;
        mScale = 1f;
        invalidate();
    }

    public void setMaskId(String maskId) {
        mMaskId = maskId;
        mMaskDrawable = null;
        // An id not in the mask list leaves no drawable, so the picture is cut by the plain frame.
        if (maskId != null && CollageMaskDataInfo.getMaskListIndex(maskId) >= 0) {
            mMaskDrawable = ContextCompat.getDrawable(getContext(), CollageMaskDataInfo.getMaskResourceid(maskId));
        }
        invalidate();
    }

    public void setAngle(float angle) {
        // normalizeAngle maps any angle into [0, 360): -30 becomes 330.
        mAngle = normalizeAngle(angle);
        invalidate();
    }

    public void setScale(float scale) {
        mScale = clampScale(scale);
        invalidate();
    }

    /** Puts back a saved custom image: its picture and crop values. */
    public void setImageData(LayoutImageData data) {
        mImageData = data;
        // A null data clears the held data but leaves the current picture and crop values.
        if (data == null) {
            return;
        }
        // The current picture stays when the saved data has none.
        if (data.getBitmapOriginal() != null) {
            mBitmap = data.getBitmapOriginal();
        }
        mImagePath = data.getImagePath() != null ? data.getImagePath() : "";
        mImageUri = data.getImageUri();
        // Frame rates are taken only when both are positive; otherwise the current rates stay.
        if (data.getEditFrameRateW() > 0 && data.getEditFrameRateH() > 0) {
            mFrameRateW = data.getEditFrameRateW();
            mFrameRateH = data.getEditFrameRateH();
        }
        // The saved move is read without a null check.
        mMoveX = data.getCropEditMove().px;
        mMoveY = data.getCropEditMove().py;
        mAngle = normalizeAngle(data.getCropEditAngle());
        // A saved zoom of zero or less gives 1.
        mScale = data.getCropEditScale() > 0 ? clampScale(data.getCropEditScale()) : 1f;
        // A null or empty saved mask id keeps the current mask.
        if (data.getCropEditMaskId() != null && !data.getCropEditMaskId().isEmpty()) {
            setMaskId(data.getCropEditMaskId());
        }
        // Only the flag is restored; the removed bitmaps come from setBitmapBackgroundRemoved.
        mIsBackgroundRemoved = data.getIsBackgroundRemoved();
        invalidate();
    }

    /**
     * The edited picture: an image data (the one being edited, or a new one) with the crop values,
     * the picture cut by the frame and its colour-corrected copy.
     */
    public LayoutImageData getEditData() {
        LayoutImageData data;
        if (mImageData != null) {
            // Starts from the data given to setImageData when there is one.
            data = new LayoutImageData(mImageData);
        } else {
            data = new LayoutImageData();
        }
        data.setImageDataType(mImageDataType);
        // A URI wins over a path; a URI without its context is skipped and the path is used if
        // set.
        if (mImageUri != null && mUriContext != null) {
            data.setImageUri(mUriContext, mImageUri);
        } else if (mImagePath != null && !mImagePath.isEmpty()) {
            data.setImagePath(mImagePath);
        }
        // The source may be a background-removed version: its size is recorded as the original
        // size, while the stored original is always mBitmap.
        Bitmap source = getSourceBitmap(false);
        if (source != null) {
            data.setOriginalImageSize(source.getWidth(), source.getHeight());
            data.setBitmapOriginal(mBitmap);
        }
        data.setCropEditFrameRate(mFrameRateW, mFrameRateH);
        data.setCropEditMove(mMoveX, mMoveY);
        data.setCropEditAngle(mAngle);
        data.setCropEditScale(mScale);
        data.setCropEditMaskId(mMaskId != null ? mMaskId : "");
        data.setIsBackgroundRemoved(mIsBackgroundRemoved);

        // renderOutput returns null when there is no picture, so edit and apf are then null.
        Bitmap edit = renderOutput(source);
        data.setBitmapEdit(edit);
        Bitmap apf = null;
        Bitmap apfSource = getSourceBitmap(true);
        // A separate colour-corrected removed picture is cropped itself; otherwise the cropped
        // result is colour-corrected.
        if (apfSource != null && apfSource != source) {
            apf = renderOutput(apfSource);
        } else if (edit != null) {
            try {
                apf = ApfImage.getApfBitmap(edit);
            } catch (LinkageError e) {
                // the colour correction library is not there: the picture is used as it is
                apf = null;
            }
        }
        // Without a corrected copy, the uncorrected crop is used.
        data.setBitmapApf(apf != null ? apf : edit);
        return data;
    }

    /* *************************************************************************
     * Buttons
     ***************************************************************************/

    public void setZoomPlus() {
        // Goes through setScale, so it is clamped: 4.8 × 1.1 = 5.28 becomes 5.0.
        setScale(mScale * ZOOM_STEP);
    }

    public void setZoomMinus() {
        setScale(mScale / ZOOM_STEP);
    }

    public void setAngleR90() {
        // setAngle normalizes, so 300 + 90 gives 30; buttons use setAngle, not turnTo, so
        // mLimitedRotate does not round them.
        setAngle(mAngle + 90f);
    }

    public void setAnglePlus() {
        setAngle(mAngle + ANGLE_STEP);
    }

    public void setAngleMinus() {
        setAngle(mAngle - ANGLE_STEP);
    }

    /* *************************************************************************
     * Display and operation options
     ***************************************************************************/

    public void setShowInfo(boolean show) {
        mShowInfo = show;
        invalidate();
    }

    public void setShowFrame(boolean show) {
        mShowFrame = show;
        invalidate();
    }

    /** Tab in the middle of a frame side: 0 top, 1 right, 2 bottom, 3 left. */
    public void setFrameTab(int index, boolean show) {
        // An index outside 0..3 is ignored.
        if (index >= 0 && index < CORNER_COUNT) {
            mFrameTab[index] = show;
            invalidate();
        }
    }

    /** Crop handle on a frame corner (0 left-top ... 3 left-bottom): drags resize the frame. */
    public void setFrameCorner(int index, boolean show) {
        if (index >= 0 && index < CORNER_COUNT) {
            mFrameCorner[index] = show;
            invalidate();
        }
    }

    /** Turn handle above the frame. */
    public void setHandleAngle(boolean show) {
        mHandleAngle = show;
        invalidate();
    }

    /** Turn-and-zoom handle on a frame corner; -1 (or show false) removes it. */
    public void setHandleAngleZoom(int corner, boolean show) {
        // An out-of-range corner also removes the handle.
        mHandleAngleZoomCorner = (show && corner >= 0 && corner < CORNER_COUNT) ? corner : -1;
        invalidate();
    }

    /** Zoom handle under the frame. */
    public void setHandleZoom(boolean show) {
        mHandleZoom = show;
        invalidate();
    }

    /** Turning stops at quarter turns only. */
    public void setLimitedRotatem(boolean limited) {
        // Read only by turnTo, which handles and pinches use; the angle buttons are not rounded.
        mLimitedRotate = limited;
    }

    public void setPinchAngle(boolean enable) {
        mPinchAngle = enable;
    }

    public void setPinchZoom(boolean enable) {
        mPinchZoom = enable;
    }

    /** With a handle: moving up/down zooms, moving left/right turns. */
    public void setPinchOperation(boolean enable) {
        mPinchOperation = enable;
    }

    /** A pinch either zooms or turns, whichever it does more. */
    public void setPinchAuto(boolean enable) {
        mPinchAuto = enable;
    }

    /* *************************************************************************
     * Geometry
     ***************************************************************************/

    private Bitmap getSourceBitmap(boolean apf) {
        // Preference order: the corrected removed picture (only when apf is asked), then the
        // removed picture, then the masked picture, then mBitmap; with the flag off it is always
        // mBitmap.
        if (mIsBackgroundRemoved) {
            if (apf && mRemovedBitmapApf != null) {
                return mRemovedBitmapApf;
            }
            if (mRemovedBitmap != null) {
                return mRemovedBitmap;
            }
            if (mMaskedBitmap != null) {
                return mMaskedBitmap;
            }
        }
        return mBitmap;
    }

    private void updateFrameRect() {
        float w = getWidth();
        float h = getHeight();
        // Largest frame side: 80% of the shorter view side, e.g. 800 for a 1000x1500 view.
        float base = Math.min(w, h) * (1f - 2 * FRAME_MARGIN_RATE);
        float fw = base * mFrameRateW;
        float fh = base * mFrameRateH;
        // The frame stays centred in the view; the rates only scale its sides.
        mFrameRect.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
    }

    private float frameBase() {
        // The longer frame side is the unit for mMoveX and mMoveY.
        return Math.max(mFrameRect.width(), mFrameRect.height());
    }

    /** The picture as drawn into a frame of frame.width() x frame.height() at (left, top). */
    private Matrix pictureMatrix(Bitmap bitmap, RectF frame) {
        Matrix matrix = new Matrix();
        // Cover fit: the larger ratio makes the picture fill the frame. A 4000x3000 picture in an
        // 800x800 frame gets max(0.2, 0.267) = 0.267, so it is drawn at 1067x800.
        float cover = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        float scale = cover * mScale;
        float base = Math.max(frame.width(), frame.height());
        // Order matters: centre the picture on the origin, scale, turn about its centre, then move
        // it to the frame centre plus the move; with another order it would turn about its corner.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(mAngle);
        // Every term scales with the frame, so the same crop values give the same cut on screen
        // and in the output.
        matrix.postTranslate(frame.centerX() + mMoveX * base, frame.centerY() + mMoveY * base);
        return matrix;
    }

    /** The picture cut by the frame (and shaped by the mask), at the picture's resolution. */
    private Bitmap renderOutput(Bitmap source) {
        if (source == null) {
            return null;
        }
        float longSide = Math.max(source.getWidth(), source.getHeight());
        float outLong = Math.min(OUTPUT_MAX, longSide);
        // The longer frame side gets outLong and the other keeps the frame's ratio: rates 1 and
        // 0.5 with a 4000 px picture give 1280x640.
        int outW = Math.max(1, Math.round(outLong * Math.min(1f, mFrameRateW / Math.max(mFrameRateW, mFrameRateH))));
        int outH = Math.max(1, Math.round(outLong * Math.min(1f, mFrameRateH / Math.max(mFrameRateW, mFrameRateH))));
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        RectF frame = new RectF(0, 0, outW, outH);
        // Same matrix as on screen, with the output bitmap as the frame.
        canvas.drawBitmap(source, pictureMatrix(source, frame), mBitmapPaint);
        if (useMask()) {
            mMaskDrawable.setBounds(0, 0, outW, outH);
            // The drawable is first drawn into a bitmap so the DST_IN paint can apply its alpha
            // over the picture.
            Bitmap mask = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            mMaskDrawable.draw(new Canvas(mask));
            canvas.drawBitmap(mask, 0, 0, mMaskPaint);
        }
        return out;
    }

    private boolean useMask() {
        return mMaskDrawable != null && mImageDataType == LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE;
    }

    private float[] cornerPoint(int corner) {
        switch (corner) {
            case 0:
                return new float[]{mFrameRect.left, mFrameRect.top};
            case 1:
                return new float[]{mFrameRect.right, mFrameRect.top};
            case 2:
                return new float[]{mFrameRect.right, mFrameRect.bottom};
            default:
                // Any index other than 0 to 2 is taken as the left-bottom corner.
                return new float[]{mFrameRect.left, mFrameRect.bottom};
        }
    }

    private static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static float normalizeAngle(float angle) {
        // Java's % keeps the sign: -30 % 360 is -30, and adding 360 gives 330.
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private static float clampScale(float scale) {
        return Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, scale));
    }

    /* *************************************************************************
     * Drawing
     ***************************************************************************/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw so a change of view size or frame rates is picked up.
        updateFrameRect();
        Bitmap source = getSourceBitmap(false);
        if (source != null) {
            Matrix matrix = pictureMatrix(source, mFrameRect);
            // the whole picture, shaded outside the frame
            canvas.drawBitmap(source, matrix, mBitmapPaint);
            canvas.save();
            // Only the area outside the frame is shaded; the picture inside stays clear.
            canvas.clipOutRect(mFrameRect);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mShadePaint);
            canvas.restore();
            if (useMask()) {
                // the part of the frame outside the mask shape is shaded too
                int layer = canvas.saveLayer(mFrameRect, null);
                canvas.drawRect(mFrameRect, mShadePaint);
                Paint clear = new Paint();
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                mMaskDrawable.setBounds(Math.round(mFrameRect.left), Math.round(mFrameRect.top),
                        Math.round(mFrameRect.right), Math.round(mFrameRect.bottom));
                // The mask bitmap is view-sized because the drawable bounds are in view
                // coordinates.
                Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mMaskDrawable.draw(new Canvas(mask));
                canvas.drawBitmap(mask, 0, 0, clear);
                canvas.restoreToCount(layer);
            }
        }
        if (mShowFrame) {
            canvas.drawRect(mFrameRect, mFramePaint);
        }
        drawHandles(canvas);
        if (mShowInfo) {
            // For example "30°  x1.25": the angle rounded to whole degrees and the zoom to two
            // places.
            String info = String.format(Locale.US, "%.0f\u00b0  x%.2f", mAngle, mScale);
            canvas.drawText(info, 8 * mDensity, 20 * mDensity, mInfoPaint);
        }
    }

    private void drawHandles(Canvas canvas) {
        // With r = 6 dp: tabs are 12x6 dp, crop corners 12x12 dp, the angle/zoom circle has a 12
        // dp radius, and the angle and zoom handles sit 24 dp outside the frame.
        float r = 6 * mDensity;
        float[][] tabs = {
                {mFrameRect.centerX(), mFrameRect.top},
                {mFrameRect.right, mFrameRect.centerY()},
                {mFrameRect.centerX(), mFrameRect.bottom},
                {mFrameRect.left, mFrameRect.centerY()},
        };
        for (int i = 0; i < CORNER_COUNT; i++) {
            if (mFrameTab[i]) {
                canvas.drawRect(tabs[i][0] - r, tabs[i][1] - r / 2, tabs[i][0] + r, tabs[i][1] + r / 2, mHandlePaint);
            }
            if (mFrameCorner[i]) {
                float[] p = cornerPoint(i);
                canvas.drawRect(p[0] - r, p[1] - r, p[0] + r, p[1] + r, mHandlePaint);
            }
        }
        if (mHandleAngleZoomCorner >= 0) {
            float[] p = cornerPoint(mHandleAngleZoomCorner);
            canvas.drawCircle(p[0], p[1], 2 * r, mHandlePaint);
        }
        if (mHandleAngle) {
            canvas.drawCircle(mFrameRect.centerX(), mFrameRect.top - 4 * r, r, mHandlePaint);
        }
        if (mHandleZoom) {
            canvas.drawCircle(mFrameRect.centerX(), mFrameRect.bottom + 4 * r, r, mHandlePaint);
        }
    }

    /* *************************************************************************
     * Touch
     ***************************************************************************/

    private boolean near(float x, float y, float px, float py) {
        // The hit area is a square reaching 24 dp each way from the point.
        float r = 24 * mDensity;
        return Math.abs(x - px) <= r && Math.abs(y - py) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, or when disabled, touches get the default handling.
        if (getSourceBitmap(false) == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes the frame so hit tests use the current view size and rates.
                updateFrameRect();
                mLastX = x;
                mLastY = y;
                mTouchMode = TOUCH_MOVE;
                // The first corner hit wins, and at one corner the angle/zoom handle is checked
                // before the crop handle.
                for (int i = 0; i < CORNER_COUNT; i++) {
                    float[] p = cornerPoint(i);
                    if (mHandleAngleZoomCorner == i && near(x, y, p[0], p[1])) {
                        startAngleZoom(x, y);
                        mTouchMode = TOUCH_ANGLE_ZOOM;
                        break;
                    }
                    if (mFrameCorner[i] && near(x, y, p[0], p[1])) {
                        mTouchMode = TOUCH_CORNER;
                        mTouchCorner = i;
                        break;
                    }
                }
                // 24 dp equals the 4 * r offset at which drawHandles draws these handles.
                if (mTouchMode == TOUCH_MOVE && mHandleAngle
                        && near(x, y, mFrameRect.centerX(), mFrameRect.top - 24 * mDensity)) {
                    startAngleZoom(x, y);
                    mTouchMode = TOUCH_ANGLE;
                } else if (mTouchMode == TOUCH_MOVE && mHandleZoom
                        && near(x, y, mFrameRect.centerX(), mFrameRect.bottom + 24 * mDensity)) {
                    startAngleZoom(x, y);
                    mTouchMode = TOUCH_ZOOM;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only if pinch zoom or turn is on; the start
                // values are recorded for pinch().
                if (event.getPointerCount() == 2 && (mPinchZoom || mPinchAngle)) {
                    mTouchMode = TOUCH_PINCH;
                    mStartDistance = distance(event);
                    mStartScale = mScale;
                    mStartAngle = mAngle;
                    mStartFingerAngle = fingerAngle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pinch with fewer than two fingers matches no branch, so nothing changes.
                if (mTouchMode == TOUCH_PINCH && event.getPointerCount() >= 2) {
                    pinch(event);
                } else if (mTouchMode == TOUCH_MOVE) {
                    float base = frameBase();
                    if (base > 0) {
                        // The finger move is divided by the frame base to keep relative units: 80
                        // px with an 800 px frame adds 0.1.
                        mMoveX += (x - mLastX) / base;
                        mMoveY += (y - mLastY) / base;
                    }
                } else if (mTouchMode == TOUCH_ANGLE_ZOOM || mTouchMode == TOUCH_ANGLE || mTouchMode == TOUCH_ZOOM) {
                    angleZoom(x, y);
                } else if (mTouchMode == TOUCH_CORNER) {
                    resizeFrame(x, y);
                }
                // The last position is updated in every mode because the move and mPinchOperation
                // modes work from the step between events.
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture; the remaining finger does
                // nothing until a new touch.
                mTouchMode = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_NONE;
                mTouchCorner = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startAngleZoom(float x, float y) {
        // Distance and angle are measured from the frame centre, which the handle turns and zooms
        // around.
        mStartDistance = (float) Math.hypot(x - mFrameRect.centerX(), y - mFrameRect.centerY());
        mStartScale = mScale;
        mStartAngle = mAngle;
        mStartFingerAngle = (float) Math.toDegrees(Math.atan2(y - mFrameRect.centerY(), x - mFrameRect.centerX()));
        mLastX = x;
        mLastY = y;
    }

    private void angleZoom(float x, float y) {
        if (mPinchOperation) {
            // up/down zooms, left/right turns
            float base = frameBase();
            if (base > 0) {
                if (mTouchMode != TOUCH_ANGLE) {
                    // Dragging up zooms in: 80 px up with an 800 px frame multiplies the zoom by
                    // 1.1.
                    mScale = clampScale(mScale * (1f - (y - mLastY) / base));
                }
                if (mTouchMode != TOUCH_ZOOM) {
                    // A horizontal drag the length of the frame base turns the picture 180
                    // degrees.
                    turnTo(mAngle + (x - mLastX) / base * 180f);
                }
            }
            return;
        }
        float dist = (float) Math.hypot(x - mFrameRect.centerX(), y - mFrameRect.centerY());
        if (mStartDistance > 0 && mTouchMode != TOUCH_ANGLE) {
            // The zoom follows the ratio of distances from the centre: a finger twice as far as at
            // the start doubles the start zoom.
            mScale = clampScale(mStartScale * dist / mStartDistance);
        }
        float a = (float) Math.toDegrees(Math.atan2(y - mFrameRect.centerY(), x - mFrameRect.centerX()));
        if (mTouchMode != TOUCH_ZOOM) {
            // The angle change is measured from the start; when atan2 wraps between 180 and -180
            // the sum moves by 360, which normalizeAngle removes.
            turnTo(mStartAngle + a - mStartFingerAngle);
        }
    }

    private void pinch(MotionEvent event) {
        float dist = distance(event);
        float zoom = mStartDistance > 0 ? dist / mStartDistance : 1f;
        float turn = fingerAngle(event) - mStartFingerAngle;
        boolean doZoom = mPinchZoom;
        boolean doTurn = mPinchAngle;
        if (mPinchAuto && doZoom && doTurn) {
            // the larger change wins: a zoom of 10% weighs like a turn of 18 degrees
            float zoomWeight = Math.abs(zoom - 1f) * 180f;
            float turnWeight = Math.abs(turn);
            doZoom = zoomWeight >= turnWeight;
            doTurn = !doZoom;
        }
        if (doZoom) {
            mScale = clampScale(mStartScale * zoom);
        }
        if (doTurn) {
            turnTo(mStartAngle + turn);
        }
    }

    private void turnTo(float angle) {
        if (mLimitedRotate) {
            // Rounds to the nearest quarter turn: 50 gives 90, 44 gives 0.
            angle = Math.round(angle / 90f) * 90f;
        }
        mAngle = normalizeAngle(angle);
    }

    private void resizeFrame(float x, float y) {
        float w = getWidth();
        float h = getHeight();
        float base = Math.min(w, h) * (1f - 2 * FRAME_MARGIN_RATE);
        if (base <= 0) {
            return;
        }
        // the frame stays centred: the corner sets half its width and height
        float halfW = Math.abs(x - w / 2f);
        float halfH = Math.abs(y - h / 2f);
        mFrameRateW = Math.max(FRAME_MIN_RATE, Math.min(1f, 2 * halfW / base));
        mFrameRateH = Math.max(FRAME_MIN_RATE, Math.min(1f, 2 * halfH / base));
    }

    private static float distance(MotionEvent event) {
        // Uses the first two pointers only.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float fingerAngle(MotionEvent event) {
        // Direction of the line from the first finger to the second, in degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

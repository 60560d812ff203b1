package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawFrame;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawImage;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawObject;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawPhoto;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawStamp;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawText;

/**
 * One page of a collage on screen. The page is drawn by its CollagePrintDrawEngine; with editing
 * on, touches select, move, turn and zoom the texts, stamps, images and frame photos of the page
 * through the engine and are reported to the stage through OnEventListener.
 * <ul>
 * <li>tap on an object or a photo: select it (a tap on an empty frame asks for a photo)</li>
 * <li>drag the selection: move it; drag its corner handle: turn and zoom it</li>
 * <li>two fingers: zoom and turn the selection</li>
 * <li>long press on a photo and drop it on another frame: swap the two photos</li>
 * <li>double tap on an image: replace the image</li>
 * </ul>
 * Without an engine (or with drawing skipped) the view shows its image like an ImageView.
 */
public class CollagePrintLayoutView extends ImageView {

    /** What the view is doing with the selection. */
    public enum EDIT_STATE {
        ES_NON_SELECT,
        ES_SELECTED_OBJECT,
        ES_SELECTED_FRAME_PHOTO,
        ES_MOVE_OBJECT,
        ES_MOVE_FRAME_PHOTO,
        ES_ANGLE_ZOOM_OBJECT,
        ES_ANGLE_ZOOM_FRAME_PHOTO,
        ES_PINCH_OBJECT,
        ES_PINCH_FRAME_PHOTO,
        ES_DRAG_FRAME_PHOTO,
    }

    /** Events of the page for the stage that shows it. */
    public interface OnEventListener {
        /** An empty photo frame was tapped. */
        void onNotifySelectFrame(int frameIndex);
        /** The photo of a frame was selected. */
        void onNotifySelectPhoto(int frameIndex);
        void onNotifySelectText();
        void onNotifySelectStamp();
        void onNotifySelectImage();
        /** An image object was double tapped: the user wants another image in it. */
        void onNotifyChangeImage(int frameIndex, DrawObject drawObject);
        /** A tap outside every object and photo. */
        void onNotifyDeselect();
        /** The selection started to move, turn or zoom. */
        void onNotifyMoving();
        /** The selection stopped moving. */
        void onNotifyMoveEnd();
        /** A photo was dropped on another frame. */
        void onNotifySwapFramePhoto(int fromIndex, int targetIndex);
        void onNotifyDeviceOrientation(int orientation);
    }

    /**
     * Degrees per rotate command.
     */
    private static final float ROTATE_STEP = 90.0f;

    private CollagePrintDrawEngine mDrawEngine;
    private OnEventListener mListener;
    private boolean mEditEnable = true;
    private boolean mSkipDraw = false;
    private EDIT_STATE mState = EDIT_STATE.ES_NON_SELECT;

    private GestureDetector mGestureDetector;

    // single finger
    private float mLastX;
    private float mLastY;
    private boolean mMoved;
    private DrawFrame mTouchedEmptyFrame;

    // handle (one finger) and pinch (two fingers): start values
    private float mStartDistance;
    private float mStartScale;
    private float mLastAngle;

    // long press drag of a photo
    private DrawPhoto mDragPhoto;
    /**
     * -1 while no photo is dragged.
     */
    private int mDragFromIndex = -1;
    private float mDragDownX;
    private float mDragDownY;

    private int mOrientation;

    public CollagePrintLayoutView(Context context) {
        super(context);
        init(context);
    }

    public CollagePrintLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollagePrintLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mOrientation = context.getResources().getConfiguration().orientation;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                startDragFramePhoto(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return changeImage(e.getX(), e.getY());
            }
        });
    }

    /* *************************************************************************
     * Engine and listener
     ***************************************************************************/

    /** View-sized buffer for software draws into a larger canvas (see onDraw). */
    private Bitmap mSoftwareBuffer;

    public void setLayoutDrawEngine(CollagePrintDrawEngine engine) {
        mDrawEngine = engine;
        // The view's selection state would not match a new engine's, so it starts unselected.
        mState = EDIT_STATE.ES_NON_SELECT;
        tellCanvasSize();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tellCanvasSize();
    }

    /**
     * The engine lays its paper and frames out for the canvas size. It learns the size here, as
     * soon as the view is laid out, so contents loaded before the first draw (the preview loads
     * at the first layout) are fitted to real frames; the first draw would tell it too late.
     */
    private void tellCanvasSize() {
        if (mDrawEngine != null && getWidth() > 0 && getHeight() > 0) {
            mDrawEngine.setDrawLayoutCanvasSize(getWidth(), getHeight());
        }
    }

    public CollagePrintDrawEngine getLayoutDrawEngine() {
        return mDrawEngine;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /** true: touches edit the page; false: the page is only shown. */
    public void setEditEnable(boolean enable) {
        mEditEnable = enable;
        if (!enable) {
            mState = EDIT_STATE.ES_NON_SELECT;
        }
    }

    /** Stops drawing the page (for instance while the document is being saved). */
    public void setSkipDraw(boolean skip) {
        mSkipDraw = skip;
        invalidate();
    }

    public EDIT_STATE getSelectionState() {
        return mState;
    }

    /* *************************************************************************
     * Drawing
     ***************************************************************************/

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawEngine == null || mSkipDraw) {
            super.onDraw(canvas);
            return;
        }
        if (!canvas.isHardwareAccelerated()
                && (canvas.getWidth() != getWidth() || canvas.getHeight() != getHeight())
                && getWidth() > 0 && getHeight() > 0) {
            // The engine fits the page to the canvas it is given. A software draw (a software
            // layer, a screenshot of the window) hands over the whole window's canvas, so the page
            // is drawn through a buffer of the view's own size, as a hardware canvas would be.
            if (mSoftwareBuffer == null || mSoftwareBuffer.getWidth() != getWidth()
                    || mSoftwareBuffer.getHeight() != getHeight()) {
                mSoftwareBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The buffer is reused between draws, so the previous page is wiped first; otherwise
            // it would show through transparent parts.
            mSoftwareBuffer.eraseColor(Color.TRANSPARENT);
            mDrawEngine.drawLayoutCanvas(new Canvas(mSoftwareBuffer));
            canvas.drawBitmap(mSoftwareBuffer, 0, 0, null);
        } else {
            // save/restore keeps the engine's transforms from shifting the drag overlay drawn
            // below.
            canvas.save();
            mDrawEngine.drawLayoutCanvas(canvas);
            canvas.restore();
        }

        if (mDragPhoto != null) {
            canvas.save();
            // The drag copy is shifted by the finger's travel since the long press.
            canvas.translate(mLastX - mDragDownX, mLastY - mDragDownY);
            mDragPhoto.drawDrag(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change of orientation is reported, and only while a page is shown.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            if (mListener != null && mDrawEngine != null) {
                mListener.onNotifyDeviceOrientation(mOrientation);
            }
        }
    }

    /* *************************************************************************
     * Commands of the stage for the selection
     ***************************************************************************/

    /** Turns the selected object or photo by 90 degrees. */
    public void setSelectedObjectR90() {
        if (mDrawEngine == null) {
            return;
        }
        if (mDrawEngine.getSelectDrawObject() != null) {
            // ROTATE_STEP is passed as a turn of 90 degrees added to the current angle.
            mDrawEngine.setAngleDrawObject(ROTATE_STEP);
        } else if (mDrawEngine.getSelectDrawPhoto() != null) {
            mDrawEngine.setAngleFramePhoto(ROTATE_STEP);
        }
        invalidate();
    }

    /** Removes the selected object, or the photo from the selected frame. */
    public void setSelectedObjectRemove() {
        if (mDrawEngine == null) {
            return;
        }
        if (mDrawEngine.getSelectDrawObject() != null) {
            mDrawEngine.removeSelectDrawObject();
        } else if (mDrawEngine.getSelectDrawPhoto() != null) {
            mDrawEngine.removeSelectDrawPhoto();
        }
        // After a removal nothing stays selected, matching ES_NON_SELECT.
        mDrawEngine.resetAllObject();
        mState = EDIT_STATE.ES_NON_SELECT;
        invalidate();
    }

    /** Gives every photo of the page the zoom and turn of the selected photo. */
    public void setSelectedPhotoApplyAll(boolean defaultStateWidth) {
        if (mDrawEngine == null) {
            return;
        }
        mDrawEngine.applyAllSelectDrawPhoto(defaultStateWidth);
        invalidate();
    }

    /** Puts a processed picture (same placing) in the selected frame. */
    public void setSelectedProcessedPhoto(String path, Uri uri) {
        if (mDrawEngine == null) {
            return;
        }
        mDrawEngine.setFrameProcessedPhoto(path, uri);
        invalidate();
    }

    /**
     * Zoom of the selection from the zoom slider. A value the engine refuses (outside the
     * zoom limits or off the paper) leaves the selection as it was.
     */
    public void setSeekScale(float scale, boolean userAction) {
        if (mDrawEngine == null) {
            return;
        }
        if (mDrawEngine.getSelectDrawObject() != null) {
            mDrawEngine.setScaleDrawObject(scale);
        } else if (mDrawEngine.getSelectDrawPhoto() != null) {
            mDrawEngine.setScaleFramePhoto(scale);
        }
        // A programmatic value (userAction false) does not redraw; the caller redraws.
        if (userAction) {
            invalidate();
        }
    }

    /** Border width of the selected object. */
    public void setSeekStroke(float width) {
        if (mDrawEngine == null) {
            return;
        }
        mDrawEngine.setStrokeThickness(width);
        invalidate();
    }

    /** Border colour of the selected object. */
    public void setSeekStrokeColor(int color) {
        if (mDrawEngine == null) {
            return;
        }
        mDrawEngine.setStrokeColor(color);
        invalidate();
    }

    /* *************************************************************************
     * Touch
     ***************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditEnable || mDrawEngine == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so a long press and a double tap are found
        // alongside the edit handling below.
        mGestureDetector.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger is ignored.
                if (event.getPointerCount() == 2) {
                    startPinch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Two fingers pinch only once startPinch has set a pinch state. Otherwise the move
                // is taken from the first pointer as a one-finger move.
                if (event.getPointerCount() >= 2
                        && (mState == EDIT_STATE.ES_PINCH_OBJECT || mState == EDIT_STATE.ES_PINCH_FRAME_PHOTO)) {
                    pinch(event);
                } else {
                    touchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mState == EDIT_STATE.ES_PINCH_OBJECT) {
                    mState = EDIT_STATE.ES_SELECTED_OBJECT;
                } else if (mState == EDIT_STATE.ES_PINCH_FRAME_PHOTO) {
                    mState = EDIT_STATE.ES_SELECTED_FRAME_PHOTO;
                }
                // the finger left on the screen goes on from where it is
                int remain = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remain);
                mLastY = event.getY(remain);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false, x, y);
                endMove();
                break;
            default:
                break;
        }
        // Every event is consumed, so the later moves and the up of the gesture keep coming here.
        return true;
    }

    private void touchDown(float x, float y) {
        mLastX = x;
        mLastY = y;
        mMoved = false;
        mTouchedEmptyFrame = null;

        // the handle of the selection turns and zooms it
        DrawObject selectObject = mDrawEngine.getSelectDrawObject();
        // The handle is tested before the body of the selection, so a handle lying over the object
        // still turns and zooms rather than moves.
        if (selectObject != null && selectObject.isHitAngleZoomHandle(x, y)) {
            startAngleZoom(selectObject, mDrawEngine.getScaleDrawObject(), x, y);
            mState = EDIT_STATE.ES_ANGLE_ZOOM_OBJECT;
            return;
        }
        DrawPhoto selectPhoto = mDrawEngine.getSelectDrawPhoto();
        if (selectPhoto != null && selectPhoto.isHitAngleZoomHandle(x, y)) {
            startAngleZoom(selectPhoto, mDrawEngine.getScaleFramePhoto(), x, y);
            mState = EDIT_STATE.ES_ANGLE_ZOOM_FRAME_PHOTO;
            return;
        }

        // a touch on the selection keeps it
        if (selectObject != null && mDrawEngine.containsObject(selectObject, x, y)) {
            mState = EDIT_STATE.ES_SELECTED_OBJECT;
            return;
        }
        DrawFrame selectFrame = mDrawEngine.getSelectDrawFrame();
        // The frame is kept only while it holds a selected photo; a touch on an empty selected
        // frame selects afresh.
        if (selectFrame != null && selectPhoto != null && mDrawEngine.containsObject(selectFrame, x, y)) {
            mState = EDIT_STATE.ES_SELECTED_FRAME_PHOTO;
            return;
        }

        // otherwise the topmost object, then the frame under the finger
        mDrawEngine.resetAllObject();
        DrawObject object = mDrawEngine.containsSelectDrawObject(x, y);
        if (object != null) {
            mDrawEngine.updateStateDrawObject();
            mState = EDIT_STATE.ES_SELECTED_OBJECT;
            notifySelectObject(object);
            invalidate();
            return;
        }
        DrawFrame frame = mDrawEngine.containsSelectDrawFrame(x, y);
        // A frame was hit, but the engine did not select it. The case falls through, and the frame
        // is remembered so touchUp can ask for a photo.
        if (frame != null && mDrawEngine.getSelectDrawFrame() != null) {
            mDrawEngine.updateStateDrawFrame();
            mState = EDIT_STATE.ES_SELECTED_FRAME_PHOTO;
            if (mListener != null) {
                mListener.onNotifySelectPhoto(frame.getIndex());
            }
            invalidate();
            return;
        }
        mDrawEngine.updateStateDrawObject();
        mDrawEngine.updateStateDrawFrame();
        mState = EDIT_STATE.ES_NON_SELECT;
        // Null unless a frame was under the finger; touchUp reports it only if the finger is
        // lifted inside that frame.
        mTouchedEmptyFrame = frame;
        // Deselect is reported only when the touch hit neither an object nor a frame.
        if (frame == null && mListener != null) {
            mListener.onNotifyDeselect();
        }
        invalidate();
    }

    private void notifySelectObject(DrawObject object) {
        if (mListener == null) {
            return;
        }
        if (object instanceof DrawText) {
            mListener.onNotifySelectText();
        } else if (object instanceof DrawStamp) {
            mListener.onNotifySelectStamp();
        } else if (object instanceof DrawImage) {
            mListener.onNotifySelectImage();
        }
    }

    private void touchMove(float x, float y) {
        float dx = x - mLastX;
        float dy = y - mLastY;
        switch (mState) {
            case ES_SELECTED_OBJECT:
            case ES_MOVE_OBJECT:
                // A move event with no travel does not start a move, so a steady tap is not
                // reported as moving.
                if (dx != 0 || dy != 0) {
                    beginMove(EDIT_STATE.ES_MOVE_OBJECT);
                    mDrawEngine.moveDrawObject(dx, dy);
                    invalidate();
                }
                break;
            case ES_SELECTED_FRAME_PHOTO:
            case ES_MOVE_FRAME_PHOTO:
                if (dx != 0 || dy != 0) {
                    beginMove(EDIT_STATE.ES_MOVE_FRAME_PHOTO);
                    mDrawEngine.moveFramePhoto(dx, dy);
                    invalidate();
                }
                break;
            case ES_ANGLE_ZOOM_OBJECT:
            case ES_ANGLE_ZOOM_FRAME_PHOTO:
                angleZoom(x, y);
                break;
            case ES_DRAG_FRAME_PHOTO:
                // The dragged photo follows mLastX and mLastY, which are updated below for every
                // state; only a redraw is needed here.
                invalidate();
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void touchUp(float x, float y) {
        mLastX = x;
        mLastY = y;
        if (mState == EDIT_STATE.ES_DRAG_FRAME_PHOTO) {
            endDrag(true, x, y);
        } else if (mTouchedEmptyFrame != null) {
            // The frame is cleared before the listener runs, so it is reported at most once per
            // touch.
            DrawFrame frame = mTouchedEmptyFrame;
            mTouchedEmptyFrame = null;
            if (mListener != null && mDrawEngine.containsObject(frame, x, y)) {
                mListener.onNotifySelectFrame(frame.getIndex());
            }
        }
        endMove();
    }

    private void beginMove(EDIT_STATE moving) {
        // onNotifyMoving is sent once per gesture. mMoved also stops a long press from starting a
        // drag after the finger has moved.
        if (!mMoved) {
            mMoved = true;
            if (mListener != null) {
                mListener.onNotifyMoving();
            }
        }
        mState = moving;
    }

    private void endMove() {
        switch (mState) {
            // Every moving state goes back to the plain selected state of the same kind.
            case ES_MOVE_OBJECT:
            case ES_ANGLE_ZOOM_OBJECT:
            case ES_PINCH_OBJECT:
                mState = EDIT_STATE.ES_SELECTED_OBJECT;
                break;
            case ES_MOVE_FRAME_PHOTO:
            case ES_ANGLE_ZOOM_FRAME_PHOTO:
            case ES_PINCH_FRAME_PHOTO:
            case ES_DRAG_FRAME_PHOTO:
                mState = EDIT_STATE.ES_SELECTED_FRAME_PHOTO;
                break;
            default:
                break;
        }
        // onNotifyMoveEnd pairs with onNotifyMoving; it is sent only when a move was reported.
        if (mMoved) {
            mMoved = false;
            if (mListener != null) {
                mListener.onNotifyMoveEnd();
            }
        }
        invalidate();
    }

    /* handle: the angle and distance of the finger from the centre of the selection */

    private void startAngleZoom(DrawObject object, float scale, float x, float y) {
        PointF center = object.getCenter();
        mStartDistance = distance(center.x, center.y, x, y);
        mStartScale = scale;
        mLastAngle = angle(center.x, center.y, x, y);
    }

    private void angleZoom(float x, float y) {
        boolean isObject = mState == EDIT_STATE.ES_ANGLE_ZOOM_OBJECT;
        DrawObject object = isObject ? mDrawEngine.getSelectDrawObject() : mDrawEngine.getSelectDrawPhoto();
        // The selection can be gone, for instance after a remove during the gesture.
        if (object == null) {
            return;
        }
        // The state is kept as it is; this only reports the start of the move once.
        beginMove(mState);
        PointF center = object.getCenter();
        float dist = distance(center.x, center.y, x, y);
        float angle = angle(center.x, center.y, x, y);
        applyAngleZoom(isObject, dist, angle);
    }

    private void applyAngleZoom(boolean isObject, float dist, float angle) {
        // The zoom is relative to the scale at the start, not to the last move. For example, a
        // start distance of 100 px at scale 1.0 and a finger now at 150 px gives 1.5. A start
        // distance of 0 (finger on the centre) skips the zoom instead of dividing by zero.
        if (mStartDistance > 0) {
            float scale = mStartScale * dist / mStartDistance;
            if (isObject) {
                mDrawEngine.setScaleDrawObject(scale);
            } else {
                mDrawEngine.setScaleFramePhoto(scale);
            }
        }
        // atan2 jumps between +180 and -180 on the left of the centre, so the difference is
        // brought back into -180..180. For example, going from 179 to -179 gives -358, which
        // becomes +2.
        float delta = angle - mLastAngle;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta < -180f) {
            delta += 360f;
        }
        if (delta != 0f) {
            boolean turned = isObject ? mDrawEngine.setAngleDrawObject(delta) : mDrawEngine.setAngleFramePhoto(delta);
            // mLastAngle moves on only when the engine accepts the turn. A refused turn is kept
            // and tried again, in full, on the next move.
            if (turned) {
                mLastAngle = angle;
            }
        }
        invalidate();
    }

    /* pinch: the distance and angle between the two fingers */

    private void startPinch(MotionEvent event) {
        boolean isObject;
        float scale;
        if (mDrawEngine.getSelectDrawObject() != null) {
            isObject = true;
            scale = mDrawEngine.getScaleDrawObject();
        } else if (mDrawEngine.getSelectDrawPhoto() != null) {
            isObject = false;
            scale = mDrawEngine.getScaleFramePhoto();
        } else {
            // With nothing selected, the state stays, and two-finger moves are handled as
            // one-finger moves.
            return;
        }
        // A second finger cancels a long-press drag without dropping the photo.
        endDrag(false, event.getX(0), event.getY(0));
        // A pinch is never a tap on an empty frame.
        mTouchedEmptyFrame = null;
        mStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        mStartScale = scale;
        mLastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        beginMove(isObject ? EDIT_STATE.ES_PINCH_OBJECT : EDIT_STATE.ES_PINCH_FRAME_PHOTO);
    }

    private void pinch(MotionEvent event) {
        float dist = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        applyAngleZoom(mState == EDIT_STATE.ES_PINCH_OBJECT, dist, angle);
    }

    /* long press: drag a photo to another frame */

    private void startDragFramePhoto(float x, float y) {
        // A drag starts only from a photo that was already selected when the finger went down, and
        // before any move.
        if (mMoved || mState != EDIT_STATE.ES_SELECTED_FRAME_PHOTO) {
            return;
        }
        DrawPhoto photo = mDrawEngine.getSelectDrawPhoto();
        // An empty frame has no photo to drag.
        if (photo == null || photo.getUserPhoto() == null) {
            return;
        }
        mDragPhoto = mDrawEngine.getDragDrawPhoto();
        mDragFromIndex = photo.getIndex();
        mDragDownX = x;
        mDragDownY = y;
        // The overlay starts at zero offset from the long-press point.
        mLastX = x;
        mLastY = y;
        beginMove(EDIT_STATE.ES_DRAG_FRAME_PHOTO);
        invalidate();
    }

    private void endDrag(boolean drop, float x, float y) {
        if (mDragPhoto == null) {
            return;
        }
        DrawPhoto dragPhoto = mDragPhoto;
        int from = mDragFromIndex;
        // The fields are cleared before the listener is told, so a nested call finds no drag and
        // returns.
        mDragPhoto = null;
        mDragFromIndex = -1;
        dragPhoto.resetDragDrawPhoto();
        if (drop) {
            DrawFrame target = mDrawEngine.containsDrawFrame(x, y);
            // A drop outside every frame, or on the frame it came from, leaves the photos where
            // they were.
            if (target != null && target.getIndex() != from && mListener != null) {
                mDrawEngine.resetAllObject();
                mState = EDIT_STATE.ES_NON_SELECT;
                mListener.onNotifySwapFramePhoto(from, target.getIndex());
            }
        }
        invalidate();
    }

    /* double tap: replace the image of an image object */

    private boolean changeImage(float x, float y) {
        if (mDrawEngine == null || !mEditEnable) {
            return false;
        }
        DrawObject object = mDrawEngine.containsDrawObject(x, y);
        if (object instanceof DrawImage && mListener != null) {
            DrawFrame frame = mDrawEngine.containsDrawFrame(x, y);
            // -1 when the image is not over any frame.
            mListener.onNotifyChangeImage(frame != null ? frame.getIndex() : -1, object);
            // true consumes the double tap in the gesture detector.
            return true;
        }
        return false;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float cx, float cy, float x, float y) {
        // Degrees in -180..180, 0 along +x. Because screen y grows downward, the angle grows
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}

/*
 * Draws one bitmap fitted and centered in the view, with pinch zoom between 1x and 5x, double tap
 * toggling between those two, and drag panning. The gesture listeners and onDraw share
 * mScaleFactor, mOffsetX and mOffsetY: onDraw translates by the offsets and then scales. The
 * listeners keep each offset between size minus size times scale and zero, so the zoomed image
 * still covers the view. canvasRect gets its size only in onDraw, so gestures rely on a draw with
 * a bitmap having happened.
 */
package com.epson.mobilephone.util.imageselect.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

public class ScalableImageView extends View {

    private static final String TAG = "ScalableImageView";
    private static final float MIN_SCALE_FACTOR = 1.0f;
    private static final float MAX_SCALE_FACTOR = 5.0f;

    private Bitmap bm = null;
    /**
     * Left and top stay zero; right and bottom are set to the canvas size on each draw.
     */
    private Rect canvasRect = new Rect();

    private float mScaleFactor = 1.0f; //現在の倍率
    private float mOffsetX = 0.0f; //現在の位置
    private float mOffsetY = 0.0f; //現在の位置
    private GestureDetector gesDetect = null;
    private ScaleGestureDetector scaleGesDetect = null;

    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private float focusX = 0.0f;
        private float focusY = 0.0f;

        //(描画領域の左上から見た)ウィンドウ上のピンチ中心点をオリジナル画像での割合に換算するための変数
        float perFocusX = 0.0f;
        float perFocusY = 0.0f;

        //ピンチイン・アウト開始時にピンチ中心点を控えておく。
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // Focus as a fraction of the unscaled canvas: width 1000, offset -500, scale 2 and
            // focus x 300 give (500 + 300) / 2 / 1000 = 0.4.
            perFocusX = (-mOffsetX + focusX) / mScaleFactor / canvasRect.width();
            perFocusY = (-mOffsetY + focusY) / mScaleFactor / canvasRect.height();

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 倍率の乗算を行う
            mScaleFactor *= detector.getScaleFactor();

            // 倍率を限界値内におさめる
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));

            // オフセット位置の調整
            if (mScaleFactor == MIN_SCALE_FACTOR) {
                mOffsetX = 0;
                mOffsetY = 0;
            } else {
                //変更後のスケールサイズ(=現在の画像上下左右のベクトル)
                float currentScaleXVector = canvasRect.width() * mScaleFactor;
                // The new offsets keep the pinned fraction under the focus: continuing with 0.4 at
                // focus 300, scale 3 on width 1000 gives 300 - 3000 * 0.4 = -900.
                float currentScaleYVector = canvasRect.height() * mScaleFactor;

                //現在の画像左上=原点との距離(Vector)
                mOffsetX = focusX - currentScaleXVector * perFocusX;
                mOffsetY = focusY - currentScaleYVector * perFocusY;

                //はみ出した分をのけちゃう。
                mOffsetX = Math.min(0, mOffsetX);
                mOffsetY = Math.min(0, mOffsetY);
                // Width 1000 at scale 3 allows offsets from -2000 to 0, so -900 stands.
                mOffsetX = Math.max(mOffsetX, canvasRect.width() - canvasRect.width() * mScaleFactor);
                mOffsetY = Math.max(mOffsetY, canvasRect.height() - canvasRect.height() * mScaleFactor);

            }

            EpLog.d(TAG, "mScaleFactor = " + mScaleFactor + " mOffsetX = " + mOffsetX + " mOffsetY = " + mOffsetY);

            // 再描画
            invalidate();
            // Returning true makes the detector report the next scale factor relative to this
            // event, which the multiplication above relies on.
            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {

            EpLog.d(TAG, "DOBULE TAP");

            // With the offsets at zero, as gestures leave them at 1x, the new offset is -4 times
            // the tap position, which stays within the clamp range for a tap inside the view;
            // tapping x 200 on width 1000 gives -800.
            if (mScaleFactor  == MIN_SCALE_FACTOR) {

                float perFocusX = (-mOffsetX + motionEvent.getX()) / mScaleFactor / canvasRect.width();
                float perFocusY = (-mOffsetY + motionEvent.getY()) / mScaleFactor / canvasRect.height();

                mScaleFactor = MAX_SCALE_FACTOR;

                float currentScaleXVector = canvasRect.width() * mScaleFactor;
                float currentScaleYVector = canvasRect.height() * mScaleFactor;

                mOffsetX = motionEvent.getX() - currentScaleXVector * perFocusX;
                mOffsetY = motionEvent.getY() - currentScaleYVector * perFocusY;
            } else {
                // Any zoom other than 1x, pinched or tapped, goes straight back to the fitted
                // view.
                mScaleFactor = MIN_SCALE_FACTOR;
                mOffsetX = 0;
                mOffsetY = 0;
            }

            // 再描画
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {

            // The detector reports previous minus current position, so negating yields the
            // finger's movement; only the bound in the direction of movement is applied.
            distanceX *= -1;
            distanceY *= -1;

            if (distanceX > 0) {
                mOffsetX = Math.min(mOffsetX + distanceX, 0);
            } else {
                mOffsetX = Math.max(mOffsetX + distanceX, canvasRect.width() - canvasRect.width() * mScaleFactor);
            }

            //for y
            if (distanceY > 0) {
                mOffsetY = Math.min(mOffsetY + distanceY, 0);
            } else {
                mOffsetY = Math.max(mOffsetY + distanceY, canvasRect.height() - canvasRect.height() * mScaleFactor);
            }

            EpLog.d(TAG, "mOffsetX = " + mOffsetX + " mOffsetY = " + mOffsetY);

            // 再描画
            invalidate();
            return true;
        }
    };

    public ScalableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        scaleGesDetect = new ScaleGestureDetector(context, onScaleGestureListener);
        gesDetect = new GestureDetector(context, onGestureListener);
    }

    public Bitmap getBitmap() {
        return bm;
    }

    /**
     * Does not redraw; the new bitmap appears at the next invalidate.
     */
    public void setImageBitmap(final Bitmap bm) {
        this.bm = bm;
    }

    public void SetImageBitmap(final Bitmap bm, final Resources rs) {
        if (this.bm != bm) {
            this.bm = bm;
        }
    }

    public float getmScaleFactor() {
        return mScaleFactor;
    }

    /**
     * These setters bypass the limits the gestures keep and do not redraw.
     */
    public void setmScaleFactor(final float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    public float getmOffsetX() {
        return mOffsetX;
    }

    public void setmOffsetX(final float mOffsetX) {
        this.mOffsetX = mOffsetX;
    }

    public float getmOffsetY() {
        return mOffsetY;
    }

    public void setmOffsetY(final float mOffsetY) {
        this.mOffsetY = mOffsetY;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // スケーリング値をリセットする
        mScaleFactor = MIN_SCALE_FACTOR;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (bm == null) {
            return;
        }

        //canvasの描画可能領域をセットする。
        canvasRect.right = canvas.getWidth();
        canvasRect.bottom = canvas.getHeight();

        // Fit scale: a 4000 by 3000 bitmap on a 1000 by 2000 canvas gives min(0.25, 0.667) = 0.25,
        // drawn 1000 by 750 from y 625 to 1375.
        float scale = Math.min(
                (float) canvasRect.width() / (float) bm.getWidth(),
                (float) canvasRect.height() / (float) bm.getHeight());

        Rect rect = new Rect(
                (int) ((canvasRect.width() / 2.0f) - ((bm.getWidth() * scale) / 2.0f)),
                (int) ((canvasRect.height() / 2.0f) - ((bm.getHeight() * scale) / 2.0f)),
                (int) ((canvasRect.width() / 2.0f) + ((bm.getWidth() * scale) / 2.0f)),
                (int) ((canvasRect.height() / 2.0f) + ((bm.getHeight() * scale) / 2.0f))
        );

        // Saved and restored so the translate and scale apply to this bitmap only; a canvas point
        // p lands at offset + scale * p, matching the listener math.
        canvas.save();

        // 倍率を適用する
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScaleFactor, mScaleFactor);

        Rect bitmapRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());

        canvas.drawBitmap(bm, bitmapRect, rect, null);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {

        if (motionEvent == null) {
            return false;
        }

        // タッチイベントをパースしてジェスチャーを判定
        scaleGesDetect.onTouchEvent(motionEvent);

        // ピンチインアウト中は通常タッチ系の処理を行わない
        if (scaleGesDetect.isInProgress()) {
            // Returning true for every event keeps the view receiving the rest of the gesture.
            return true;
        }

        gesDetect.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Needs a bitmap set; the rotated copy replaces it and onDraw refits it, so a 90 degree turn
     * swaps the fitted width and height while zoom and offsets are kept.
     */
    public void SetRotate(final float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // 元画像の回転
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        //再描画
        invalidate();

    }

}

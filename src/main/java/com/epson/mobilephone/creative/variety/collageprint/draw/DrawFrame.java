/*
 * Draws the dashed teal outline of a photo's clip area, clipped to the paper, and can march the
 * dashes by cycling through phase-shifted dash patterns built in setStrokeWidth. setScale builds
 * the frame rect and an 18%-inset movable rect from the photo data. setPaperScaleRect must follow
 * it, because it intersects the frame with the paper into mEnableRect and shifts the movable
 * rect's edges by the same amounts. draw strokes mEnableRect inside a clip widened by half the
 * stroke, while contains and getIndex use the unclipped frame and the photo data.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;

public class DrawFrame extends DrawObject
{
    String LOGTAG = "DrawFrame";
    private static final int FRAME_BLINK_TIME = 250;
    private static final int MOVE_LIMIT = 18;

    private Paint mPaint;
    private TYPE_RECT mFrameRect;
    private TYPE_RECT mMovableRect;
    private float mDashPathEffectInterval;
    private boolean mBlinking;
    private long mTime;


    private PathEffect[] mPathEffectList;
    private int mPathEffectIndex;
    private LayoutPhotoData mPhotoData;
    private TYPE_RECT mPaperScaleRectPS;
    private TYPE_RECT mEnableRect;
    private TYPE_RECT mClipRect;

    public DrawFrame(float scale, LayoutPhotoData photoData)
    {
        super(scale);
        mPhotoData = photoData;
        mPaperScaleRectPS = new TYPE_RECT();
        mEnableRect =       new TYPE_RECT();
        mClipRect =         new TYPE_RECT();

        mPaint = new Paint();
        mPaint.setStyle( Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0, 102, 128));

        setStrokeWidth(1.0f);

        mBlinking = false;
        mPathEffectIndex = 0;
    }

    @Override
    public void setScale(float scale, TYPE_POINT baseCenter)
    {
        super.setScale(scale, baseCenter);

        //枠cx, cy は仮に0を入れ、offsetで作業し、最後にセンタリングの移動をする
        mFrameRect = new TYPE_RECT( 0, 0, SV(mPhotoData.clip_size.sw),   SV(mPhotoData.clip_size.sh));
        // Unlike the cutline, the frame matches the clip area exactly: the SV-converted size
        // placed at the SV-converted top-left, then moved by mScaleOffset.
        mFrameRect.offset(SV(mPhotoData.clip_topleft.px), SV(mPhotoData.clip_topleft.py));
        mFrameRect.offset( mScaleOffset );

        // Insets 18% per side; a frame 200 high loses 36 at top and bottom, leaving a movable
        // height of 128.
        final float limit_ratio = 0.18f;
        float offset_w = mFrameRect.width() * limit_ratio;
        float offset_h= mFrameRect.height() * limit_ratio;
        mMovableRect = new TYPE_RECT(mFrameRect.rl + offset_w, mFrameRect.rt + offset_h, mFrameRect.rr - offset_w, mFrameRect.rb - offset_h);
    }

    public TYPE_RECT getMovableRect()
    {
        return mMovableRect;
    }


    public void draw( Canvas canvas )
   {
        darwFrame(canvas, mSelect ? mSelectFramePaint : mPaint);
    }

    public TYPE_RECT getFrameRect()
    {
        return mFrameRect;
    }

    public TYPE_RECT getEnableRect()
    {
        return mEnableRect;
    }

    /**
     * 枠の書きこみ
     */
    private void darwFrame(Canvas canvas, Paint paint)
    {
        // save and restore keep the clip below from applying to anything drawn after this frame.
        canvas.save();

        // Half the stroke lies outside the rect edge, so the clip grows by that much; with the 1.0
        // default it extends 0.5 past mEnableRect on every side.
        float half_line_width = paint.getStrokeWidth()/ 2.0f;
        mClipRect.set(mEnableRect.rl - half_line_width, mEnableRect.rt - half_line_width, mEnableRect.rr + half_line_width, mEnableRect.rb + half_line_width);
        canvas.clipRect( mClipRect.rl, mClipRect.rt, mClipRect.rr, mClipRect.rb);

        drawRectBlink(canvas, mEnableRect, paint);

        canvas.restore();
    }

    void setPaperScaleRect( TYPE_RECT rect)
    {
        // mFrameRect and mMovableRect must already exist from setScale, as getFrameEnable reads
        // and changes them.
        mPaperScaleRectPS = rect;
        getFrameEnable();
    }

    public void setStrokeWidth( float width )
    {
        mDashPathEffectInterval = width * 2.0f;

        // For the default width 1.0 the interval is 2.0, giving 2 entries with phases 2 and 0,
        // each a pattern of 2 on and 2 off; stepping through them slides the dashes along the
        // outline.
        int pathEffectOffset = ((int)mDashPathEffectInterval * 2) - 2;

        // The list length is the interval truncated to an int, so a width of 0.5 yields a single
        // entry with phase 0.
        mPathEffectList = new PathEffect[(int)mDashPathEffectInterval];
        for (int ii=0; ii<mPathEffectList.length; ii++)
        {
            mPathEffectList[ii] = new DashPathEffect( new float[]{mDashPathEffectInterval, mDashPathEffectInterval}, pathEffectOffset );
            pathEffectOffset -= 2;
        }

        mPaint.setStrokeWidth(width);
        // The paint starts at phase 0 whatever mPathEffectIndex holds, and the index is not reset
        // here.
        mPaint.setPathEffect(new DashPathEffect( new float[]{mDashPathEffectInterval, mDashPathEffectInterval}, 0 ));
    }

    /**
     * 移動可能な枠の取得
     */
    private void getFrameEnable()
    {
        // Takes the larger left/top and smaller right/bottom of frame and paper; frame
        // (10,10,110,90) with paper (20,0,200,200) gives (20,10,110,90).
        mEnableRect.rl = (mFrameRect.rl > mPaperScaleRectPS.rl) ? mFrameRect.rl : mPaperScaleRectPS.rl;
        mEnableRect.rt = (mFrameRect.rt > mPaperScaleRectPS.rt) ? mFrameRect.rt : mPaperScaleRectPS.rt;
        mEnableRect.rr = (mFrameRect.rr < mPaperScaleRectPS.rr) ? mFrameRect.rr : mPaperScaleRectPS.rr;
        mEnableRect.rb = (mFrameRect.rb < mPaperScaleRectPS.rb) ? mFrameRect.rb : mPaperScaleRectPS.rb;

        // Each difference is how far that edge was pulled in by the paper, zero where it was not;
        // in the example only the left edge moves, by 10.
        float offx_l = mEnableRect.rl - mFrameRect.rl;
        float offx_t = mEnableRect.rt - mFrameRect.rt;
        float offx_r = mEnableRect.rr - mFrameRect.rr;
        float offx_b = mEnableRect.rb - mFrameRect.rb;

        // Adds to the current movable rect, so it shrinks by what the paper clipped; repeating
        // this without setScale adds the offsets again.
        mMovableRect.rl += offx_l;
        mMovableRect.rt += offx_t;
        mMovableRect.rr += offx_r;
        mMovableRect.rb += offx_b;
    }

    private void drawRectBlink(Canvas canvas, TYPE_RECT rect, Paint paint)
    {
        // 一定間隔で点滅させる
        if (mBlinking)
        {
            long time = System.currentTimeMillis();
            // Switches pattern at most once per 250 ms; mTime starts at 0, so the first blinking
            // draw switches immediately.
            if ((time - mTime) > FRAME_BLINK_TIME)
            {
                mTime = time;

                // ストロークパターン変更
                if (mPathEffectIndex < mPathEffectList.length - 1)
                {
                    // Cycles 0, 1, …, length-1, then wraps to 0.
                    mPathEffectIndex++;
                } else
                {
                    mPathEffectIndex = 0;
                }
                // Sets the effect on whichever paint was passed, including the selection paint, so
                // it stays set for later draws.
                paint.setPathEffect(mPathEffectList[mPathEffectIndex]);
            }
        }

        canvas.drawRect(rect.rl, rect.rt, rect.rr, rect.rb, paint);
    }

    @Override
    boolean contains(float x, float y)
    {
        // Hit testing covers the whole frame, including parts the paper clips away.
        return mFrameRect.contains(x,y);
    }

    public int getIndex()
    {
        return mPhotoData.getIndex();
    }
}

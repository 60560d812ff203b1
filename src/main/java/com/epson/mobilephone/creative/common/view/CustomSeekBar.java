/*
 * Draws a seek bar whose filled track starts at a configurable zero point instead of the left
 * edge. The fill uses one color when progress lies left of that point and another otherwise. The
 * zero point is kept as a fraction of the padded track width, read from attributes in init, and
 * turned into a pixel x by onSizeChanged or setZeroPointPercent. onDraw only uses that pixel
 * value, so it must be computed before the first draw.
 */
package com.epson.mobilephone.creative.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.epson.mobilephone.creative.R;

public class CustomSeekBar extends AppCompatSeekBar {
    private Paint mProgressPaint;
    /**
     * Pixel x of the zero point, including left padding; for example, width 300, padding 20 per
     * side and percent 0.5 give 20 + 260 * 0.5 = 150.
     */
    private int mZeroPoint;

    // attributes
    private float mZeroPointPercent;
    private int mTrackBackgroundColor;
    private int mTrackPositiveColor;
    private int mTrackNegativeColor;


    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZeroPointPercent = 0.5f;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mProgressPaint = new Paint();
        mProgressPaint.setStrokeWidth(5);
        mProgressPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
            // Indices follow the attribute order in R.styleable.CustomSeekBar: 3 is the zero
            // point, 0 the background, 1 the negative and 2 the positive color. With null attrs
            // the colors stay 0, which is fully transparent.
            mZeroPointPercent = a.getFloat(3, 0.5f);
            mTrackBackgroundColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.light_gray));
            mTrackPositiveColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.creative_green));
            mTrackNegativeColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.creative_green));
            a.recycle();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        mZeroPoint = getPaddingLeft() + (int) (width * mZeroPointPercent);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        mProgressPaint.setColor(mTrackBackgroundColor);
        // The full-width background line is drawn first so the progress segment paints over it.
        canvas.drawLine(getPaddingLeft(), getHeight() / 2.0f, getWidth() - getPaddingRight(), getHeight() / 2.0f, mProgressPaint);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, padding 20, width 260 and progress 25 of 100 give x = 20 + 65 = 85. That is
        // left of a zero point at 150, so a negative-colored line runs from 150 back to 85.
        int progressCurrentPosition = getPaddingLeft() + (int) (width * ((float) getProgress() / getMax()));

        // set color
        if (progressCurrentPosition < mZeroPoint) {
            mProgressPaint.setColor(mTrackNegativeColor);
        } else {
            mProgressPaint.setColor(mTrackPositiveColor);
        }
        canvas.drawLine(mZeroPoint, getHeight() / 2.0f, progressCurrentPosition, getHeight() / 2.0f, mProgressPaint);
        // The superclass draws last, so its output, including the thumb, appears above the custom
        // lines.
        super.onDraw(canvas);
    }

    public void setZeroPointPercent(float zeroPointPercent) {
        mZeroPointPercent = zeroPointPercent;
        // Recompute the pixel zero point from the current width so the new percent applies now.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mZeroPoint = getPaddingLeft() + (int) (width * mZeroPointPercent);
        invalidate();
    }
}

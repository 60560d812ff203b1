package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square image of a content item (layout, background, stamp) in a selection list. As the
 * selector layer of an item it draws the selection: mode 2 frames the item, mode 1 (not
 * selected) and mode 0 draw nothing.
 */
public class CollageItemImageView extends AppCompatImageView {

    public static final int SELECT_MODE_NONE = 0;
    public static final int SELECT_MODE_UNSELECTED = 1;
    public static final int SELECT_MODE_SELECTED = 2;

    private static final int SELECT_COLOR = Color.rgb(0x00, 0x7c, 0xc6);

    private int mSelectMode = SELECT_MODE_NONE;
    private final Paint mSelectPaint = new Paint();

    public CollageItemImageView(Context context) {
        super(context);
        init();
    }

    public CollageItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setColor(SELECT_COLOR);
        // 3 dp converted to pixels, so the frame looks the same thickness on any screen.
        mSelectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mSelectPaint.setAntiAlias(true);
    }

    /** 2: selected, 1: not selected. */
    public void setSelectMode(int mode) {
        // Setting the same mode again does not redraw.
        if (mSelectMode != mode) {
            mSelectMode = mode;
            invalidate();
        }
    }

    public int getSelectMode() {
        return mSelectMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items are square: the height follows the width.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height spec is ignored, so the item can be taller than the space its parent offers.
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelectMode == SELECT_MODE_SELECTED) {
            // The stroke is centred on the edge, so an inset of half its width keeps all of it
            // inside the view. For example, at density 2 the stroke is 6 px and the inset is 3 px.
            float half = mSelectPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mSelectPaint);
        }
    }
}

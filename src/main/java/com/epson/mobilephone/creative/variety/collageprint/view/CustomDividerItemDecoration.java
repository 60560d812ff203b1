/*
 * Reserves a thin strip under chosen list rows and paints a grey bar into it. getItemOffsets adds
 * mHeight pixels of bottom offset to each row whose adapter position is in the separator array,
 * and onDraw fills a bar of that same height just below each such visible child, spanning the
 * parent's width inside its padding. Both go through isSeparator, so the reserved gap and the
 * painted bar always match.
 */
package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of a menu list that only separate groups: a line is drawn under each item whose
 * adapter position is listed in the separator positions. Without positions no line is drawn.
 */
public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);

    private final int[] mSeparators;
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public CustomDividerItemDecoration(Context context, int[] separators) {
        mSeparators = separators;
        // The bar is one density-independent pixel rounded to whole pixels, never less than 1: a
        // density of 2.625 gives 3 px, and 0.75 gives 1 px.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(DIVIDER_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isSeparator(int position) {
        // NO_POSITION comes back for a view that is being removed or is not bound, so such a view
        // gets neither a gap nor a bar.
        if (mSeparators == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        // Linear scan of the array; a position listed twice still gives one line.
        for (int separator : mSeparators) {
            if (separator == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isSeparator(parent.getChildAdapterPosition(view))) {
            // Only the bottom is offset, so the layout leaves exactly the strip that onDraw fills.
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isSeparator(parent.getChildAdapterPosition(child))) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Margin and translation keep the bar under its row while items animate: a bottom
                // of 200, a margin of 4 and a translationY of -10.4 give a top of 194, so with a
                // height of 3 the bar covers 194 to 197.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}

/*
 * Holds the measurements and layout rectangles of one text line. getTextInfo measures the line and
 * centres a one-line box on the paper centre plus the move offset. calculatePosition then takes
 * the widest width and summed height of all lines. It stacks the line by its number, shifts it for
 * alignment, and derives the block's outer frame and touch rectangles. Getters return the reused
 * rectangle fields themselves, so callers see any later recalculation.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

class DrawTextInfo {

    String mText1Line;

    PointF mTextCenter = new PointF();
    PointF mTextBasePoint = new PointF();
    RectF mTextRect = new RectF();
    RectF mTextArea = new RectF();
    RectF mTextRect1Line = new RectF();
    PointF mTextRect1LineBasePoint = new PointF();
    RectF mTextMaxRect = new RectF();
    RectF mTextFrameRect = new RectF();
    RectF mTextTouchRect = new RectF();

    float mTextWidth;
    float mTextHeight;
    float mTextAscent;
    float mTextDescent;

    float mTextMaxWidth;
    float mTextTotalHeight;
    int mTextLineNo;
    int mTextMaxLineCount;
    int mTextAlignment;

    DrawTextInfo(String text1Line,
                 int textAlignment,
                 Paint paint,
                 float cx,
                 float cy,
                 float tx,
                 float ty,
                 Paint.FontMetrics fontMetrics) {
        mText1Line = text1Line;
        getTextInfo(textAlignment, paint, cx, cy, tx, ty, fontMetrics);
    }

    public void updateTextInfo(int textAlignment,
                               Paint paint,
                               float cx,
                               float cy,
                               float tx,
                               float ty,
                               Paint.FontMetrics fontMetrics) {
        getTextInfo(textAlignment, paint, cx, cy, tx, ty, fontMetrics);
    }
    private void getTextInfo(int textAlignment,
                             Paint paint,
                             float cx,
                             float cy,
                             float tx,
                             float ty,
                             Paint.FontMetrics fontMetrics) {
        mTextAlignment = textAlignment;
        // An empty line is measured as a space so it still has width.
        mTextWidth = paint.measureText(mText1Line.isEmpty() ? " " : mText1Line);

        // Height uses the full top-to-bottom box, so every line has the same height. Example: top
        // -80 and bottom 20 give ascent 80 and height 100.
        mTextAscent = fontMetrics.top;
        mTextDescent = fontMetrics.bottom;
        mTextAscent = Math.abs(mTextAscent);
        mTextHeight = mTextAscent + mTextDescent;

        mTextCenter.set(cx, cy);
        mTextCenter.offset(tx, ty);

        float x = mTextCenter.x - (mTextWidth / 2);
        float y = mTextCenter.y - (mTextHeight / 2);

        mTextRect.set(0,0,mTextWidth, mTextHeight);
        mTextRect.offset(x, y);

        mTextBasePoint.set(x, y);
        mTextBasePoint.offset(0, mTextAscent);
    }

    public void calculatePosition(float maxWidth, float totalHeight, int lineNo, int lineCount, float scale) {

        mTextMaxWidth = maxWidth;
        mTextTotalHeight = totalHeight;
        mTextLineNo = lineNo;
        mTextMaxLineCount = lineCount;

        float gap = mTextMaxWidth - mTextWidth;
        gap /= 2;

        float margin = getMarginSize();
        // When zoomed out below 1 the touch margin is divided by the scale. Example: margin 20 at
        // scale 0.5 gives 40, which keeps the hit area reachable.
        float touchMargin = margin / (scale < 1.0f ? scale : 1.0f);

        // The block is centred vertically on the shared centre; each line then drops by one line
        // height per line number.
        mTextArea.set(mTextRect.left,
                mTextCenter.y - (mTextTotalHeight / 2),
                mTextRect.right,
                mTextCenter.y + (mTextTotalHeight / 2));

        mTextRect1Line.set(mTextArea.left,
                mTextArea.top,
                mTextArea.right,
                mTextArea.top + mTextHeight);

        if(mTextAlignment == 0) {
            mTextRect1Line.offset(-gap, mTextHeight * mTextLineNo);
        }
        else if(mTextAlignment == 1) {
            mTextRect1Line.offset(0, mTextHeight * mTextLineNo);
        }
        else if(mTextAlignment == 2) {
            mTextRect1Line.offset(gap, mTextHeight * mTextLineNo);
        }

        mTextRect1LineBasePoint.set(mTextRect1Line.left, mTextRect1Line.top + mTextAscent);

        // Widened by gap on both sides, so every line's box spans the widest line's width.
        mTextMaxRect.set(mTextArea.left - gap,
                mTextArea.top,
                mTextArea.right + gap,
                mTextArea.bottom);

        mTextFrameRect.set(
                mTextMaxRect.left - margin,
                mTextMaxRect.top - margin,
                mTextMaxRect.right + margin,
                mTextMaxRect.bottom + margin);

        mTextTouchRect.set(
                mTextMaxRect.left - touchMargin,
                mTextMaxRect.top - touchMargin,
                mTextMaxRect.right + touchMargin,
                mTextMaxRect.bottom + touchMargin);

    }

    public float getTextWidth() {
        return mTextWidth;
    }

    public float getTextHeight() {
        return mTextHeight;
    }

    public String getDrawText() {
        return mText1Line;
    }
    public PointF getDarwCenter() {
        return mTextCenter;
    }
    public PointF getDarwPosition() {
        return mTextRect1LineBasePoint;
    }
    public RectF getDarwTextRect() {
        return mTextRect1Line;
    }
    public RectF getDarwTextArea() {
        return mTextMaxRect;
    }
    public RectF getDarwSelecterArea() {
        return mTextFrameRect;
    }
    public RectF getTouchArea() {
        return mTextTouchRect;
    }

    /**
     * The frame margin is one fifth of the line height.
     */
    public float getMarginSize() {
        return mTextHeight / 5;
    }

    public float getFontTop() {
        return mTextAscent;
    }
}

/*
 * Keeps the text on one line and shrinks the paint's text size one pixel at a time until the
 * measured text is narrower than the padded width. Once the next size would fall below
 * MIN_TEXT_SIZE, it switches to end ellipsis instead. Refitting runs on every measure, on every
 * text change and whenever the width changes.
 */
package com.epson.mobilephone.creative.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FitSizeTextView extends AppCompatTextView {

    /**
     * Lowest size, in pixels, that the shrink loop will set.
     */
    private static final float MIN_TEXT_SIZE = 24;

    public FitSizeTextView(Context context) {
        super(context);
    }

    public FitSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指定したサイズ内に収まるように、必要であればテキストサイズを変更する。
     *
     * @param text      元のテキスト
     * @param textWidth テキストサイズ(幅)
     */
    private void refitText(String text, int textWidth) {
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize;
            // 設定したテキストサイズ
            TextPaint paint = getPaint();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);

            trySize = paint.getTextSize();
            // テキストの幅を測る
            float width = paint.measureText(text);

            // For example, size 40 with text measuring 410 against 400 available tries 39, 38 and
            // so on until the width drops below 400. The size is only ever lowered here, so a
            // later shorter text keeps the reduced size.
            while (width >= availableWidth) {
                --trySize;
                // Stops before going under the floor; the paint keeps the last size tried, which
                // is at least MIN_TEXT_SIZE.
                if (trySize < MIN_TEXT_SIZE) {
                    setEllipsize(TextUtils.TruncateAt.END);
                    break;
                }
                paint.setTextSize(trySize);
                width = paint.measureText(text);
            }
            this.setSingleLine();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int parentWidth = MeasureSpec.getSize(widthSpec);
        int parentHeight = MeasureSpec.getSize(heightSpec);
        String text = this.getText().toString();
        refitText(text, parentWidth);
        // Replaces the superclass's measured size with the full sizes from both specs.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        refitText(this.getText().toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes matter, since fitting depends on width alone.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }
}

/*
 * Button whose initial "+" or "-" text is replaced by drawn bars sized relative to the view's
 * shorter side. The bars are black when enabled and gray when disabled. init records which symbol
 * was set and clears the text. onDraw recomputes bar length and thickness from the current size,
 * draws a horizontal bar for either symbol and adds a vertical bar for plus. Any other initial
 * text is cleared too, and then no bars are drawn.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * テキストが"+"または"-"のボタンを、図形で描画するView。
 * ・無効時は別の色で描画する。
 */
public class PlusMinusButton extends AppCompatButton {

    /**
     * Set only in init from the initial text; later setText calls do not change them.
     */
    private boolean mPlus;  //  +表示か
    private boolean mMinus; //  -表示か

    /**
     * Bar thickness and bar length in pixels, recomputed from the current size on every draw.
     */
    private float mWeight; //  棒幅
    private float mLength;   // 描画範囲

    private Paint mPaintEnable;   // オブジェクト描画用、有効時
    private Paint mPaintDisable;   // オブジェクト描画用、無効時

    /**
     * For example, in a 100 x 60 view the plus bars are 0.288 * 60 = 17.28 long and 0.072 * 60 =
     * 4.32 thick.
     */
    private static final float LENGTH_RATE_PLUS
            = 0.28800002f; // 短辺長の28.8%
    private static final float LENGTH_RATE_MINUS
            = 0.24f;  // 短辺長の24%
    private static final float WEIGHT_RATE_PLUS
            = 0.072000004f;    // 短辺長の7.2%
    private static final float WEIGHT_RATE_MINUS
            = 0.06f;    // 短辺長の6%

    /**
     * コンストラクタ
     * @param context   コンテキスト
     */
    public PlusMinusButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * コンストラクタ
     * @param context   コンテキスト
     * @param attrs 属性セット
     */
    public PlusMinusButton(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * コンストラクタ
     *
     * @param context      コンテキスト
     * @param attrs        属性セット
     * @param defStyleAttr アトリビュートのデフォルトスタイルリソースID
     */
    public PlusMinusButton(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPlus = mMinus = false;

        CharSequence btnMsg = getText();
        // Only an exact match counts; no trimming or other comparison is done.
        if (btnMsg.equals("+")) {
            mPlus = true;
        }
        if (btnMsg.equals("-")) {
            mMinus = true;
        }
        // Clearing the text leaves super.onDraw with only the background to draw.
        setText("");
        // 描画用のPaint

        mPaintEnable = new Paint();
        mPaintEnable.setColor(Color.BLACK);
        mPaintEnable.setStrokeCap(Paint.Cap.ROUND);
        mPaintEnable.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaintDisable = new Paint();
        mPaintDisable.setColor(Color.GRAY);
        mPaintDisable.setStrokeCap(Paint.Cap.ROUND);
        mPaintEnable.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();


        // initialize
        if (mPlus) {
            // The shorter side sets the scale, so the symbol keeps its proportions in wide or tall
            // buttons.
            mWeight = (width < height) ? width * WEIGHT_RATE_PLUS : height * WEIGHT_RATE_PLUS;
            mLength = (width < height) ? width * LENGTH_RATE_PLUS : height * LENGTH_RATE_PLUS;
        } else if (mMinus) {
            mWeight = (width < height) ? width * WEIGHT_RATE_MINUS : height * WEIGHT_RATE_MINUS;
            mLength = (width < height) ? width * LENGTH_RATE_MINUS : height * LENGTH_RATE_MINUS;
        }

        Paint pnt;

        if(isEnabled()) {
            pnt = mPaintEnable;
        }else {
            pnt= mPaintDisable;
        }

        // draw minus
        float baseMinusY;
        float baseMinuxX;
        if (mPlus || mMinus) {
            // For example, a 100 x 60 minus has length 14.4 and thickness 3.6, so the bar spans x
            // 42.8 to 57.2 and y 28.2 to 31.8.
            baseMinusY = (height - mWeight) / 2.0f;
            baseMinuxX = (width - mLength) / 2.0f;
            canvas.drawRect(
                    baseMinuxX,
                    baseMinusY,
                    baseMinuxX + mLength,
                    baseMinusY + mWeight,
                    pnt);
        }

        // draw plus
        if (mPlus) {
            // Same dimensions with the axes swapped, so the vertical bar crosses the horizontal
            // one at the center.
            float basePlusX = (width - mWeight) / 2.0f;
            float basePlusY = (height - mLength) / 2.0f;
            canvas.drawRect(
                    basePlusX,
                    basePlusY,
                    basePlusX + mWeight,
                    basePlusY + mLength,
                    pnt);
        }
    }
}

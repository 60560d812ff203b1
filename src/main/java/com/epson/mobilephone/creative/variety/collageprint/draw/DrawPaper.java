/*
 * Draws the collage paper: the paper fill, white bands around a photo area, a paper-centred
 * circle, an outline, a clip to the paper, and rows of binder holes on A5 covers. setPaperRect, in
 * either form, must run before drawing, because it fixes the scaled paper rect, its top-left
 * offset and mScale, which every draw method reads. The first form fits the real paper into a
 * control rect. The second places it with a given scale and offset. mPaint is shared state:
 * drawEdge(Canvas,int) turns it cyan, and only setPaperRect sets it back to white.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;

/**
 * @brief   描画処理（用紙）
 *
 */
public class DrawPaper extends DrawObject {

    // A5表紙用 穴寸法定義
    public static final float   HOLE_LEFT               = 50;
    /**
     * The hole constants are in real paper units, and drawA5Hole multiplies each by the
     * scaled/real ratio. In portrait, HOLE_LEFT is the inset from the binding edge and HOLE_TOP
     * the inset of the first hole. In landscape the two swap axes, along with HOLE_WIDTH and
     * HOLE_HEIGHT.
     */
    public static final float   HOLE_TOP                = 30;

    public static final float   HOLE_WIDTH              = 42;
    public static final float   HOLE_HEIGHT             = 64;

    /**
     * This is the gap between holes, so consecutive holes are HOLE_HEIGHT + HOLE_BETWEEN_MARGIN =
     * 124 real units apart.
     */
    public static final float   HOLE_BETWEEN_MARGIN     = 60;

    // 実寸サイズ
    private TYPE_RECT       mPaperRealRect      = new TYPE_RECT();

    // スケーリングされた場合のサイズ
    private TYPE_RECT       mPaperScaleRect     = new TYPE_RECT();

    // ユーザー座標 ⇔ 描画座標  座標変換用 offset
    // 紙の開始位置が0ではないので offsetが必要
    private TYPE_POINT      mPaperScaleOffset   = new TYPE_POINT();

    /**
     * mPaint is the fill used by draw(Canvas) and by the circle draw; its colour is changed by
     * drawEdge(Canvas,int).
     */
    private Paint mPaint;
    /**
     * mPaintEdge is the stroke used only for the outline; drawEdge(Canvas,int) sets its colour on
     * each call.
     */
    private Paint mPaintEdge;

    /**
     * コンストラクタ
     * @param density 密度
     */
    DrawPaper(float density){
        super(density);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);

        mPaintEdge = new Paint();
        mPaintEdge.setStyle(Paint.Style.STROKE);
        mPaintEdge.setColor(Color.BLACK);
    }

    /**
     * 用紙サイズの設定
     */
    public float setPaperRect(TYPE_RECT rect, RectF controlRect){
        // Keeps the caller's rect object itself, not a copy.
        mPaperRealRect = rect;
        // The result is read as: [0] and [1] scaled width and height, [2] scale, [3] and [4] left
        // and top position inside the control.
        float es[] = calculateRectInRect(mPaperRealRect.width(), mPaperRealRect.height(), controlRect.width(), controlRect.height());
        // 紙の矩形
        mPaperScaleRect.set(es[3], es[4],es[3] + es[0], es[4] + es[1]);
        mPaperScaleOffset.set(es[3], es[4]);

        // mScale converts real units to screen units in draw(Canvas,float) and drawEdgeAdjustment.
        mScale = es[2];

        // Resets the fill to white, since drawEdge(Canvas,int) leaves mPaint cyan and draw would
        // otherwise fill the paper cyan.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);

        return mScale;
    }

    /**
     * 用紙サイズの設定
     *
     * @param rect
     * @param scale
     * @param offset
     */
    public void setPaperRect(TYPE_RECT rect, float scale, TYPE_POINT offset ){
        mPaperRealRect = rect;
        mScale = scale;

        // The real rect's own left and top are scaled too. For example, rl=10, scale=2 and
        // offset.px=5 give a scaled left of 25.
        mPaperScaleRect.set(
                (mPaperRealRect.rl) * scale + offset.px,
                (mPaperRealRect.rt) * scale + offset.py,
                mPaperRealRect.rr * scale + offset.px,
                mPaperRealRect.rb * scale + offset.py);

        // The offset is taken from the scaled rect, so it includes both the given offset and the
        // scaled real origin.
        mPaperScaleOffset.set(mPaperScaleRect.rl, mPaperScaleRect.rt);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * 用紙書き込み
     * @param canvas
     */
    public void draw(Canvas canvas){
        // Fills the whole scaled paper with mPaint, which is white unless drawEdge(Canvas,int) ran
        // since the last setPaperRect.
        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb,mPaint);
    }

    /**
     * 写真領域の外側の余白を用紙色で塗る
     * @param canvas
     */
    public void drawEdge(Canvas canvas, TYPE_RECT photoRect){

        // Uses a fresh white paint, so mPaint's colour state does not matter here. The top and
        // bottom bands span the full paper width and the side bands the full height, so the
        // corners are painted twice.
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);

        // 写真の上下左右
        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, photoRect.rt,p);
        canvas.drawRect(mPaperScaleRect.rl, photoRect.rb, mPaperScaleRect.rr, mPaperScaleRect.rb,p);
        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, photoRect.rl, mPaperScaleRect.rb,p);
        canvas.drawRect(photoRect.rr, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb,p);
    }

    public void drawEdgeAdjustment(Canvas canvas, TYPE_RECT photoRect, CollageLayoutData layoutData){
        float rate = layoutData.getVergeData().rate;
        // rate is a percentage of maxWidth, converted to screen units and rounded up. For example,
        // maxWidth 20, mScale 0.5 and rate 50 give 20*0.5*50/100 = 5.
        float adjust = (float)Math.ceil(layoutData.getVergeData().maxWidth * mScale * rate / 100);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);

        // 写真の  adjust を広げる
        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, photoRect.rt + adjust,p);
        // Each band reaches adjust units inside the photo rect, so the white covers that much of
        // the photo's border as well as the margin.
        canvas.drawRect(mPaperScaleRect.rl, photoRect.rb - adjust, mPaperScaleRect.rr, mPaperScaleRect.rb,p);
        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, photoRect.rl + adjust, mPaperScaleRect.rb,p);
        canvas.drawRect(photoRect.rr - adjust, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb,p);
    }

    /**
     * A5用の穴を描画する
     */
    public void drawA5Hole(Canvas canvas, boolean isBack, float cutLength){
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(0xFF, 0xE6, 0xE6, 0xE6));

        // A square sheet is not portrait, so it takes the landscape branch.
        boolean isPortrait = mPaperRealRect.rb - mPaperRealRect.rt > mPaperRealRect.rr - mPaperRealRect.rl;

        // 縦のとき
        if(isPortrait && !isBack){
            // Screen units per real unit. For example, a real height of 800 shown at 400 gives
            // 0.5, so each hole is 21 by 32 and holes are 62 apart.
            float scale = (mPaperScaleRect.rb - mPaperScaleRect.rt) / (mPaperRealRect.rb - mPaperRealRect.rt);
            float width = HOLE_WIDTH * scale;
            float height = HOLE_HEIGHT * scale;

            float startx = mPaperScaleRect.rl + HOLE_LEFT * scale;
            float margin = HOLE_BETWEEN_MARGIN * scale;
            float y = mPaperScaleRect.rt + HOLE_TOP * scale;
            // Draws a fixed 24 holes down the left edge; nothing stops them when they pass the
            // paper bottom.
            for(int i = 0; i < 24; ++i){
                canvas.drawRect(startx, y, startx + width,y + height, p);
                y = (y + height + margin);
            }
        }
        else if(isPortrait && isBack){
            float paperscaleWidth = mPaperScaleRect.width();
            // 裏面 開始は右
            float scale = (mPaperScaleRect.rb - mPaperScaleRect.rt) / (mPaperRealRect.rb - mPaperRealRect.rt);
            float width = HOLE_WIDTH * scale;
            float height = HOLE_HEIGHT * scale;

            // On the back, the column starts from the paper's right edge minus cutLength, which is
            // added unscaled.
            float startx = paperscaleWidth + mPaperScaleRect.rl - cutLength + HOLE_LEFT * scale;
            float margin = HOLE_BETWEEN_MARGIN * scale;
            float y = mPaperScaleRect.rt + HOLE_TOP * scale;
            for(int i = 0; i < 24; ++i){
                canvas.drawRect(startx, y, startx + width,y + height, p);
                y = y + height + margin;
            }
        }
            // 横のとき
        else{
            if(!isBack){
                // In landscape the hole is turned: its width comes from HOLE_HEIGHT and its height
                // from HOLE_WIDTH, and the row runs along the top edge.
                float scale = (mPaperScaleRect.rr - mPaperScaleRect.rl) / (mPaperRealRect.rr - mPaperRealRect.rl);
                float width = HOLE_HEIGHT * scale;
                float height = HOLE_WIDTH * scale;

                float starty = mPaperScaleRect.rt + HOLE_LEFT * scale;
                float margin = HOLE_BETWEEN_MARGIN * scale;
                float x = mPaperScaleRect.rl + HOLE_TOP * scale;
                for(int i = 0; i < 24; ++i){
                    canvas.drawRect(x, starty, x + width,starty + height, p);
                    x = (x + width + margin);
                }
            }
            else{
                // 裏面 開始は下
                float scale = (mPaperScaleRect.rr - mPaperScaleRect.rl) / (mPaperRealRect.rr - mPaperRealRect.rl);
                float width = HOLE_HEIGHT * scale;
                float height = HOLE_WIDTH * scale;

                // Back side: the row sits HOLE_LEFT above the bottom edge, so the hole height is
                // subtracted to get its top.
                float starty = mPaperScaleRect.rb - HOLE_LEFT * scale - height;
                float margin = HOLE_BETWEEN_MARGIN * scale;
                float x = mPaperScaleRect.rl + HOLE_TOP * scale;
                for(int i = 0; i < 24; ++i){
                    canvas.drawRect(x, starty, x + width,starty + height, p);
                    x = (x + width + margin);
                }
            }

        }

    }

	/**
	 * 用紙の中心に、指定サイズの円を描画する
	 * 
	 * @param canvas 描画するキャンバス
	 * @param ss 円の直径（実寸）
	 */
	public void draw(Canvas canvas, float ss){
        // ss is a real diameter, so the radius in screen units is ss*mScale/2.
        float rx = (ss * mScale) / 2.0f;

        canvas.drawCircle(mPaperScaleRect.centerX(), mPaperScaleRect.centerY(), rx , mPaint );
	}
	
	/**
	 * 色を指定して、紙の枠を引く
	 * 
	 * @param canvas 描画するキャンバス
	 * @param c 枠線の色
	 */
	public void drawEdge(Canvas canvas, int c){
		mPaintEdge.setColor(c);
		// This leaves mPaint cyan, which changes the colour of later draw calls until setPaperRect
		// resets it.
		mPaint.setColor(Color.CYAN);
		canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb, mPaintEdge);
	}
	
	/**
	 * 用紙領域をクリップする
	 * @param canvas
	 */
	public void clip(Canvas canvas){
		// Intersects the current clip with the scaled paper; drawing stays limited until the
		// caller restores the canvas.
		canvas.clipRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
	}
	
	/**
	 * 紙の実矩形を適用スケールで スケーリングした時の
	 * 左上点の座標を返す
	 * 
	 * @return
	 */
	public TYPE_POINT getScaleOffset(){
		// Returns the field itself, so changes to it change this object.
		return mPaperScaleOffset;
	}
	
	/**
	 * スケーリングされた紙の矩形を返す
	 * 
	 * @return 用紙サイズ（矩形）
	 */
	public TYPE_RECT getPaperScaleRect(){
		// Returns the field itself; draw, clip and the hole code all read this rect.
		return mPaperScaleRect;
	}
	
	/**
	 * 紙の実サイズを返す
	 * 
	 * @return　実サイズ
	 */
	public TYPE_RECT getPaperRealRect(){
		// Returns the rect given to setPaperRect, not a copy.
		return mPaperRealRect;
	}
}

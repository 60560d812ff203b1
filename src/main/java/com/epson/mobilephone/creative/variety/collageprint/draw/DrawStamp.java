/*
 * Draws a stamp bitmap placed on the paper. The constructor copies the base and paper rects, then
 * sets scale, angle, offset and stroke from the stamp data. After that it applies a stroke, whose
 * result goes to the parent's bitmap, and each new bitmap triggers setBaseRect.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;

/**
 *　@brief　スタンプデータ
 *
 */
public class DrawStamp extends DrawObject {

	private Bitmap  mBitmap;

    /**
     * コンストラクタ
     */
    public DrawStamp(float density, TYPE_RECT baseRect, TYPE_RECT paperRect, float paperScale, LayoutStampData stampData, Bitmap bitmap){
        super(density);

        // Copies the values, so later changes to the caller's rects do not reach the stamp.
        mBorderlessRect.set(baseRect.rl, baseRect.rt, baseRect.rr, baseRect.rb);
        mPaperRect.set(paperRect.rl, paperRect.rt, paperRect.rr, paperRect.rb);

        // 実際に表示するbitmap
        mBitmap = bitmap;

        setScale(paperScale);

        // スタンプ情報を使って設定する
        setEditAngle(stampData.getAngle());
        setEditScale(stampData.getScale());
        setEditMoveSV(stampData.getOffset());
        setEditStroke(stampData.getStrokeThickness());
        setEditStrokeColor(stampData.getStrokeColor());

        setBitmapStroke(stampData.getStrokeThickness(), stampData.getStrokeColor());
    }

    /**
     * Bitmap適用
     * @param bitmap 画像
     */
    @Override
    public void setBitmap(Bitmap bitmap){
        super.setBitmap(bitmap);
        setBaseRect();
    }

    @Override
    public void setBitmapStroke(float thickness, int strokeColor){
        if(thickness > 0) {
            // rw is the longer side and dw is rw divided by the factor, truncated. The stroke
            // width grows linearly with thickness and equals (rw-dw)/2 at thickness 50.
            int rw = Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            int dw = (int) ((float) rw / 1.1851852f);

            float strokeWidth;
            strokeWidth = (thickness / 50.0f) * (rw - dw) / 2;

            Bitmap bitmap = StrokeUtils.imageByApplyingStroke(mBitmap, strokeColor, strokeWidth, thickness);

            // The stroked result goes to the parent while mBitmap stays the unstroked source, so
            // repeated calls do not stack strokes.
            setBitmap(bitmap);
        }
        else{
            setBitmap(mBitmap);
        }
    }

    public void setEditBitmap(Bitmap bitmap){
        // Only replaces the source; the stroke is redrawn from it at the next setBitmapStroke
        // call.
        mBitmap = bitmap;
    }
}

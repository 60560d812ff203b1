/*
 * Image slot data that keeps an original bitmap, an edited bitmap, and the move, rotation and
 * scale of the edit, overriding the bitmap accessors of LayoutImageData. The edited bitmap is
 * handed over only once: getBitmapEdit returns it and clears the field. A second call without a
 * new setBitmapEdit therefore returns null.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.graphics.Bitmap;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;

/**
 * イメージ画像
 */
public class LayoutCustomImageData extends LayoutImageData
{
    Bitmap           mBitmapOriginal;                   // オリジナル画像
    Bitmap           mBitmapEdit;                       // 編集後の画像
    
    /**
     * Created in the constructor so that setEditMove can write into it at once.
     */
    TYPE_POINT      mEditMove;                         // 編集の移動
    /**
     * Angle and scale stay 0 until their setters run, because the constructor does not set them.
     */
    float            mEditAngle;                        // 編集の回転
    float            mEditScale;                        // 編集の拡大縮小
    public LayoutCustomImageData()
    {
        mEditMove       = new TYPE_POINT();
    }
    
    // ============================================================
    // オリジナル画像の設定
    // ============================================================
    @Override
    public void setBitmapOriginal(Bitmap p_bitmapOri)
    {
        mBitmapOriginal = p_bitmapOri;
    }
    
    // ============================================================
    // Editの回転設定
    // ============================================================
    public void setEditAngle(float p_editAngle)
    {
        mEditAngle = p_editAngle;
    }
    
    // ============================================================
    // Edit拡大設定
    // ============================================================
    public void setEditScale(float p_editScale)
    {
        mEditScale = p_editScale;
    }
    
    // ============================================================
    // Edit移動設定
    // ============================================================
    public void setEditMove(float p_OffsetX, float p_OffsetY)
    {
        mEditMove.set(p_OffsetX, p_OffsetY);
    }
    
    // ===========================================================
    // 編集後のビットマップのセット
    // ===========================================================
    @Override
    public void setBitmapEdit(Bitmap p_bitmapEdit)
    {
        mBitmapEdit = p_bitmapEdit;
    }
    
    // ===========================================================
    // 編集後のビットマップの取得
    // ===========================================================
    @Override
    public Bitmap getBitmapEdit()
    {
        Bitmap  bitmap;
        
        bitmap      = mBitmapEdit;
        // Clearing the field drops this object's reference to the bitmap. setBitmapEdit must be
        // called again before the next read returns anything.
        mBitmapEdit = null;
        return bitmap;
    }
}

/*
 * Records the result of cropping one image: frame size as a percentage, offset, rotation angle,
 * scale and a mask id. A new instance starts from init's neutral values. The copy constructor
 * builds new size and point objects, so edits to the copy do not reach the source. Setters that
 * take an object keep that object itself, while setters that take numbers change the object
 * already held.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;

/**
 * クロップした結果の情報
 */
public class LayoutCropEdit
{
    /**
     * init sets this to 100 by 100, the full frame.
     */
    TYPE_SIZE       mCropFrameRate;                         // クロップした結果の比率%
    TYPE_POINT     mCropOffset;                            // クロップした結果のオフセット
    float           mCropAngle;                             // クロップした結果の回転角度
    float           mCropScale;                             // クロップした結果の拡大率
    String          mCropMaskId;                            // マスクのID
    
    // ===========================================================
    // クロップデータ初期化
    // ===========================================================
    LayoutCropEdit()
    {
        init();
    }
    
    // ===========================================================
    // クロップデータコピー
    // ===========================================================
    LayoutCropEdit(LayoutCropEdit p_layoutCropData)
    {
        // A null source falls back to the same defaults as the no-argument constructor.
        if(p_layoutCropData != null)
        {
            // Width and height are copied from the source frame rate.
            mCropFrameRate = new TYPE_SIZE(p_layoutCropData.mCropFrameRate.sw,p_layoutCropData.mCropFrameRate.sh);
            mCropOffset    = new TYPE_POINT(p_layoutCropData.mCropOffset.px,p_layoutCropData.mCropOffset.py);
            mCropAngle     = p_layoutCropData.mCropAngle;
            mCropScale     = p_layoutCropData.mCropScale;
            // The source's mask id must be non-null here, because new String(null) throws
            // NullPointerException.
            mCropMaskId    = new String(p_layoutCropData.mCropMaskId);
        }
        else
        {
            init();
        }
    }
    
    // ===========================================================
    // データ初期化
    // ===========================================================
    private void init()
    {
        // Neutral crop: full 100% frame, no offset, no rotation, a scale of 1 and an empty mask
        // id.
        mCropFrameRate = new TYPE_SIZE((float)100.0, (float)100.0);
        mCropOffset    = new TYPE_POINT(0, 0);
        mCropAngle     = 0.0f;
        mCropScale     = 1.0f;
        mCropMaskId    = "";
    }
    
    // ===========================================================
    // クロップした結果の幅の取得
    // ===========================================================
    public TYPE_SIZE getCropFrameRate()
    {
        return mCropFrameRate;
    }
    
    // ===========================================================
    // クロップした結果の幅の設定
    // ===========================================================
    public void setCropFrameRate(TYPE_SIZE p_cropWidth)
    {
        // Keeps the given object, so later changes the caller makes through it also change this
        // crop.
        mCropFrameRate = p_cropWidth;
    }
    
    // ===========================================================
    // クロップした結果の幅の設定
    // ===========================================================
    public void setCropFrameRate(float p_rateWidth, float p_rateHedit)
    {
        // Writes into the held object in place. If that object came from
        // setCropFrameRate(TYPE_SIZE), the caller's object changes too.
        mCropFrameRate.set(p_rateWidth, p_rateHedit);
    }
    
    // ===========================================================
    // クロップ結果のオフセットの位置の取得
    // ===========================================================
    public TYPE_POINT getCropOffset()
    {
        return mCropOffset;
    }
    
    // ===========================================================
    // クロップ結果のオフセットの位置の設定
    // ===========================================================
    public void setCropOffset(TYPE_POINT p_cropOffset)
    {
        // Stores the reference, just as setCropFrameRate(TYPE_SIZE) does.
        mCropOffset = p_cropOffset;
    }
    public void setCropOffset(float p_X, float p_Y)
    {
        // Changes the held point in place rather than replacing it.
        mCropOffset.set(p_X,p_Y);
    }
    
    
    // ===========================================================
    // クロップ結果の回転角度の取得
    // ===========================================================
    public float getCropAngle()
    {
        return mCropAngle;
    }
    
    // ===========================================================
    // クロップ結果の回転角度の設定
    // ===========================================================
    public void setCropAngle(float p_cropAngle)
    {
        mCropAngle = p_cropAngle;
    }
    
    // ===========================================================
    // クロップ結果の拡大の取得
    // ===========================================================
    public float getCropScale()
    {
        return mCropScale;
    }
    
    // ===========================================================
    // クロップ結果の拡大の設定
    // ===========================================================
    public void setCropScale(float p_cropScale)
    {
        mCropScale = p_cropScale;
    }
    
    // ===========================================================
    // クロップ's マスクのID取得
    // ===========================================================
    public String getCropMaskId()
    {
        return mCropMaskId;
    }
    
    // ===========================================================
    // クロップ's マスクのID設定
    // ===========================================================
    public void setCropMaskId(String p_cropMaskId)
    {
        mCropMaskId = p_cropMaskId;
    }
}

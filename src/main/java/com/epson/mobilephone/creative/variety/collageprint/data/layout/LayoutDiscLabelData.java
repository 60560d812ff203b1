/*
 * Holds the inner and outer size of a disc label ring and converts each to pixels. The copy
 * constructor takes both values from another instance. The pixel getters scale the stored values
 * without changing them.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

/**
 * DISCのラベル関係
 */
public class LayoutDiscLabelData
{
    public LayoutDiscLabelData()
    {
    }
    
    public LayoutDiscLabelData(LayoutDiscLabelData p_data)
    {
        // The source must be non-null; reading a field of null throws NullPointerException.
        this.mInner = p_data.mInner;
        this.mOuter = p_data.mOuter;
    }
    
    float       mInner;                 // ドーナツの内側
    float       mOuter;                 // ドーナツの外側
    
    // ============================================================
    // 内径の取得
    // ============================================================
    public float getInner()
    {
        return mInner;
    }
    
    // ============================================================
    // 内径の取得
    // ============================================================
    public float getInnerPixel()
    {
        // Divides by 25.4 and multiplies by 360, so a stored 12.7 gives 180 and 25.4 gives 360.
        return ((float)mInner / (float)25.4 * (float)360.0);
    }
    
    // ============================================================
    // 内径の設定
    // ============================================================
    public void setInner(float p_inner)
    {
        mInner = p_inner;
    }
    
    // ============================================================
    // 外径の取得
    // ============================================================
    public float getOuter()
    {
        return mOuter;
    }
    
    // ============================================================
    // 外径の取得
    // ============================================================
    public float getOuterPixel()
    {
        // Uses the same scaling as getInnerPixel; for example, 50.8 gives 720.
        return ((float)mOuter / (float)25.4 * (float)360.0);
    }
    
    // ============================================================
    // 外径の設定
    // ============================================================
    public void setOuter(float p_outer)
    {
        mOuter = p_outer;
    }
}

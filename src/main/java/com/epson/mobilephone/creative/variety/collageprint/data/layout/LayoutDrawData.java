/*
 * Base data for one drawn element: a random UUID id, a type string, angle, scale, text stroke
 * settings and an offset. clone copies the element with its own offset point. loadBitmap reads a
 * thumbnail through CollageImageLoader and tries each known extension when the file name has none.
 * The offset is a single point object that setOffset writes into rather than replaces, so
 * getOffset hands out the live point.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.util.UUID;

/**
 * 描画要素データクラス
 */
public class LayoutDrawData implements CollagePrint.CollageStatusCode, Cloneable
{

    String                  mId;                    // 各要素のUUID
    String                  mObjectType;            // 描画要素の種類
    float                   mAngle;                 // 描画要素の角度
    float                   mScale;                 // 描画要素のスケール
    float                   strokeThickness;        // 文字の縁取りサイズ
    int                     strokeColor;            // 文字の縁取り色
    TYPE_POINT             mOffset;                // 描画要素のオフセット
    /**
     * loadBitmap tries these extensions in order: ".png" first, then ".jpg".
     */
    String[]                mExtTable;              // Fileの拡張子のリスト



    // ===========================================================
    // コンストラクタ
    // ===========================================================
    LayoutDrawData()
    {
        // The constructor is package-private, so new elements are made inside this package or
        // through subclasses.
        mId             = "";
        mObjectType     = "";
        mOffset         = new TYPE_POINT();
        mExtTable       = new String[]{".png",".jpg"};
        // Each new element gets a fresh random UUID, which replaces the empty string set above.
        mId             = UUID.randomUUID().toString();
        mAngle          = 0;
        mScale          = 1.0f;
        strokeThickness = 0f;
        // The default stroke colour is an opaque grey in ARGB form, and the stroke thickness
        // starts at 0.
        strokeColor     = 0xFF999999;
        mOffset.set(0, 0);
    }

    // ===========================================================
    // 複製
    // ===========================================================
    @Override
    public LayoutDrawData clone()
    {
        LayoutDrawData      pNewData = null;

        try
        {
            // super.clone copies fields shallowly, so mId and mExtTable stay shared with the
            // source. A clone keeps the same id until setId is called.
            pNewData         = (LayoutDrawData)super.clone();
            // Gives the clone its own point, so moving one element does not move the other.
            pNewData.mOffset = mOffset.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Because the class implements Cloneable, Object.clone does not throw here; if it did,
            // null would be returned.
            e.printStackTrace();
        }

        return pNewData;
    }
    // ===========================================================
    // 要素タイプを設定
    // ===========================================================
    public void setObjectType(String p_objectType)
    {
        mObjectType = p_objectType;
    }
    // ===========================================================
    // 要素新しいIDを設定
    // ===========================================================
    public void setId(String p_newId)
    {
        mId = p_newId;
    }

    // ===========================================================
    // 角度設定
    // ===========================================================
    public void setAngle(float p_angle)
    {
        mAngle = p_angle;
    }

    // ===========================================================
    // 角度取得
    // ===========================================================
    public float getAngle()
    {
        return mAngle;
    }

    // ===========================================================
    // 拡大設定
    // ===========================================================
    public void setScale(float p_scale)
    {
        mScale = p_scale;
    }

    // ===========================================================
    // 拡大取得
    // ===========================================================
    public float getScale()
    {
        return mScale;
    }

    // ===========================================================
    // 文字の縁取りサイズ
    // ===========================================================
    public float getStrokeThickness() {
        return strokeThickness;
    }
    public void setStrokeThickness( float thickness ) {
        this.strokeThickness = thickness;
    }
    // ===========================================================
    // 文字の縁取り色
    // ===========================================================
    public int getStrokeColor() {
        return strokeColor;
    }
    public void setStrokeColor( int color ) {
        this.strokeColor = color;
    }

    // ===========================================================
    // geter/seter/
    // ===========================================================
    public void setOffset(float p_x, float p_y)
    {
        // Copies the coordinates into the held point, keeping the same object that getOffset
        // returned earlier.
        mOffset.px = p_x;
        mOffset.py = p_y;
    }

    public void setOffset(TYPE_POINT p_offset)
    {
        mOffset.px = p_offset.px;
        mOffset.py = p_offset.py;
    }

    public TYPE_POINT getOffset()
    {
        // Returns the live point, so changes made to it move this element.
        return mOffset;
    }

    public String getId()
    {
        return mId;
    }

    // ===========================================================
    // Bitmap
    // ===========================================================
    public Bitmap loadBitmap(Context p_context, String p_fileName, String p_resourceType,
                             String p_buildId, int p_targetSize, CollageCache p_COLLAGE_CACHE,
                             int p_sample)
    {
        Bitmap               pBitmap = null;

        // 自分の拡張子が残っていればそれを付け足す
        // 残っていなければファイルの末尾の拡張子を予測し付け足す
        boolean             Isfind  = false;
        for( int i=0; i< mExtTable.length; i++ )
        {
            // The check finds an extension anywhere in the name and is case-sensitive, so "a.png"
            // counts but "A.PNG" does not.
            if( p_fileName.lastIndexOf( mExtTable[i] ) > -1)
                Isfind = true;
        }

        // すでに拡張子あり
        if( Isfind )
        {
            pBitmap = CollageImageLoader.getThumbnail(p_context,
                                                      p_fileName,
                                                      "",
                                                      p_buildId,
                                                      p_targetSize,
                                                      p_COLLAGE_CACHE,
                                                      p_sample);
        }
        else
        {
            // 得られたBitmapがnullでない場合、拡張子が画像データと一致しているので
            // テーブルからループから抜ける。
            for( int i=0; i< mExtTable.length; i++ )
            {
                // For example, "photo" is tried as "photo.png" and, if that yields null, as
                // "photo.jpg". When both fail, the method returns null.
                pBitmap = CollageImageLoader.getThumbnail(p_context,
                                                          (p_fileName + mExtTable[i]),
                                                          "",
                                                          p_buildId,
                                                          p_targetSize,
                                                          p_COLLAGE_CACHE,
                                                          p_sample);
                if( pBitmap != null )
                {
                    break;
                }
            }
        }

        return pBitmap;
    }
}

/*
 * Holds one collage image in two bitmap variants, normal and apf, each kept as an unstroked edit
 * source plus a stroked result. The constructor copies the borderless and paper rects into the
 * superclass and applies the angle, scale and offset from the image data. It then builds the
 * stroked bitmaps. setEditBitmap and setEditBitmapApf only replace the sources, so setBitmapStroke
 * or setBitmapStrokeApf must run afterwards before the drawn bitmap changes. drawObject picks a
 * variant and passes it to the superclass drawing.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;

public class DrawImage extends DrawObject
{
    String LOGTAG = "DrawImage";

    private Bitmap mEditBitmap;
    private Bitmap mEditBitmapApf;
    Bitmap mBitmapApf;


    public DrawImage( float scale, TYPE_RECT borderlessRect, TYPE_RECT paperRect,float initScale, LayoutImageData imageData, Bitmap pfBitmap, Bitmap apfBitmap)
    {
        super(scale);

        // Copies the coordinates into the superclass rects instead of keeping the caller's
        // objects.
        super.mBorderlessRect.set(borderlessRect.rl, borderlessRect.rt, borderlessRect.rr, borderlessRect.rb);
        super.mPaperRect.set(paperRect.rl, paperRect.rt, paperRect.rr, paperRect.rb);

        setScale(initScale);

        //最初の位置合わせ
        setEditAngle(imageData.getAngle());
        setEditScale(imageData.getScale());
        setEditMoveSV(imageData.getOffset());

        // The edit sources must be assigned before the setBitmapStroke calls below, which read
        // them.
        mEditBitmap = pfBitmap;
        mEditBitmapApf = apfBitmap;

        setEditStroke(imageData.getStrokeThickness());
        setEditStrokeColor(imageData.getStrokeColor());

        setBitmapStroke(imageData.getStrokeThickness(), imageData.getStrokeColor());
        setBitmapStrokeApf(imageData.getStrokeThickness(), imageData.getStrokeColor());

        mKeyT = imageData.getCustomImageThumbnailName();
        mKeyA = imageData.getCustomImageThumbnailNameApf();
    }

    @Override
    public void setBitmap(Bitmap mbitmap)
    {
        super.setBitmap(mbitmap);
        // setBaseRect runs after every setBitmap, including the stroked bitmap set by
        // setBitmapStroke; setBitmapApf does not call it.
        setBaseRect();
    }


    String mKeyT;
    public String getKeyT()
    {
        return mKeyT;
    }

    String mKeyA;
    public String getKeyA()
    {
        return mKeyA;
    }

    public Bitmap getBitmapApf() {
        return mBitmapApf;
    }

    public void setBitmapApf(Bitmap mbitmap) {
        mBitmapApf = mbitmap;
    }

    public void drawObject(Canvas canvas, boolean isApf)
    {
        Bitmap bitmap;
        if( isApf)
        {
            bitmap = mBitmapApf;
        }
        else
        {
            bitmap = mBitmap;
        }
        drawObject(canvas, bitmap);
    }

    // The stroke width is derived from the larger side of the edit bitmap; no stroke keeps the bitmap as is
    @Override
    public void setBitmapStroke(float strokeThickness, int strokeColor)
    {
        if(strokeThickness > 0.0f)
        {
            int editBitmapSize = Math.max(mEditBitmap.getWidth(), mEditBitmap.getHeight());
            // Example: a 1000-pixel edit bitmap gives 1000/1.1851852 = 843.75, truncated to 843,
            // leaving 157; thickness 50 yields 157/2 = 78.5, thickness 25 yields 39.25.
            float stroke = strokeThickness / 50.0f * (editBitmapSize - (int)(editBitmapSize / 1.1851852f)) / 2.0f;
            Bitmap strokeBitmap = StrokeUtils.imageByApplyingStroke(mEditBitmap, strokeColor, stroke, strokeThickness);

            setBitmap(strokeBitmap);
        }
        else
        {
            setBitmap(mEditBitmap);
        }
    }

    public void setBitmapStrokeApf(float strokeThickness, int strokeColor)
    {
        if(strokeThickness > 0.0f)
        {
            int editBitmapSize = Math.max(mEditBitmapApf.getWidth(), mEditBitmapApf.getHeight());
            // Same formula on the apf source, so each variant's stroke scales with its own largest
            // side.
            float stroke = strokeThickness / 50.0f * (editBitmapSize - (int)(editBitmapSize / 1.1851852f)) / 2.0f;
            Bitmap strokeBitmap = StrokeUtils.imageByApplyingStroke(mEditBitmapApf, strokeColor, stroke, strokeThickness);

            setBitmapApf(strokeBitmap);
        }
        else
        {
            setBitmapApf(mEditBitmapApf);
        }
    }

    public void setEditBitmap(Bitmap bitmap)
    {
        // Only swaps the source; nothing shown changes until setBitmapStroke is called again.
        mEditBitmap = bitmap;
    }

    public void setEditBitmapApf(Bitmap bitmap)
    {
        mEditBitmapApf = bitmap;
    }

    public void updateKeys(LayoutImageData imageData)
    {
        // Re-reads both key names from the image data, for use after that data changes.
        mKeyT = imageData.getCustomImageThumbnailName();
        mKeyA = imageData.getCustomImageThumbnailNameApf();
    }

}

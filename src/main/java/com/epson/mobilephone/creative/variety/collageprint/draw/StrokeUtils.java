/*
 * Builds outline effects for bitmaps. imageByApplyingStroke stamps colour-tinted copies of an
 * image around a circle, then draws the untinted image over them. The result keeps the source
 * size, so copies shifted past the edges are clipped; addPaddingToBitmap can centre an image on a
 * larger transparent canvas first to leave room for the outline.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

public class StrokeUtils {
    public static Bitmap imageByApplyingStroke(Bitmap original, final int color, final float radius, final float strokeSteps) {
        float width;
        float height;
        float dst_left;
        float dst_top;
        // A negative radius clamps to 0, so every copy then lands exactly under the original.
        final float strokeWidth = Math.max(radius, 0f);

        int blurImageWidth = original.getWidth();
        int blurImageHeight = original.getHeight();
        Bitmap blurImage = Bitmap.createBitmap(blurImageWidth, blurImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurImage);
        width = blurImageWidth / 2.0f;
        height = blurImageHeight / 2.0f;
        RectF dst_rect = new RectF(width - width, height - height, width + width, height + height);

        // This is the angle between copies: 8 steps gives 2π/8 = π/4, one copy every 45 degrees. A
        // zero or negative step count gives 1, but the loop below then runs no times.
        final float strokeDelta = (float)(Math.PI * 2 / (strokeSteps > 0 ? strokeSteps : Math.PI * 2));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps each pixel's alpha but replaces its colour, so each copy is a solid
        // silhouette in the stroke colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));   // mode SRC_IN
        float delta;
        for (float theta = 0; theta < strokeSteps; theta++) {
            delta = theta * strokeDelta;
            // With radius 3 and theta 0, the copy's centre moves from (w/2, h/2) to (w/2 + 3,
            // h/2).
            dst_left = (float) (width + Math.cos(delta) * strokeWidth);
            dst_top = (float) (height + Math.sin(delta) * strokeWidth);
            RectF strokeRect = new RectF(dst_left - width, dst_top - height, dst_left + width, dst_top + height);
            canvas.drawBitmap(original, null, strokeRect, paint);
        }
        // The filter is cleared so the final draw, on top of the copies, shows the original
        // colours.
        paint.setColorFilter(null);
        canvas.drawBitmap(original, null, dst_rect, paint);
        return blurImage;
    }

    public static Bitmap addPaddingToBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizeBitmap);
        // Integer division centres the image: 100 px in 120 gives dx 10. A smaller target gives a
        // negative offset, which crops both sides.
        int dx = (bitmapWidth - bmp.getWidth()) / 2;
        int dy = (bitmapHeight - bmp.getHeight()) / 2;
        canvas.drawBitmap(bmp, dx, dy, new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizeBitmap;
    }
}

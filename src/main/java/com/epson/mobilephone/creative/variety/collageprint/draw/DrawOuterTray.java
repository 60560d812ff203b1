/*
 * Draws the paper area as a light-gray rectangle with a tray illustration on top, and can clip a
 * canvas to that area. setPaperRect must run first: it maps the paper rectangle from layout units
 * to canvas coordinates and sets mScale. draw, drawBitmap and clip then read that scaled
 * rectangle.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;

public class DrawOuterTray extends DrawObject {

    private TYPE_RECT mPaperRealRect = new TYPE_RECT();

    private final TYPE_RECT mPaperScaleRect = new TYPE_RECT();

    private final TYPE_POINT mPaperScaleOffset = new TYPE_POINT();

    private final Paint mPaint = new Paint();

    private TYPE_RECT mFrameRect;

    DrawOuterTray(float density) {
        super(density);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(EpApp.getAppContext(), R.color.light_gray));

    }

    // 用紙枠を設定
    public void setPaperRect(TYPE_RECT paper_rect, float scale, TYPE_POINT offset, LayoutPhotoData layoutdata) {

        // mScale is set before SV is used below, so mFrameRect ends up in the same scaled units.
        // Example: scale 2 and offset (10,20) map a left of 5 to 20 and a top of 5 to 30.
        mPaperRealRect = paper_rect;
        mScale = scale;

        float paper_left = mPaperRealRect.rl * scale + offset.px;
        float paper_top = mPaperRealRect.rt * scale + offset.py;
        float paper_right = mPaperRealRect.rr * scale + offset.px;
        float paper_bottom = mPaperRealRect.rb * scale + offset.py;

        mPaperScaleRect.set(paper_left, paper_top, paper_right, paper_bottom);
        // オフセットを登録
        mPaperScaleOffset.set(mPaperScaleRect.rl, mPaperScaleRect.rt);

        mFrameRect = new TYPE_RECT(0, 0, SV(layoutdata.clip_size.sw), SV(layoutdata.clip_size.sh));
    }

    public void draw(Canvas canvas) {

        canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb, mPaint);

        drawBitmap(canvas);

    }

    public void drawBitmap(Canvas canvas) {

        // The illustration is decoded from resources on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(EpApp.getAppContext().getResources(), R.drawable.id_card_tray_illustration);

        mDrawRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        mMatrix.reset();

        float pw, ph;

        pw = mPaperScaleRect.width();
        ph = mPaperScaleRect.height();

        float magnify;
        // Uniform fit inside the paper: a 300x200 paper and a 600x300 image give min(0.5, 0.667) =
        // 0.5, so the image is drawn at 300x150.
        magnify = Math.min(pw / mDrawRect.width(), ph / mDrawRect.height());

        mMatrix.postScale(magnify, magnify);
        mMatrix.mapRect(mDrawRect);

        // 位置合わせ
        float px = mPaperScaleRect.rl;
        float py = mPaperScaleRect.rt;

        // The scaled image is anchored at the paper's top-left instead of being centered, so any
        // leftover space lies to the right or at the bottom.
        mMatrix.postTranslate(px, py);

        canvas.drawBitmap(bitmap, mMatrix, null);

    }

    public void clip(Canvas canvas) {

        // Later drawing is limited to the scaled paper rectangle until the canvas state is
        // restored.
        canvas.clipRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
    }
}

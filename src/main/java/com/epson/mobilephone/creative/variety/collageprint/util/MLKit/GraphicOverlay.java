/*
 * A View that draws Graphic objects over a picture of imageWidth x imageHeight placed fit-center
 * inside it. Producers call setImageSourceInfo, add and clear, which change the list or the sizes
 * under one lock and then call postInvalidate; postInvalidate may be called from any thread.
 * onDraw walks the list under the same lock, and each Graphic asks getImageRect where the picture
 * sits in view coordinates.
 */
package com.epson.mobilephone.creative.variety.collageprint.util.MLKit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 検出結果 (Graphic) を、同じ大きさで重ねたプレビュー画像に合わせて描くビュー。
 * 画像はビューの中央に縦横比を保って収める (ImageView の fitCenter と同じ配置)。
 */
public class GraphicOverlay extends View {

    /**
     * Guards the graphics list and, in setImageSourceInfo, the image size.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;

    /**
     * オーバーレイに描くもの。座標は画像の座標で持ち、描くときにビューの座標へ変換する。
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** 画像が描かれる範囲 (ビューの座標) */
        public RectF getImageRect() {
            return overlay.getImageRect();
        }
    }

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 描いているものをすべて消す */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /** 検出に使う画像の大きさ */
    public void setImageSourceInfo(int imageWidth, int imageHeight) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }
        postInvalidate();
    }

    private RectF getImageRect() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Until an image size is set, the whole view is used as the image area.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new RectF(0, 0, viewWidth, viewHeight);
        }
        // Example: a 1080x1920 view with a 3000x4000 image gives scales 0.36 and 0.48; the smaller
        // one, 0.36, yields a 1080x1440 area at left 0 and top 240.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float width = imageWidth * scale;
        float height = imageHeight * scale;
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                // Graphics are drawn in the order they were added, so later ones cover earlier
                // ones.
                graphic.draw(canvas);
            }
        }
    }
}

/*
 * Runs ML Kit's selfie segmenter on one bitmap and turns the returned confidence mask into a
 * colored bitmap that is added to the overlay. The alpha of each pixel is the background share, or
 * the person share for CUSTOM_IMAGE_OBJECT, and the color comes from the constructor.
 * SegmentationGraphic stretches that bitmap over the overlay's image area. The listener then gets
 * SEGMENTER true on success or false on failure.
 */
package com.epson.mobilephone.creative.variety.collageprint.util.MLKit.segmenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.GraphicOverlay;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.ImageProcessorBase;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.MLKitProcessedResultListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 写真の人物と背景を分け、背景の部分を指定色で塗ったマスクをオーバーレイに描く。
 * 塗る濃さは背景である確からしさ (1 - 人物の確からしさ) で、境目はなめらかになる。
 * オーバーレイと写真を重ねると背景がその色に置き換わる。
 * CUSTOM_IMAGE_OBJECT のときだけは人物の部分を塗る。結果は SEGMENTER として通知する。
 */
public class SegmentationProcessor extends ImageProcessorBase<SegmentationMask> {

    private final Segmenter segmenter;
    /**
     * Color.rgb makes this opaque, and only its RGB part is used; the per-pixel alpha comes from
     * the mask.
     */
    private final int mColor;
    private final CollagePrint.CollageSegmentationMenu mMenu;
    private MLKitProcessedResultListener mListener;

    /**
     * @param red   塗る色 R
     * @param green 塗る色 G
     * @param blue  塗る色 B
     * @param menu  用途
     */
    public SegmentationProcessor(int red, int green, int blue, CollagePrint.CollageSegmentationMenu menu) {
        mColor = Color.rgb(red, green, blue);
        mMenu = menu;
        // SINGLE_IMAGE_MODE treats each bitmap on its own, with no smoothing across successive
        // frames.
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                .build();
        segmenter = Segmentation.getClient(options);
    }

    /**
     * This listener receives the SEGMENTER results.
     */
    public void setFaceDetectResultListener(MLKitProcessedResultListener listener) {
        mListener = listener;
    }

    @Override
    public void stop() {
        super.stop();
        segmenter.close();
    }

    @Override
    protected Task<SegmentationMask> detectInImage(InputImage image) {
        return segmenter.process(image);
    }

    @Override
    protected void onSuccess(SegmentationMask mask, GraphicOverlay graphicOverlay) {
        // Adds the graphic without clearing the overlay, so masks from earlier runs stay drawn
        // underneath until clear is called.
        graphicOverlay.add(new SegmentationGraphic(graphicOverlay, toColorMask(mask)));
        if (mListener != null) {
            mListener.processFinishedCallback(MLKitProcessedResultListener.Processor.SEGMENTER, true);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        e.printStackTrace();
        if (mListener != null) {
            mListener.processFinishedCallback(MLKitProcessedResultListener.Processor.SEGMENTER, false);
        }
    }

    /** マスクの確からしさを、塗る色の不透明度に変えたビットマップ */
    private Bitmap toColorMask(SegmentationMask mask) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        ByteBuffer buffer = mask.getBuffer();
        // Rewinding matters because asFloatBuffer starts at the buffer's current position; index 0
        // must be the first pixel.
        buffer.rewind();
        // Holds one float per pixel in native byte order, each the confidence that the pixel
        // belongs to the person.
        FloatBuffer confidences = buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
        boolean paintObject = mMenu == CollagePrint.CollageSegmentationMenu.CUSTOM_IMAGE_OBJECT;

        int[] colors = new int[width * height];
        int rgb = mColor & 0x00ffffff;
        for (int i = 0; i < colors.length; i++) {
            // Clamping keeps the value in 0..1 so the alpha below stays within 0..255 and cannot
            // spill into the color bits.
            float foreground = Math.max(0f, Math.min(1f, confidences.get(i)));
            float coverage = paintObject ? foreground : 1f - foreground;
            // Example: a foreground of 0.8 gives coverage 0.2 and alpha round(51) = 51 normally,
            // or 204 for CUSTOM_IMAGE_OBJECT; RGB is always the chosen color.
            colors[i] = (Math.round(coverage * 255f) << 24) | rgb;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /** マスクを画像の範囲に合わせて描く */
    private static class SegmentationGraphic extends GraphicOverlay.Graphic {
        private final Bitmap mMask;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        SegmentationGraphic(GraphicOverlay overlay, Bitmap mask) {
            super(overlay);
            mMask = mask;
        }

        @Override
        public void draw(Canvas canvas) {
            // The null source rect takes the whole mask, and the image rect sets its size and
            // position to match the fit-center picture whatever the mask's own resolution; the
            // filter flag smooths the edges when the mask is enlarged.
            canvas.drawBitmap(mMask, null, getImageRect(), mPaint);
        }
    }
}

/*
 * Wraps an ML Kit face detector and reduces each result to a yes-or-no for the listener. The
 * constructor picks the fast or the accurate mode and sets the minimum face size. Images arrive
 * through the base class's processBitmap. This class draws nothing on the overlay, and stop closes
 * the detector.
 */
package com.epson.mobilephone.creative.variety.collageprint.util.MLKit.facedetector;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.GraphicOverlay;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.ImageProcessorBase;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.MLKitProcessedResultListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

/**
 * 写真に顔があるかを調べる。結果は FACE_DETECT として通知する (顔が1つ以上: true)。
 */
public class FaceDetectorProcessor extends ImageProcessorBase<List<Face>> {

    /** 顔の幅が画像の幅のこの割合以上のものを顔とする */
    private static final float MIN_FACE_SIZE = 0.1f;

    /**
     * One client is created in the constructor and is closed only in stop.
     */
    private final FaceDetector detector;
    private MLKitProcessedResultListener mListener;

    /**
     * @param context  コンテキスト
     * @param fastMode true: 高速モード (すでに処理した写真やカスタム画像の再処理)
     *                 false: 精度優先モード (新しく選んだ写真)
     */
    public FaceDetectorProcessor(Context context, boolean fastMode) {
        // setMinFaceSize takes the head width as a share of the image width; 0.1 on a 1000 px wide
        // image means heads about 100 px wide or larger.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(fastMode
                        ? FaceDetectorOptions.PERFORMANCE_MODE_FAST
                        : FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(MIN_FACE_SIZE)
                .build();
        detector = FaceDetection.getClient(options);
    }

    public void setFaceDetectResultListener(MLKitProcessedResultListener listener) {
        mListener = listener;
    }

    @Override
    public void stop() {
        // The flag is set before close so that results arriving after the detector closes are
        // dropped by the base class.
        super.stop();
        detector.close();
    }

    @Override
    protected Task<List<Face>> detectInImage(InputImage image) {
        return detector.process(image);
    }

    @Override
    protected void onSuccess(List<Face> faces, GraphicOverlay graphicOverlay) {
        if (mListener != null) {
            // The value is true when at least one face passed the size limit; the overlay is not
            // used.
            mListener.processFinishedCallback(MLKitProcessedResultListener.Processor.FACE_DETECT, !faces.isEmpty());
        }
    }

    @Override
    protected void onFailure(Exception e) {
        e.printStackTrace();
        // Failures also report false, so the listener cannot tell an error from a photo without
        // faces.
        if (mListener != null) {
            mListener.processFinishedCallback(MLKitProcessedResultListener.Processor.FACE_DETECT, false);
        }
    }
}

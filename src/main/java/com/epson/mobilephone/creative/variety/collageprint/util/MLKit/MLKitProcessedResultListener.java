package com.epson.mobilephone.creative.variety.collageprint.util.MLKit;

/**
 * 顔検出・背景領域抽出の処理結果の通知先
 */
public interface MLKitProcessedResultListener {

    /**
     * 結果を通知した処理
     */
    enum Processor {
        /** 顔検出 (FaceDetectorProcessor) */
        FACE_DETECT,
        /** 人物と背景の領域抽出 (SegmentationProcessor) */
        SEGMENTER,
    }

    /**
     * @param processor 処理
     * @param result    顔検出: 顔が見つかった / 領域抽出: 抽出結果をオーバーレイに描いた
     */
    void processFinishedCallback(Processor processor, boolean result);
}

/*
 * Runs one bitmap through the detector Task that a subclass supplies and routes the outcome to the
 * subclass's onSuccess or onFailure. Task listeners added without an executor run on the main
 * thread. stop sets a flag that drops new requests as well as results still in flight.
 */
package com.epson.mobilephone.creative.variety.collageprint.util.MLKit;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * ML Kit の検出器で1枚の画像を処理する共通部分。
 * 検出器の結果はメインスレッドで受け取り、サブクラスがオーバーレイへの描画と結果通知を行う。
 *
 * @param <T> 検出器の結果の型
 */
public abstract class ImageProcessorBase<T> {

    /**
     * Once set it is never reset, so a stopped processor cannot be used again.
     */
    private boolean isShutdown;

    /**
     * 画像を処理する。結果は後からメインスレッドで onSuccess / onFailure に届く。
     * オーバーレイの画像サイズ (setImageSourceInfo) は呼び出し側が設定しておく。
     */
    public void processBitmap(Bitmap bitmap, final GraphicOverlay graphicOverlay) {
        if (isShutdown || bitmap == null) {
            return;
        }
        // Rotation 0 tells the detector the bitmap is already upright.
        detectInImage(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        // The check is repeated here because stop may be called between the
                        // request and the arrival of its result.
                        if (isShutdown) {
                            return;
                        }
                        ImageProcessorBase.this.onSuccess(results, graphicOverlay);
                        // Redraws the overlay after the subclass has added its graphics; the
                        // failure path does not redraw.
                        graphicOverlay.postInvalidate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (isShutdown) {
                            return;
                        }
                        ImageProcessorBase.this.onFailure(e);
                    }
                });
    }

    /** 検出器を閉じる。以後の結果は捨てる。 */
    public void stop() {
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}

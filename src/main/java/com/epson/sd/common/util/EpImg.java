/*
 * Corrects a decoded bitmap's rotation from its file's EXIF orientation, and computes where an
 * image sits when scaled to cover a view. calcOffsetofFitting_outside reads the image size without
 * decoding pixels, swaps width and height for 90 and 270 degree orientations, gets the cover scale
 * from calcFittingOutSide, and centers the scaled image.
 */
package com.epson.sd.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * イメージ操作.
 *
 */
public class EpImg {
    /** TAG */
    private static final String TAG = "util";

    /**
     * コンストラクタ.
     */
    private EpImg(){
    }

    /**
     * 回転調整して取得する.
     *
     * @param bm ビットマップ
     * @param imgPath イメージファイルパス
     * @return ビットマップ
     */
    public static Bitmap exifCorrect(final Bitmap bm, final String imgPath) {
        // On rotation the caller's bitmap is recycled and a new one is returned, so bm must not be
        // used afterwards.
        Bitmap bitmap = bm;
        try {
            int oritentation;
            ExifInterface exif = new ExifInterface(imgPath);
            oritentation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            switch (oritentation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            // Undefined, normal, flipped and transposed orientations return the original bitmap
            // unchanged.
            default:
                return bitmap;
            }

            Bitmap rotatedBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = null;
            System.gc();
            bitmap = rotatedBitmap;
        } catch (IOException e) {
            // If the EXIF data cannot be read, the unrotated bitmap is returned.
            EpLog.e("MRP", e);
        }

        return bitmap;
    }

    /**
     * スケーリング調整時に<br>
     * 親viewサイズ(外接する)に対し高さまたは幅を合わせたときの<br>
     * x, yそれぞれのオフセット値を算出する
     * @param viewWidth: 親viewの幅
     * @param viewHeight: 親viewの高さ
     * @param imgPath: 画像パス
     * @return オフセット値
     */
    public static PointF calcOffsetofFitting_outside(float viewWidth, float viewHeight, String imgPath){

        /* 戻り値 */
        PointF offset = new PointF(0f, 0f);

        /* 画像サイズの取得 */
        int imgWidth, imgHeight;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read; an undecodable file leaves
        // them at -1.
        BitmapFactory.decodeFile(imgPath, opt);
        imgWidth = opt.outWidth;
        imgHeight = opt.outHeight;

        // イメージの向きを取得（90度・270度回転なら幅と高さを入れ替える）
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                // For quarter turns the displayed width is the stored height, so the two are
                // swapped before scaling.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    int temp;
                    temp = imgWidth;
                    imgWidth = imgHeight;
                    imgHeight = temp;
                    break;
                default:
            }
        } catch (IOException e) {
            EpLog.i(TAG, "exif ない");
        }

        /* スケールの取得 */
        float scale = calcFittingOutSide(viewWidth, viewHeight, imgWidth, imgHeight);

        /* オフセットへの代入 */
        offset.x = (viewWidth - imgWidth * scale) / 2f;
        // Both offsets center the scaled image in the view and are zero or negative when it
        // overflows. For example, a 1000x500 view and a 2000x2000 image give scale 0.5, offset.x =
        // 0 and offset.y = (500 - 1000) / 2 = -250.
        offset.y = (viewHeight - imgHeight * scale) / 2f;

        return offset;
    }

    /**
     * スケーリング調整時に外接する場合の値を返す
     * @param srcWidth: 対象幅
     * @param srcHeight: 対象高さ
     * @param dstWidth: 合わせる幅
     * @param dstHeight: 合わせる高さ
     * @return スケール
     */
    public static float calcFittingOutSide(float srcWidth, float srcHeight, float dstWidth, float dstHeight){
        float scale;
        // The side whose ratio is tighter decides the scale, so the scaled dst covers src on both
        // axes; for example, src 1000x500 with dst 2000x2000 compares 1 with 2 and takes 1000/2000
        // = 0.5. A zero dimension gives an infinite or NaN float instead of an exception.
        if( (dstWidth/dstHeight) >= (srcWidth/srcHeight) ){
            /* 合わせる方が広い */
            scale = srcHeight/dstHeight;
        }else{
            /* 対象の方が広い */
            scale = srcWidth/dstWidth;
        }
        return scale;
    }
}

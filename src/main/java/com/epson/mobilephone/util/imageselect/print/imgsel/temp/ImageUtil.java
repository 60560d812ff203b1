/*
 * Loads a bitmap from a content Uri or a file path in two decode passes: the first reads only the
 * dimensions, the second decodes with the power-of-two factor from calculateInSampleSize, and the
 * result is then scaled with createScaledBitmap to the requested box. decode opens a new stream
 * for each pass, because a stream that has been read once cannot be rewound. An unreadable source,
 * a zero image size or a non-positive requested size gives null.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.temp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 画像の読み込み (縮小)
 * Decodes a photo no bigger than needed: it is subsampled while decoding and then scaled down to
 * the requested size.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /**
     * ファイルから読み込み
     * @param filePath ファイルパス
     * @param reqWidth 幅
     * @param reqHeight 高さ
     * @param keepAspect true: 縦横比を保つ, false: reqWidth x reqHeight にする
     * @param fitInside (keepAspect の時) true: 枠の内側に収める, false: 枠を覆う
     * @return 画像 (読めない場合 null)
     */
    public static Bitmap loadBitmap(String filePath, int reqWidth, int reqHeight, boolean keepAspect, boolean fitInside) {
        return loadBitmap(null, filePath, null, reqWidth, reqHeight, keepAspect, fitInside);
    }

    /**
     * Uri があればコンテンツとして、なければファイルパスから読み込み
     */
    public static Bitmap loadBitmap(Context context, String filePath, Uri uri, int reqWidth, int reqHeight, boolean keepAspect, boolean fitInside) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: decodeStream allocates no pixels and fills only outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        if (!decode(context, filePath, uri, options, null)) {
            return null;
        }
        // Non-positive sizes are rejected here, before they can feed the sample-size loop or the
        // scale divisions below.
        if (options.outWidth <= 0 || options.outHeight <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }

        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be reset, or the second pass would again return no pixels.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        Bitmap[] decoded = new Bitmap[1];
        if (!decode(context, filePath, uri, options, decoded) || decoded[0] == null) {
            return null;
        }
        Bitmap bitmap = decoded[0];

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int dstWidth = reqWidth;
        int dstHeight = reqHeight;
        if (keepAspect) {
            float scaleW = (float) reqWidth / width;
            float scaleH = (float) reqHeight / height;
            // Example: 1000x750 into a 500x500 box gives scaleW 0.5 and scaleH 0.667; fitInside
            // takes 0.5 and gives 500x375, while covering takes 0.667 and gives 667x500.
            float scale = fitInside ? Math.min(scaleW, scaleH) : Math.max(scaleW, scaleH);
            if (scale >= 1.0f) {
                // Never enlarged.
                return bitmap;
            }
            // Math.max(1, ...) stops a very thin image from rounding to 0 pixels, which
            // createScaledBitmap rejects with IllegalArgumentException.
            dstWidth = Math.max(1, Math.round(width * scale));
            dstHeight = Math.max(1, Math.round(height * scale));
        }
        // With keepAspect false, this skips the copy when the subsampled image already has the
        // exact requested size.
        if (dstWidth == width && dstHeight == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        // createScaledBitmap can hand back the same object; recycling it then would return a
        // recycled bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Largest power of two that keeps the decoded image at least as big as the requested size.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: 4000x3000 for 1000x750 doubles to 2 (2000x1500), then to 4 (1000x750), and
        // stops because 500 < 1000, so 4 is returned.
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static boolean decode(Context context, String filePath, Uri uri, BitmapFactory.Options options, Bitmap[] result) {
        InputStream in = null;
        try {
            // The Uri is used whenever a context is given; otherwise the file path is used.
            if (context != null && uri != null) {
                in = context.getContentResolver().openInputStream(uri);
            } else if (filePath != null) {
                in = new FileInputStream(filePath);
            }
            if (in == null) {
                return false;
            }
            // Returns true even when decodeStream gives null, so the caller checks the decoded
            // bitmap itself.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (result != null) {
                result[0] = bitmap;
            }
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "decode: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Static bitmap helpers for capturing views, masking, loading, rotating, splitting, framing and
 * saving images. The capture path runs getViewCapture on the preview and overlay views, then
 * saveCapture lays the overlay over the preview with mergePhotoOverlay, crops to the opaque area
 * from getOpaqueBounds and writes a JPEG through writeBitmap. Both loaders decode first and then
 * apply the EXIF orientation through rotateByExif. splitSourceSymmetric halves a picture along its
 * long side, and cropByPx and addBorder trim and frame the halves. The class holds no mutable
 * state, and every save helper returns an empty string when writing fails.
 */
package com.epson.mobilephone.creative.variety.collageprint.util.MLKit;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.epson.mobilephone.creative.main.EpApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 画像処理 (顔検出・背景領域抽出の前後処理、A3分割やIDカードの画像の加工) で使うビットマップ操作
 */
public class BitmapUtils {

    /** 証明写真の合成結果を保存するキャッシュ内のフォルダ */
    private static final String CAPTURE_FOLDER = "idphoto_capture";
    /** addBorder で付ける白い縁の幅 (px)。cropByPx で分割の継ぎ目から削る幅と同じ。 */
    private static final int BORDER_PX = 42;
    /**
     * Passed to compress for both JPEG and PNG output; Bitmap.compress ignores the quality value
     * for PNG because PNG is lossless.
     */
    private static final int JPEG_QUALITY = 95;

    /** 切り取る辺 */
    public enum BitmapSide {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
    }

    /**
     * ビューが今描いている内容をビットマップにする (ビューの大きさ、背景のないところは透明)
     */
    public static Bitmap getViewCapture(View view) {
        // createBitmap rejects a zero width or height, so a view that has not been laid out yet
        // gives a 1x1 transparent bitmap instead of an exception.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 写真の上にオーバーレイ (マスク) を重ねる。オーバーレイは写真の大きさに合わせる。
     */
    public static Bitmap mergePhotoOverlay(Bitmap photo, Bitmap overlay) {
        // Drawing needs a mutable bitmap, so the overlay goes onto a copy and the caller's photo
        // is left untouched.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The null source rect takes the whole overlay, and the destination rect stretches it
            // to the photo's full size without keeping its aspect ratio; the filter flag smooths
            // that scaling.
            canvas.drawBitmap(overlay, null, new android.graphics.Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        return result;
    }

    /**
     * マスクが塗られている部分 (背景) を透明にした写真を返す。
     * 各画素の不透明度は 写真の不透明度 x (1 - マスクの不透明度)。
     */
    public static Bitmap removeBackground(Bitmap photo, Bitmap mask) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        // The mask is scaled only when its size differs, so per-pixel indexes in both arrays refer
        // to the same position.
        Bitmap scaledMask = (mask.getWidth() == width && mask.getHeight() == height)
                ? mask : Bitmap.createScaledBitmap(mask, width, height, true);
        int[] photoPixels = new int[width * height];
        int[] maskPixels = new int[width * height];
        photo.getPixels(photoPixels, 0, width, 0, 0, width, height);
        scaledMask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < photoPixels.length; i++) {
            // The unsigned shift yields alpha as 0..255; a signed shift would turn alphas of 128
            // and above negative.
            int photoAlpha = photoPixels[i] >>> 24;
            int maskAlpha = maskPixels[i] >>> 24;
            // Example: photo alpha 255 and mask alpha 64 give 255 * 191 / 255 = 191; a fully
            // painted mask pixel (255) gives 0, which is fully transparent.
            int alpha = photoAlpha * (255 - maskAlpha) / 255;
            // Only the alpha byte is replaced; the photo's RGB is kept as it is.
            photoPixels[i] = (alpha << 24) | (photoPixels[i] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(photoPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 証明写真の合成: 写真 (プレビューのキャプチャ) の上に背景色のマスク (オーバーレイのキャプチャ)
     * を重ね、写真が描かれている範囲だけを切り出して JPEG で保存する。
     *
     * @return 保存したファイルのパス。保存できなかったときは空文字列。
     */
    public static String saveCapture(Bitmap graphicCapture, Bitmap previewCapture) {
        // The preview capture is the base and the overlay capture is drawn over it, which is the
        // reverse of the parameter order.
        Bitmap merged = mergePhotoOverlay(previewCapture, graphicCapture);
        // Bounds come from the preview capture alone, so its transparent margins are cut away even
        // where the overlay painted them; no crop is made when all pixels are transparent (null)
        // or when the bounds already cover the whole bitmap.
        android.graphics.Rect photoArea = getOpaqueBounds(previewCapture);
        if (photoArea != null && (photoArea.width() != merged.getWidth() || photoArea.height() != merged.getHeight())) {
            merged = Bitmap.createBitmap(merged, photoArea.left, photoArea.top, photoArea.width(), photoArea.height());
        }
        File folder = new File(EpApp.getAppContext().getCacheDir(), CAPTURE_FOLDER);
        // The millisecond timestamp gives each call its own file name; only two calls within the
        // same millisecond would overwrite each other.
        File file = new File(folder, "IDPhoto_" + System.currentTimeMillis() + ".jpg");
        if (!writeBitmap(merged, file, Bitmap.CompressFormat.JPEG)) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /** 不透明な画素を囲む範囲。すべて透明なら null */
    private static android.graphics.Rect getOpaqueBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        // left and top start past the far edges and right and bottom at -1, so the first opaque
        // pixel sets all four, and right stays -1 only when no pixel is opaque.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            // Reading one row at a time keeps a single width-sized buffer instead of a full-image
            // array.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if ((row[x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    // Rows are scanned top to bottom, so the last opaque row seen is the bottom
                    // one.
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return null;
        }
        // Rect's right and bottom are exclusive, hence the +1; opaque columns 10..20 give left 10,
        // right 21 and width 11.
        return new android.graphics.Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * コンテンツURIの画像を読み込み、EXIFの向きどおりに回す
     */
    public static Bitmap getBitmapFromContentUri(ContentResolver contentResolver, Uri imageUri) throws IOException {
        Bitmap bitmap;
        // Decoding and the EXIF read each open their own stream because decodeStream consumes the
        // first one.
        try (InputStream in = contentResolver.openInputStream(imageUri)) {
            // openInputStream can return null instead of throwing, and that case is turned into an
            // IOException here.
            if (in == null) {
                throw new IOException("cannot open " + imageUri);
            }
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot decode, and that null is passed straight to
        // the caller.
        if (bitmap == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A failure while reading EXIF is swallowed and the bitmap is returned unrotated.
        try (InputStream in = contentResolver.openInputStream(imageUri)) {
            if (in != null) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            // 向きが読めなければそのまま
        }
        return rotateByExif(bitmap, orientation);
    }

    /**
     * ファイルの画像を読み込み、EXIFの向きどおりに回す
     */
    public static Bitmap getBitmapFromPath(String path) throws IOException {
        // A null path gives null, but a path to a missing file throws, so callers meet both
        // outcomes.
        if (path == null) {
            return null;
        }
        if (!new File(path).exists()) {
            throw new IOException("no such file " + path);
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // 向きが読めなければそのまま
        }
        return rotateByExif(bitmap, orientation);
    }

    /**
     * Maps each EXIF orientation tag to a matrix; in the combined cases the flip is posted after
     * the rotation, so it is applied to the already rotated image.
     */
    private static Bitmap rotateByExif(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1f, -1f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            // ORIENTATION_NORMAL, UNDEFINED and any unknown value return the same bitmap object,
            // not a copy.
            default:
                return bitmap;
        }
        // For the quarter-turn cases width and height swap, so a 4000x3000 image with ROTATE_90
        // comes out 3000x4000; filtering is on for the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 時計回りに90度回す。null はそのまま返す。 */
    public static Bitmap rotateBitmap90Clockwise(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A positive angle turns clockwise in Android's y-down coordinates.
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 縦長 (高さが幅より大きい) か */
    public static boolean isBitmapPortrait(Bitmap bitmap) {
        // A square bitmap counts as landscape, so splitSourceSymmetric cuts it into left and right
        // halves.
        return bitmap.getHeight() > bitmap.getWidth();
    }

    /**
     * 長い辺の中央で2つに分ける。縦長なら上・下、横長なら左・右の順。
     */
    public static Bitmap[] splitSourceSymmetric(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (isBitmapPortrait(bitmap)) {
            // With an odd length the second half gets the extra row, so a height of 1001 splits
            // into 500 and 501.
            int half = height / 2;
            return new Bitmap[]{
                    Bitmap.createBitmap(bitmap, 0, 0, width, half),
                    Bitmap.createBitmap(bitmap, 0, half, width, height - half)
            };
        } else {
            int half = width / 2;
            return new Bitmap[]{
                    Bitmap.createBitmap(bitmap, 0, 0, half, height),
                    Bitmap.createBitmap(bitmap, half, 0, width - half, height)
            };
        }
    }

    /**
     * 指定した辺から px ピクセル削る。削ると何も残らないときはそのまま返す。
     */
    public static Bitmap cropByPx(Bitmap bitmap, BitmapSide side, int px) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        switch (side) {
            case TOP:
                // When px is at least the length of that side the original bitmap comes back
                // uncropped; with height 42 and px 42, nothing is removed.
                return px < height ? Bitmap.createBitmap(bitmap, 0, px, width, height - px) : bitmap;
            case BOTTOM:
                return px < height ? Bitmap.createBitmap(bitmap, 0, 0, width, height - px) : bitmap;
            case LEFT:
                return px < width ? Bitmap.createBitmap(bitmap, px, 0, width - px, height) : bitmap;
            case RIGHT:
            default:
                return px < width ? Bitmap.createBitmap(bitmap, 0, 0, width - px, height) : bitmap;
        }
    }

    /** 周囲に白い縁 (BORDER_PX) を付ける */
    public static Bitmap addBorder(Bitmap bitmap) {
        // The result is 2 * BORDER_PX larger on each axis; a 1000x800 bitmap becomes 1084x884.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + BORDER_PX * 2, bitmap.getHeight() + BORDER_PX * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // The picture is drawn unscaled at offset (BORDER_PX, BORDER_PX), and the white fill shows
        // only around it.
        canvas.drawBitmap(bitmap, BORDER_PX, BORDER_PX, null);
        return result;
    }

    /** 指定した大きさに拡大・縮小する */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // A bitmap that already has the target size is returned as the same object, not a copy.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * キャッシュフォルダに劣化なし (PNG) で保存する。同じ名前は上書き。
     * @return 保存したファイルのパス。保存できなかったときは空文字列。
     */
    public static String saveBitmapToCacheBMP(Bitmap bitmap, String name) {
        // The fixed name puts the file at the root of the cache folder, and each save overwrites
        // the file of the same name.
        File file = new File(EpApp.getAppContext().getCacheDir(), name + ".png");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG) ? file.getAbsolutePath() : "";
    }

    /**
     * キャッシュフォルダに JPEG で保存する。同じ名前は上書き。
     * @return 保存したファイルのパス。保存できなかったときは空文字列。
     */
    public static String saveBitmapToCache(Bitmap bitmap, String name) {
        File file = new File(EpApp.getAppContext().getCacheDir(), name + ".jpg");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG) ? file.getAbsolutePath() : "";
    }

    /**
     * Creates any missing parent folders first, and returns false when mkdirs fails, when compress
     * reports failure, or when the stream throws; FileOutputStream truncates an existing file.
     */
    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

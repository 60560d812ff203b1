/*
 * Holds stateless static helpers for the app: unit conversion, a print-setting cleanup, GPU and
 * storage queries, sample-size tuning for bitmap decoding, and image loading into OpenCV Mats. The
 * openCVimreadIF overloads are the main path. Path-based reads turn HEIF files into a JPEG file
 * first, then call imread. Uri-based reads first decode a Bitmap through getBitmap, which retries
 * with coarser sampling, and fall back to copying the content into a cache temp file with fcopy.
 * getFileNameFromUri and isEtDxFile recover a display name from a shared Uri.
 */
package com.epson.mobilephone.creative.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.view.EpImgHEIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 汎用的に使用するメソッドをまとめたクラス
 * 
 *
 */
public class EPCommonUtil {

    /**
     * コンストラクタ
     */
    private EPCommonUtil () {}

    /**
     * デバイス幅のdp値からピクセル値に変換
     * @param res リソース
     * @param dp dp値
     * @return ピクセル値
     */
    public static int dp2px(Resources res, int dp) {
        final float scale = res.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * デバイス幅のピクセル値からdp値に変換
     * @param res リソース
     * @param px ピクセル値
     * @return dp値
     */
    public static int px2dp(Resources res, int px) {
        final float scale = res.getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }


    /**
     * A5印刷フラグを削除する。
     * @param context コンテキスト
     */
    public static void removeA5PrintFrom(final Context context) {
        final SharedPreferences sharedPref;
        SharedPreferences.Editor editor;

        if (null == context) {
            return;
        }

        sharedPref = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        if (editor == null) {
            return;
        }

        editor.remove("A5_Print_From");
        // commit writes synchronously, so the key is gone from disk when this returns.
        editor.commit();
    }

    /**
     * この端末で使用できるテクスチャの最大サイズを取得する
     * @return テクスチャの最大サイズ(px)
     */
    public static int getMaximumTextureSize() {

        EGL10 egl = (EGL10) EGLContext.getEGL();

        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        final int[] num = new int[1];
        // The first call passes no array and only fills num with the config count. That count then
        // sizes the array for the second call.
        egl.eglGetConfigs(display, null, 0, num);
        final int numConfig = num[0];
        final EGLConfig[] cfgs = new EGLConfig[numConfig];
        egl.eglGetConfigs(display, cfgs, numConfig, num);

        int maxSize = 0;
        final int[] glSize = new int[1];
        // If the display reports no configs the loop never runs and the result is 0.
        for (int i = 0; i < num[0]; i++) {
            egl.eglGetConfigAttrib(display, cfgs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, glSize);

            if (maxSize < glSize[0]) {
                maxSize = glSize[0];
            }
        }
        // The display initialised above is torn down again, so this call leaves no EGL state
        // behind.
        egl.eglTerminate(display);

        return maxSize;
    }

    private static final float PANORAMA_RATIO = 2.85f;

    /**
     * ユーザーが推奨するサンプルサイズ(inSampleSize)について、メモリの枯渇やパフォーマンスを考慮して、
     * 適当なサンプルサイズを算出する.
     * @param maxSide        許容される上限サイズの片側
     * @param userSampleSize ユーザ推奨のサンプルサイズ(inSampleSize)
     * @param imgW           画像サイズの幅
     * @param imgH           画像サイズの高さ
     * @return EP推奨のサンプルサイズ(inSampleSize)
     */
    public static int adjustSampleSize(final int maxSide, final int userSampleSize, final float imgW, final float imgH) {

        int sampleSize;
        // A positive maxSide caps the longer image side. Zero or less switches to the panorama
        // rule below.
        if (maxSide > 0) {
            // 上限サイズが指定されている場合
            float imgSide = imgW > imgH ? imgW : imgH;
            if (imgSide > maxSide) {
                // 最大値を指定サイズに収まるようにサンプルサイズを設定
                final int calcedSampleSize = (int) Math.ceil(imgSide / maxSide);
                sampleSize = calcedSampleSize > userSampleSize ? calcedSampleSize : userSampleSize;
            } else {
                sampleSize = userSampleSize;
            }
            sampleSize = normalizeSampleSize(sampleSize);

        } else {
            // A square image gives a ratio of 0, so it never counts as a panorama.
            final float ratio = imgW > imgH ? imgW / imgH : imgW < imgH ? imgH / imgW : 0.0f;
            // A panorama, for example 6000 x 2000 with ratio 3, gets at least 2. A user value
            // below 2 is replaced by a plain 2 and is not normalized.
            if (ratio > PANORAMA_RATIO) {
                // パノラマ画像の場合
                sampleSize = 2;
                if (userSampleSize >= sampleSize) {
                    sampleSize = userSampleSize;
                    sampleSize = normalizeSampleSize(sampleSize);
                }
            } else {
                // パノラマ画像でない場合
                sampleSize = userSampleSize;
                sampleSize = normalizeSampleSize(sampleSize);
            }
        }

        return sampleSize;
    }

    /**
     * BitmapFactoryOption.inSampleSizeについて、以下にオプションが従うように調整する.
     * 例えば、以下のようになる.
     * 1 -> 1
     * 2 -> 2
     * 3 -> 4
     * 4 -> 4
     * 5 -> 8
     * 6 -> 8
     * 7 -> 8
     * @param userSampleSize ユーザ設定のサンプルサイズ(inSampleSize)
     * @return サンプルサイズ(inSampleSize)
     */
    public static int normalizeSampleSize(final int userSampleSize) {
        int sampleSize = 1;
        if (userSampleSize > sampleSize) {
            // Halving the input first makes 2 and anything below it map to 2 * ceil, which gives 2
            // for 2 and 4 for 3 or 4.
            float sfloat = userSampleSize / 2.0f;
            if (sfloat > 2.0f) {
                int factor = 1;
                // Each extra halving past 2 raises the power of two. For example, 9 gives 4.5,
                // then 2.25, then 1.125, so factor is 3 and the result is 2^4 = 16.
                while (sfloat > 2.0f) {
                    sfloat /= 2.0f;
                    factor++;
                }
                sampleSize = (int) Math.pow(2.0, (double) factor + 1);
            } else {
                sampleSize = 2 * (int) Math.ceil(sfloat);
            }
        }
        return sampleSize;
    }

    // タブレットだった場合にtrueを返す
    public static boolean isTablet(final Context context) {
        Resources rs = context.getResources();
        int smallestScreenWidthDp = rs.getConfiguration().smallestScreenWidthDp;
        // This uses the smallest screen width in dp, so the answer does not change when the device
        // rotates.
        if (smallestScreenWidthDp >= 600) {
            return true;
        }
        return false;
    }

    /**
     * 空き容量を取得する
     *
     * @param dirpath ディレクトリ
     * @return 空き容量
     */
    public static long getFreeSpace(String dirpath) {
        long freeSpace = 0;
        try {
            final StatFs fs = new StatFs(dirpath);
            // An invalid path makes StatFs throw IllegalArgumentException. That is caught, and the
            // method returns 0.
            freeSpace = fs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
       return freeSpace;
    }

    /*******************************************************************************************
     * EPCommonUtil.openCVimreadIF
     *
     * openCVで画像読み込み処理（HEIFイメージファイル読み込み対応）
     *
     * 引数 filename    : イメージファイル名
     *      flags       : 読み込みフラグ
     *
     * 戻り値   : 画像読み込みデータ
     *******************************************************************************************/
    public static Mat openCVimreadIF( String filename, int flags ) {

        // OpenCV imread is given a JPEG file written by EpImgHEIF instead of the HEIF file. If the
        // name or the conversion fails, the result is null.
        if( EpImgHEIF.isHEIFFormat( filename ) ) {

            String strJpgfile = EpImgHEIF.convertJpegFileName( filename );

            if( (strJpgfile == null) || !(EpImgHEIF.convertHEIFtoJPEG( filename, strJpgfile )) ) {
                return( null );         //  Bitmapイメージ変換に失敗した場合、画像読み込みエラー処理を行う
            }
            // From here the converted JPEG path replaces the caller's file name, so imread reads
            // the converted copy.
            filename = strJpgfile;
        }
        return( Imgcodecs.imread( filename, flags ) );
    }

    /*******************************************************************************************
     * EPCommonUtil.openCVimreadIF
     *
     * openCVで画像読み込み処理（HEIFイメージファイル読み込み対応）
     *
     * 引数 filename    : イメージファイル名
     *
     * 戻り値   : 画像読み込みデータ
     *******************************************************************************************/
    public static Mat openCVimreadIF( String filename ) {

        if( EpImgHEIF.isHEIFFormat( filename ) ) {

            // 画像変換（.jpg）
            // パラメータ：1．HEIF画像ファイル名、2．JPEG画像ファイル名

            String strJpgfile = EpImgHEIF.convertJpegFileName( filename );

            if( (strJpgfile == null) || !(EpImgHEIF.convertHEIFtoJPEG( filename, strJpgfile )) ) {
                return( null );         //  Bitmapイメージ変換に失敗した場合、画像読み込みエラー処理を行う
            }
            filename = strJpgfile;
        }
        return( Imgcodecs.imread( filename ) );
    }

    /**
     * openCVで画像読み込み処理
     *
     * @param contentImageUri 画像
     * @param flags 画像読み込みフラグ
     * @return 画像読み込みデータ
     */
    public static Mat openCVimreadIF(Uri contentImageUri, int flags) {
        // This delegates with the application-wide context from EpApp, so callers do not need to
        // pass a Context.
        return openCVimreadIF(EpApp.getAppContext(), contentImageUri, flags);
    }

    /**
     * openCVで画像読み込み処理
     *
     * @param context コンテキスト
     * @param contentImageUri 画像
     * @param flags 画像読み込みフラグ
     * @return 画像読み込みデータ
     */
    public static Mat openCVimreadIF(Context context, Uri contentImageUri, int flags) {

        if (null == context || null == contentImageUri) {
            return null;
        }

        // まず、BitMapの読み込みで画像が読み込めるか調べてみます。
        Bitmap bitmap = getBitmap(context.getContentResolver(), contentImageUri);
        // Decoding through BitmapFactory is tried first. The temp-file path below is used only
        // when no Bitmap can be produced.
        if (null != bitmap) {
            // bitmapが読み込めた場合は、bitmapからMatに変換します
            Mat matImage = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, matImage);

            Imgproc.cvtColor(matImage, matImage, Imgproc.COLOR_RGBA2BGR); // On Android, OpenCV reads images in RGBA format

            bitmap.recycle();

            // On this path only IMREAD_GRAYSCALE is acted on. Any other flag leaves the 3-channel
            // BGR Mat.
            if (Imgcodecs.IMREAD_GRAYSCALE == flags) {
                // グレースケールに合わせたい場合はこれでOK
                Imgproc.cvtColor(matImage, matImage, Imgproc.COLOR_RGBA2GRAY, 1);
            }

            return matImage;
        } else {
            try {
                // 読み込めない場合は、一時ファイルにコピーしてPathで読み込みます
                String tmpFileName = "tmp";
                // The temp file is created in the app cache directory so that imread can read the
                // content through a real file path.
                File tmpFile = File.createTempFile(tmpFileName, ".img", context.getCacheDir());
                String fileName = tmpFile.getPath();

                boolean copy;
                copy = fcopy(context, contentImageUri, fileName);

                Mat matImage;
                // If the copy fails, this falls through to return null.
                if (copy) {
                    // 読み込めるか調べます
                    matImage = Imgcodecs.imread(fileName, flags);

                    // tmpFileの削除
                    tmpFile.delete();

                    return matImage;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 画像ファイル(Bitmap)取り込み処理
     *
     * @param contentResolver コンテントリゾルバ
     * @param contentImageUri 画像のuri
     * @return 画像データ
     */
    private static Bitmap getBitmap(ContentResolver contentResolver, Uri contentImageUri) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        BitmapFactory.Options bitmapOption;

        try {
            inputStream = contentResolver.openInputStream(contentImageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(inputStream == null) {
            return bitmap;
        }

        bitmapOption = new BitmapFactory.Options();
        bitmapOption.inJustDecodeBounds = true;
        // This bounds-only pass reads just the size, so non-image content can be rejected without
        // allocating pixels.
        BitmapFactory.decodeStream(inputStream, null, bitmapOption);

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The decoder reports no positive size for content it cannot parse, so null is returned
        // here.
        if( bitmapOption.outWidth <= 0 || bitmapOption.outHeight <= 0){
            // 画像ファイルでなければサイズが取得できないのでそこで弾く
            return bitmap;
        }

        bitmapOption.inJustDecodeBounds = false;

        // The sample sizes grow step by step. Each OutOfMemoryError makes the next try decode a
        // smaller image.
        final int sampleLevel[] = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16 };

        // inputStreamはデータの読み位置に影響するので、毎回open,closeしないとだめ
        for (final int sampleSize : sampleLevel) {
            try {
                // Each decode consumes the stream, so it is reopened before every attempt.
                inputStream = contentResolver.openInputStream(contentImageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(inputStream != null) {
                bitmapOption.inSampleSize = sampleSize;

                try {
                    // The first non-null decode is returned and later sample sizes are never
                    // tried.
                    bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOption);
                    if (bitmap != null) {
                        try {
                            inputStream.close();
                            return bitmap;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return bitmap;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // If the Uri can no longer be opened, retrying is pointless, so the loop stops.
                break;
            }
        }

        // This is null when every sample size failed.
        return bitmap;
    }

    /**
     * uriからファイルコピーし、
     * コピーできたらtrueが返ってくる
     *
     * @param context コンテキスト
     * @param contentImageUri 画像
     * @param dstPath コピー先
     */
    private static boolean fcopy(Context context, Uri contentImageUri, String dstPath) {
        // convert for uri
        InputStream in = null;
        OutputStream out = null;

        //ファイルに書き出す
        boolean returnValue = false;
        (new File(dstPath).getParentFile()).mkdirs();
        File tmpFile = new File(dstPath);
        try {
            in = context.getContentResolver().openInputStream(contentImageUri);
            out = new FileOutputStream(tmpFile);

            // Data is copied in 4 KB chunks. A failed chunk write is printed and the loop
            // continues.
            byte[] buf = new byte[4096];
            int len;
            while (-1 != (len = in.read(buf))) {
                try {
                    out.write(buf, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This is reached only when opening and reading succeeded. Exceptions from those steps
            // leave false.
            returnValue = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }

    /**
     * ETDXファイルかどうか
     *
     * @return etdxファイルの場合、true
     */
    public static boolean isEtDxFile(final Context context,final Intent intent) {
        // Only the single EXTRA_STREAM Uri is examined, so a share with no stream extra returns
        // false.
        Uri mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (mediaUri == null){
            return false;
        }

        String filename = getFileNameFromUri(context, mediaUri);
        if (filename != null) {
            // The extension check ignores case, so both .ETDX and .etdx match.
            if (filename.toLowerCase().endsWith(".etdx")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 外部アプリからもらったURIからファイル名を取得する
     */
    public static String getFileNameFromUri(Context context, Uri mediaUri) {
        String filename = null;
        // Only content Uris are queried for DISPLAY_NAME. The cursor is closed by
        // try-with-resources.
        if (mediaUri.getScheme() != null && mediaUri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(mediaUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if(index >= 0){
                        filename = cursor.getString(index);
                    }
                }
            }
        }
        // This fallback covers file Uris and providers with no display name. It uses the last
        // segment of the Uri path, so /a/b/photo.jpg gives photo.jpg.
        if (filename == null) {
            filename = mediaUri.getPath();
            if (filename != null) {
                int cut = filename.lastIndexOf('/');
                if (cut != -1) {
                    filename = filename.substring(cut + 1);
                }
            }
        }
        return filename;
    }
}

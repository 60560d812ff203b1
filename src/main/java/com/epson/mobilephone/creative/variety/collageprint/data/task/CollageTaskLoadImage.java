/*
 * Loads up to twelve images in the background, either from file paths through OpenCV or from
 * content URIs through BitmapFactory. Each image is scaled to fit a base width and height and
 * turned upright from its EXIF orientation. doInBackground fills a two-row Bitmap array: row 0
 * holds the scaled images, and row 1 holds an APF image for path entries when the Boolean argument
 * is true. When a CollageCache is given, both kinds are looked up before loading and stored after
 * a successful load. onPostExecute hands the array to the callback, choosing the URI or path
 * notification by whether a URI list was supplied.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 *  画像ロードタスククラス
 */

public class CollageTaskLoadImage extends JavaConcurrent<Boolean, Integer, Bitmap[][]>
                                  implements CollagePrint.CollageStatusCode {

    String LOGTAG = "CollageTaskLoadImage";
    static {
        // Loads the OpenCV native library when the class is first initialized, which must happen
        // before any Mat is created in loadOpenCV or rotateMat.
        System.loadLibrary("opencv_java3");
    }


    /**
     * Fixed number of slots in each result row: list entries past the twelfth are never loaded,
     * and slots past the end of the list stay null.
     */
    private static final int DEFAULT_MAX_PHOTOFRAME_SIZE = 12;


    private Context mContext;
    private String[] mPathlist;
    private Uri[] mUriList;
    /**
     * Optional; when null every image is decoded afresh and nothing is stored.
     */
    private CollageCache mCache;
    private CollageTaskLoadImageCallback mCollageTaskLoadImageCallback = null;
    /**
     * Together with mBaseWidth this is the box images are scaled to fit; for URI loads a
     * non-positive value turns off sampling and decodes at full size.
     */
    private int mBaseHeight;
    private int mBaseWidth;
    /**
     * When non-empty this replaces the path-derived cache key of the base image, while the APF
     * image key is still built from the path.
     */
    private String mKey;

    private int mStatusCode;

    /**
     * Only one method runs per task: the URI variant when mUriList is non-null, otherwise the path
     * variant. The bitmap argument is the two-row result of doInBackground.
     */
    public interface CollageTaskLoadImageCallback{
        void notifyCollageTaskLoadImage(int statusCode, String[] Path, Bitmap[][] bitmap);
        void notifyCollageTaskLoadImageUri(int statusCode, Uri[] uris, Bitmap[][] bitmap);
    }

    /**
     * コンストラクター
     * @param context アプリケーションコンテキスト
     * @param pathlist 画像ファイルパス一覧
     * @param width 基準幅
     * @param height 基準高さ
     * @param cache 画像キャッシュ
     * @param callback イベント通知（呼び出し先）
     */
    public CollageTaskLoadImage(Context context, String[] pathlist, int width, int height, CollageCache cache, CollageTaskLoadImageCallback callback) {
        mContext = context;
        mPathlist = pathlist;
        mUriList = null;
        mCache = cache;
        mBaseWidth = width;
        mBaseHeight = height;
        mCollageTaskLoadImageCallback = callback;
        // An empty key makes each path build its own cache key from its path.
        mKey = "";
    }

    /**
     * コンストラクター
     * @param context アプリケーションコンテキスト
     * @param path 画像ファイルパス
     * @param key キャッシュキー
     * @param size 基準サイズ（幅・高さ共通）
     * @param cache 画像キャッシュ
     * @param callback イベント通知（呼び出し先）
     */
    public CollageTaskLoadImage(Context context, String path, String key, int size, CollageCache cache, CollageTaskLoadImageCallback callback) {
        mContext = context;
        mPathlist = new String[]{path};
        mUriList = null;
        mCache = cache;
        // One size serves as both width and height, so the image is fitted into a square box.
        mBaseHeight = mBaseWidth = size;
        mCollageTaskLoadImageCallback = callback;
        mKey = key;
    }


    /**
     * コンストラクター
     * @param context アプリケーションコンテキスト
     * @param uri 画像URI
     * @param key キャッシュキー
     * @param size 基準サイズ（幅・高さ共通）
     * @param cache 画像キャッシュ
     * @param callback イベント通知（呼び出し先）
     */
    public CollageTaskLoadImage(Context context,  Uri uri, String key, int size, CollageCache cache, CollageTaskLoadImageCallback callback) {
        mContext = context;
        // mPathlist stays null, so doInBackground takes the URI branch and onPostExecute uses the
        // URI notification.
        mUriList = new Uri[]{uri};
        mPathlist = null;
        mCache = cache;
        mBaseHeight = mBaseWidth = size;
        mCollageTaskLoadImageCallback = callback;
        mKey = key;
    }

    /**
     * コンストラクター
     * @param context アプリケーションコンテキスト
     * @param path 画像ファイルパス
     * @param uri 画像URI
     * @param key キャッシュキー
     * @param size 基準サイズ（幅・高さ共通）
     * @param cache 画像キャッシュ
     * @param callback イベント通知（呼び出し先）
     */
    public CollageTaskLoadImage(Context context, String path, Uri uri, String key, int size, CollageCache cache, CollageTaskLoadImageCallback callback) {
        mContext = context;
        mPathlist = new String[]{path};
        // With both lists holding one entry, doInBackground takes the URI branch for slot 0 and
        // onPostExecute picks the URI notification, so the path takes no part in loading or
        // notification.
        mUriList = new Uri[]{uri};
        mCache = cache;
        mBaseHeight = mBaseWidth = size;
        mCollageTaskLoadImageCallback = callback;
        mKey = key;
    }


    /**
     * コンストラクター
     * @param context アプリケーションコンテキスト
     * @param path 画像ファイルパス
     * @param rate 余白用割合
     * @param cache 画像キャッシュ
     * @param callback イベント通知（呼び出し先）
     */
    public CollageTaskLoadImage(Context context, String path, float rate, CollageCache cache, CollageTaskLoadImageCallback callback) {

        mContext = context;
        mPathlist = new String[]{path};
        mUriList = null;
        mCache = cache;
        // The base size comes from the screen's shorter side, so context must already provide
        // resources when the constructor runs.
        mBaseHeight = mBaseWidth = getBasePixcel(context,rate);
        mCollageTaskLoadImageCallback = callback;
        mKey = "";
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap[][] doInBackground(Boolean... booleans) {

        // The first argument decides whether APF images are built for path entries; the task must
        // be executed with at least one Boolean or this index throws.
        boolean loadApf = booleans[0];

        int listsize = 1;
        if( (mUriList != null) && (0 <= mUriList.length)) {
            listsize = mUriList.length;
        }
        else{
            if((mPathlist != null) && (0 <= mPathlist.length)) {
                listsize = mPathlist.length;
            }
        }

        // Row 0 holds the scaled images and row 1 the matching APF images, both indexed like the
        // input list.
        Bitmap[][] result = new Bitmap[2][listsize];
        result[0] = new Bitmap[DEFAULT_MAX_PHOTOFRAME_SIZE];
        result[1] = new Bitmap[DEFAULT_MAX_PHOTOFRAME_SIZE];

        for (int index = 0; index < DEFAULT_MAX_PHOTOFRAME_SIZE; index++) {


            // A URI entry takes priority over a path entry at the same index and never gets an APF
            // image, so its row 1 slot stays null.
            if( (mUriList != null) && (index < mUriList.length) ){
                Bitmap base= null;
                if(mCache != null) {
                    // Base images use the "#T#_" prefix. For a URI only its path component goes
                    // into the key, so two URIs with the same path share one cache entry.
                    String key = "#T#_" + mUriList[index].getPath();
                    base = mCache.get(key);
                    if (base == null) {
                        base = loadOpenCV(mUriList[index], mBaseWidth, mBaseHeight);
                        // A failed load is not cached, so a later task tries the same image again.
                        if (base != null) {
                            mCache.put(key, base);
                        }
                    }
                } else {
                    base = loadOpenCV(mUriList[index], mBaseWidth, mBaseHeight);
                }
                result[0][index] = base;
                result[1][index] = null;
            } else {
                if((mPathlist != null) && (index < mPathlist.length) ){
                    Bitmap base   = null;
                    Bitmap adapter= null;

                    String path = mPathlist[index];
                    // A null or empty path leaves both slots of that index null.
                    if( (path != null) && (!path.isEmpty()) ){
                        if(mCache != null) {
                            String key = mKey.isEmpty()?("#T#_" + mPathlist[index]) : mKey;
                            base = mCache.get(key);
                            if (base == null) {
                                base = loadOpenCV(mPathlist[index], mBaseWidth, mBaseHeight);
                                if (base != null) {
                                    mCache.put(key, base);
                                }
                            }
                        } else {
                            base = loadOpenCV(mPathlist[index], mBaseWidth, mBaseHeight);
                        }

                        // The APF image is derived from the scaled base image rather than from the
                        // file, and only when the base image loaded.
                        if((loadApf == true) && (base != null)) {
                            if (mCache != null) {
                                // APF images use the "#A#_" prefix plus the path even when mKey is
                                // set.
                                String key = "#A#_" + mPathlist[index];
                                adapter = mCache.get(key);
                                if (adapter == null) {
                                    adapter = ApfImage.getApfBitmap(base);
                                    if (adapter != null) {
                                        mCache.put(key, adapter);
                                    }
                                }
                            } else {
                                adapter = ApfImage.getApfBitmap(base);
                            }
                        }
                    }

                    result[0][index] = base;
                    result[1][index] = adapter;
                } else {
                    result[0][index] = null;
                    result[1][index] = null;
                }
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Bitmap[][] result) {
        // Without a callback the loaded bitmaps are simply not delivered anywhere.
        if(mCollageTaskLoadImageCallback != null) {
            if(mUriList !=null) {
                mCollageTaskLoadImageCallback.notifyCollageTaskLoadImageUri(mStatusCode, mUriList, result);
            }
            else{
                mCollageTaskLoadImageCallback.notifyCollageTaskLoadImage(mStatusCode, mPathlist, result);
            }
        }
    }


    private Bitmap  loadOpenCV(String path , float width, float height) {

        Bitmap result = null;
        // IMREAD_UNCHANGED keeps the source's channel count, alpha included; a null mat makes the
        // method return null.
        Mat mat = EPCommonUtil.openCVimreadIF(path, Imgcodecs.IMREAD_UNCHANGED);
        if(mat != null){

            // The first two values of the returned rectangle are taken as output width and height,
            // truncated to int.
            float rect[] = CollageImageInfo.calculateRectInRect(mat.cols(), mat.rows(), width, height);

            int outwidth = (int)rect[0];
            int outheigh = (int)rect[1];

            Mat dst = new Mat(outheigh, outwidth, CvType.CV_8UC4, new Scalar(0.0, 0.0, 0.0, 255.0));
            // INTER_AREA averages source pixels, which suits the shrinking this resize usually
            // does.
            Imgproc.resize(mat, dst, new Size(outwidth, outheigh), 1.0, 1.0, Imgproc.INTER_AREA);

            // Greyscale images are expanded to four channels, and other images are converted from
            // BGRA to RGBA order for the Android bitmap.
            int type = (dst.channels() == 1)?Imgproc.COLOR_GRAY2BGRA:Imgproc.COLOR_BGRA2RGBA;
            Imgproc.cvtColor(dst, dst, type);
            // The source mat is freed as soon as it has been resized, before the rotation
            // allocates more native memory.
            mat.release();

            // Only pure 90, 180 and 270 degree rotations are corrected on this path; mirrored EXIF
            // orientations give 0 and stay as stored.
            float degree = getExifRrientation(path);
            if(degree != 0.0f) {
                // rotateMat releases its input for 90 and 270 degrees, so dst must be replaced by
                // the returned mat.
                dst = rotateMat(dst, degree, false);
            }

            result = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, result);

            // Mat memory is native and not reclaimed with the Java object, so it is freed here
            // explicitly.
            dst.release();
        }
        return  result;
    }

    /**
     * Despite its name, this decodes through BitmapFactory and opens the URI up to three times:
     * once for the size, once for the pixels and once for EXIF.
     */
    private Bitmap  loadOpenCV(Uri uri, float width, float height) {
        Bitmap result = null;

        BitmapFactory.Options option = new BitmapFactory.Options();
        if(width > 0 && height > 0) {

            InputStream in = null;

            try {
                in = mContext.getContentResolver().openInputStream( uri );
                // The first pass reads only the header to fill outWidth and outHeight.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeStream( in , null , option ) ;
                if(option.outWidth > 0 && option.outHeight > 0) {
                    option.inSampleSize       = calculateInSampleSize( option , width , height );
                    option.inJustDecodeBounds = false;
                    // RGB_565 uses half the memory of ARGB_8888 but drops any alpha channel.
                    option.inPreferredConfig  = Bitmap.Config.RGB_565;
                } else {
                    // An unreadable header sets option to null, which skips the pixel decode and
                    // makes the method return null.
                    option = null;
                }
            }catch (FileNotFoundException fe){
                // If opening fails here, option keeps its defaults, so the second pass is
                // attempted at full size.
                fe.printStackTrace();
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            // A non-positive box decodes the whole image at full size.
            option.inJustDecodeBounds = false;
            option.inPreferredConfig  = Bitmap.Config.RGB_565;
        }

        if(option != null) {
            // A fresh stream is opened because the bounds pass has already consumed the previous
            // one.
            InputStream in = null;
            try {
                in = mContext.getContentResolver()
                        .openInputStream( uri );
                result = BitmapFactory.decodeStream( in , null , option ) ;
            } catch (OutOfMemoryError e) {
                // Running out of memory leaves result null, so the caller gets no image rather
                // than a crash.
                e.printStackTrace();
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            }finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        Matrix matrix = null;

        if(result != null){
            InputStream in = null;

            // Starting from NORMAL means a failed EXIF read leaves the image as decoded.
            int mOrientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                in = mContext.getContentResolver().openInputStream(uri);
                if ( in != null ) {
                    ExifInterface exif;
                    exif = new ExifInterface(in);
                    mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Unlike the OpenCV path, this uses GetMatrix, which also handles mirrored
            // orientations.
            if(mOrientation != ExifInterface.ORIENTATION_NORMAL){
                matrix = GetMatrix(mOrientation);
            }
        }

        if(matrix != null) {
            // The rotated or mirrored copy is filtered, and the original bitmap is recycled once
            // copied.
            Bitmap temp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            result.recycle();
            result = temp;
        }


        return result;
    }

    /**
     * イメージの回転を行う
     * @param mat 入力データ
     * @param degree 回転角度
     * @param isData データ有効
     * @return 回転画像
     */
    private Mat rotateMat(Mat mat, float degree, boolean isData) {

        if(degree != 0) {
            int etype = (isData)?CvType.CV_8UC3:CvType.CV_8UC4;
            // For 90 degrees, transposing and then flipping around the vertical axis (flip code 1)
            // turns the image clockwise; a 4000 by 3000 image becomes 3000 wide and 4000 tall.
            if (degree == 90 ){
                Mat transposeMat = new Mat( new Size( mat.rows() , mat.cols() ), etype) ;
                Core.transpose( mat , transposeMat );
                mat.release();
                mat = new Mat( new Size( transposeMat.cols() , transposeMat.rows() ) , etype );
                Core.flip( transposeMat , mat , 1 ); //90度時計まわり
                transposeMat.release();
            }
            else if(degree == 180 ){
                // Flip code -1 mirrors both axes in place, which equals a 180 degree turn with
                // unchanged size.
                Core.flip( mat , mat , -1 ); //180度回転
            }else if(degree == 270 ) {
                Mat transposeMat = new Mat( new Size( mat.rows() , mat.cols() ) , etype);
                Core.transpose( mat , transposeMat );
                mat.release() ;
                mat = new Mat( new Size(transposeMat.cols(), transposeMat.rows()), etype);
                // Transposing and then flipping around the horizontal axis (flip code 0) turns the
                // image counter-clockwise.
                Core.flip( transposeMat , mat , 0 ); //90度反時計まわり
                transposeMat.release() ;
            }
        }
        // Any other angle returns the input unchanged; callers must always use the returned mat
        // because the input may have been released.
        return mat;
    }

    /**
     * File-path counterpart of the URI loader: it uses the same two-pass decode and takes its
     * orientation from GetMatrix(path).
     */
    private Bitmap  load(String path , float width, float height) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        if(width > 0 && height > 0) {
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( path , option ) ;
            if(option.outWidth > 0 && option.outHeight > 0) {
                int inSampleSize = calculateInSampleSize( option , width , height );
                option.inSampleSize = inSampleSize;
                option.inJustDecodeBounds = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                // An unreadable header leaves option null, so the method returns null without a
                // second decode.
                option = null;
            }
        } else {
            option.inJustDecodeBounds = false;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        Bitmap result = null;
        if(option != null) {
            try {
                result = BitmapFactory.decodeFile( path , option ) ;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if(result != null){
            // A correction matrix is only produced for JPEG and HEIF files.
            Matrix matrix = GetMatrix(path);
            if(matrix != null) {
                Bitmap temp = Bitmap.createBitmap(result,0,0, result.getWidth(), result.getHeight(), matrix, true);
                result.recycle();
                result = temp;
            }
        }
        return result;
    }


    /**
     * 画像ファイル（JPEG/HEIF）のExifから回転角度を取得する
     * @param path 画像ファイルパス
     * @return 回転角度（該当なしは0）
     */
    private float getExifRrientation(String path) {

        float orientation = 0.0F;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        // The header-only decode is used just to learn the MIME type, so EXIF is read only for
        // JPEG and HEIF files and every other format reports 0.
        BitmapFactory.decodeFile( path , option ) ;
        if(option.outMimeType != null && (option.outMimeType.equals("image/jpeg") || option.outMimeType.equals("image/heif"))) {
            try{
                ExifInterface exif = new ExifInterface(path);
                orientation = getExifRrientation(exif);
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }

        return orientation;
    }


    /**
     * Exifの向き情報から回転角度を取得する
     * @param exif Exif情報
     * @return 回転角度（該当なしは0）
     */
    private int getExifRrientation( ExifInterface exif ){
        int orientationDegree=0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Only the three rotation values map to degrees; normal, undefined and the mirrored values
        // all give 0.
        switch (orientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientationDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientationDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientationDegree = 270;
                break;
        }
        return orientationDegree;
    }


    /**
     * 画像ファイル（JPEG/HEIF）のExifから向き補正用のmatrixを取得する
     * @param path 画像ファイルパス
     * @return 補正用matrix（補正不要時はnull）
     */
    private Matrix GetMatrix(String path) {

        Matrix matrix = null;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path , option ) ;
        // Other formats skip the EXIF read and return null, meaning no correction.
        if(option.outMimeType != null && (option.outMimeType.equals("image/jpeg") || option.outMimeType.equals("image/heif"))) {
            try{
                ExifInterface exif = new ExifInterface(path);
                matrix = GetMatrix(exif);
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        return matrix;
    }


    /**
     * Exif情報から向き補正用のmatrixを取得する
     * @param exif Exif情報
     * @return 補正用matrix（補正不要時はnull）
     */
    private Matrix GetMatrix(ExifInterface exif)
    {
        // A missing tag reads as UNDEFINED, which leads to a null result.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        return GetMatrix(orientation);
    }


    /**
     * Exifの向きの値から向き補正用のmatrixを取得する
     * @param orientation Exifの向きの値
     * @return 補正用matrix（補正不要時はnull）
     */
    private Matrix GetMatrix(int orientation)
    {
        // A new Matrix starts as the identity, so an orientation value not listed here returns an
        // identity matrix rather than null.
        Matrix matrix = new Matrix();
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                return  null;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 左右反転
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 上下反転
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // 右に90度回転 + 左右反転
                // Post operations apply in call order, so the image is rotated 90 degrees first
                // and then mirrored left to right.
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: // 左に90度回転 + 左右反転
                matrix.postRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: // 右に90度回転
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // 180度回転
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // 左に90度回転
                matrix.postRotate(-90);
                break;
        }

        return matrix;
    }


    /**
     * サンプリング値を算出する
     * @param options 画像サイズ取得済みのオプション
     * @param width 基準幅
     * @param height 基準高さ
     * @return サンプリング値
     */
    private int  calculateInSampleSize( BitmapFactory.Options options, float width, float height ) {

        int inSampleSize = 1;
        final int srcHeight = options.outHeight;
        final int srcWidth  = options.outWidth;

        // An image already within the box keeps a sample size of 1.
        if(srcHeight > height || srcWidth > width) {

            // Landscape sources are divided by height and others by width. For 4000x3000 fitted to
            // 1000x1000 this gives 3000/1000 = 3, which BitmapFactory rounds down to the power of
            // two 2. A 1500x400 strip would give round(0.4) = 0 before adjustment.
            if(srcWidth > srcHeight) {
                // 画像の高さを基準とする
                inSampleSize = Math.round( (float)srcHeight / height );
            }
            else{
                // 画像の幅を基準とする
                inSampleSize = Math.round((float)srcWidth / width);
            }
        }

        // The value and the source size go to EPCommonUtil.adjustSampleSize together with the
        // limit from EpApp.getMaximumTextureSize, and its result is what the decoder uses.
        int tSize = EpApp.getMaximumTextureSize();
        return EPCommonUtil.adjustSampleSize(tSize, inSampleSize, options.outWidth, options.outHeight);
    }


    /**
     * 画面の短辺のピクセルに割合を掛けた基準サイズを取得する
     *
     * @param context コンテキスト
     * @param rate 割合
     * @return 基準サイズ
     */
    private int getBasePixcel(Context context, float rate){

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080x2340 screen with rate 0.5 gives min(1080, 2340) * 0.5 = 540, truncated to int.
        int base = (metrics.widthPixels < metrics.heightPixels)?metrics.widthPixels:metrics.heightPixels;

        return (int)((float)base*rate);
    }

}

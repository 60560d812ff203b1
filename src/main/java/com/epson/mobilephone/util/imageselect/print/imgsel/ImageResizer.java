/*
 * Loads size-limited thumbnails from image files or content Uris through one shared instance that
 * keeps a file-keyed bitmap cache. load returns a cached bitmap to the drawer at once, or starts a
 * ResizeTask and returns it. In the background the task decodes at the requested size, applies the
 * Exif orientation, stores the result in the cache, and then hands it to the drawer if that is
 * still reachable. setActivityForeground gates decoding and saves the cache journal when the
 * screen leaves the foreground.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.imgsel.temp.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageResizer {

    private static ImageResizer sImageResizer;

    private BitmapCache mBitmapCache;
    private int mReqSize;
    /**
     * Written by setActivityForeground and read by ResizeTask workers; volatile makes each write
     * visible across threads.
     */
    private volatile boolean mIsTargetActivityForeground;

    /**
     * Only the first call's size and cache directory take effect; later calls return the same
     * instance and ignore their arguments.
     */
    public static synchronized ImageResizer getInstance(int reqSize, File tempCacheDir){
        if (sImageResizer == null) {
            sImageResizer = new ImageResizer(reqSize, tempCacheDir);
        }
        return sImageResizer;
    }
    private ImageResizer(int reqSize, File tempCacheDir){
        mReqSize = reqSize;

        mBitmapCache = new BitmapCache();
        mBitmapCache.initialize(tempCacheDir);
    }

    /**
     * アクティビティの状態を更新
     * @param isTargetActivityForeground true:前面
     */
    public void setActivityForeground(boolean isTargetActivityForeground){
        // While this is false, new resize tasks return without decoding.
        mIsTargetActivityForeground = isTargetActivityForeground;

        // 前面でなくなったとき (isTargetActivityForeground=false)、
        // Journalを保存
        if (!isTargetActivityForeground) {
            mBitmapCache.saveJournal();
        }
    }

    /**
     * キャッシュから取り出し。或いはタスクを実行
     * キャッシュ（ファイルパス）から取り出し
     * @param context コンテキスト
     * @param filePath ファイルパス
     * @param imageDrawer ドローワ
     * @return タスク（キャッシュ有りの場合はnullタスクを取得）
     */
    public ResizeTask load(Context context, String filePath, BitmapDrawer imageDrawer){
        // Lookup is keyed by the File built from the path, and a hit is drawn at once with no
        // task.
        File file = new File(filePath);

        Bitmap bitmap = mBitmapCache.getBitmap(file);

        if (bitmap != null) {
            updateImageViewBitmap(bitmap, imageDrawer);
            return null;
        } else {
            ResizeTask task = new ResizeTask(context, file, imageDrawer, mReqSize);
            task.executeJob();
            return task;
        }
    }

    /**
     * キャッシュから取り出し。或いはタスクを実行
     * キャッシュ（ファイルパス）から取り出し
     * @param context コンテキスト
     * @param filePath ファイルパス
     * @param uri Uri
     * @param imageDrawer ドローワ
     * @return タスク（キャッシュ有りの場合はnullタスクを取得）
     */
    public ResizeTask load(Context context, String filePath,Uri uri, BitmapDrawer imageDrawer){
        // Same as the path-only load, but a miss decodes through the Uri; the cache is still keyed
        // by the path.
        File file = new File(filePath);

        Bitmap bitmap = mBitmapCache.getBitmap(file);

        if (bitmap != null) {
            updateImageViewBitmap(bitmap, imageDrawer);
            return null;
        } else {
            ResizeTask task = new ResizeTask(context, file,uri, imageDrawer, mReqSize);
            task.executeJob();
            return task;
        }
    }

    /**
     * イメージビュー更新
     * @param bitmap ビットマップ
     * @param imageDrawable ドローワ
     */
    private void updateImageViewBitmap(Bitmap bitmap, BitmapDrawer imageDrawable) {
        // Null bitmaps and null drawers are ignored.
        if (bitmap != null) {
            if(imageDrawable!=null){
                imageDrawable.setBitmap(bitmap);
            }
        }
    }

    /**
     * リサイズタスク
     */
    public class ResizeTask extends JavaConcurrent<Void, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep the drawer alive; a collected drawer just
         * gets no bitmap.
         */
        private WeakReference<BitmapDrawer> mImageImageDrawerReference;
        private File mOrgFile;
        private int mReqSize;
        private Context mContext;
        private Uri mUri;

        /**
         * リサイズ用タスク コンストラクタ
         * @param orgFile ファイル
         * @param imageDrawer ドローワ
         * @param reqSize リサイズ後サイズ
         */
        public ResizeTask(Context context, File orgFile, BitmapDrawer imageDrawer, int reqSize){
            mOrgFile = orgFile;
            mImageImageDrawerReference = new WeakReference<>(imageDrawer);
            mReqSize = reqSize;
            mContext = context;
        }

        /**
         * リサイズ用タスク コンストラクタ
         * @param orgFile ファイル
         * @param imageDrawer ドローワ
         * @param reqSize リサイズ後サイズ
         */
        public ResizeTask(Context context, File orgFile, Uri uri,BitmapDrawer imageDrawer, int reqSize){
            mOrgFile = orgFile;
            mUri = uri;
            mImageImageDrawerReference = new WeakReference<>(imageDrawer);
            mReqSize = reqSize;
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Skips decoding when cancelled, when the screen is not in the foreground, or when
            // there is no file.
            if (isCancelled() || !mIsTargetActivityForeground || mOrgFile==null) {
                return null;
            }

            Bitmap resizedBitmap = null;
            try {
                // With a Uri the image is read through the context's resolver; otherwise straight
                // from the file path; the size limit is the same in both cases.
                if (mUri != null) {
                    resizedBitmap =
                            ImageUtil.loadBitmap(mContext, mOrgFile.toString(), mUri, mReqSize, mReqSize, true, true);
                }else {
                    resizedBitmap =
                            ImageUtil.loadBitmap(mOrgFile.toString(), mReqSize, mReqSize, true, true);
                }
            } catch (OutOfMemoryError e) {
                Log.w("ImageResizer", "doInBackground:" + e.toString());
            }

            // Checked again after the decode so a cancelled task neither caches nor returns its
            // result.
            if (isCancelled()) {
                return null;
            }

            if (resizedBitmap != null) {
                // The cache stores the rotated bitmap, so cache hits need no further rotation.
                resizedBitmap = rotateBitmap(mOrgFile, resizedBitmap);

                // ファイルパスでキャッシュ
                mBitmapCache.addBitmap(mOrgFile, resizedBitmap);
            }

            return resizedBitmap;
        }

        private void testSleep(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private Bitmap rotateBitmap(File file, Bitmap resizedBitmap) {
            Matrix matrix = getExifRotation(mContext, file, mUri);
            // Creates a new bitmap through the orientation matrix with filtering; an identity
            // matrix keeps the pixels as they are.
            Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
                    resizedBitmap.getHeight(), matrix, true);
            return rotatedBitmap;
        }

        private Matrix getExifRotation(Context context,File file,Uri uri) {

            Matrix matrix = new Matrix();
            try {
                ExifInterface exifInterface;
                // From API 29 Exif is read from a stream opened through the resolver, using a file
                // Uri when none was given; earlier versions read the file path.
                if (Build.VERSION.SDK_INT >= 29) {
                    if(uri==null){
                        uri = Uri.fromFile(file);
                    }
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    exifInterface = new ExifInterface(in);
                    in.close();
                } else {
                    exifInterface = new ExifInterface(file.toString());
                }
                // Missing orientation data counts as normal, which leaves the matrix as identity.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    // 通常
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.postRotate(0);
                        break;
                    // 左右を反転
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.postScale(-1, 1);
                        break;
                    // 180度回転
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    // 上下を反転
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.postScale(1, -1);
                        break;
                    // 反時計回りに90度回転して上下を反転
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        // Transpose is done as a 90 degree turn one way followed by a vertical
                        // flip, which gives the mirror across the main diagonal.
                        matrix.postRotate(-90);
                        matrix.postScale(1, -1);
                        break;
                    // 時計回りに90度回転
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    // 時計回りに90度回転して上下を反転
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.postRotate(90);
                        matrix.postScale(1, -1);
                        break;
                    // 時計回りに270度回転
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        matrix.postRotate(0f);
                }
            } catch (IOException e) {
                // If the Exif data cannot be read, the image is used without rotation.
                matrix.postRotate(0f);
            }
            return matrix;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Sets the bitmap only if the task produced one and the drawer has not been collected.
            BitmapDrawer imageDrawable = mImageImageDrawerReference.get();
            if (result != null && imageDrawable != null) {
                imageDrawable.setBitmap(result);
            }
        }
    }

    /**
     * ビットマップ交換インターフェース
     * インターフェース
     */
    public interface BitmapDrawer {
        /**
         * ビットマップ設定
         * @param bitmapImage ビットマップ
         */
        void setBitmap(Bitmap bitmapImage);
    }

}

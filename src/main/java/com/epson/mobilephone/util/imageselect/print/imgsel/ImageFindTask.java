/*
 * Lists the images of one folder, or of several folders on API 29 and later, for ImageGridFragment
 * in batches. onPreExecute empties the grid, and doInBackground asks the first ImageFinder for
 * each folder's images. createImageItems turns them into ImageItem objects marked with the
 * fragment's current selection and publishes them every IMAGE_QUERY_LIMIT items. onProgressUpdate
 * appends each batch to the grid, and onPostExecute calls updateData. The fragment is held weakly,
 * and the task passes itself to the finder as the Canceller so the search can stop when the task
 * is cancelled.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;

import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.ImageItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 写真ファイルを選択
 */
public class ImageFindTask extends JavaConcurrent<ImageFinder, List<ImageItem>, Boolean> implements ImageFinder.Canceller{

    /**
     * Batch size: with 70 images the grid receives lists of 32, 32 and then 6.
     */
    protected static int IMAGE_QUERY_LIMIT = 32;

    protected WeakReference<ImageGridFragment> mFragmentReference;
    protected String mFolderPath;
    /**
     * When this is null, or below API 29, only mFolderPath is searched.
     */
    protected ArrayList<String> mFolderList;    //選択フォルダーリスト

    public ImageFindTask(ImageGridFragment imageGridFragment, String canonicalPath) {
        super();
        mFragmentReference = new WeakReference<ImageGridFragment>(imageGridFragment);
        mFolderPath = canonicalPath;
        mFolderList = null; //複数フォルダ非対応
    }

    public ImageFindTask(ImageGridFragment imageGridFragment, String canonicalPath,ArrayList<String> folderList) {
        super();
        mFragmentReference = new WeakReference<ImageGridFragment>(imageGridFragment);
        mFolderPath = canonicalPath;
        mFolderList = folderList;      //複数フォルダ対応
    }

    @Override
    protected Boolean doInBackground(ImageFinder... imageFinders) {
        if (imageFinders == null || imageFinders.length <= 0) {
            // Returns null, not false, when no finder array is given; onPostExecute ignores the
            // value either way.
            return null;
        }

        ImageFinder finder = imageFinders[0];

        if (isCancelled() || finder == null) {
            return false;
        }
        ImageGridFragment fragment = mFragmentReference.get();
        // Stops early when the fragment is gone or detached, because the resolver and the
        // selection lookups both need it.
        if ((fragment == null) || (fragment.getActivity() == null) ) {
            return false;
        }

        if (isCancelled()) {
            return false;
        }

        // Each folder is searched and flushed on its own, so a batch never mixes images from two
        // folders; for example, 40 and 10 images give batches of 32, 8 and 10.
        if(Build.VERSION.SDK_INT >= 29 && mFolderList != null){
            //Android Q 以降でかつフォルダが複数選択された場合
            for (int folNum = 0; folNum < mFolderList.size(); folNum++) {
                // As in the single-folder path, a null result for a folder is skipped.
                List<ImageFileInfo> folderImageList = finder.findImageInDirectory(mFolderList.get(folNum), getResolver(), this);
                if (folderImageList != null && !createImageItems(folderImageList)) {
                    return false;  // cancel check
                }
            }
        }else {
            //単一フォルダ
            List<ImageFileInfo> imageInfoList = finder.findImageInDirectory(mFolderPath, getResolver(), this);
            if (imageInfoList != null && !createImageItems(imageInfoList)) {
                return false;  // cancel check
            }
        }

        return true;
    }

    /**
     * 画像情報から ImageItem を作成し、IMAGE_QUERY_LIMIT 件ごとに通知
     * @param imageInfoList 画像情報リスト
     * @param imageItems ImageItemリスト
     * @return キャンセルされた場合false を返す
     */
    protected boolean createImageItems(List<ImageFileInfo> imageInfoList, List<ImageItem> imageItems) {
        for (ImageFileInfo imageInfo:imageInfoList) {
            if (isCancelled()) {
                return false;
            }

            boolean isImageSelected = isImageSelected(imageInfo.mCanonicalPath);
            imageItems.add(new ImageItem(null, (int) (isImageSelected ? 1 : 0), imageInfo.mCanonicalPath, imageInfo.mMediaInfoId, imageInfo.mUri));
            // IMAGE_QUERY_LIMITの倍数の時 query を分割
            if(imageItems.size() % IMAGE_QUERY_LIMIT == 0) {
                publishProgress(imageItems);
                imageItems = new ArrayList<>();
            }
        }

        return true;
    }

    /**
     * 画像情報から ImageItem を作成し、残りも含めて通知
     * @param imageInfoList 画像情報リスト
     * @return キャンセルされた場合false を返す
     */
    protected boolean createImageItems(List<ImageFileInfo> imageInfoList) {
        // A fresh list is used for each call, so leftovers from a previous folder are never
        // carried over.
        List<ImageItem> imageItems = new ArrayList<>();

        for (ImageFileInfo imageInfo:imageInfoList) {
            if (isCancelled()) {
                return false;
            }

            boolean isImageSelected = isImageSelected(imageInfo.mCanonicalPath);
            imageItems.add(new ImageItem(null, (int) (isImageSelected ? 1 : 0), imageInfo.mCanonicalPath, imageInfo.mMediaInfoId, imageInfo.mUri));
            // IMAGE_QUERY_LIMIT件に1回 query を分割
            if(imageItems.size() % IMAGE_QUERY_LIMIT == 0) {
                // A new list follows each publish, so a list already handed to the grid is never
                // added to again.
                publishProgress(imageItems);
                imageItems = new ArrayList<>();
            }
        }
        // With 64 images both batches are already sent and nothing more is published here; with no
        // images at all, no empty list is published.
        if(imageItems.size() % IMAGE_QUERY_LIMIT != 0) {//IMAGE_QUERY_LIMIT件毎に分割しているので最後の部分が残ってしまう
            publishProgress(imageItems);
        }

        return true;
    }

    /**
     * ContentResolver 取得
     * @return ContentResolver
     */
    protected ContentResolver getResolver() {
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            // Null once the fragment or its activity is gone; the finder then receives null,
            // because the resolver is fetched again for each folder.
            return null;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getContentResolver();
    }

    protected boolean isImageSelected(String fileName) {
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            // A missing fragment means the image is treated as not selected.
            return false;
        }
        return fragment.isImageSelected(fileName);
    }

    @Override
    public boolean checkCanceled() {
        return isCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Clearing here makes a rerun of the task start from an empty grid instead of appending to
        // the old items.
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            return;
        }

        // リストを空にする
        fragment.clearItem();
    }

    @Override
    protected void onProgressUpdate(List<ImageItem>... values) {
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            return;
        }

        if (values == null) {
            return;
        }
        if (values.length <= 0) {
            return;
        }

        // Only the first list is read; each publish made by createImageItems carries a single
        // list.
        fragment.addItem(values[0]);

    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            return;
        }

        // updateData runs whether the search finished or stopped early.
        fragment.updateData();
    }
}

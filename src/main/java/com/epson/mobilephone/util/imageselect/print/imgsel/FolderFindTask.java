/*
 * Scans the device's photo folders in the background and feeds them, one at a time and each with a
 * thumbnail, into ImageFolderListFragment. doInBackground asks the first ImageFinder for the
 * folder list. For each folder, taskAddItem builds a thumbnail from the folder's first stored
 * image and publishes the folder and bitmap as a pair, and onProgressUpdate passes that pair to
 * the fragment's addItem. onPostExecute calls onFolderFindTaskEnd. The task passes itself to the
 * finder as its Canceller, so cancelling the task also lets the finder stop its scan.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * 写真フォルダ検索
 */
public class FolderFindTask extends JavaConcurrent<ImageFinder, Object, Void> implements ImageFinder.Canceller {

    /**
     * Taken once in the constructor, so the background work can reach the content resolver without
     * going through the fragment.
     */
    protected Context mApplicationContext;
    /**
     * Weak, so a running task does not keep the fragment alive; every callback returns quietly
     * once the reference is cleared.
     */
    protected WeakReference<ImageFolderListFragment> mFragmentReference;

    public FolderFindTask(ImageFolderListFragment folderListFragment) {
        mFragmentReference = new WeakReference<ImageFolderListFragment>(folderListFragment);
        // The fragment must already be attached, because getActivity() is dereferenced here.
        mApplicationContext = folderListFragment.getActivity().getApplicationContext();
    }

    @Override
    protected void onPostExecute(Void result) {
        ImageFolderListFragment imageFolderListFragment = mFragmentReference.get();
        if (imageFolderListFragment == null) {
            return;
        }

        imageFolderListFragment.onFolderFindTaskEnd();
    }

    @Override
    protected Void doInBackground(ImageFinder... fileFinderList) {
        if (isCancelled()) {
            return null;
        }

        if (fileFinderList == null || fileFinderList.length <= 0) {
            return null;
        }

        Collection<ImageFolderInfo> folderInfoList = fileFinderList[0].getFolderPhotoList(this, mApplicationContext.getContentResolver());
        if (folderInfoList == null) {
            return null;
        }

        for (ImageFolderInfo folderInfo : folderInfoList) {
            // Cancellation is checked before each folder, so a cancel stops further thumbnails
            // from being built.
            if (isCancelled()) {
                return null;
            }
            taskAddItem(folderInfo);
        }

        return null;
    }

    private void localSleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * フォルダを画像を取得しリストに追加
     * @param folderInfo フォルダー情報
     */
    protected void taskAddItem(ImageFolderInfo folderInfo) {
        // Only the first stored sample is used; for a folder with no stored sample this gives null
        // and -1.
        String fileName = folderInfo.getFileName(0);
        long id= folderInfo.getId(0);

        Bitmap bitmap = null;

        try {
            bitmap = AltThumbnailCache.createThumbnail(mApplicationContext, fileName, mApplicationContext.getContentResolver(), id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        publishProgress(folderInfo, bitmap);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        ImageFolderListFragment imageFolderListFragment = mFragmentReference.get();
        if (imageFolderListFragment == null) {
            return;
        }

        // values holds exactly what taskAddItem published: the folder at index 0 and its bitmap,
        // which may be null, at index 1.
        imageFolderListFragment.addItem((ImageFolderInfo)values[0], (Bitmap)values[1]);
    }

    @Override
    public boolean checkCanceled() {
        return this.isCancelled();
    }
}

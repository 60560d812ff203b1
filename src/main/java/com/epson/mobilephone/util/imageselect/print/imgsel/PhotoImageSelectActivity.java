package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;

/**
 * 写真フォルダから選ぶ画像選択画面
 * A tapped folder opens its photos in a grid. From Android Q a folder entry may stand for several
 * real folders of the same name (see PhotoImageFinder); the grid then shows all of them.
 */
public abstract class PhotoImageSelectActivity extends ImageSelectMasterActivity
        implements ImageFolderListFragment.FolderSelectedListener {

    @Override
    public void onFolderSelected(ImageFolderInfo imageFolderInfo) {
        // Before Android Q, or with a count of 1, mCanonicalName is used as a single folder path.
        if (Build.VERSION.SDK_INT >= 29 && imageFolderInfo.getFileIdCount() > 1) {
            ArrayList<String> folderList = new ArrayList<>();
            // Collects the parent folders of the entry's files, each one once, in the entry's
            // order. Files without a parent are skipped.
            for (int i = 0; i < imageFolderInfo.getFileIdCount(); i++) {
                String folder = new File(imageFolderInfo.getFileName(i)).getParent();
                if (folder != null && !folderList.contains(folder)) {
                    folderList.add(folder);
                }
            }
            startImageGridFragment(folderList);
        } else {
            startImageGridFragment(imageFolderInfo.mCanonicalName);
        }
    }

    /**
     * フォルダの写真をグリッド表示
     * @param folderName フォルダパス
     */
    public abstract void startImageGridFragment(String folderName);

    /**
     * 複数フォルダの写真をグリッド表示
     * Without a tab that can show several folders at once, the first folder is shown.
     * @param imagePathArrayList フォルダパスのリスト
     */
    public void startImageGridFragment(ArrayList<String> imagePathArrayList) {
        // A null or empty list opens nothing.
        if (imagePathArrayList != null && !imagePathArrayList.isEmpty()) {
            startImageGridFragment(imagePathArrayList.get(0));
        }
    }
}

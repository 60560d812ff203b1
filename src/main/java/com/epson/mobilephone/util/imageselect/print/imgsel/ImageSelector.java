package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The photos chosen so far, in the order they were chosen: file paths and, kept beside them, the
 * content Uris of the same photos. The limit applies to the file paths.
 */
public class ImageSelector {
    private final ArrayList<String> mFileList = new ArrayList<>();
    /**
     * Kept beside the file paths but not tied to them: adding or removing in one list never
     * touches the other.
     */
    private final ArrayList<Uri> mUriList = new ArrayList<>();
    private final int mMaxSelectNumber;

    /**
     * @param maxSelectNumber 選択できる最大枚数
     */
    public ImageSelector(int maxSelectNumber) {
        mMaxSelectNumber = maxSelectNumber;
    }

    public int getMaxSelectNumber() {
        return mMaxSelectNumber;
    }

    /**
     * @return true: まだ追加できる
     */
    public boolean canAdd() {
        return mFileList.size() < mMaxSelectNumber;
    }

    /**
     * 末尾に追加
     * @param file ファイルパス
     * @return 追加できた場合 true (選択済み・上限到達・null の場合は false)
     */
    public boolean add(String file) {
        // A null path, one already chosen, or a full selection is refused, e.g. with a limit of 3
        // and 3 chosen, a fourth gives false.
        if (file == null || mFileList.contains(file) || !canAdd()) {
            return false;
        }
        mFileList.add(file);
        return true;
    }

    public boolean add(Uri uri) {
        // Uris are not counted against the limit.
        if (uri == null || mUriList.contains(uri)) {
            return false;
        }
        mUriList.add(uri);
        return true;
    }

    public boolean remove(String file) {
        return mFileList.remove(file);
    }

    public boolean remove(Uri uri) {
        return mUriList.remove(uri);
    }

    /**
     * 選択済みなら解除、未選択なら追加
     */
    public void toggleSelect(String file) {
        // If the file was not chosen, add runs, and can still refuse when the limit is reached.
        if (!remove(file)) {
            add(file);
        }
    }

    public void toggleSelect(Uri uri) {
        if (!remove(uri)) {
            add(uri);
        }
    }

    public boolean isSelected(String file) {
        return mFileList.contains(file);
    }

    public void clear() {
        mFileList.clear();
        mUriList.clear();
    }

    /**
     * 選択内容を置き換える (画像詳細画面で変更された選択を反映)
     */
    public void replaceFiles(ArrayList<String> fileList) {
        mFileList.clear();
        // No limit or duplicate check here, unlike add.
        mFileList.addAll(fileList);
    }

    public void replaceFiles(ArrayList<String> fileList, ArrayList<Uri> uriList) {
        replaceFiles(fileList);
        mUriList.clear();
        if (uriList != null) {
            mUriList.addAll(uriList);
        }
    }

    /**
     * @return 選択中ファイルパスのコピー
     */
    public ArrayList<String> getFileArrayList() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(mFileList);
    }

    public ArrayList<Uri> getUriArrayList() {
        return new ArrayList<>(mUriList);
    }
}

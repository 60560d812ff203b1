package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.ContentResolver;

import java.util.Collection;
import java.util.List;

/**
 * 写真ファイルの検索
 */
public interface ImageFinder {
    /**
     * ディレクトリ内写真ファイル検索
     * @param path directory path
     * @param contentResolver mediastore access
     * @param canceller ユーザーキャンセルチェック
     * @return photo file full path
     */
    public List<ImageFileInfo> findImageInDirectory(String path, ContentResolver contentResolver, Canceller canceller);

    /**
     * フォルダー内の写真ファイル個数取得
     * @param canceller ユーザーキャンセルチェック
     * @param contentResolver mediastore access
     * @return photo folder list
     */
    public Collection<ImageFolderInfo> getFolderPhotoList(Canceller canceller, ContentResolver contentResolver);

    /**
     * ユーザーのキャンセルリクエストをチェック
     */
    public interface Canceller {
        /**
         * Finders poll this during long queries so they can stop early.
         */
        public boolean checkCanceled();
    }
}

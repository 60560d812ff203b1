/*
 * Holds one category's identity and file locations. One of three setCategoryInfo forms fills it: a
 * bundled resource, a downloaded list entry, or a mix of both. Each form rewrites every field and
 * clears the new-contents flag. The path getters join the download path, folder, id and file name
 * as plain strings.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

import java.io.File;

public class CollageCategoryInfo extends ContentItem {

    /**
     * Until a setCategoryInfo form runs, the string fields are null and the path getters build
     * text containing "null".
     */
    private int mCategorNo; // 表示No
    private int     mResourceId;    // ResourceId
    private String  mId;            // Info/idタグ値
    private String  mThumbnailFolder;  // Info/folderタグ値(idタグ配下のフォルダ情報)
    private String  mFileName;      // Info/folderタグ値(archive or acvtion)
    private String  mDownloadPath;  // ダウンロードパス
    private boolean mNewContents;   // 新着

    /**
     * ResourceId指定サムネイルアイテム情報
     */
    public void setCategoryInfo(int categoryNo, int resourceId, String fileName) {

        mCategorNo = categoryNo;
        mResourceId = resourceId;

        mId = "";
        mThumbnailFolder = "";
        mFileName = fileName;
        mDownloadPath = "";
        mNewContents = false;
    }

    /**
     * ContentsInfoListダウンロードアイテム情報
     */
    public void setCategoryInfo(int categoryNo, String id, String tbnFolder, String fileName, String downloadPath) {

        mCategorNo = categoryNo;
        // -1 stands in for the missing icon resource, and getIconId returns it unchanged.
        mResourceId = -1;   //dummy

        mId = id;
        mThumbnailFolder = tbnFolder;
        mFileName = fileName;
        mDownloadPath = downloadPath;
        mNewContents = false;
    }

    /**
     * ハイブリッドカテゴリー情報
     */
    public void setCategoryInfo(int categoryNo, int resourceId, String id, String thumbnailFolder, String downloadPath) {

        mCategorNo = categoryNo;
        mResourceId = resourceId;

        mId = id;
        mThumbnailFolder = thumbnailFolder;
        // With an empty file name, getThumbnailPath ends with a separator.
        mFileName = "";
        mDownloadPath = downloadPath;
        mNewContents = false;
    }

    /**
     * カテゴリーアイコンリソースID取得
     */
    public int getIconId() {
        return mResourceId;
    }
    /**
     * カテゴリーファイル名取得
     */
    public String getFileName() {
        return mFileName;
    }
    /**
     * ダウンロードパス取得
     */
    public String getDownloadPath() {
        return mDownloadPath;
    }
    /**
     * ダウンロードパス保存
     */
    public void setDownloadPath(String path) {
        mDownloadPath = path;
    }
    /**
     * ID取得
     */
    public String getId() {
        return mId;
    }
    /**
     * サムネイルパス取得
     */
    public String getThumbnailPath() {
        // No separator is added between the download path and the thumbnail folder, so the
        // download path must end with one. Example: "/d/", "thumb", "a" and "x.png" give
        // "/d/thumb/a/x.png".
        return mDownloadPath + mThumbnailFolder + File.separator + mId + File.separator + mFileName;
    }
    /*
     * サムネイルフォルダ取得
     */
    public String getItemThumbnailFolder() {
        return mDownloadPath + mThumbnailFolder + File.separator;
    }
    /*
     * アイテムフォルダ取得
     */
    public String getItemFolder() {
        // Puts the id directly under the download path and skips the thumbnail folder.
        return mDownloadPath + mId + File.separator;
    }
    /**
     * 新着の状態取得
     */
    public boolean isNewContents() {
        return mNewContents;
    }
    /**
     * 新着の状態設定
     */
    public void setNewContents(boolean newContents) {
        mNewContents = newContents;
    }
}

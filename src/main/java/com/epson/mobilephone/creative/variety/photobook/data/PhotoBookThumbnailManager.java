/*
 * Keeps page preview bitmaps in one process-wide map keyed by page number, created lazily on the
 * first getInstance call. setPageBitmapMap stores the caller's map reference itself, so a later
 * clear() empties that same map object.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Photobook用　プレビュー画像 の管理
 */
public class PhotoBookThumbnailManager {

    private static PhotoBookThumbnailManager instance = null;
    private HashMap<Integer,Bitmap>    pageBitmapMap = null; // テーブル:ページ番号とページビットマップ

    public static PhotoBookThumbnailManager getInstance() {
        if (instance == null) {
            instance = new PhotoBookThumbnailManager();
        }
        return instance;
    }
    private PhotoBookThumbnailManager() {
        pageBitmapMap = new HashMap<>();
    }
    public void setPageBitmapMap(HashMap<Integer,Bitmap> pageBitmap) {
        this.pageBitmapMap = pageBitmap;
    }
    public HashMap<Integer,Bitmap> getPageBitmapMap() {
        return this.pageBitmapMap;
    }
    public void clear(){
        pageBitmapMap.clear();
    }
}

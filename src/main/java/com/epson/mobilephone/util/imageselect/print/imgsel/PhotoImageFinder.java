/*
 * Both queries read MediaStore's external images, newest first. getFolderPhotoList groups each
 * photo row under a folder key in a LinkedHashMap, passes each row's cursor position into its
 * ImageFolderInfo, and then sorts the folders with ImageFolderInfo.DatabaseOrderComparator.
 * findImageInDirectory lists the photos directly inside one folder with their ids and content
 * Uris. Each method returns null when the query gives no cursor or the canceller reports a cancel,
 * and closes the cursor in finally.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.epson.mobilephone.util.imageselect.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 端末の写真 (MediaStore) の検索
 * Only photo files (Utils.isPhotoFile) are listed, newest first.
 */
public class PhotoImageFinder implements ImageFinder {

    /**
     * Every query and every built content Uri uses this table.
     */
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Rows come back newest first, so lower cursor positions are newer photos.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    /**
     * フォルダ一覧
     * From Android Q the folders are grouped by their MediaStore bucket name, so folders of the
     * same name (e.g. DCIM/Camera on the device and on an SD card) make one entry; ImageFolderInfo
     * then keeps one image of each real folder.
     */
    @Override
    public Collection<ImageFolderInfo> getFolderPhotoList(Canceller canceller, ContentResolver contentResolver) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // A null cursor gives a null result, which is distinct from an empty list when no photos
        // exist.
        Cursor cursor = contentResolver.query(IMAGE_URI, projection, null, null, SORT_ORDER);
        if (cursor == null) {
            return null;
        }

        // The map keeps keys in the order first seen, which follows the newest-first rows.
        Map<String, ImageFolderInfo> folderMap = new LinkedHashMap<>();
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                // Cancellation is checked once per row; returning here still closes the cursor
                // through finally.
                if (canceller != null && canceller.checkCanceled()) {
                    return null;
                }
                String path = cursor.getString(dataColumn);
                if (!Utils.isPhotoFile(path)) {
                    continue;
                }
                String folder = new File(path).getParent();
                // getParent is null for a bare file name, which has no folder to group under.
                if (folder == null) {
                    continue;
                }

                String key;
                ImageFolderInfo folderInfo;
                if (Build.VERSION.SDK_INT >= 29) {
                    String bucketName = cursor.getString(bucketColumn);
                    // A null bucket name falls back to the last folder name, e.g.
                    // /storage/emulated/0/DCIM/Camera/a.jpg gives "Camera".
                    key = (bucketName != null) ? bucketName : new File(folder).getName();
                    folderInfo = folderMap.get(key);
                    if (folderInfo == null) {
                        // The first real folder path met for a name is the one stored with the new
                        // entry.
                        folderInfo = new ImageFolderInfo(key, folder);
                    }
                } else {
                    key = folder;
                    folderInfo = folderMap.get(key);
                    if (folderInfo == null) {
                        folderInfo = new ImageFolderInfo(folder);
                    }
                }
                // The cursor position records where the row sits in the newest-first order.
                folderInfo.addImageLastIfPossible(cursor.getLong(idColumn), path, cursor.getPosition());
                // Putting an existing key again does not change its place in a LinkedHashMap, so
                // folder order stays that of first appearance.
                folderMap.put(key, folderInfo);
            }
        } finally {
            cursor.close();
        }

        List<ImageFolderInfo> folderList = new ArrayList<>(folderMap.values());
        Collections.sort(folderList, new ImageFolderInfo.DatabaseOrderComparator());
        return folderList;
    }

    /**
     * フォルダ直下の写真 (サブフォルダは含まない)
     */
    @Override
    public List<ImageFileInfo> findImageInDirectory(String path, ContentResolver contentResolver, Canceller canceller) {
        if (path == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        // For path /sdcard/DCIM the pattern is "/sdcard/DCIM/%".
        String[] selectionArgs = {path + File.separator + "%"};
        Cursor cursor = contentResolver.query(IMAGE_URI, projection, selection, selectionArgs, SORT_ORDER);
        if (cursor == null) {
            return null;
        }

        List<ImageFileInfo> imageList = new ArrayList<>();
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                if (canceller != null && canceller.checkCanceled()) {
                    return null;
                }
                String filePath = cursor.getString(dataColumn);
                // LIKE also matches sub folders (and '_' matches any letter): keep direct children only.
                if (!Utils.isPhotoFile(filePath) || !path.equals(new File(filePath).getParent())) {
                    continue;
                }
                long id = cursor.getLong(idColumn);
                // The content Uri is the table Uri plus the row id, e.g. id 42 gives the images
                // Uri ending in /42.
                imageList.add(new ImageFileInfo(filePath, id, ContentUris.withAppendedId(IMAGE_URI, id)));
            }
        } finally {
            cursor.close();
        }
        return imageList;
    }
}

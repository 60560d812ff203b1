/*
 * Carries one image found by an ImageFinder: its path, media id and content Uri, which
 * ImageFindTask copies into each ImageItem.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.net.Uri;

/**
 * 画像の情報
 */
public class ImageFileInfo {
    public String mCanonicalPath;
    public long mMediaInfoId;
    public Uri mUri;
    public ImageFileInfo(String canonicalPath, long mediaInfoId, Uri uri) {
        mCanonicalPath = canonicalPath;
        mMediaInfoId = mediaInfoId;
        mUri = uri;
    }
}

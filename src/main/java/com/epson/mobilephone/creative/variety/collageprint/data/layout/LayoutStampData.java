/*
 * Describes a stamp placed on a collage: a drawable object typed "ds" carrying a stamp number and
 * a category number. It can duplicate itself and load its bitmap from an explicit URI string or
 * from a file path built from the stamp number. It can also pull a six-digit numeric code out of
 * the stamp number for logging.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;

public class LayoutStampData extends LayoutDrawData {

    String stampNo;
    String categoryNo;

    public LayoutStampData() {
        super();
        this.mObjectType = "ds";
        this.categoryNo = "";
        this.stampNo = "";
    }

    /**
     * The copy gets id, type, stamp number, angle, scale and offset; categoryNo stays "" in the
     * copy.
     */
    LayoutStampData duplicateStampData() {
        LayoutStampData newStpData = new LayoutStampData();
        newStpData.setId(new String(this.mId));
        newStpData.setObjectType(new String(this.mObjectType));
        newStpData.setStampNo(new String(this.stampNo));
        newStpData.setAngle(this.mAngle);
        newStpData.setScale(this.mScale);
        newStpData.setOffset(mOffset.px, mOffset.py);
        return newStpData;
    }

    /**
     * With a null uriStr the file name is built from the stamp number; for example, dir "/d",
     * stampNo "12" and name "a.png" give "/d/S-12-a.png". The thumbnail size is truncated to int
     * before loading.
     */
    public Bitmap loadStamp(Context context, String dir, String uriStr, String imgUniqueName, CollageCache cache, int orientation) {
        String imageFilename = uriStr;
        if (uriStr == null) {
            imageFilename = dir + File.separator + "S-" + this.stampNo + "-" + imgUniqueName;
        }

        final float size = CollageImageLoader.getBaseThumbnailSize(context, 180.0f);
        return loadBitmap(context, imageFilename, uriStr, "#stamp_", (int) size, cache, orientation);
    }


    public String getStampNo() {
        return stampNo;
    }

    public void setStampNo(String stampNo) {
        this.stampNo = stampNo;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    /**
     * ログに使う用の文字列を返す。
     * stampNo の "S-" に続く6桁の数字を取り出し、取り出せなければ null を返す。
     */
    public String getLogStampNo() {
        final String SOURCE = "S-";
        final int CODE_BYTE = 6;

        String logcode = null;
        try {
            // Takes characters 2 to 7 without checking that they follow "S-"; for example,
            // "S-001234x" gives "001234". A stampNo shorter than 8 characters or null throws,
            // which is caught and yields null.
            logcode = stampNo.substring(SOURCE.length(), SOURCE.length() + CODE_BYTE);
        } catch (Exception e) {
            e.printStackTrace();
            logcode = null;
        }
        // 値チェック
        if (logcode == null || logcode.length() != CODE_BYTE) {
            logcode = null;
        } else {
            try {
                // Rejects codes that do not parse as an int, for example "12a456", turning them
                // into null.
                Integer.parseInt(logcode);
            } catch (Exception e) {
                e.printStackTrace();
                logcode = null;
            }
        }

        return logcode;
    }

}

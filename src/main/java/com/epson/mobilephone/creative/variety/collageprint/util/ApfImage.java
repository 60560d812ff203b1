/*
 * Passes a bitmap through apflib's file-based processing and returns the result as a new Bitmap.
 * The input is written to a temporary JPEG, EPImageUtil.jpg2bmp makes a BMP copy of it, and
 * apflib.apfFile writes an output BMP, which is decoded back into memory. If any step fails, the
 * method returns null. The temporary files are deleted in the finally block whether or not the
 * chain succeeded.
 */
package com.epson.mobilephone.creative.variety.collageprint.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.sd.common.apf.apflib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自動補正処理
 *
 */
public class ApfImage {
    /**
     * 自動補正を行う
     * @param orgBmp 入力
     * @return 自動補正された画像
     */
    public static Bitmap getApfBitmap(Bitmap orgBmp) {
        Bitmap retBmp = null;

        File org_JpegFile = null;
        File org_BmpFile = null;
        File apf_File = null;
        try {
            // Each call makes new temp files, deleted before returning; an IOException from
            // any of them yields null.
            org_JpegFile = File.createTempFile("tmp_", "_src.jpg");
            String org_JpegPath = convertBitmapToJpegFile(orgBmp, org_JpegFile);
            if(org_JpegPath != null){
                org_BmpFile = File.createTempFile("tmp_", "_src.bmp");
                String org_BmpPath = org_BmpFile.getPath();
                // jpg2bmp must return 0 for the chain to continue; any other value skips
                // processing, and the method returns null.
                if (EPImageUtil.jpg2bmp(org_JpegPath, org_BmpFile.getPath(), 1) ==  0) {
                    apf_File = File.createTempFile("tmp_", "_apf.bmp");
                    String apf_BmpFile = apf_File.getPath();
                    apflib apf = new apflib();
                    // apfFile gets the JPEG path, -1, the BMP copy and the output path; only a
                    // true result leads to decoding the output BMP into the returned bitmap.
                    if (apf.apfFile(org_JpegPath, -1, org_BmpPath, apf_BmpFile)) {
                        retBmp = BitmapFactory.decodeFile(apf_BmpFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (org_JpegFile != null) {
                org_JpegFile.delete();
            }
            if (org_BmpFile != null) {
                org_BmpFile.delete();
            }
            if (apf_File != null) {
                apf_File.delete();
            }
        }
        return retBmp;
    }

    /**
     * 入力データをJpgに変換する
     * @param bitmap 入力
     * @param file 対象ファイル
     * @return null:失敗 /それ以外:実データのパス
     */
    private static String convertBitmapToJpegFile(Bitmap bitmap, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 writes the intermediate JPEG at the encoder's highest setting, and the
            // absolute path returned below is what jpg2bmp and apfFile read.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException err) {
            return null;
        }
    }
}

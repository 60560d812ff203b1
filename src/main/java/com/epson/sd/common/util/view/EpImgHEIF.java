/*
 * Detects HEIF images by reading only their header, and converts them into JPEG files with a fixed
 * set of Exif tags carried over, from either a file path or a content Uri. Callers first run
 * initConvertDirectory to set the shared static output directory, derive a target path with
 * convertJpegFileName, then call convertHEIFtoJPEG. Conversion decodes the full bitmap, writes it
 * as JPEG at quality 100 and then runs copyExif against the written file. An existing target file
 * is treated as already converted, and a failed write removes the file this call created. The
 * conversion methods report failure as false instead of throwing.
 */
package com.epson.sd.common.util.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EpImgHEIF {
    /**
     * inJustDecodeBounds makes the decoder fill in only size and MIME type without allocating
     * pixels; positive width and height show the header was recognised, and only the exact type
     * "image/heif" returns true, so a missing or unreadable file gives false.
     */
    public static boolean isHEIFFormat(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (0 < options.outWidth && 0 < options.outHeight) {
            if (options.outMimeType != null) {
                if (options.outMimeType.equals("image/heif")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same header check read through a ContentResolver; if opening the Uri fails, the exception is
     * printed and the fresh options still hold width 0, so the result is false.
     */
    public static boolean isHEIFFormat(ContentResolver cr, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream is = cr.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (0 < options.outWidth && 0 < options.outHeight) {
            if (options.outMimeType != null) {
                if (options.outMimeType.equals("image/heif")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if convertPath already exists or if both the JPEG write and the Exif copy
     * succeed; a source that cannot be decoded gives a null bitmap, compress then throws, and the
     * exception is caught so the result is false.
     */
    public static boolean convertHEIFtoJPEG(String filePath, String convertPath) {
        boolean bRes = false;
        Bitmap bitmap = null;
        FileOutputStream lFileOutputStream = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);

            File lFile = new File(convertPath);
            // 変換済みファイルが既にあれば成功とする
            bRes = true;
            // Only this branch opens the output stream, so cleanup in finally deletes convertPath
            // only when this call created it, never a file that was already there.
            if(lFile.exists() == false) {
                lFileOutputStream = new FileOutputStream(lFile);
                // A false from compress skips the Exif copy and leads to the new file being
                // deleted in finally.
                bRes = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, lFileOutputStream);

                // Flushed so copyExif, which reopens the file by path, sees the written JPEG
                // bytes; the stream itself is closed in finally.
                lFileOutputStream.flush();

                if(bRes){
                    bRes = copyExif(filePath, convertPath);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            bRes = false;
        }finally {
            if(lFileOutputStream != null) {
                try {
                    lFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!bRes && lFileOutputStream != null) {
                new File(convertPath).delete();
            }
            // The decoded pixels are released here because the bitmap is never handed out and can
            // be large.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return bRes;
    }

    /**
     * Copies eighteen fixed tags, including orientation and date, from the file at filePath into
     * the JPEG at convertPath; a tag absent in the source reads as null and is passed on as that
     * null.
     */
    public static boolean copyExif(String filePath, String convertPath) {
        try{
            ExifInterface oldexif = new ExifInterface(filePath);
            ExifInterface newexif = new ExifInterface(convertPath);
            newexif.setAttribute(ExifInterface.TAG_DATETIME, oldexif
                    .getAttribute(ExifInterface.TAG_DATETIME));
            newexif.setAttribute(ExifInterface.TAG_ORIENTATION, oldexif
                    .getAttribute(ExifInterface.TAG_ORIENTATION));
            newexif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldexif
                    .getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            newexif.setAttribute(ExifInterface.TAG_FLASH, oldexif
                    .getAttribute(ExifInterface.TAG_FLASH));
            newexif.setAttribute(ExifInterface.TAG_CUSTOM_RENDERED, oldexif
                    .getAttribute(ExifInterface.TAG_CUSTOM_RENDERED));
            newexif.setAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE, oldexif
                    .getAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_MODE, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_MODE));
            newexif.setAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE, oldexif
                    .getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE));
            newexif.setAttribute(ExifInterface.TAG_CONTRAST, oldexif
                    .getAttribute(ExifInterface.TAG_CONTRAST));
            newexif.setAttribute(ExifInterface.TAG_SATURATION, oldexif
                    .getAttribute(ExifInterface.TAG_SATURATION));
            newexif.setAttribute(ExifInterface.TAG_SHARPNESS, oldexif
                    .getAttribute(ExifInterface.TAG_SHARPNESS));
            newexif.setAttribute(ExifInterface.TAG_GAIN_CONTROL, oldexif
                    .getAttribute(ExifInterface.TAG_GAIN_CONTROL));
            newexif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldexif
                    .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE));
            newexif.setAttribute(ExifInterface.TAG_METERING_MODE, oldexif
                    .getAttribute(ExifInterface.TAG_METERING_MODE));
            newexif.setAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE, oldexif
                    .getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE));
            newexif.setAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO, oldexif
                    .getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO));
            // The JPEG file is rewritten only here; an IOException at any point returns false,
            // which makes the converter delete the JPEG.
            newexif.saveAttributes();
            return true;
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same flow and result rules as the path version, but the source comes through the
     * ContentResolver; a Uri that cannot be opened or decoded ends in the catch block and returns
     * false.
     */
    public static boolean convertHEIFtoJPEG(ContentResolver cr, Uri uri, String convertPath) {
        boolean bRes = false;
        Bitmap bitmap = null;
        FileOutputStream lFileOutputStream = null;
        try {
            InputStream is = cr.openInputStream(uri);
            // The source is decoded before the existence check, so even an already-converted
            // target costs a full decode of the image.
            bitmap = BitmapFactory.decodeStream(is);

            File lFile = new File(convertPath);
            // 変換済みファイルが既にあれば成功とする
            bRes = true;
            if(lFile.exists() == false) {
                lFileOutputStream = new FileOutputStream(lFile);
                bRes = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, lFileOutputStream);

                lFileOutputStream.flush();

                if(bRes){
                    // デコードで読み終えたストリームは使えないため開き直す
                    InputStream exifIs = cr.openInputStream(uri);
                    // The Exif block is read straight from the reopened stream; a false result
                    // makes finally delete the JPEG just written.
                    bRes = copyExif(exifIs, convertPath);
                    exifIs.close();
                }
            }
            is.close();
        }catch(Exception e){
            e.printStackTrace();
            bRes = false;
        }finally {
            if(lFileOutputStream != null) {
                try {
                    lFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!bRes && lFileOutputStream != null) {
                new File(convertPath).delete();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return bRes;
    }

    /**
     * Stream-based twin of the path copyExif with the same eighteen tags; it reads the given
     * stream but leaves closing it to the caller.
     */
    public static boolean copyExif(InputStream oldexifIs, String convertPath) {
        try{
            ExifInterface oldexif = new ExifInterface(oldexifIs);
            ExifInterface newexif = new ExifInterface(convertPath);
            newexif.setAttribute(ExifInterface.TAG_DATETIME, oldexif
                    .getAttribute(ExifInterface.TAG_DATETIME));
            newexif.setAttribute(ExifInterface.TAG_ORIENTATION, oldexif
                    .getAttribute(ExifInterface.TAG_ORIENTATION));
            newexif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldexif
                    .getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            newexif.setAttribute(ExifInterface.TAG_FLASH, oldexif
                    .getAttribute(ExifInterface.TAG_FLASH));
            newexif.setAttribute(ExifInterface.TAG_CUSTOM_RENDERED, oldexif
                    .getAttribute(ExifInterface.TAG_CUSTOM_RENDERED));
            newexif.setAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE, oldexif
                    .getAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_MODE, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_MODE));
            newexif.setAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE, oldexif
                    .getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE));
            newexif.setAttribute(ExifInterface.TAG_CONTRAST, oldexif
                    .getAttribute(ExifInterface.TAG_CONTRAST));
            newexif.setAttribute(ExifInterface.TAG_SATURATION, oldexif
                    .getAttribute(ExifInterface.TAG_SATURATION));
            newexif.setAttribute(ExifInterface.TAG_SHARPNESS, oldexif
                    .getAttribute(ExifInterface.TAG_SHARPNESS));
            newexif.setAttribute(ExifInterface.TAG_GAIN_CONTROL, oldexif
                    .getAttribute(ExifInterface.TAG_GAIN_CONTROL));
            newexif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldexif
                    .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            newexif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, oldexif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE));
            newexif.setAttribute(ExifInterface.TAG_METERING_MODE, oldexif
                    .getAttribute(ExifInterface.TAG_METERING_MODE));
            newexif.setAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE, oldexif
                    .getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE));
            newexif.setAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO, oldexif
                    .getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO));
            newexif.saveAttributes();
            return true;
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared output directory, null until initConvertDirectory runs with a non-null Context; while
     * it is null, convertJpegFileName returns null.
     */
    public static String IMAGESELECT_CONVERT_JPEG_PATH;

    public static void initConvertDirectory(Context context) {
        if (context != null) {
            // Example: an external cache dir of /x/cache gives /x/cache/jpg; mkdirs also creates
            // any missing parent directories.
            IMAGESELECT_CONVERT_JPEG_PATH = context.getExternalCacheDir() + "/jpg";

            File dirFile = new File(IMAGESELECT_CONVERT_JPEG_PATH);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    /**
     * Builds the target name by keeping the part from the last slash up to the last dot; for
     * example "/a/b/photo.heic" gives "/photo", so the result is the directory plus "/photo_.jpg".
     * A null url, or one with a dot but no slash such as "photo.heic", throws inside the try and
     * returns null.
     */
    public static String convertJpegFileName(String url) {
        String convertJpegUrl = null;
        if(IMAGESELECT_CONVERT_JPEG_PATH != null) {
            try {
                int searchStart = url.lastIndexOf("/");
                int searchEnd = url.lastIndexOf(".");
                // The dot must come after the last slash, so in "/a.b/photo" the dot at index 2
                // precedes the slash at index 4 and the else branch is taken.
                if((0 <= searchEnd) && (searchStart < searchEnd)) {
                    convertJpegUrl = IMAGESELECT_CONVERT_JPEG_PATH + url.substring(searchStart, searchEnd) + "_.jpg";
                } else if(0 <= searchStart) {
                    // Without an extension the name is kept whole, slash included, and gets no
                    // .jpg suffix, e.g. "/a/photo" becomes the directory plus "/photo".
                    convertJpegUrl = IMAGESELECT_CONVERT_JPEG_PATH + url.substring(searchStart);
                }
            } catch (Exception e) {}
        }
        return convertJpegUrl;
    }
}

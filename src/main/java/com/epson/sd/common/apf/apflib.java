/*
 * Wraps a native image-correction library (loaded as "apflib") behind Java methods that check
 * their inputs, fill in a missing EXIF orientation and turn the native status code into a boolean.
 * There are two families of apfFile overloads. The path-based ones hand file names to native code.
 * The descriptor-based ones hand over a raw file descriptor plus the image width and height. Each
 * overload checks its inputs in the same order, resolves a negative orientation through
 * exifOrientation, calls one native entry point and reports success only for a native result of 0.
 * interrupt and isDspEpsonColorLogo sit beside this flow: the first forwards to native code, and
 * the second is a pure-Java check against shared media-type and device-ID lists.
 */
package com.epson.sd.common.apf;

import android.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;

/* APF */
public class apflib {
    /* 画像補正 */
    public static final int EPS_APF_INCREMENT_OF_CORRECTION_VALUE = 10;
    public static final int EPS_APF_SHRPNESS_OPTIMUN_VALUE = 30;

    /**
     * The only pointcolor value for which isDspEpsonColorLogo goes on to look at the lists; any
     * other value gives false.
     */
    private static final int EPS_CM_COLOR   = 0;

    static {
    	// Runs once, when the class is first initialized. If the native library cannot be found,
    	// the JVM throws UnsatisfiedLinkError at that point, so none of the methods here, not even
    	// the pure-Java ones, can be reached without it.
    	System.loadLibrary("apflib");
    }

    /**
     * イメージファイル画像補正
     * @param path ファイル名
     * @param orientation EXIF回転情報
     * @param src 入力ファイル
     * @param dst 出力ファイル
     */
    public boolean apfFile(String path, int orientation, String src, String dst)
    {
        // Only src and dst are checked here; path is passed to native code unchecked. A
        // whitespace-only string such as " " passes isEmpty.
        if(isEmpty(src)||isEmpty(dst))
        {
            return false;
        }
        // ExifInterface defines orientations from 0 (undefined) up to 8 (ROTATE_270), so anything
        // above 8 is rejected. A negative value is not an error: it asks for the orientation to be
        // read from the file's own EXIF data.
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        // This overload fixes colorAdjust on, sharpness off and option off. Example: orientation
        // -1 on a file tagged ROTATE_90 sends 6 to native code, and a file with no EXIF sends 0.
        int ret = autoCorrectFile(path, (orientation<0)?exifOrientation(path):orientation,
                                  src, dst, true, false, false);
        // The native routine signals success with 0; every other code becomes false, so the caller
        // never sees which error occurred.
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * イメージファイル画像補正
     * @param fd ファイルディスクリプタ
     * @param orientation EXIF回転情報
     * @param width 横幅
     * @param height 縦幅
     */
    public boolean apfFile(int fd, FileDescriptor fdobj, int orientation, int width, int height)
    {
        // With no file names to check, zero width or height is the only input rejected before the
        // orientation check. Negative sizes are not rejected here.
        if(width==0 || height==0)
        {
            return false;
        }
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        // The raw fd is what native code processes, while fdobj is read through ExifInterface only
        // when orientation is negative. Both must refer to the same file for the EXIF value to
        // describe the image.
        int ret = autoCorrectFileFd(fd, (orientation<0)?exifOrientation(fdobj):orientation,
                                    width, height, true, false, false);
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * イメージファイル画像補正
     * @param path ファイル名
     * @param orientation EXIF回転情報
     * @param src 入力ファイル
     * @param dst 出力ファイル
     * @param colorAdjust true:色調整を行う, false:行わない
     * @param sharpness true:鮮鋭性補正を行う, false:行わない
     * @param option       EPS_CM_COLOR:単純モノクロ時カラー補正しない，それ以外補正実施
     */
    public boolean apfFile(String path, int orientation, String src, String dst, boolean colorAdjust,
                           boolean sharpness, boolean option)
    {
        if(isEmpty(src)||isEmpty(dst))
        {
            return false;
        }
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        // Here the caller chooses the corrections, unlike the two shorter overloads. Asking for
        // neither correction is refused before any native call, because there would be nothing to
        // apply.
        if(!colorAdjust && !sharpness)
        {
            return false;
        }
        int ret = autoCorrectFile(path, (orientation<0)?exifOrientation(path):orientation,
                                  src, dst, colorAdjust, sharpness, option);
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * イメージファイル画像補正
     * @param fd ファイルディスクリプタ
     * @param orientation EXIF回転情報
     * @param width 横幅
     * @param height 縦幅
     * @param colorAdjust true:色調整を行う, false:行わない
     * @param sharpness true:鮮鋭性補正を行う, false:行わない
     * @param option       EPS_CM_COLOR:単純モノクロ時カラー補正しない，それ以外補正実施
     */
    public boolean apfFile(int fd, FileDescriptor fdobj, int orientation, int width, int height,
                           boolean colorAdjust, boolean sharpness, boolean option)
    {
        if(width==0 || height==0)
        {
            return false;
        }
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        if(!colorAdjust && !sharpness)
        {
            return false;
        }
        int ret = autoCorrectFileFd(fd, (orientation<0)?exifOrientation(fdobj):orientation,
                                    width, height, colorAdjust, sharpness, option);
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * イメージファイル画像補正
     * @param path ファイル名
     * @param src 入力ファイル
     * @param dst 出力ファイル
     * @param colorAdjust true:色調整を行う, false:行わない
     * @param sharpness true:鮮鋭性補正を行う, false:行わない
     * @param luminance 輝度補正値 -128～127
     * @param colorSaturation 彩度補正値 -128～127
     * @param contrast コントラスト補正値 -128～127
     */
    public boolean apfFile(String path, int orientation, String src, String dst, boolean colorAdjust,
                           boolean sharpness, int luminance, int colorSaturation, int contrast)
    {
        if(isEmpty(src)||isEmpty(dst))
        {
            return false;
        }
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        if(!colorAdjust && !sharpness)
        {
            return false;
        }
        if(sharpness)
        {
            if(luminance>127 || luminance<-128)
            {
                return false;
            }
        }
        // Calls the WithValue native entry, which takes luminance, saturation and contrast values
        // in place of the boolean option.
        int ret = autoCorrectFileWithValue(path, (orientation < 0) ? exifOrientation(path) : orientation,
                                           src, dst, colorAdjust, sharpness, luminance,
                                           colorSaturation, contrast);
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * イメージファイル画像補正
     * @param fd ファイルディスクリプタ
     * @param orientation EXIF回転情報
     * @param width 横幅
     * @param height 縦幅
     * @param colorAdjust true:色調整を行う, false:行わない
     * @param sharpness true:鮮鋭性補正を行う, false:行わない
     * @param luminance 輝度補正値 -128～127
     * @param colorSaturation 彩度補正値 -128～127
     * @param contrast コントラスト補正値 -128～127
     */
    public boolean apfFile(int fd, FileDescriptor fdobj, int orientation, int width,
                           int height, boolean colorAdjust, boolean sharpness,
                           int luminance, int colorSaturation, int contrast)
    {
        if(width==0 || height==0)
        {
            return false;
        }
        if(orientation>ExifInterface.ORIENTATION_ROTATE_270)
        {
            return false;
        }
        if(!colorAdjust && !sharpness)
        {
            return false;
        }
        if(sharpness)
        {
            if(luminance>127 || luminance<-128)
            {
                return false;
            }
        }
        // Descriptor counterpart of the value-based call above, sharing its checks and its
        // 0-means-success result.
        int ret = autoCorrectFileWithValueFd(fd, (orientation < 0) ? exifOrientation(fdobj) : orientation,
                                             width, height, colorAdjust, sharpness, luminance,
                                             colorSaturation, contrast);
        if(ret!=0)
        {
            return false;
        }
        return true;
    }

    /**
     * EXIF情報からOrientation(回転情報)を取得する
     * EXIFがなければExifInterface.ORIENTATION_UNDEFINED(0)
     */
    public int exifOrientation(String path)
    {
        // Starts at ORIENTATION_UNDEFINED (0). That value is returned both when the tag is absent
        // (it is the getAttributeInt default) and when the file cannot be opened or parsed.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exif;
        try
        {
            exif = new ExifInterface( path );
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch ( IOException e )
        {
            orientation = ExifInterface.ORIENTATION_UNDEFINED;
        }
        return orientation;
    }

    /**
     * EXIF情報からOrientation(回転情報)を取得する
     * EXIFがなければExifInterface.ORIENTATION_UNDEFINED(0)
     */
    public int exifOrientation(FileDescriptor fd)
    {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exif;
        try
        {
            // Same lookup as the path version, but reading through an already open descriptor; an
            // IOException again yields 0.
            exif = new ExifInterface( fd );
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch ( IOException e )
        {
            orientation = ExifInterface.ORIENTATION_UNDEFINED;
        }
        return orientation;
    }

    /**
     * 処理を中断する
     */
    public void interrupt()
    {
        // Only forwards to the native setInterruptionFlg; the Java side keeps no interruption
        // state of its own.
        setInterruptionFlg();
    }

    /**
     * ColorLogo印刷を行うか判断する
     * true:ColorLogo印刷を行う
     * false:ColorLogo印刷を行わない
     */
    public boolean isDspEpsonColorLogo(String deviceid, int mediatype, int pointcolor, boolean IsColorLogoPrint)
    {
        // All four conditions must hold: the caller's flag, a pointcolor equal to EPS_CM_COLOR, a
        // media type in the media-type list and a device ID in the device-ID list. The first
        // failing check returns false; for example, pointcolor 1 returns false without either list
        // being read.
        if(!IsColorLogoPrint)
        {
            return false;
        }

        if(pointcolor != EPS_CM_COLOR)
        {
            return false;
        }

        // The media type is tested first, and the device-ID list is read only for a listed media
        // type. contains compares with equals, so a device ID must match exactly, including case.
        if(Arrays.asList(EpsonColorLogoList.getMediatypeidlist()).contains( mediatype ))
        {
           if(Arrays.asList(EpsonColorLogoList.getDeviceIDList()).contains( deviceid ))
           {
               return true;
           }
        }
        return false;
    }

    // JNIで実装
    private native int autoCorrectFile(String path, int orientation, String src, String dst,
                                       boolean colorAdjust, boolean sharpness, boolean option);
    private native int autoCorrectFileWithValue(String path, int orientation, String src, String dst,
                                                boolean colorAdjust, boolean sharpness, int luminance,
                                                int colorSaturation, int contrast);
    private native int autoCorrectFileFd(int fd, int orientation, int width, int height,
                                         boolean colorAdjust, boolean sharpness, boolean option);
    private native int autoCorrectFileWithValueFd(int fd, int orientation, int width,
                                                  int height, boolean colorAdjust, boolean sharpness,
                                                  int luminance, int colorSaturation, int contrast);
    private native void setInterruptionFlg();

    private static boolean isEmpty( String str )
    {
        // Null and zero-length strings count as empty; whitespace-only strings do not.
        return( null == str || 0 == str.length() ) ;
    }
}

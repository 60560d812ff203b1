package com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Photo library helpers.
 */
public class PhotoLibraryUtils implements PhotoLibraryCommonDefine {

    /**
     * @return フォトライブラリのフォルダ (Android Q 以降: Pictures の下)
     */
    public String getDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PHOTOLIBRARY_FOLDER_NAME).getPath();
    }

    /**
     * The photo library counts as installed when its photo folder exists on the device.
     */
    public static boolean isInstalledPhotoLibrary(Context context) {
        // From API 29 the folder under Pictures is checked; older versions check
        // PHOTOLIBRARY_PATH_OLD as it stands.
        String path = (Build.VERSION.SDK_INT >= 29) ? new PhotoLibraryUtils().getDirPath() : PHOTOLIBRARY_PATH_OLD;
        // A plain file at that path does not count; only a directory does.
        return new File(path).isDirectory();
    }
}

package com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary;

import android.os.Environment;

/**
 * Where the photo library keeps its photos.
 */
public interface PhotoLibraryCommonDefine {
    /** Folder name of the photo library (also its MediaStore bucket name). */
    String PHOTOLIBRARY_FOLDER_NAME = "EpsonPhotoLibrary";

    /** Folder before Android Q: directly under the external storage. */
    String PHOTOLIBRARY_PATH_OLD =
            Environment.getExternalStorageDirectory().getPath() + "/" + PHOTOLIBRARY_FOLDER_NAME;
}

/*
 * Holds shared string key constants; the value of each constant is the same text as its name.
 */
package com.epson.mobilephone.util.imageselect.common;

public class Constants {

    public  static final String PREFS_PHOTO = "PREFS_PHOTO";
    public static final String USE_MEDIASTORE_THUMBNAIL = "USE_MEDIASTORE_THUMBNAIL";

    public static final String PHOTO_SELECT_MODE = "PHOTO_SELECT_MODE";

}

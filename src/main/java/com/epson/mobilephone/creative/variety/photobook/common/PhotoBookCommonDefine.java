/*
 * Constants shared by the photo book screens: request codes for the activities they start, keys
 * for intent extras, bundles and preferences, and names and path parts for temporary book, page,
 * image and frame files. Interface fields are implicitly public, static and final, so the entries
 * written without modifiers are as visible as the rest.
 */
package com.epson.mobilephone.creative.variety.photobook.common;

import android.os.Environment;

public interface PhotoBookCommonDefine {
    public static final int PHOTOBOOK_MAX_PAGE_COUNT = 16;
    /**
     * The request codes run from 245 to 255 with 252 unused; each must stay distinct so a result
     * handler can tell which screen returned.
     */
    public static final int PHOTOBOOK_REQUEST_FRAME_SELECT = 245;
    public static final int PHOTOBOOK_REQUEST_PAGE_EDIT = 246;
    public static final int PHOTOBOOK_REQUEST_EDIT_LAYOUT = 247;
    public static final int PHOTOBOOK_REQUEST_SELECT_FRAME = 248;
    public static final int PHOTOBOOK_REQUEST_SAVE_PROJECT_JOB_END = 249;
    public static final int PHOTOBOOK_REQUEST_SAVE_PROJECT = 250;
    public static final int PHOTOBOOK_REQUEST_EDIT_PROJECT = 251;
    public static final int PHOTOBOOK_REQUEST_SELECT_PHOTO = 253;
    public static final int PHOTOBOOK_REQUEST_SETTING = 254;
    public static final int PHOTOBOOK_REQUEST_PRINT_PREVIEW = 255;
    public static final int CALENDAR_POSITION = 21;

    /**
     * PhotoBookUtils.deleteOldPhotoBookFile stores its done flag under this key, inside the
     * preferences file named by the next constant.
     */
    static final String PARAM_KEY_PHOTOBOOK_HAVE_LAUNCHED = "PARAM_KEY_PHOTOBOOK_HAVE_LAUNCHED";
    static final String PREFERENCES_KEY_PHOTOBOOK_HAVE_LAUNCHED = "PREFERENCES_KEY_PHOTOBOOK_HAVE_LAUNCHED";

    public static final String PHOTOBOOK_PREFS_INFO_PRINT = "PhotobookPrintSetting";
    public static final String PHOTOBOOK_PARAM_NEED_GUIDE_DIALOG = "NeedGuidDialog";

    public static final String PHOTOBOOK_PREF_CALENDAR = "PreferenceCalendar";
    public static final String PHOTOBOOK_PREF_CALENDAR_ITEM_NO = "CalendarItemNo";

    public static final String PHOTOBOOK_PARAM_BOOK_DATA = "BookData";
    public static final String PHOTOBOOK_PARAM_PAGE_NO = "PageNo";
    public static final String PHOTOBOOK_PARAM_PAGE_DATA = "PageData";
    public static final String PHOTOBOOK_PARAM_SELECT_FRAME_NO = "SelectFrameNo";
    public static final String PHOTOBOOK_PARAM_CALENDARE_FRAME_PATH = "CalendarFramePath";

    public static final String BUNDLE_KEY_IS_PRINT_RANGE_ALL = "BUNDLE_KEY_IS_PRINT_RANGE_ALL";
    public static final String BUNDLE_KEY_IS_PORTRAIT = "BUNDLE_KEY_IS_PORTRAIT";

    public static final String PHOTOBOOK_APL_FOLDER = "EpsonPhotoBook";
    /**
     * Where older versions kept the projects (shared storage); they are moved into the app's own
     * data folder.
     */
    public static final String PHOTOBOOK_PROJECT_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/" + PHOTOBOOK_APL_FOLDER;
    /**
     * The three prefixes share PHOTOBOOK_TEMP_SUFFIX, so book, page and image temp files are told
     * apart by their prefix alone.
     */
    public static final String PHOTOBOOK_TEMP_BOOK_PREFIX = "CBbt";
    public static final String PHOTOBOOK_TEMP_PAGE_PREFIX = "CBpt";
    public static final String PHOTOBOOK_TEMP_IMAGE_PREFIX = "CBit";
    public static final String PHOTOBOOK_TEMP_SUFFIX = ".tmp";
    /**
     * Both paths start with a slash, so they are appended to a directory path rather than used
     * alone.
     */
    public static final String PHOTOBOOK_TEMP_BOOK_PATH = "/CBit_book_.tmp";
    public static final String PHOTOBOOK_TEMP_FRAMEINFO_PATH = "/frame_info.tmp";

}

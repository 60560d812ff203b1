/*
 * Holds shared constants that other code reads by name: intent-extra and preference keys, function
 * and request code numbers, class names stored as text, query-string fragments and folder paths.
 * Because this is an interface, every field is implicitly public, static and final, and an
 * implementing class can use the names unqualified. Most values are constant expressions. The
 * folder paths instead call EpApp.getAppContext() when the interface is first initialized, so
 * their first read must come after the application context exists.
 */
package com.epson.mobilephone.creative.common.define;

import com.epson.mobilephone.creative.main.EpApp;

public interface CommonDefine {
    String FUNCTION_NAME_FORM = "FunctionName_Creative_Letter";
    String FUNCTION_NAME_COLORING = "FunctionName_Creative_Coloring";
    String FUNCTION_NAME_PHOTOBOOK = "FunctionName_Creative_PhotoBook";
    String FUNCTION_NAME_SHEET = "FunctionName_Creative_SyntheticSheet";
    String FUNCTION_NAME_CDDVD = "FunctionName_Creative_DiscLabel";

    int EPSON_DEFAULT_PRINT_COLOR = 0;            // 初期値
    int EPSON_DEFAULT_PRINT_PAPER_SIZE = 0;       // 初期値
    int EPSON_DEFAULT_PRINT_PAPER_SOURCE = 128;      // 初期値
    int EPSON_DEFAULT_PRINT_PAPER_TYPE = 0;       // 定数
    int EPSON_DEFAULT_PRINT_LAYOUT = 2;           // 定数
    int EPSON_DEFAULT_PRINT_QUALITY = 2;          // 定数
    /**
     * The base ends with "?". Each of CTI, PRD, CTC, CN2, OATR, PRN, EPV, OSV and OSC starts with
     * "&" and ends with "=". LG2 alone has "=" without "&", so it goes right after the base. For
     * example, base + LG2 + "en" + PRN + "p" ends in "?LG2=en&PRN=p". LANG carries neither
     * character.
     */
    String headUrl = "http://redirect.example/redirect.aspx?";

    String CTI = "&CTI=";
    String PRD = "&PRD=";
    String CTC = "&CTC=";
    String CN2 = "&CN2=";
    String OATR = "&OATR=";

    String LG2 = "LG2=";
    String PRN = "&PRN=";
    String LANG = "LANG";
    String EPV = "&EPV=";
    String OSV = "&OSV=";
    String OSC = "&OSC=";

    String STRING_EMPTY = "";
    /**
     * The CLASS_ values are fully qualified names held as plain strings, not class literals.
     * Renaming or moving one of those classes still compiles but does not update these strings.
     */
    String CLASS_FORM = "com.epson.mobilephone.creative.variety.personalstationeryprint.printsetting.PersonalStationeryPrintSettingScr";
    String CLASS_COLORING = "com.epson.mobilephone.creative.variety.coloringbookprint.printsetting.ColoringBookPrintSettingScr";
    String CLASS_COLLAGE = "com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintSettingScr";
    String CLASS_DESIGNPAPER = "com.epson.mobilephone.creative.variety.collageprint.print.DesignPaperPrintSettingScr";

    String CLASS_SHEET = "com.epson.mobilephone.creative.variety.syntheticsheet.printsetting.SyntheticsheetPrintSettingScr";
    String CLASS_CDDVD = "com.epson.mobilephone.creative.variety.collageprint.print.DiscLabelPrintSettingScr";
    String CLASS_PHOTOBOOK = "com.epson.mobilephone.creative.variety.photobook.printsetting.PhotoBookPrintSettingScr";
    String CLASS_MAINTAIN = "com.epson.mobilephone.creative.common.maintain.MaintainActivity";

    String PREFS_INFO_DEFAULT_IMAGE = "PrefsInfoDefaultImage"; // 初期イメージを保持
    String PREFS_INFO_PRINT = "PrintSetting"; // 印刷系情報を保持
    String PREFS_INFO_SHARE = "ShareSetting"; // 共有系情報を保持
    String PREFS_INFO_PRINT_SAVE = "PrintSettingSaved";     // 印刷系情報を保持
    String COLLAGE_PREFS_INFO_PRINT = "CollagePrintSetting";         // Collage 印刷系情報を保持
    String CREATEPLUS_PREFS_INFO_PRINT = "CreatePlusPrintSetting";
    String IDCARD_PREFS_INFO_PRINT = "IDCardPrintSetting";
    String IDPHOTO_PREFS_INFO_PRINT = "IDPhotoPrintSetting";
    String IDPHOTO_PREFS_IS_CHANGED = "IDPhoto_Prefs_Is_Changed";
    String DESIGNPAPER_PREFS_INFO_PRINT = "DesignPaperPrintSetting";
    String IDPHOTO_FRAME_WIDTH = "IDPhoto_Frame_Width";
    String IDPHOTO_FRAME_HEIGHT = "IDPhoto_Frame_Height";
    String IDPHOTO_FRAME_IS_INCH = "IDPhoto_Frame_Is_Inch";

    String PREFS_NAV = "prefs_navigation"; //Navigation系情報を保持
    String PREFS_DIALOG_DOWNLOAD = "DialogDownload";
    String PARAM_PREFS_NAV_GO_TO_HOME_TAB = "go_to_home_tab"; // HomeTabに遷移するかのフラグを保持

    String PREFS_WIFI = "PREFS_WIFI"; // WiFi接続関係の情報を保持
    String PREFS_WIFI_AUTOCONNECT_SSID = "AUTOCONNECT_SSID."; // 自動接続するSSIDを保持

    String PREFS_PUSH_NOTIF = "PREFS_PUSH_NOTIF";
    String KEY_TOKEN = "key_token";
    String KEY_PUSH_NOTIF_JSON_PARAM = "key_push_notif_json_param";
    String KEY_PUSH_NOTIF_PAYLOAD_URL = "url";
    String KEY_PUSH_NOTIF_PAYLOAD_CONTENTS_ID = "contents_id";
    String KEY_PUSH_NOTIF_NEED_RETRY = "key_push_notif_need_retry";
    String KEY_PUSH_NOTIF_RETRY_COUNT = "key_push_notif_retry_count";
    String KEY_NOTIFICATION_PERMISSION_REQUESTED = "notif_permission_requested";


    int PSP_CATEGORY_1 = 1;
    int PSP_CATEGORY_2 = 2;
    int PSP_CATEGORY_3 = 3;
    int PSP_CATEGORY_4 = 4;
    int PSP_CATEGORY_5 = 5;

    String INTENT_FUNCTION = "Function";
    String SET_TITLE_TEXT = "SetTitleText";
    String START_ACTIVITY_FROM = "StartActivityFrom";

    String NEXT_ACTIVITY = "NextActivity";
    String STR_SETTING_PHOTO = "strSettingPhoto";
    String STR_SETTING_PHOTO_NUMBER = "strSettingPhotoNumber";
    String NUMBER_IMAGE = "Number_image";


    /**
     * Most of these keys are their own constant name as text. STYPE ("typeprint"), SSID and
     * SETTING_SCR_INIT_PRINTER differ, and SSID's value even carries a colon and a trailing space.
     */
    String PAPER_SIZE = "PAPER_SIZE";
    String PAPER_SIZE_INFO = "PAPER_SIZE_INFO";
    String PAPER_TYPE = "PAPER_TYPE";
    String PAPER_TYPE_INFO = "PAPER_TYPE_INFO";
    String ORIENTATION = "ORIENTATION";
    String LAYOUT = "LAYOUT";
    String LAYOUT_INFO = "LAYOUT_INFO";
    String QUALITY = "QUALITY";
    String COPIES = "COPIES";
    String COPIES_IDCARD = "COPIES_IDCARD";
    String RE_SEARCH = "RE_SEARCH";
    String COLOR = "COLOR";
    String COLOR_INFO = "COLOR_INFO";
    String DENSITY_INFO = "DENSITY_INFO";
    String STYPE = "typeprint";
    String SIZE_INDEX = "SIZE_INDEX";
    String TYPE_INDEX = "TYPE_INDEX";
    String PRINT_QUALITY_INFO = "PRINT_QUALITY_INFO";
    String PAPER_SOURCE = "PAPER_SOURCE";
    String PAPER_SOURCE_INFO = "PAPER_SOURCE_INFO";
    String DUPLEX = "DUPLEX";
    String DUPLEX_INFO = "DUPLEX_INFO";
    String SHEETS = "SHEETS";
    String PRINT_ALL = "PRINT_ALL";
    String PRINTDATE = "PRINTDATE";
    String PRINTDATE_INFO = "PRINTDATE_INFO";
    String PRINTER_ID = "PRINTER_ID";
    String PRINTER_IP = "PRINTER_IP";
    String PRINTER_PREVIOUS_ID = "PRINTER_PREVIOUS_ID";
    String PRINTER_SERIAL = "PRINTER_SERIAL";
    String PRINTER_SSID = "PRINTER_SSID";
    String PRINTER_FIRMWARE_VERSION = "PRINTER_FIRMWARE_VERSION";
    String PRINTER_NAME = "PRINTER_NAME";
    String PRINTER_COMMON_DEVICE_NAME = "PRINTER_COMMON_DEVICE_NAME";
    String SSID = "SSID: ";
    String CONTRAST = "CONTRAST";
    String SATURATION = "SATURATION";
    String BRIGHTNESS = "BRIGHTNESS";
    String FW_VERSION_CHECK = "FW_VERSION_CHECK";
    String SETTING_SCR_INIT_PRINTER = "SettingScrInitPrinter";

    String IMAGE_LIST = "ImageList";
    String SLOT_POSITION = "SLOT_POSITION";
    String CHECKBOX_RESULT = "checkbox_result";
    String FEED_DIRECTION = "FEED_DIRECTION";
    String FEED_DIRECTION_INFO = "FEED_DIRECTION_INFO";
    String CONCENTRATION = "Concentration";

    String LIST_ALBUM = "listAlbum";
    String START_PAGE = "START_PAGE";
    String END_PAGE = "END_PAGE";
    String PRINTSIMPLE = "PRINT_SIMPLE";
    String MESSAGE_PRINT = "MessagePrint";


    String PRINT_SIMPLE_FOR_IDCARD = "PRINT_SIMPLE_FOR_IDCARD";
    String PRINT_SIMPLE_FOR_PHOTOBOOK = "PRINT_SIMPLE_FOR_PHOTOBOOK";

    String COLLAGE_PARAMS_SOURCE_APP = "CollageParamsSourceApp";
    String PREFS_IMAGE_PROCESSING = "prefs_image_processing";


    /**
     * INNER and PRINTING borders are both 42, and OUTER is 21, exactly half of that.
     */
    int INNER_BORDERS_FOR_IDPHOTO = 42;
    int OUTER_BORDERS_FOR_IDPHOTO = 21;
    int PRINTING_BORDERS_FOR_IDPHOTO = 42;
    int PICTURE_WIDTH = 150;
    int PICTURE_HEIGHT = 150;

    /**
     * Not a constant expression: it is computed once, at interface initialization, from the parent
     * of the app's external cache directory. For example, a cache dir of
     * .../Android/data/app/cache gives .../Android/data/app/print. Reading a literal int or String
     * field here is substituted at the use site and does not trigger that initialization. External
     * storage must be available, because getExternalCacheDir() returns null otherwise.
     */
    public static final String PRINT_FOLDER = EpApp.getAppContext().getExternalCacheDir().getParent() + "/print";
    public static final String DOWNLOAD_FOLDER = EpApp.getAppContext().getExternalCacheDir().getParent() + "/download";

    /**
     * FUNCTION_EPAPP and FUNCTION_3DFRAME share 0, so an id of 0 cannot tell them apart and both
     * cannot be case labels in one switch. The remaining ids, including FUNCTION_PHOTO_ID below,
     * are distinct.
     */
    public static final int FUNCTION_UNKNOWN = -1;
    public static final int FUNCTION_EPAPP = 0;
    public static final int FUNCTION_3DFRAME = 0;
    public static final int FUNCTION_STATIONARY = 6;

    public static final int FUNCTION_COLLAGE = 1;
    public static final int FUNCTION_DESIGN_PAPER = 2;
    public static final int FUNCTION_CDDVD = 4;
    public static final int FUNCTION_COLORING = 5;
    public static final int FUNCTION_PHOTOBOOK = 7;
    public static final int FUNCTION_GREETING_CARD = 8;


    public static final int FUNCTION_PHOTO_ID = 3;


    static public final int ADD_PHOTO = 22;
    int ADD_PHOTO_PRINT = 17;


    int A5_PRINT_FORM_PRINT = 1;
    int A5_PRINT_COLORING_PRINT = 2;
    int A5_PRINT_PHOTOBOOK_TEST_PRINT = 0;
    String A5_PRINT_FROM = "A5_Print_From";


    String APF = "APF";
    String ARD = "ARD";
    String ARDAPI = "ARDAPI";
    String URL_TUTORIAL = "iPrintOtherInfo";
    String URL_INK = "buyink";
    String APF_INFO = "APF_INFO";
    String LAUNCH_FROM_IPRINT = "iPrint";
    String LAUNCH_FROM_SMARTPANEL = "SmartPanel";

    int ON_BACK = 18;


    String FUNCTION_LAUNCH_FROM = "function_launch_from";
    int FUNCTION_LAUNCH_FROM_HOMESCREEN = 1;
    int FUNCTION_LAUNCH_FROM_SAVED_DATA = 2;
    /**
     * The REQUEST_ codes fill 248 to 255, each value used once. UPDATE_UI and END_PRINT are both
     * 4, and FINISH (7) equals FUNCTION_PHOTOBOOK, so which group a number belongs to must come
     * from context.
     */
    int REQUEST_PRINT = 255;
    int REQUEST_SETTING = 254;
    int FINISH = 7;
    int REQUEST_PREVIEW = 252;
    int DRAWFOR_PREVIEW = 0;
    int DRAWFOR_PRINT = 1;
    int REQUEST_SELECT_PHOTO = 253;
    int UPDATE_UI = 4;
    int END_PRINT = 4;
    String NO_PRINT = "InkjetCommon";

    int REQUEST_PICK_PRINTER = 250;
    int REQUEST_CODE_MAINTENANCE = 251;
    int REQUEST_GUIDE_MAINTAIN = 248;
    int REQUEST_SELECT_FRAME = 249;


    String EXTRA_URI = "extra_uri";
    String EXTRA_PATH = "extra_path";
    String EXTRA_COLOR_INT = "extra_color_int";
    String EXTRA_PROCESSING_MODE = "extra_processing_mode";
    String ETDX_PREFIX = ".etdx";

    String BREAK_LINE = "\n";
    String SPACE = " ";
    String UNDER_BAR = "_";

    String DEFAULT_FOLDER = EpApp.getAppContext().getExternalCacheDir().getParent();
    /**
     * Each derived folder must stay declared after the field it concatenates, because a forward
     * reference by simple name in an initializer does not compile.
     */
    String SUPPORT_MEDIA_FOLDER = DEFAULT_FOLDER + "/files";

    String PREVIEW_FOLDER = DEFAULT_FOLDER + "/preview";
    String PRINT_TEMP_FOLDER = PRINT_FOLDER + "/temp";
    String PRINT_LABEL_FOLDER = PRINT_FOLDER + "/LabelPrint";

    String THUMBNAIL_FOLDER = DEFAULT_FOLDER + "/thumbnail";
    String TEMP_VIEW_FOLDER = DEFAULT_FOLDER + "/tempView";
    String CACHE_FOLDER = DEFAULT_FOLDER + "/cache";
    /**
     * Built in two steps: DEFAULT_FOLDER + "/cache" + "/idcard_thumbnail".
     */
    String IDCARD_THUMBNAIL_FOLDER = CACHE_FOLDER + "/idcard_thumbnail";
    String WORK_IDCARD_THUMBNAIL_FOLDER = CACHE_FOLDER + "/work_idcard_thumbnail";
    String POSTER_THUMBNAIL_FOLDER = CACHE_FOLDER + "/poster_thumbnail";
    String COLLAGE_SOURCE_APP_INTERNAL = "Epson.sn_createplus_internal";
    String COLLAGE_SOURCE_APP_EXTERNAL = "Epson.sn_createplus_external";

    String EXTRA_RESULT = "extra_result";


    String PREFS_INFO_SIZETYPESET = "PrintSizeTypeSet";

    String PSP_CATEGORY = "PSP_CATEGORY";


    /**
     * The FROM_ values (0, 5, 6, 7, plus FROM_PSPPRINTE = 15 further down) never coincide with the
     * SELECT_PHOTO_ values 10 to 13.
     */
    int FROM_EPSON_PHOTO = 0;
    int FROM_OTHER_SHARE = 5;
    int FROM_EPSON_3D = 6;
    int FROM_EPSON_CRAFT = 7;
    int SELECT_PHOTO_NO_ACTION = 10;
    int SELECT_PHOTO_PHOTO_BUTTON = 11;
    int SELECT_PHOTO_INITIAL_SELECT = 12;
    int SELECT_PHOTO_NOTFOUND_RESELECT = 13;


    String SOURCE_APP = "source_app";
    String DEFAULT_CRAFT_IMAGE = "DefaultCraftImage";
    int FROM_PSPPRINTE = 15;


    String ALBUM = "album";
    String ALBUM_SELECT_COUNT = "album_select_count";


    /**
     * Buildの名前に応じたConstant定義
     */

    String DONUT = "1.6.0";
    String ECLAIR = "2.0.0";
    String ECLAIR_0_1 = "2.0.1";
    String ECLAIR_MR1 = "2.1.0";
    String FROYO = "2.2.0";
    String GINGERBREAD = "2.3.0";
    String GINGERBREAD_MR1 = "2.3.3";
    String HONEYCOMB = "3.0.0";
    String HONEYCOMB_R1 = "3.1.0";
    String HONEYCOMB_R2 = "3.2.0";
    String ICE_CREAM_SANDWICH = "4.0.0";
    String JELLY_BEAN_R1 = "4.1.0";
    String JELLY_BEAN_R2 = "4.2.0";
    /**
     * CUPCAKE, the lowest version here, is declared last, so declaration order is not version
     * order.
     */
    String CUPCAKE = "1.5.0";


    String ARDAPINUM = "1.0.";

    String CD_OUT = "CD_OUT";
    String CD_IN = "CD_IN";


    String LICENSE_DISPLAY = "license_display";

    String COLLAGE_CATEGORY_DOWNLOAD_ID = "LA_AL";
    String DISCLABEL_CATEGORY_DOWNLOAD_ID = "DL_DN";
}

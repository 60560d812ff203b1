/*
 * Holds the shared editing state for the collage-style print features, plus the static helpers
 * that start each feature's screen. The application object keeps two instances of it: one is
 * fetched with getInstance(true) and one with getInstance(false). Each launch method stores a mode
 * value on one of them and then starts an activity, and most instance methods branch on that
 * stored mode to choose folders, ids and JSON parsers. Building a document resolves a layout JSON
 * path, parses it into CollageLayoutData variants, wraps them in a single CollagePageData and
 * picks a variant by paper size, so setCollagePrintParamsData must run first. The content copy and
 * the update check run as background jobs and report back through the callback interfaces declared
 * here.
 */
package com.epson.mobilephone.creative.variety.collageprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.download.CheckContentUpdateTask;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DownloadThumbnailTask;
import com.epson.mobilephone.creative.common.view.CustomProgressDialog;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleCollageActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDesignPaperActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdCardActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdPhotoActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleMaintainContentsActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RolePhotoBookActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareWebContentActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonRestrictionInfoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskCopyContents;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CollagePrint {

    /**
     * Read by getBaseFolder. While it is true, every path helper builds on the app's external
     * files directory; when false, they build on the cache directory. It is static and not final,
     * so changing it moves every folder at once.
     */
    static boolean mDebug = true;

    /* *************************************************************************
     *
     * 定数定義
     *
     ***************************************************************************/
    public interface CollagePrintDefine {
        // *********************************************************************
        // ** コラージュプリント全体
        // *********************************************************************
        public static final int COLLAGE_FORMAT_VERSION = 1;
        public static final int COLLAGE_OBFUSCATION_MODE = 0;	// 難読化　0：なし　1：有り

        // *********************************************************************
        // ** コラージュプリント共有モード
        // *********************************************************************
        public static final int COLLAGE_MODE_PRINT_SHARE = 0;
        /**
         * Set by launchShareModeFromEpsonSN on the getInstance(true) instance. It counts as part
         * of the collage family and maps to COLLAGE_DATA_MODE_CREATEPLUS.
         * isModeCollageCreativePlus accepts it only when the stored scheme matches one package
         * name.
         */
        public static final int COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN = 8;
        /**
         * Set by launchShareModeFromEtdxFile. In this mode the layout JSON, the restriction info
         * and the stamp fallback paths all come from the path stored with setSharingEtdxPath, not
         * from downloaded contents.
         */
        public static final int COLLAGE_MODE_PRINT_SHARE_ETDX_FILE = 12; //call file sharing
        /**
         * The value launchShareMode writes into the separate share-mode field. The collage, disc
         * label and photo book launchers write 0 into that field instead.
         */
        public static final int COLLAGE_SHARE_MODE = 1;

        public static final String COLLAGE_MODE_PREFIX_SHARE = "share";

        /**
         * Set by launchLoadCreatePlusMode on the non-main instance. isModeCollageCreativePlus
         * returns true for this mode unconditionally, while the mode with value 8 also needs a
         * matching scheme.
         */
        public static final int COLLAGE_MODE_PRINT_LOAD_CREATE_PLUS = 10;
        public static final String COLLAGE_MODE_PREFIX_COLLAGE = "collage";

        /**
         * Mode ids stored by setCollageMode are plain values compared with ==, not bit flags.
         * getCollageDataMode translates each one into a separate data-mode number.
         */
        public static final int COLLAGE_MODE_PRINT_COLLAGE = 1;
        /**
         * Set by launchColoringBookMode and launchStationeryMode, which start no screen. Neither
         * mode has a case in the folder or id lookups, so getCollageModeFolderName returns an
         * empty string and getCollageDataMode falls back to COLLAGE_DATA_MODE_COLLAGE.
         */
        public static final int COLLAGE_MODE_PRINT_COLORING_BOOK = 14;
        public static final int COLLAGE_MODE_PRINT_STATIONERY = 13;
        public static final int COLLAGE_MODE_PRINT_DISCLABEL = 3;
        public static final int COLLAGE_MODE_PRINT_DESIGNPAPER = 4;
        public static final int COLLAGE_MODE_PRINT_IDPHOTO = 9;
        public static final int COLLAGE_MODE_PRINT_IDCARD = 11;
        /**
         * Both maintenance modes are set through launchMaintainContentsMode. getLayoutFunctionId
         * gives them the same ids as collage and disc label, but neither folder lookup has a case
         * for them.
         */
        public static final int COLLAGE_MODE_PRINT_MAINTAINCONTENTS_COLLAGE = 5;
        public static final int COLLAGE_MODE_PRINT_MAINTAINCONTENTS_DISCLABEL = 6;
        /**
         * Photo book borrows the collage layout folder in getCollageModeFolderName and
         * getContensLayoutFolderPrefix, but it has its own function id and its own data mode.
         */
        public static final int COLLAGE_MODE_PRINT_PHOTOBOOK = 7;

        public static final String COLLAGE_MODE_PREFIX_COLORINGBOOK = "coloringbook";
        public static final String COLLAGE_MODE_PREFIX_DISCLABEL = "disclabel";
        public static final String COLLAGE_MODE_PREFIX_DESIGNPAPER = "designpaper";
        public static final String COLLAGE_MODE_PREFIX_IDPHOTO = "idphoto";
        public static final String COLLAGE_MODE_PREFIX_IDCARD = "idcard";
        public static final String COLLAGE_MODE_PREFIX_PHOTOBOOK = "photobook";
        public static final String COLLAGE_MODE_PREFIX_FORM = "form";

        // *********************************************************************
        // ** コラージュプリント作成モード
        // *********************************************************************
        public static final int COLLAGE_HOME_MODE = 0;
        /**
         * getCollageDataMode passes these data-mode values to CollageDocumentData and to the
         * design paper parser. They are a different numbering from the collage modes. For example,
         * COLLAGE_MODE_PRINT_DISCLABEL (3) becomes COLLAGE_DATA_MODE_DISCLABEL (4), and
         * COLLAGE_MODE_PRINT_PHOTOBOOK (7) becomes COLLAGE_DATA_MODE_PHOTOBOOK (16).
         */
        public static final int COLLAGE_DATA_MODE_COLLAGE = 0;
        public static final int COLLAGE_DATA_MODE_DESIGNPAPER = 2;
        public static final int COLLAGE_DATA_MODE_DISCLABEL = 4;
        public static final int COLLAGE_DATA_MODE_PHOTOBOOK = 16;
        /**
         * getCollageDataMode returns this one value for all three modes 8, 10 and 12, so documents
         * built in those modes are not told apart by data mode.
         */
        public static final int COLLAGE_DATA_MODE_CREATEPLUS = 0x14;
        public static final int COLLAGE_DATA_MODE_COLORINGBOOK = 0x08;
        public static final int COLLAGE_DATA_MODE_IDPHOTO = 18;
        public static final int COLLAGE_DATA_MODE_FORM = 32;
        public static final int COLLAGE_DATA_MODE_IDCARD = 22;
        public static final int COLLAGE_DATA_MODE_SHARE = 256; //0x100


        /**
         * Stored through setDocumentMode and returned unchanged by getDocumentMode.
         */
        public static final int DOCUMENT_MODE_NEW = 1;
        public static final int DOCUMENT_MODE_UPDATE = 2;

        /**
         * The string values of these extra keys differ from the constant names. Code that reads
         * the extras must therefore use the constants rather than retyping the names.
         */
        public static final String COLLAGE_EDIT_MODE = "LAYOUTPRINT_EDIT_MODE";
        public static final String COLLAGE_EDIT_CHANGE_PAPER_SIZE = "LAYOUTPRINT_CHANGE_PAPER_SIZE";

        public static final int COLLAGE_EDIT_MODE_NEW = 0;
        public static final int COLLAGE_EDIT_MODE_UPDATE = 1;

        public static final String CONTENS_ASSET_STAMPS = "stamps";
        public static final String CONTENS_ASSET_DESIGNMATERIALS = "designmaterials";

        /**
         * getContentsFolder and getHistoryFolder both append this same folder name to the base
         * directory, so the two methods return identical paths.
         */
        public static final String CONTENS_DESTINATION_FOLDER = "collage_contents";
        public static final String CONTENS_CURRENT_FOLDER = "CreativeDesign";
        public static final String CONTENS_HISTRORY_FOLDER = "collage_histry";
        /**
         * This value contains a separator. getDownloadContentsFolder therefore yields
         * base/download/local/CreativeDesign, with two folder levels before the current folder
         * name.
         */
        public static final String CONTENS_DOWNLOAD_FOLDER = "download" + File.separator + "local";
        public static final String CONTENS_DESIGN_FOLDER = "design_contents";
        public static final String CONTENS_PRESET_FOLDER = "preset";
        public static final String CONTENS_CUSTOM_IMAGE_FOLDER = "custom_image"; //Custom image stamp folder
        public static final String CONTENS_CUSTOM_BACKGROUND_FOLDER = "custom_background"; //Custom background folder
        public static final String CONTENS_CUSTOM_BACKGROUND_LIST = "custom_background_list.json"; //Custom background file list
        public static final String CONTENS_LAYOUT_FOLDER_COLLAGE = "collage";
        public static final String CONTENS_LAYOUT_FOLDER_DISCLABEL = "disclabel";
        public static final String CONTENS_LAYOUT_FOLDER_DESIGNPAPER = "designpaper";
        public static final String CONTENS_LAYOUT_FOLDER_IDPHOTO = "idphoto";
        public static final String CONTENS_LAYOUT_FOLDER_IDCARD = "idcard";
        public static final String CONTENS_JSON_NAME = "_info.json";
        public static final String CONTENS_UPDATE_INFO = "updateinfo_sd.json";
        public static final String CONTENS_HISTORY_LAYOUT_COLLAGE = "history_layout_collage.json";
        public static final String CONTENS_HISTORY_LAYOUT_DISCLABEL = "history_layout_disclabel.json";
        public static final String CONTENS_HISTORY_BACKGROUND_COLLAGE = "history_background_collage.json";
        public static final String CONTENS_HISTORY_BACKGROUND_DESIGNPAPER = "history_background_designPaper.json";
        public static final String CONTENS_HISTORY_STAMP = "history_stamp.json";
        public static final String CONTENS_HISTORY_BACKGROUND_STROKE = "history_background_stroke.json";
        public static final String CONTENS_LAYOUT_FOLDER_COLORINGBOOK = "coloringbook";
        public static final String CONTENS_LAYOUT_FOLDER_FORM = "form";
        /**
         * Share mode uses the same folder name as collage, so both modes read layouts from one
         * place.
         */
        public static final String CONTENS_LAYOUT_FOLDER_SHARE = "collage";
        public static final String CONTENS_LAYOUT_FOLDER_PHOTOBOOK = "photobook";
        /**
         * These layout type values fill the per-mode arrays returned by getContensLayoutTypeList.
         * Each array shown holds only the frames type.
         */
        public static final int CONTENS_LAYOUT_TYPE_FRAMES = 0;
        public static final int CONTENS_LAYOUT_TYPE_TEMPLATES = 1;
        public static final int[] CONTENS_LAYOUT_TYPE_LIST_COLLAGE = {
                CONTENS_LAYOUT_TYPE_FRAMES
        };
        public static final int[] CONTENS_LAYOUT_TYPE_LIST_DISCLABEL = {
                CONTENS_LAYOUT_TYPE_FRAMES
        };
        /**
         * Two seconds, expressed in milliseconds.
         */
        public static final long COLLAGE_SAVE_WAIT_TIME = (1000 * 2);

        public static final String CONTENT_CREATEPLUS_BACKGROUND_CHANGES_ID = "CreateplusBackgroundKey";
        public static final String CONTENT_FILE_SHARING = "file_sharing";
        public static final String CONTENT_TEMP = "temp";

        /**
         * The _FOLDER variants end with a separator, so a file or folder name can be appended
         * directly.
         */
        public static final String CONTENS_ASSET_V6 = "collage";
        public static final String CONTENS_ASSET_V6_FOLDER = CONTENS_ASSET_V6 + File.separator;
        public static final String CONTENS_DOWNLOAD_V6 = "contents";
        public static final String CONTENS_DOWNLOAD_V6_FOLDER = CONTENS_DOWNLOAD_V6 + File.separator;
        public static final String STAMPS_LIST_FILE = "stampslist.json";
        public static final String CONTENS_STAMPS = "stamps";
        public static final String CONTENS_INFOFILES = "infofiles";
        public static final String CONTENS_TEMPLATES = "templates";
        public static final String CONTENS_BACKGROUNDS = "backgrounds";

        /**
         * getLayoutJsonPath's last fallback appends INFO_FILE. INFO_FILE_V3 and CONTENS_JSON_NAME
         * hold the same name as the literal that the etdx branches append to the shared path.
         */
        public static final String INFO_FILE = "info.json";
        public static final String INFO_FILE_V3 = "_info.json";
        public static final String PRINT_DATA_FOLDER = "print";
        public static final String COLLAGE_WORK_FOLDER = "work";
        public static final String LAYOUT_FOLDER = "templates";

        /**
         * The color/pattern pair and the collage/design-paper pair reuse the values 0 and 1. A
         * stored value can only be read together with the pair it was written from.
         */
        public static final int BG_TYPE_COLOR = 0x0000;
        public static final int BG_TYPE_PATTERN = 0x0001;
        public static final int BG_TYPE_COLLAGE = 0x0000;
        public static final int BG_TYPE_DESIGNPAPER = 0x0001;

        public static final int BITMAP_PADDING_SIZE = 50;
        public static final float BITMAP_PADDING_SCALE = 0.18518518F;

        public static final int CHANGE_MODE_ALL_DATA_ALL_PARAM = 0;
        public static final int CHANGE_MODE_ALL_DATA_RESET_PARAM = 1;
        public static final int CHANGE_MODE_ONLY_FRAME_PHOTOS = 2;
        public static final int CHANGE_MODE_ALL_DATA_ALL_PARAM_TEMPLATE = 3;

        public static final int COLOR_DARK_MASK = 0x8d;

        /**
         * Two distinct action values for contents maintenance: download is 0 and delete is 1.
         */
        public static final int CONTENS_ACTION_DOWNLOAD = 0;
        public static final int CONTENS_ACTION_DELETE = 1;

        public static final int POSTER_PREVIEW_REDUCE_SIZE_DUMMY_LANDSCAPE = 598;
        public static final int POSTER_PREVIEW_REDUCE_SIZE_DUMMY_PORTRAIT = 599;
        public static final int POSTER_PREVIEW_SPLIT_SIZE_DUMMY_LANDSCAPE = 296;
        public static final int POSTER_PREVIEW_SPLIT_SIZE_DUMMY_PORTRAIT = 297;

        public static final int DISCLABEL_PAPER_SIZE_DUMMY = 0x100000 | 0x00000 | 0x000 | 0x00;
        public static final int IDCARD_PAPER_SIZE_DUMMY = 0x00000 | 0x00000 | 0x000 | 0x23;
        public static final int IDCARD_TRAY_SIZE_DUMMY = 0x00000 | 0x00000 | 0x400 | 0x00;

        public static final int DEFAULT_STROKE_COLOR = 0xff999999;

        /**
         * Short string tags, two characters each, that separate text, stamp and image draw
         * entries.
         */
        public static final String DRAW_DATA_TYPE_TEXT = "dt";
        public static final String DRAW_DATA_TYPE_STAMP = "ds";
        public static final String DRAW_DATA_TYPE_IMAGE = "di";

        /**
         * Single-letter ids for collage and design paper. They are distinct from the two-letter
         * preference keys just below.
         */
        public static final String ID_COLLAGE = "C";
        public static final String ID_DESIGNPAPER = "D";

        //Collage Preference
        public static final String KEY_COLLAGE_PRINT = "CP";
        public static final String KEY_DESIGN_PAPER = "DP";
        public static final String PREFS_COLLAGE_PRINT = "PREFS_COLLAGE_PRINT";
        public static final String COLLAGE_CONTENTS_INNER_VER = "COLLAGE_CONTENTS_INNER_VER";
        public static final String KEY_COLLAGE_CONTENTS_COPY = "COLLAGE_CONTENTS_COPY";
        public static final String KEY_COLLAGE_CURRENT_LAYOUT = "COLLAGE_CURRENT_LAYOUT";


        public static final String STAGE_POSITION = "STAGE_POSITION";

        public static final String DESIGN_MATERIALS_FOLDER = "designmaterials";
        public static final String PATTERN_MATERIALS_FOLDER = "PatternMaterials";


        /**
         * Intent extra key written by launchMaintainContentsMode. Its value is one of the four
         * MAINTAIN_CONTENTS_TYPE numbers that follow.
         */
        public static final String MAINTAIN_CONTENTS_TYPE = "MAINTAIN_CONTENTS_CONTENTS_TYPE";
        public static final int MAINTAIN_CONTENTS_TYPE_STAMP = 0;
        public static final int MAINTAIN_CONTENTS_TYPE_BACKGROUND = 1;
        public static final int MAINTAIN_CONTENTS_TYPE_COLLAGE_LAYOUT = 2;
        public static final int MAINTAIN_CONTENTS_TYPE_TYPE_DISCLABEL_LAYOUT = 3;
        /**
         * File names of the per-feature info JSON files. The collage set and the design paper set
         * each have custom, color, pattern and history entries.
         */
        public static final String INFO_COLLAGE_CUSTOM_FILE = "InfoCollageCustom.json";
        public static final String INFO_COLLAGE_COLOR_FILE = "InfoCollageColor.json";
        public static final String INFO_COLLAGE_PATTERN_FILE = "InfoCollagePattern.json";
        public static final String INFO_COLLAGE_HISTRY_FILE = "InfoCollageHistry.json";
        public static final String INFO_DESIGN_PAPER_CUSTOM_FILE = "InfoDesignPaperCustom.json";
        public static final String INFO_DESIGNPAPER_COLOR_FILE = "InfoDesignPaperColor.json";
        public static final String INFO_DESIGNPAPER_PATTERN_FILE = "InfoDesignPaperPattern.json";
        public static final String INFO_DESIGN_PAPER_HISTRY_FILE = "InfoDesignPaperHistry.json";

        /**
         * Preference file name and the keys for the remembered layout index and paper size.
         */
        public static final String PREFS_LAYOUT_PRINT = "PREFS_LAYOUT_PRINT";
        public static final String PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX = "PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX";
        public static final String PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE = "PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE";

        public static final String PREFS_DESIGN_PAPER = "DesignPape";
        public static final String PREFS_DESIGN_NO = "DesignNo";

        public static final String PREFS_COLLAGE_PRINT_SETTIGS = "PREFS_COLLAGE_PRINT_SETTIGS";

        /**
         * Key prefixes of equal length, so a reader can strip either one with the same substring
         * offset.
         */
        public static final String KEY_PREFIX_APF = "#A#_";
        public static final String KEY_PREFIX_STD = "#T#_";


        /**
         * Folder names appended under base/data by getUserFolder and getUserFolderIDCard.
         */
        public static final String COLLAGE_USER_FOLDER = "EpsonCollage";
        public static final String COLLAGE_USER_FOLDER_IDCARD = "EpsonIDCard";
        public static final String COLLAGE_USER_FOLDER_PHOTOBOOK = "EpsonPhotoBook";

        /**
         * Photo book save modes for edit saving and auto saving. They line up with the E- and A-
         * file prefixes below.
         */
        public static final int PHOTOBOOK_SAVE_MODE_EDITSAVE = 2;
        public static final int PHOTOBOOK_SAVE_MODE_AUTOSAVE = 3;


        /**
         * Header field name and two marker strings, one per stored format.
         */
        public static final String COLLAGE_HEADER = "head";
        public static final String COLLAGE_HEAD_MARK = "ECC1";
        public static final String COLLAGE_HEAD_MARK_V3 = "ECC3";

        /**
         * Extra keys written by launchDesignPaperModeFromSetupNavi. The rotate angle is stored as
         * a float and the paper size and type ids as ints.
         */
        public static final String DESIGNPAPER_PARAM_ROTATE_ANGLE = "DesignPaperParamRotateAngle";
        public static final String DESIGNPAPER_PARAM_DESIGN_ID = "DesignPaperParamDesignId";
        public static final String DESIGNPAPER_PARAM_PAPER_SIZE_ID = "DesignPaperParamPapertSizeId";
        public static final String DESIGNPAPER_PARAM_PAPER_TYPE_ID = "DesignPaperParamPapertTypeId";

        /**
         * Extra keys written by the share launchers that start RoleShareWebContentActivity. The
         * design id is a string, and the paper size and paper type are ints.
         */
        public static final String COLLAGE_PARAMS_DESIGN_ID = "CollageParamsDesignId";
        public static final String COLLAGE_PARAMS_DESIGN_PAPERSIZE_STRING_ID = "CollageParamsDesignPapersizeStringId";
        public static final String COLLAGE_PARAMS_PAPERSIZE_ID = "CollageParamsPaperSizeId";
        public static final String COLLAGE_PARAMS_PAPERTYPE_ID = "CollageParamsPaperTypeId";

        /**
         * Save-file prefixes: the A- and E- pair marks how the file was saved, and the two-letter
         * codes mark which feature made it.
         */
        public static final String COLLAGE_SAVE_FILE_PREFIX_AUTO_SAVE = "A-";
        public static final String COLLAGE_SAVE_FILE_PREFIX_EDIT_SAVE = "E-";
        public static final String COLLAGE_SAVE_FILE_PREFIX_COLLAGE = "CC";
        public static final String COLLAGE_SAVE_FILE_PREFIX_DISCLABEL = "DL";
        public static final String COLLAGE_SAVE_FILE_PREFIX_DESIGNPAPER = "DP";
        public static final String COLLAGE_SAVE_FILE_PREFIX_IDPHOTO = "ID";
        public static final String COLLAGE_SAVE_FILE_PREFIX_IDCARD = "IC";
        public static final String COLLAGE_SAVE_FILE_PREFIX_PHOTOBOOK = "PB";
        public static final String COLLAGE_SAVE_FILE_PREFIX_CREATE_PLUS = "CP";

        /**
         * Extensions of the saved document JSON and its thumbnail image.
         */
        public static final String mSaveFileJsonExtension = ".json";
        public static final String mSaveFileThumExtension = ".jpg";

        /**
         * 利用可能な画像拡張子
         */
        public static final String[] IMAGE_EXT_TYPE = { ".png", ".jpg", ".jpeg" };

    };

    /* *************************************************************************
     *
     * データメンバー
     *
     ***************************************************************************/
    //Contents copy
    private boolean mIsNeedCopyContent = false;
    //既に編集しているか？
    private boolean isSavingMode = false;
    // 印刷時の用紙サイズ
    private CollagePrintParamsData mCollagePrintParamsData;
    // 選択したレイアウト
    private ElementsLayoutData mElementsLayoutData = new ElementsLayoutData();

    // 選択した背景
    private ElementsBackgroundData[] mElementsBackgroundDataList = new ElementsBackgroundData[2];

    /**
     * A separate two-slot background array for photo book, filled by the constructor like the main
     * one. Its setters and getters never touch the main array.
     */
    private ElementsBackgroundData[] mElementsBackgroundDataListForPhotoBook = new ElementsBackgroundData[2];

    /**
     * Stays null until setBackgroundItemList stores a list, and returns to null on
     * resetBackgroundItemList. The photo book list below has no accessor in this class.
     */
    private ArrayList<CollageCategoryItemInfo> mBackgroundList = null;
    private ArrayList<CollageCategoryItemInfo> mBackgroundListForPhotoBook = null;

    // 選択したスタンプ
    private ElementsStampData mElementsStampData = new ElementsStampData();
    /**
     * The stamp data for photo book, kept apart from mElementsStampData. getStampItemPathName
     * reads only the main stamp data.
     */
    private ElementsStampData mElementsStampDataForPhotoBook = new ElementsStampData();

    /**
     * Starts empty. The create methods read it as the layout id to resolve, so it must be set
     * first, which the overloads that take a layoutId do.
     */
    private String mCurrentLayoutId = "";

    // コラージュプリント ドキュメントデータ
    private CollageDocumentData mCollageDocumentData = null;
    // 選択した外部画像保持
    private HashMap<Integer, String> mSelectedFramePhotoPathMap = new HashMap<Integer, String>();
    /**
     * Maps each frame index to the Uri picked for it. The map lives alongside the path map, and
     * each has its own put, remove and swap methods.
     */
    private HashMap<Integer, Uri> mSelectedFramePhotoUriMap = new HashMap<Integer, Uri>();

    /**
     * Photo book maps are keyed by Pair(page, frame). android.util.Pair compares both members, so
     * a freshly built Pair finds an existing entry.
     */
    private HashMap<Pair<Integer, Integer>, String> mSelectedFramePhotoPathMapForPhotoBook = new HashMap<Pair<Integer, Integer>, String>();
    private HashMap<Pair<Integer, Integer>, Uri> mSelectedFramePhotoUriMapForPhotoBook = new HashMap<Pair<Integer, Integer>, Uri>();

    // 制限情報
    private CollageJsonRestrictionInfoData mCollageRestrictionInfo;

    // edit mode
    private int mCollageDocumentMode;
    // new or update
    private int mCollageCreateMode;

    // 起動元
    private int mFunctionLaunchFrom;
    /**
     * Source application name, stored and returned as given. The share launchers forward their own
     * value through an intent extra instead.
     */
    private String mSourceApp;

    /**
     * Package-private, so code outside this package obtains instances through getInstance. It
     * fills both two-slot background arrays with fresh objects, so getElementsBackgroundData with
     * index 0 or 1 returns a usable object before any setter runs. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    CollagePrint(){
        //背景
        for(int i=0; i< mElementsBackgroundDataList.length; i++){
            mElementsBackgroundDataList[i] = new ElementsBackgroundData();
        }
        for(int i=0; i< mElementsBackgroundDataListForPhotoBook.length; i++){
            mElementsBackgroundDataListForPhotoBook[i] = new ElementsBackgroundData();
        }
    }

    /**
     * Returns the same list object that was stored, not a copy, so changes made by a caller show
     * up here.
     */
    public ArrayList<CollageCategoryItemInfo> getBackgroundItemList(){
        return mBackgroundList;
    }

    public void setBackgroundItemList(ArrayList<CollageCategoryItemInfo>list){
        mBackgroundList = list;
    }

    public void resetBackgroundItemList(){
        mBackgroundList = null;
    }

    /**
     * Folder path used as a prefix in etdx mode. File names such as the info JSON or a stamp's
     * relative path are concatenated onto it directly, so it must end with a separator for the
     * result to point inside the folder.
     */
    private String sharingEtdxPath;

    public String getSharingEtdxPath(){
        return this.sharingEtdxPath;
    }

    public void setSharingEtdxPath(final String editDocPath){
        this.sharingEtdxPath = editDocPath;
    }

    /*****************************************************************************************************************/
    private boolean mA3Mode;
    /**
     * Two independent flags. Only isReducePrint combines them.
     */
    private boolean mA3Split;

    public boolean isA3Mode(){
        return mA3Mode;
    }

    public void setA3Mode(boolean a3Mode){
        this.mA3Mode = a3Mode;
    }

    public boolean isA3Split(){
        return mA3Split;
    }

    public void setA3Split(boolean a3Split){
        this.mA3Split = a3Split;
    }

    //縮小印刷可能か？
    public boolean isReducePrint(){
        // Example: A3 mode on with split off gives true. A3 mode on with split on, or A3 mode off,
        // gives false.
        return mA3Mode && !mA3Split;
    }
    /*****************************************************************************************************************/

    /* *************************************************************************
     *
     * ステイック
     *
     ***************************************************************************/

    public static CollagePrint getInstance(boolean isMainData){
        // The application object keeps one slot per isMainData value. A missing instance is
        // created here, and the instance is always written back, so repeated calls with the same
        // flag return the same object while true and false return separate objects. The launch
        // methods rely on this split.
        CollagePrint collageData = EpApp.getCollagePrint(isMainData);
        if(collageData == null){
            collageData = new CollagePrint();
        }
        EpApp.setCollagePrint(collageData, isMainData);
        return collageData;
    }

    public static void launchShareMode(Activity activity, int reqCode){
        // Both the collage mode and the share mode go to the main instance here. Most of the other
        // launchers store their mode on the non-main instance.
        CollagePrint instans= getInstance(true);
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE);
        instans.setCollageShareMode(CollagePrintDefine.COLLAGE_SHARE_MODE);

        Intent intent = new Intent(activity, RoleShareActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }


    public static void launchShareModeFromEpsonSN(Activity activity, String packageName, Intent intent, int reqCode){
        // call by Epson.sn

        //パラメータ
        //________________________________________________________________________________[parameters]
        String source_app = intent.getStringExtra("source_app");
        // A missing source_app extra is replaced by a fixed default, so the value forwarded as
        // CollageParamsSourceApp is never null.
        if(source_app == null){
            source_app = "Epson.sn_createplus_external";
        }
        String design_id = intent.getStringExtra("design_id");
        // media_size defaults to 0 when absent. It is converted to a paper size string id, and it
        // is also forwarded unchanged as the numeric paper size id.
        int media_size = intent.getIntExtra("media_size", 0x00);
        // The constructed object is discarded. Only the constructor call runs before the static
        // lookup below.
        new CollagePaperInfo();
        String paper_size_string_id = CollagePaperInfo.getPaperSizeIdString(media_size);

        //設定
        //________________________________________________________________________________[settings] contlol in collage instans
        CollagePrint instans = getInstance(true);
        // Mode and scheme are stored on the main instance. isModeCollageCreativePlus later
        // compares this scheme, so this mode counts as creative plus only for one specific package
        // name.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN);
        instans.setCollageScheme(packageName);

        //そのまま WebContentsActivity へ
        //________________________________________________________________________________[RoleShareWebContentActivity] set parameter and call
        Intent roleShareWebContentActivityIntent = new Intent(activity, RoleShareWebContentActivity.class);
        //________________________________________________________________________________[parameters] set parameter to call
        roleShareWebContentActivityIntent.putExtra(
                CollagePrintDefine.COLLAGE_PARAMS_DESIGN_ID, design_id);
        roleShareWebContentActivityIntent.putExtra(
                CollagePrintDefine.COLLAGE_PARAMS_DESIGN_PAPERSIZE_STRING_ID, paper_size_string_id);
        roleShareWebContentActivityIntent.putExtra(
                CollagePrintDefine.COLLAGE_PARAMS_PAPERSIZE_ID, media_size);
        // The paper type id is a fixed value here, not taken from the incoming intent.
        roleShareWebContentActivityIntent.putExtra(
                CollagePrintDefine.COLLAGE_PARAMS_PAPERTYPE_ID, 11);//固定
        roleShareWebContentActivityIntent.putExtra(
                "CollageParamsSourceApp", source_app); // 呼び出し元アプリ名

        //________________________________________________________________________________[call RoleShareWebContentActivity]
        activity.startActivityForResult(roleShareWebContentActivityIntent, reqCode);
    }

    public static void launchShareModeFromEtdxFile(Activity activity, Uri etdxfileUri, int reqCode){
        // call by File Sharing
        //設定
        //________________________________________________________________________________[settings] contlol in collage instans
        CollagePrint instans = getInstance(true);
        // Only the mode is set on the main instance. The file itself reaches the next screen as
        // the intent's data Uri.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_ETDX_FILE);

        //そのまま WebContentsActivity へ
        //________________________________________________________________________________[RoleShareWebContentActivity] set parameter and call
        Intent roleShareWebContentActivityIntent = new Intent(activity, RoleShareWebContentActivity.class);
        //________________________________________________________________________________[parameters] set parameter to call
        roleShareWebContentActivityIntent.setData(etdxfileUri);
        // Grants the started activity read access to the content Uri set as the intent data. The
        // activity needs this to open a file shared from another app.
        roleShareWebContentActivityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Paper type is sent as the same fixed value used by the other share launcher, together
        // with a fixed source-app string.
        roleShareWebContentActivityIntent.putExtra(
                CollagePrintDefine.COLLAGE_PARAMS_PAPERTYPE_ID, 11);//固定
        roleShareWebContentActivityIntent.putExtra(
                "CollageParamsSourceApp", "Epson.sn_createplus_external"); // 呼び出し元アプリ名

        //________________________________________________________________________________[call RoleShareWebContentActivity]
        activity.startActivityForResult(roleShareWebContentActivityIntent, reqCode);
    }

    public static void launchLoadCreatePlusMode(Activity activity, int reqCode, int functionLaunchFrom){
        // ローカル保存されているCreativePlusをロードして編集する
        CollagePrint instans= getInstance(false);
        // Unlike the other share-style launchers, this one stores its mode on the non-main
        // instance. It still starts RoleShareWebContentActivity.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_LOAD_CREATE_PLUS);

        //そのまま WebContentsActivity へ
        //________________________________________________________________________________[RoleShareWebContentActivity] set parameter and call
        Intent roleShareWebContentActivityIntent = new Intent(activity, RoleShareWebContentActivity.class);
        //________________________________________________________________________________[parameters] set parameter to call
        roleShareWebContentActivityIntent.putExtra(
                "function_launch_from", functionLaunchFrom);
        roleShareWebContentActivityIntent.putExtra(
                "CollageParamsSourceApp", "Epson.sn_createplus_internal"); // 呼び出し元アプリ名

        //________________________________________________________________________________[call RoleShareWebContentActivity]
        activity.startActivityForResult(roleShareWebContentActivityIntent, reqCode);
    }

    public static void launchCollageMode(Activity activity, int reqCode, int functionLaunchFrom){
        CollagePrint instans = getInstance(false);
        // The collage mode is stored on the non-main instance, while share mode 0 is written to
        // the main instance, clearing any value left by launchShareMode.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE);

        instans= getInstance(true);
        instans.setCollageShareMode(0);

        Intent intent = new Intent(activity, RoleCollageActivity.class);
        intent.putExtra("function_launch_from", functionLaunchFrom);

        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchDiscLabelMode(Activity activity, int reqCode, int functionLaunchFrom){
        CollagePrint instans = getInstance(false);
        // Same split as the collage launcher: the disc label mode goes on the non-main instance
        // and the share mode on the main instance is reset to 0.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL);
        instans= getInstance(true);
        instans.setCollageShareMode(0);

        Intent intent = new Intent(activity, RoleDiscLabelActivity.class);
        intent.putExtra("function_launch_from", functionLaunchFrom);

        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchDesignPaperMode(Activity activity, int reqCode){
        CollagePrint instans = getInstance(false);
        // Unlike collage and disc label, this neither resets the share mode nor forwards a
        // function_launch_from extra.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER);

        Intent intent = new Intent(activity, RoleDesignPaperActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchIdPhotoMode(Activity activity, int reqCode, int functionLaunchFrom){
        CollagePrint instans = getInstance(false);
        // The ID photo mode goes on the non-main instance. The main instance's share mode is left
        // untouched.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO);

        Intent intent = new Intent(activity, RoleIdPhotoActivity.class);
        intent.putExtra("function_launch_from", functionLaunchFrom);

        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchColoringBookMode(){
        CollagePrint instans = getInstance(false);
        // Only sets the mode. No activity is started here, so the caller must start its own
        // screen.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_COLORING_BOOK);
    }

    public static void launchStationeryMode(){
        CollagePrint instans = getInstance(false);
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_STATIONERY);
    }

    public static void launchIdCardMode(Activity activity, int reqCode, int functionLaunchFrom){
        CollagePrint instans = getInstance(false);
        // Sets the ID card mode on the non-main instance, then starts RoleIdCardActivity with the
        // launch-source extra.
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD);

        Intent intent = new Intent(activity, RoleIdCardActivity.class);
        intent.putExtra("function_launch_from", functionLaunchFrom);

        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchDesignPaperModeFromSetupNavi(Activity activity, int reqCode, String designId,
                                                          int rotateAngle, int papersizeId, int papertypeId){
        CollagePrint instans = getInstance(false);
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER);

        Intent intent = new Intent(activity, RoleDesignPaperActivity.class);

        intent.putExtra(CollagePrintDefine.DESIGNPAPER_PARAM_DESIGN_ID, designId);
        // Only an angle of exactly 90 produces a rotation. Any other value, for example 180 or
        // 270, is sent as 0.0f.
        float rotate = 0.0f;
        if(rotateAngle == 90){
            rotate = 90.0f;
        }
        intent.putExtra(CollagePrintDefine.DESIGNPAPER_PARAM_ROTATE_ANGLE, rotate);
        intent.putExtra(CollagePrintDefine.DESIGNPAPER_PARAM_PAPER_SIZE_ID, papersizeId);
        intent.putExtra(CollagePrintDefine.DESIGNPAPER_PARAM_PAPER_TYPE_ID, papertypeId);

        activity.startActivityForResult(intent, reqCode);
    }

    public static void launchMaintainContentsModeStamp(Activity activity, int reqCode){
        // The stamp, background and collage-layout wrappers all pass the collage maintenance mode.
        // Only the disc-label wrapper passes the disc-label maintenance mode.
        launchMaintainContentsMode(activity, reqCode, CollagePrintDefine.MAINTAIN_CONTENTS_TYPE_STAMP, CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_COLLAGE);
    }

    public static void launchMaintainContentsModeBackground(Activity activity, int reqCode){
        launchMaintainContentsMode(activity, reqCode, CollagePrintDefine.MAINTAIN_CONTENTS_TYPE_BACKGROUND, CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_COLLAGE);
    }

    public static void launchMaintainContentsModeCollageLayout(Activity activity, int reqCode){
        launchMaintainContentsMode(activity, reqCode, CollagePrintDefine.MAINTAIN_CONTENTS_TYPE_COLLAGE_LAYOUT, CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_COLLAGE);
    }

    public static void launchMaintainContentsModeDiscLabelLayout(Activity activity, int reqCode){
        launchMaintainContentsMode(activity, reqCode, CollagePrintDefine.MAINTAIN_CONTENTS_TYPE_TYPE_DISCLABEL_LAYOUT, CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_DISCLABEL);
    }

    public static void launchMaintainContentsMode(Activity activity, int reqCode, int contentsType, int mode){
        CollagePrint instans = getInstance(false);
        // The mode goes on the non-main instance and the contents type travels as an intent extra,
        // so the started screen depends on both.
        instans.setCollageMode(mode);

        Intent intent = new Intent(activity, RoleMaintainContentsActivity.class);
        intent.putExtra(CollagePrintDefine.MAINTAIN_CONTENTS_TYPE, contentsType);

        activity.startActivityForResult(intent, reqCode);
    }

    /* *************************************************************************
     *
     * CollagePrint user folder
     *
     ***************************************************************************/
    public static String getUserFolder(Context context){
        // Defaults to the non-photo-book user folder.
        return getUserFolder(context, false);
    }

    public static String getUserFolder(Context context, boolean isPhotoBook){
        String folder = getBaseFolder(context);
        // Example: with base /x, the result is /x/data/ followed by COLLAGE_USER_FOLDER, or by
        // COLLAGE_USER_FOLDER_PHOTOBOOK for a photo book. A literal forward slash is used here,
        // while the other helpers use File.separator.
        folder = folder + "/data" + "/"
                + (isPhotoBook ? CollagePrintDefine.COLLAGE_USER_FOLDER_PHOTOBOOK :
                CollagePrintDefine.COLLAGE_USER_FOLDER);

        return folder;
    }

    public static String getUserFolderIDCard(Context context){
        String folder = getBaseFolder(context);
        // Same base/data parent as getUserFolder, with the ID card folder name appended.
        folder = folder + "/data" + "/" + CollagePrintDefine.COLLAGE_USER_FOLDER_IDCARD;

        return folder;
    }

    /* *************************************************************************
     **
     ** CollagePrint contents folder
     **
     ***************************************************************************/
    public static String getContentsFolder(Context context){
        // Base directory plus CONTENS_DESTINATION_FOLDER. getLayoutJsonPath's last fallback builds
        // under this folder.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DESTINATION_FOLDER;
    }

    public static String getPresetContentsFolder(Context context){
        // Root of the preset contents. getLayoutItemFolder and getLayoutJsonPath append templates
        // and an item path to it.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DESIGN_FOLDER;
    }

    public static String getPresetContentsFolderx(Context context){
        // Same root as getPresetContentsFolder, with the preset folder name added one level
        // deeper.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DESIGN_FOLDER
                + File.separator
                + CollagePrintDefine.CONTENS_PRESET_FOLDER;
    }

    public static String getFileSharingEtdxFolder(Context context){
        // Ends with a separator, matching how the etdx path is used as a prefix for file names.
        return getPresetContentsFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_TEMPLATES
                + File.separator
                + CollagePrintDefine.CONTENT_FILE_SHARING
                + File.separator;
    }

    public static String getDownloadContentsFolder(Context context){
        // Example: with base /x, the result is /x/download/local/CreativeDesign. Download-based
        // layout and stamp paths all hang off this folder.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DOWNLOAD_FOLDER
                + File.separator
                + CollagePrintDefine.CONTENS_CURRENT_FOLDER;
    }

    public static String getWorkFolder(Context context){
        // Work folder that getStampPath searches for project subfolders.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.COLLAGE_WORK_FOLDER;
    }

    public static String getCurrentContentsFolder(Context context){
        // Current contents live under the design contents folder, next to the preset and templates
        // folders.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DESIGN_FOLDER
                + File.separator
                + CollagePrintDefine.CONTENS_CURRENT_FOLDER;
    }

    public static String getHistoryFolder(Context context){
        // Returns the same path as getContentsFolder, because both append
        // CONTENS_DESTINATION_FOLDER.
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_DESTINATION_FOLDER;
    }

    public static String getCustomImageFolder(Context context)
    {
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_CUSTOM_IMAGE_FOLDER;
    }

    public static String getCustomBackgroundFolder(Context context)
    {
        return getBaseFolder(context)
                + File.separator
                + CollagePrintDefine.CONTENS_CUSTOM_BACKGROUND_FOLDER;
    }

    private static String getBaseFolder(Context context){
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and
        // getPath then throws a NullPointerException. That case arises only while mDebug is true.
        return (mDebug ? context.getExternalFilesDir(null) : context.getCacheDir()).getPath();
    }

    /* *************************************************************************
     *
     * CollagePrint print folder
     *
     ***************************************************************************/
    public static String getPrintDataFolder(Context context){
        String folder = getBaseFolder(context);
        // Base directory plus the print folder name, joined with the platform separator.
        folder = folder + File.separator + CollagePrintDefine.PRINT_DATA_FOLDER;

        return folder;
    }

    /* *************************************************************************
     *
     * CollagePrint CollageMode
     *
     ***************************************************************************/
    private int mCollageMode;

    public void setCollageMode(int mode){
        mCollageMode = mode;
    }

    public int getCollageMode(){
        return mCollageMode;
    }

    /* *************************************************************************
     *
     * CollagePrint CollageShare Mode
     *
     ***************************************************************************/
    private int mCollageShareMode;

    /**
     * Kept separate from the collage mode. The launchers write it on the main instance, while most
     * of them write the collage mode on the other instance.
     */
    public void setCollageShareMode(int mode){
        this.mCollageShareMode = mode;
    }

    public int getCollageShareMode(){
        return this.mCollageShareMode;
    }

    /* Creative Plus  EpsonSN CollageSchemeList */
    private String mCollageScheme;
    public String getCollageScheme(){
        return this.mCollageScheme;
    }
    public void setCollageScheme(String schemeName){
        this.mCollageScheme = schemeName;
    }

    /**
     * CollagePrintモードフォルダ名称を返却
     */
    public String getCollageModeFolderName(){
        // Share and collage map to the same folder, and photo book borrows the collage folder. Any
        // mode without a case, such as the maintenance or creative-plus modes, yields an empty
        // string, which getLayoutJsonPath's fallback places between two separators.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_DESIGNPAPER;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_DISCLABEL;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_SHARE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_IDPHOTO;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_IDCARD;
        }
        return "";
    }

    /**
     * ペーパーテーブルID取得
     */
    public String getLayoutFunctionId(){
        // Collage, design paper, share and collage maintenance share one id, and disc label shares
        // another with its maintenance mode. Every mode without a case returns an empty string.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE){
            return "LA";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            return "LA";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL){
            return "DL";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE){
            return "LA";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_COLLAGE){
            return "LA";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_MAINTAINCONTENTS_DISCLABEL){
            return "DL";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK){
            return "PB";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO){
            return "ID";
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD){
            return "IC";
        }
        return "";
    }

    /**
     * ModePrintCollageFamily
     */
    public boolean isModeCollageFamily(){
        // True for collage plus the four share and load modes (values 0, 1, 8, 10 and 12). Photo
        // book is not included.
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_LOAD_CREATE_PLUS
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_ETDX_FILE;
    }

    /**
     * ModePrintDisclabel
     */
    public boolean isModeDiscLabel(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL;
    }

    /**
     * ModeDesignPaper
     */
    public boolean isModeDesignPaper(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER;
    }

    /**
     * Id Photo
     */
    public boolean isModeIDPhoto(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO;
    }

    /**
     * Id Card
     */
    public boolean isModeIDCard(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD;
    }

    /**
     * Collage Data Mode Value Get
     */
    public int getCollageDataMode(){
        // Modes without a case, such as coloring book, stationery or maintenance, fall through to
        // the collage data mode rather than failing.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE){
            return CollagePrintDefine.COLLAGE_DATA_MODE_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            return CollagePrintDefine.COLLAGE_DATA_MODE_DESIGNPAPER;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL){
            return CollagePrintDefine.COLLAGE_DATA_MODE_DISCLABEL;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE){
            return CollagePrintDefine.COLLAGE_DATA_MODE_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK){
            return CollagePrintDefine.COLLAGE_DATA_MODE_PHOTOBOOK;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_LOAD_CREATE_PLUS
                || mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_ETDX_FILE){
            return CollagePrintDefine.COLLAGE_DATA_MODE_CREATEPLUS;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO){
            return CollagePrintDefine.COLLAGE_DATA_MODE_IDPHOTO;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD){
            return CollagePrintDefine.COLLAGE_DATA_MODE_IDCARD;
        }
        return CollagePrintDefine.COLLAGE_DATA_MODE_COLLAGE;
    }

    /**
     * ModePrintCollageCreativePlusFamily
     */
    public boolean isModeCollageCreativePlus(){
        // The etdx mode is never included here, which is why callers test
        // isModeCollageSharedFromEtdx separately.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_LOAD_CREATE_PLUS){
            return true;
        }
        else if (mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN){
            return mCollageScheme
                    .equals("com.epson.mobilephone.creative.createplus.v1");
        }
        return false;
    }

    public boolean isCreateplusBackgroundCanChanges(){
        // Requires both a qualifying mode and restriction info loaded by one of the restriction
        // loaders. If either is missing, background changes are reported as not allowed.
        if(isModeCollageCreativePlus() || isModeCollageSharedFromEtdx()){
            if(getCollageRestrictionInfo() != null){
                return getCollageRestrictionInfo().isBackgroundCanChanges();
            }
        }
        return false;
    }

    public boolean isModeCollageSharedFromEpsonSN(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_FROM_EPSON_SN;
    }

    public boolean isModeCollageSharedFromEtdx(){
        return mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_ETDX_FILE;
    }

    /**
     * JsonFileFolder
     */
    public String getContensLayoutFolderPrefix(){
        // Matches getCollageModeFolderName except that share mode has no case here, so share mode
        // gets an empty string from this method.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_DESIGNPAPER;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_DISCLABEL;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDPHOTO){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_IDPHOTO;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_IDCARD){
            return CollagePrintDefine.CONTENS_LAYOUT_FOLDER_IDCARD;
        }
        return "";
    }

    /**
     * LayoutTypeList
     */
    public int[] getContensLayoutTypeList(){
        // Design paper returns the disc-label list and disc label returns the collage list, but
        // both arrays hold only the frames type, so the contents are the same. Modes without a
        // case get null, which callers have to handle.
        if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE){
            return CollagePrintDefine.CONTENS_LAYOUT_TYPE_LIST_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            return CollagePrintDefine.CONTENS_LAYOUT_TYPE_LIST_DISCLABEL;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL){
            return CollagePrintDefine.CONTENS_LAYOUT_TYPE_LIST_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE){
            return CollagePrintDefine.CONTENS_LAYOUT_TYPE_LIST_COLLAGE;
        }
        else if(mCollageMode == CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK){
            return CollagePrintDefine.CONTENS_LAYOUT_TYPE_LIST_COLLAGE;
        }
        return null;
    }

    /* *************************************************************************
     *
     * CollagePrint LayoutData
     *
     ***************************************************************************/
    public void setElementsBackgroundData(int index, ElementsBackgroundData data){
        // Index must be 0 or 1 to fit the two-slot array filled in the constructor. Storing null
        // makes the matching getter return null.
        mElementsBackgroundDataList[index] = data;
    }

    public ElementsBackgroundData getElementsBackgroundData(int index){
        return mElementsBackgroundDataList[index];
    }

    public ElementsLayoutData getElementsLayoutData(){
        return mElementsLayoutData;
    }

    public void setElementsLayoutData(ElementsLayoutData data){
        mElementsLayoutData = data;
    }

    /**
     * Returns the array itself. Writes into it change this instance's backgrounds directly.
     */
    public ElementsBackgroundData[] getLayoutBackgroundList(){
        return mElementsBackgroundDataList;
    }

    public void setElementsStampData(ElementsStampData data){
        mElementsStampData = data;
    }

    public ElementsStampData getElementsStampData(){
        return mElementsStampData;
    }

    public void setCollagePrintParamsData(CollagePrintParamsData data){
        mCollagePrintParamsData = data;
    }

    public CollagePrintParamsData getCollagePrintParamsData(){
        return mCollagePrintParamsData;
    }


    public int getCurrentPaperSize(){
        // Delegates to the params object, so setCollagePrintParamsData must have run before this.
        // Every create method below reads or writes the paper size through these two accessors.
        return mCollagePrintParamsData.getPaperSize();
    }

    public void setCurrentPaperSize(int size){
        mCollagePrintParamsData.setPaperSize(size);
    }

    public void setCurrentLayoutId(String id){
        mCurrentLayoutId = id;
    }

    public String getCurrentLayoutId(){
        return mCurrentLayoutId;
    }

    //レイアウトIDからアイテムのフォルダ名を取得
    public String getLayoutItemFolder(Context context, String layoutId){
        String folder = "";

        // Creative-plus layouts are read from the download folder under the stored category id and
        // the layout id, and this branch's result ends with a separator. The preset and download
        // branches below end with the item folder name instead.
        if(isModeCollageCreativePlus()){
            folder = getDownloadContentsFolder(context)
                    + File.separator
                    + CollagePrintDefine.CONTENS_TEMPLATES
                    + File.separator
                    + getCategoryIdEpsonSN()
                    + File.separator
                    + layoutId
                    + File.separator;
        }
        else if(isModeCollageSharedFromEtdx()){
            // Returns the stored etdx path as it is, or null if it was never set.
            folder = getSharingEtdxPath();
        }
        else{
            // Preset contents are checked first, and download contents only if the preset found
            // nothing. The preset contents object is used without a null check, so it must exist
            // on this branch.
            ElementsLayoutData layoutData = mElementsLayoutData;
            LayoutContentsData contents = layoutData.getPresetContentsData();
            String itemFolder = contents.getItemFolder(layoutId);
            if(itemFolder != null){
                folder = getPresetContentsFolder(context)
                        + File.separator
                        + CollagePrintDefine.CONTENS_TEMPLATES
                        + File.separator
                        + itemFolder;
            }
            if(folder.isEmpty()){
                contents = layoutData.getDownloadContentsData();
                if(contents != null){
                    itemFolder = contents.getItemFolder(layoutId);
                    if(itemFolder != null){
                        folder = getDownloadContentsFolder(context)
                                + File.separator
                                + CollagePrintDefine.CONTENS_TEMPLATES
                                + File.separator
                                + itemFolder;
                    }
                }
            }
        }
        // An empty string means no branch located a folder for the id.
        return folder;
    }

    //レイアウトIDから Json パスを取得
    public String getLayoutJsonPath(Context context, String layoutId){
        String filePath = "";

        ElementsLayoutData layoutData = mElementsLayoutData;
        LayoutContentsData contents = layoutData.getPresetContentsData();

        // Without preset contents, the method returns an empty string at once and never reaches
        // the download or fallback lookups.
        if(contents == null){
            return filePath;
        }

        String itemfile = contents.getJsonPathName(layoutId);
        if(itemfile != null){
            filePath = getPresetContentsFolder(context)
                    + File.separator
                    + CollagePrintDefine.CONTENS_TEMPLATES
                    + File.separator
                    + itemfile;
        }
        // Download contents are consulted only when the preset lookup gave no file name. A preset
        // entry always wins over a download entry with the same id.
        if(filePath.isEmpty()){
            contents = layoutData.getDownloadContentsData();
            if(contents != null){
                itemfile = contents.getJsonPathName(layoutId);
                if(itemfile != null){
                    filePath = getDownloadContentsFolder(context)
                            + File.separator
                            + CollagePrintDefine.CONTENS_TEMPLATES
                            + File.separator
                            + itemfile;
                }
            }
        }
        // Last resort: builds a conventional path without checking that it exists. Example: in
        // collage mode, layout id L1 gives base/collage_contents/templates/collage/L1/info.json.
        if(filePath.isEmpty()){
            filePath = getContentsFolder(context)
                    + File.separator
                    + CollagePrintDefine.CONTENS_TEMPLATES
                    + File.separator
                    + getCollageModeFolderName()
                    + File.separator
                    + layoutId
                    + File.separator
                    + CollagePrintDefine.INFO_FILE;
        }

        return filePath;
    }

    public void createDocumentData(final Context context, boolean is_big_screen_mode) {

        boolean isDesignPaper = false;

        //入れ物クリア
        mCollageDocumentData = null;

        // The path is built from mCurrentLayoutId, so that id must be set first. The overload that
        // takes a layoutId does this.
        String jsonPath = getLayoutJsonPath(context, mCurrentLayoutId);

        if(getCollageMode() == CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            isDesignPaper = true;
        }

        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();

        ArrayList<CollageLayoutData> layoutList;
        // Design paper layouts go through parseLayoutData with the data mode. All other modes go
        // through loadLayoutData, which also receives this instance.
        if(isDesignPaper){
            layoutList = jsonData.parseLayoutData(jsonPath, getCollageDataMode());
        }
        else{
            layoutList = jsonData.loadLayoutData(jsonPath, this);
        }

        //レイアウトリクエスト
        ArrayList<CollagePageData> pageDataList = new ArrayList<CollagePageData>();
        // One page holds every layout variant parsed from the JSON, and the document built below
        // contains only this page.
        CollagePageData pageData = new CollagePageData(layoutList, is_big_screen_mode);
        pageDataList.add(pageData);

        // layoutDataの取り方はカレントの用紙形式に合う場合と合わない場合があるので注意

        CollageLayoutData layoutData = pageData.getLayoutData(getCurrentPaperSize());
        // A variant matching the current paper size wins. Otherwise the first variant is taken,
        // and the current paper size is then overwritten with that variant's size. Example:
        // current size A with variants only for B and C selects B and sets the size to B.
        if(null==layoutData){
            layoutData = pageData.getLayoutDataFirst();
        }
        // When no variant exists at all, the document stays null, so callers must check
        // getDocumentData before using it.
        if(null!=layoutData){
            pageData.setLayoutData(layoutData);
            int paperSize = layoutData.getPaperSizeId();
            setCurrentPaperSize(paperSize);
            new CollagePaperInfo(isDesignPaper);

            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperSize));
            // The new document starts at page index 0 and takes the data mode of the current
            // collage mode.
            mCollageDocumentData = new CollageDocumentData(pageDataList, 0, getCollageDataMode());
        }
    }

    public void createDocumentData(final Context context, String layoutId){
        // Stores the id first because the builder reads the layout through mCurrentLayoutId. This
        // overload always requests the big-screen page form.
        setCurrentLayoutId(layoutId);
        createDocumentData(context, true);
    }

    public void createCustomDocumentData(final Context context, String layoutId){
        // Same order as the plain overload: the id is stored, then the custom builder runs with
        // the big-screen flag set.
        setCurrentLayoutId(layoutId);
        createCustomDocumentData(context, true);
    }

    public void createCustomDocumentData(final Context context, boolean is_big_screen_mode) {

        //入れ物クリア
        mCollageDocumentData = null;

        String jsonPath = getLayoutJsonPath(context, mCurrentLayoutId);
        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();
        ArrayList<CollageLayoutData> layoutList;
        // Always uses loadCustomLayoutData, even in design paper mode, and paper info below is
        // built in non-design-paper form.
        layoutList = jsonData.loadCustomLayoutData(jsonPath, this);

        //レイアウトリクエスト
        ArrayList<CollagePageData> pageDataList = new ArrayList<CollagePageData>();
        CollagePageData pageData = new CollagePageData(layoutList, is_big_screen_mode);
        pageDataList.add(pageData);

        // layoutDataの取り方はカレントの用紙形式に合う場合と合わない場合があるので注意
        CollageLayoutData layoutData = pageData.getLayoutData(getCurrentPaperSize());
        // Same fallback as createDocumentData: a variant for the current paper size, else the
        // first, with the current paper size taken from the chosen variant.
        if(null == layoutData){
            layoutData = pageData.getLayoutDataFirst();
        }
        if(null != layoutData){
            pageData.setLayoutData(layoutData);
            int paperSize = layoutData.getPaperSizeId();
            setCurrentPaperSize(paperSize);
            new CollagePaperInfo(false);

            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperSize));
            mCollageDocumentData = new CollageDocumentData(pageDataList, 0, getCollageDataMode());
        }
    }

    public void createDocumentSharedEpsonSNCollage(String categoryId){

        // The category id passed in becomes the current layout id, which both the document builder
        // and the restriction lookup read.
        setCurrentLayoutId(categoryId);

        //initial before Create plus Open Pane
        createDocumentDataForEpsonSNCollage(true);

        // Restriction info replaces the stored value only when the loader returns one. Otherwise
        // the previous info, possibly from an earlier document, stays in place.
        if(isModeCollageCreativePlus()){
            String jsonPath = ContentManager
                    .getInstance()
                    .getContentInfoJsonPath(getCategoryIdEpsonSN(), categoryId);

            CollageJsonRestrictionInfoData restrictInfoData =
                    new CollageJsonRestrictionInfoData()
                            .getResctrictionInfoObjData(this, jsonPath, categoryId);
            if(restrictInfoData != null){
                setRestrictionInfo(restrictInfoData);
            }
        }
        if(isModeCollageSharedFromEtdx()){
            // For etdx the restriction info comes from the same info JSON the document was built
            // from, beside the shared file.
            final String jsonPath = getSharingEtdxPath() + "_info.json";
            CollageJsonRestrictionInfoData restrictInfoData =
                    new CollageJsonRestrictionInfoData()
                            .getResctrictionInfoObjData(this, jsonPath, categoryId);
            if(restrictInfoData != null){
                setRestrictionInfo(restrictInfoData);
            }
        }
    }

    public void configureRestrictionInfo(CollageUserFileInfo collageUserFileInfo, String mCategoryIdEpsonSN){
        //load Resctriction Info
        String workFoler = collageUserFileInfo.getWorkFolder();
        String filename = collageUserFileInfo.getFolderName();
        // Reads the first page's JSON (page 0) inside the saved project folder, so restrictions
        // restored from a saved project come from that saved page.
        String layoutFile = workFoler + File.separator + filename + File.separator +
                CollageTaskSaveDocument.getPageFileName_Json(0);
        CollageJsonRestrictionInfoData restrictInfoData = new CollageJsonRestrictionInfoData();
        restrictInfoData = restrictInfoData.getResctrictionInfoObjData(this, layoutFile, mCategoryIdEpsonSN);
        if(restrictInfoData != null){
            setRestrictionInfo(restrictInfoData);
        }
    }

    public String getCategoryIdEpsonSN() {
        return mCategoryIdEpsonSN;
    }

    public void setCategoryIdEpsonSN(String mCategoryIdEpsonSN) {
        this.mCategoryIdEpsonSN = mCategoryIdEpsonSN;
    }

    private String mCategoryIdEpsonSN;

    public void createDocumentDataForEpsonSNCollage(final boolean is_big_screen_mode){
        // The design paper flag stays false here, so paper info is always built in
        // non-design-paper form whatever the mode.
        boolean isDesignPaper = false;
        //入れ物クリア
        mCollageDocumentData = null;

        String jsonPath;
        // Etdx mode reads the info JSON beside the shared file. Other modes ask ContentManager for
        // the path, using the stored category id and the current layout id.
        if(isModeCollageSharedFromEtdx()){
            jsonPath = getSharingEtdxPath() + "_info.json";
        }
        else{
            jsonPath = ContentManager
                    .getInstance()
                    .getContentInfoJsonPath(getCategoryIdEpsonSN(), mCurrentLayoutId);
        }

        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();

        ArrayList<CollageLayoutData> layoutList;
        layoutList = jsonData.loadLayoutData(jsonPath, this);

        //レイアウトリクエスト
        ArrayList<CollagePageData> pageDataList = new ArrayList<CollagePageData>();
        CollagePageData pageData = new CollagePageData(layoutList, is_big_screen_mode);
        pageDataList.add(pageData);

        // layoutDataの取り方はカレントの用紙形式に合う場合と合わない場合があるので注意

        CollageLayoutData layoutData = pageData.getLayoutData(getCurrentPaperSize());
        // Same fallback as the other builders: a matching paper size first, otherwise the first
        // variant, and the document stays null if there is no variant.
        if(null==layoutData){
            layoutData = pageData.getLayoutDataFirst();
        }
        if(null!=layoutData){
            pageData.setLayoutData(layoutData);
            int paperSize = layoutData.getPaperSizeId();
            setCurrentPaperSize(paperSize);
            new CollagePaperInfo(isDesignPaper);

            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperSize));
            mCollageDocumentData = new CollageDocumentData(pageDataList, 0, getCollageDataMode());
        }
    }

    private void setRestrictionInfo(CollageJsonRestrictionInfoData restrictionInfo){
        // Private, so restriction info changes only through the loaders in this class. The stored
        // value is never cleared here.
        mCollageRestrictionInfo = restrictionInfo;
    }

    public CollageJsonRestrictionInfoData getCollageRestrictionInfo(){
        return mCollageRestrictionInfo;
    }

    public void setDocumentData(CollageDocumentData data){
        // Rebuilds each page's paper data from its layout's paper size id, so every page must
        // already have layout data. A null document throws at this point.
        mCollageDocumentData = data;
        for(CollagePageData pageData : mCollageDocumentData.getPageDataList()){
            int paperId = pageData.getLayoutData().getPaperSizeId();
            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperId));
        }
    }

    public CollageDocumentData getDocumentData(){
        return mCollageDocumentData;
    }

    public int getDocumentCurrentPageNo(){
        // Both page-number accessors need a document to exist. After resetDocumentData they throw
        // NullPointerException.
        return mCollageDocumentData.getCurrentPageNo();
    }

    public void setDocumentCurrentPageNo(int index){
        mCollageDocumentData.setCurrentPageNo(index);
    }

    public void resetDocumentData(){
        // Clears only the document. Layout id, mode, restriction info and photo maps keep their
        // values.
        mCollageDocumentData = null;
    }

    public void setDocumentMode(int mode){
        mCollageDocumentMode = mode;
    }

    public int getDocumentMode(){
        return mCollageDocumentMode;
    }

    public void setCreateMode(int mode){
        mCollageCreateMode = mode;
    }

    public int getCreateMode(){
        return mCollageCreateMode;
    }

    public boolean isSavingMode(){
        // Plain flag with no side effects. Setting it changes nothing else in this instance.
        return isSavingMode;
    }

    public void setSavingMode(boolean isSaving){
        isSavingMode = isSaving;
    }

    public int getFunctionLaunchFrom() {
        return mFunctionLaunchFrom;
    }

    public void setFunctionLaunchFrom(int mFunctionLaunchFrom) {
        this.mFunctionLaunchFrom = mFunctionLaunchFrom;
    }

    public String getSourceApp() {
        return mSourceApp;
    }

    public void setSourceApp(String mSourceApp) {
        this.mSourceApp = mSourceApp;
    }

    // mIsNeedCopyContent
    public boolean isNeedCopyContent() {
        // completeContentsCopy clears this flag on the non-main instance once a copy job finishes.
        return mIsNeedCopyContent;
    }

    public void setNeedCopyContent(boolean mIsNeedCopyContent) {
        this.mIsNeedCopyContent = mIsNeedCopyContent;
    }


    /* *************************************************************************
     *
     * CollageJson関連
     *
     ***************************************************************************/
    public ArrayList<CollageLayoutData> getCollageLayoutData(Context context, String layoutId){
        // Asks the layout data object for the info path instead of calling getLayoutJsonPath. It
        // returns null rather than an empty list when no path is known, and it always uses
        // loadLayoutData, even in design paper mode.
        String jsonPath = mElementsLayoutData.getLayoutInfoPath(context, layoutId);
        if(jsonPath != null){
            return getCollageJsonLayoutData().loadLayoutData(jsonPath, this);
        }
        return null;
    }

    public CollageJsonLayoutData getCollageJsonLayoutData(){
        // A new parser object is built on each call, flagged for design paper only when that mode
        // is active.
        boolean isDesignPaper = (getCollageMode() == CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER);
        return new CollageJsonLayoutData(isDesignPaper);
    }

    //現在の用紙サイズとレイアウトIDからCollageLayoutDataを取得する
    public CollageLayoutData getCollageLayoutData(String layoutId){
        // Looks only among the variants for the current paper size. The map must contain that
        // size, because a missing entry makes the loop throw NullPointerException. Returns null
        // when no variant has the id.
        int paperSizeId = getCurrentPaperSize();
        for(CollageLayoutData layoutData : mElementsLayoutData.mLayoutSizeMap.get(paperSizeId)){
            if(layoutId.equals(layoutData.getId())){
                return layoutData;
            }
        }
        return null;
    }

    /* *************************************************************************
     *
     * getPath関連
     *
     ***************************************************************************/
    /**
     * Edit or Save フォルダパス取得
     */
    public String getContentsPath(String origin_path, CollageDocumentData data){
        // An empty path or a null document returns the input unchanged, and an existing file is
        // kept. A missing file is retried by its bare file name inside the save folders, which can
        // yield an empty string. Example: a missing /old/dir/a.png becomes
        // workFolder/editSaveName/a.png if that file exists.
        String path = origin_path;
        //---ファイルの存在チェック
        if(!path.isEmpty() && data != null){

            File file = new File(path);

            if(!file.exists()){
                String fileName = file.getName();

                //---Epsonコラージュプリント保存フォルダからファイルパス取得
                path = getFilePathInSaveFolder(fileName, data);
            }
        }
        return path;
    }

    /**
     * Edit or Save フォルダパス取得
     */
    public String getFilePathInSaveFolder(String fileName, CollageDocumentData data){
        // The edit-save folder is tried before the auto-save folder, so a file present in both
        // resolves to the edit-save copy. If neither folder holds it, the result is an empty
        // string, never null.
        String path = data.getWorkFolder()
                + File.separator
                + data.getEditSaveName()
                + File.separator
                + fileName;
        if(!new File(path).exists()){
            path = data.getWorkFolder()
                    + File.separator
                    + data.getAutoSaveName()
                    + File.separator
                    + fileName;
            if(!new File(path).exists()){
                path = "";
            }
        }
        return path;
    }

    /**
     * ファイルが存在しない時は保存フォルダのパスに置き換えて返す
     */
    public String getFilePath(String origin_path, CollageDocumentData data){
        // Uses the same existence test as getContentsPath, but passes the whole original value,
        // not just its file name, to be appended under the save folders.
        String path = origin_path;
        //---ファイルの存在チェック
        if(!origin_path.isEmpty() && data != null && !new File(path).exists()) {
            path = getFilePathInSaveFolder(origin_path, data);
        }
        return path;
    }

    /**
     * スタンプパス取得
     */
    public String getStampPath(Context context, String categotyId, String stampId, CollageDocumentData data){
        // Tries, in order, the stamp contents, then the project folders under the work folder,
        // then a mode-specific path built without an existence check.
        String path = null;

        //---EWork folderのパスを生成
        String filepath = getWorkFolder(context);

        // Creative Plus General Stamp Path Name
        path = getStampItemPathName(categotyId, stampId);
        // A stamp known to the preset or download contents is resolved through getContentsPath,
        // which may move it into the save folders or turn it into an empty string.
        if(path != null){
            path = getContentsPath(path, data);
        }
        else{
            // 編集保存・自動保存・ドキュメントの各フォルダを順に探す
            String[] projectFolders = {
                    data.getEditSaveName(),
                    data.getAutoSaveName(),
                    data.getDocumentName()
            };
            // Otherwise categotyId is treated as a relative file path and tried under the work
            // folder in the edit-save, auto-save and document folders, in that order, returning at
            // the first that exists. Null or empty folder names are skipped. This branch needs a
            // non-null document.
            for(String projectFolder : projectFolders){
                if(projectFolder != null && !projectFolder.isEmpty()){
                    path = filepath
                            + File.separator
                            + projectFolder
                            + File.separator
                            + categotyId;
                    if(CollageImageInfo.isExists(path)){
                        return path;
                    }
                }
            }
        }
        // When nothing found so far exists, a path is built by mode: creative-plus templates under
        // the category and layout ids, the etdx folder, or the download template folder of the
        // current page's layout.
        if(!CollageImageInfo.isExists(path)){
            if(isModeCollageCreativePlus()){
                path = getDownloadContentsFolder(context)
                        + File.separator
                        + CollagePrintDefine.CONTENS_TEMPLATES
                        + File.separator
                        + getCategoryIdEpsonSN()
                        + File.separator
                        + getCurrentLayoutId()
                        + File.separator
                        + categotyId;
            }
            else if(isModeCollageSharedFromEtdx()){
                path = getSharingEtdxPath() + categotyId;
            }
            else{
                // Reads the function and id of the document's current page layout, so the document
                // and its current page must exist on this branch.
                CollageLayoutData layoutData = data.getCurrentPage().getLayoutData();
                String itemDirName = getDownloadLayoutItemCategoryId(
                        layoutData.getFunction(), layoutData.getId());
                filepath = getDownloadContentsFolder(context)
                        + File.separator
                        + CollagePrintDefine.CONTENS_TEMPLATES
                        + File.separator
                        + itemDirName
                        + File.separator
                        + layoutData.getId()
                        + File.separator
                        + categotyId;
                path = filepath;
            }
        }
        // The result may point to a file that does not exist, or be an empty string passed through
        // from getContentsPath.
        return path;
    }

    public String getDownloadLayoutItemCategoryId(String tabType, String layoutId){
        // Returns null when there is no layout data, no download contents, or no entry for the tab
        // type and layout id.
        String id = null;

        ElementsLayoutData layoutData = getElementsLayoutData();
        if(layoutData != null){
            LayoutContentsData contents = layoutData.getDownloadContentsData();
            if(contents != null){
                id = contents.getItemCategoryId(tabType, layoutId);
            }
        }

        return id;
    }

    public String getStampItemPathName(String categoryId, String stampId){
        String path = null;

        ElementsStampData stampData = getElementsStampData();

        if(stampData != null){

            // Preset contents are searched before download contents. The first match is joined to
            // that contents object's folder directly, with no separator added.
            LayoutContentsData[] contentsArray = {
                    stampData.getPresetContentsData(),
                    stampData.getDownloadContentsData()
            };

            for(LayoutContentsData contents : contentsArray){
                if(contents != null){
                    path = contents.getItemPathNamePreName(categoryId, stampId);
                    if(path != null){
                        path = contents.getFolder() + path;
                        break;
                    }
                }
            }
        }
        // Null when neither contents object knows the category and stamp pair, which sends
        // getStampPath into its project-folder search.
        return path;
    }

    public void clearSelectedFramePhotoPath() {
        // Clears the path map only. The Uri map and the photo book maps keep their entries.
        mSelectedFramePhotoPathMap.clear();
    }

    public void clearSelectedFramePhotoPathForPhotoBook() {
        mSelectedFramePhotoPathMapForPhotoBook.clear();
    }

    public void putSelectedFramePhotoPath(int index, String path){
        // Replaces any earlier path for the same frame index, since a HashMap holds one value per
        // key.
        mSelectedFramePhotoPathMap.put(index, path);
    }

    public void removeSelectedFramePhotoPath(int frameId){
        // Removes only the path for that frame. The matching Uri entry in the other map stays.
        mSelectedFramePhotoPathMap.remove(frameId);
    }

    public void swapSelectedFramePhotoPath(int formerFrameId, int backFrameId){
        // Swaps the two entries by key. A frame with no entry passes null to the other frame, so
        // both keys exist afterwards. Example: {1:a} swapped between 1 and 2 yields {1:null, 2:a}.
        String formerPath = mSelectedFramePhotoPathMap.get(formerFrameId);
        String backPath = mSelectedFramePhotoPathMap.get(backFrameId);
        mSelectedFramePhotoPathMap.put(formerFrameId, backPath);
        mSelectedFramePhotoPathMap.put(backFrameId, formerPath);
    }

    public HashMap<Integer, String> getSelectedFramePhotoPathMap(){
        // Returns the live map, so a caller that changes it changes this instance's selections.
        return mSelectedFramePhotoPathMap;
    }

    public void clearSelectedFramePhotoUri()
    {
        mSelectedFramePhotoUriMap.clear();
    }

    public void clearSelectedFramePhotoUriForPhotoBook()
    {
        mSelectedFramePhotoUriMapForPhotoBook.clear();
    }

    public void putSelectedFramePhotoUri(int index, Uri uri)
    {
        mSelectedFramePhotoUriMap.put(index, uri);
    }

    public void removeSelectedFramePhotoUri(int frameId)
    {
        mSelectedFramePhotoUriMap.remove(frameId);
    }

    public void swapSelectedFramePhotoUri(int formerFrameId, int backFrameId)
    {
        // Same swap rule as the path map: a missing Uri becomes a null value under the other key.
        Uri formerUri = mSelectedFramePhotoUriMap.get(formerFrameId);
        Uri backUri = mSelectedFramePhotoUriMap.get(backFrameId);

        mSelectedFramePhotoUriMap.put(formerFrameId, backUri);
        mSelectedFramePhotoUriMap.put(backFrameId, formerUri);
    }

    public HashMap<Integer, Uri> getSelectedFramePhotoUriMap(){
        return mSelectedFramePhotoUriMap;
    }

    public HashMap<Pair<Integer, Integer>, Uri> getSelectedFramePhotoUriMapForPhotoBook()
    {
        return mSelectedFramePhotoUriMapForPhotoBook;
    }


    /**************************************************************
     * Photobook Singleton
     **************************************************************/
    public static Intent launchPhotoBookMode(Activity activity, int reqCode, int functionLaunchFrom){
        // Unlike the other launchers, this returns the intent instead of starting it, so the
        // caller must start it. reqCode is not used.
        CollagePrint instans = getInstance(false);
        instans.setCollageMode(CollagePrintDefine.COLLAGE_MODE_PRINT_PHOTOBOOK);
        instans= getInstance(true);
        instans.setCollageShareMode(0);

        Intent intent = new Intent(activity, RolePhotoBookActivity.class);
        intent.putExtra("function_launch_from", functionLaunchFrom);

        return intent;
    }

    public void createDocumentDataForPhotoBook(Context context, boolean is_big_screen_mode, int menuInfoPaperSizeId) {

        boolean isDesignPaper = false;

        mCollageDocumentData = null;

        // Resolves the JSON for mCurrentLayoutId. The overload that takes a layoutId sets it
        // before calling this method.
        String jsonPath = getLayoutJsonPath(context, mCurrentLayoutId);

        if(getCollageMode() == CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            isDesignPaper = true;
        }

        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();
        ArrayList<CollagePageData> pageDataList = new ArrayList<CollagePageData>();
        ArrayList<CollageLayoutData> layoutList;


        if(isDesignPaper){
            layoutList = jsonData.parseLayoutData(jsonPath, getCollageDataMode());
        }
        else{
            layoutList = jsonData.loadLayoutData(jsonPath, this);
        }

        CollagePageData pageData = new CollagePageData(layoutList, is_big_screen_mode);
        pageDataList.add(pageData);
        // Variants are matched against the paper size chosen in the menu, not against the stored
        // current size.
        CollageLayoutData layoutData = pageData.getLayoutData(menuInfoPaperSizeId);


        if(null==layoutData){
            layoutData = pageData.getLayoutDataFirst();
        }
        if(null!=layoutData){
            pageData.setLayoutData(layoutData);
            // The current paper size becomes the menu size even when the first variant, with a
            // different size, was taken as the fallback. Page paper data therefore always follows
            // the menu choice.
            int paperSize = menuInfoPaperSizeId;
            setCurrentPaperSize(paperSize);
            new CollagePaperInfo(isDesignPaper);
            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperSize));
        }

        // Unlike createDocumentData, the document is built even when no variant exists, holding a
        // page whose layout was never set.
        mCollageDocumentData = new CollageDocumentData(pageDataList, 0, getCollageDataMode());
    }

    public void createDocumentDataForPhotoBook(Context context, String layoutId, int menuInfoPaperSizeId){
        setCurrentLayoutId(layoutId);
        createDocumentDataForPhotoBook(context, true, menuInfoPaperSizeId);
    }

    public void addNewPage(Context context, String pageLayoutId) {

        // json file parse
        String jsonPath = getLayoutJsonPath(context, pageLayoutId);
        boolean isDesignPaper = false;
        if(getCollageMode() == CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            isDesignPaper = true;
        }
        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();
        ArrayList<CollageLayoutData> layoutList;
        if(isDesignPaper){
            layoutList = jsonData.parseLayoutData(jsonPath, getCollageDataMode());
        }
        else{
            layoutList = jsonData.loadLayoutData(jsonPath, this);
        }

        //create page data
        CollagePageData pageData = new CollagePageData(layoutList, true);
        // The page is appended before its layout is chosen, so a page with no layout variant still
        // stays in the document. The document must already exist.
        mCollageDocumentData.getPageDataList().add(pageData);

        // Matches the first page's paper size so that all pages share one size, falling back to
        // the first variant as the other builders do.
        CollageLayoutData layoutData = pageData.getLayoutData(mCollageDocumentData.getPageDataList().get(0).getPaperSizeId());
        if(null==layoutData){
            layoutData = pageData.getLayoutDataFirst();
        }

        if(null!=layoutData){
            pageData.setLayoutData(layoutData);
            int paperSize = layoutData.getPaperSizeId();
            setCurrentPaperSize(paperSize);

            new CollagePaperInfo(isDesignPaper);

            pageData.setPaperData(CollagePaperInfo.getCollagePaperData(paperSize));

            // Resets the background option object of the new page's chosen layout. This runs only
            // when a variant was found.
            pageData.getLayoutData().getBackgroundData().getBackgroundOption().reset();
        }
    }

    public void deleteLastPage() {
        // Needs at least one page, because an empty list makes remove(-1) throw
        // IndexOutOfBoundsException. The photo book photo maps are not changed here.
        mCollageDocumentData.getPageDataList().remove(mCollageDocumentData.getPageDataList().size() - 1);
    }

    public String getLayoutOrientation(Context context, String layoutId)
    {
        // json file parse
        String jsonPath = getLayoutJsonPath(context, layoutId);
        boolean isDesignPaper = false;
        if(getCollageMode() == CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DESIGNPAPER){
            isDesignPaper = true;
        }
        CollageJsonLayoutData jsonData = getCollageJsonLayoutData();
        ArrayList<CollageLayoutData> layoutList;
        if(isDesignPaper){
            layoutList = jsonData.parseLayoutData(jsonPath, getCollageDataMode());
        }
        else{
            layoutList = jsonData.loadLayoutData(jsonPath, this);
        }
        // A null or empty parse result gives an empty string rather than an exception.
        if(layoutList != null && layoutList.size() > 0)
        {
            return layoutList.get(0).getOrient();
        }
        else
        {
            return "";
        }
    }

    public void putSelectedFramePhotoPathForPhotoBook(int pageId, int index, String path){
        // Builds a new Pair for the key. Because Pair compares by value, a later put for the same
        // page and frame replaces the earlier path.
        mSelectedFramePhotoPathMapForPhotoBook.put(new Pair<Integer, Integer>(pageId, index), path);
    }

    public void putSelectedFramePhotoUriForPhotoBook(int pageId, int index, Uri uri)
    {
        mSelectedFramePhotoUriMapForPhotoBook.put(new Pair<Integer, Integer>(pageId, index), uri);
    }

    public HashMap<Pair<Integer, Integer>, String> getSelectedFramePhotoPathMapForPhotoBook(){
        return mSelectedFramePhotoPathMapForPhotoBook;
    }

    public HashMap<Integer, String> getSelectedFramePhotoPathMapForPhotoBook(int pageNum){
        // Builds a new map from frame index to path for one page by scanning every key. The
        // Integer members are unboxed, so the comparison is by value. Example: keys (1,0), (1,2)
        // and (2,0) with pageNum 1 give a map keyed 0 and 2.
        HashMap<Integer, String> selectedImages = new HashMap<Integer, String>();
        String path;
        for(Pair<Integer, Integer> pair : mSelectedFramePhotoPathMapForPhotoBook.keySet()){
            if(pair.first == pageNum)
            {
                path = mSelectedFramePhotoPathMapForPhotoBook.get(pair);
                selectedImages.put(pair.second, path);
            }
        }
        return selectedImages;
    }

    public boolean isPageLimit()
    {
        // True only when the page count equals exactly 16. The document must exist.
        ArrayList<CollagePageData> pageDatas = mCollageDocumentData.getPageDataList();
        if(pageDatas != null && pageDatas.size() == 16)
        {
            return true;
        }
        return false;
    }

    public void setElementsStampDataForPhotoBook(ElementsStampData stampData)
    {
        // Replaces the photo book stamp data object. getStampItemPathName keeps reading the main
        // stamp data.
        mElementsStampDataForPhotoBook = stampData;
    }

    public ElementsStampData getElementsStampDataForPhotoBook()
    {
        return mElementsStampDataForPhotoBook;
    }

    public void setElementsBackgroundDataForPhotoBook(int index, ElementsBackgroundData data)
    {
        // The index must be 0 or 1, as for the main background array.
        mElementsBackgroundDataListForPhotoBook[index] = data;
    }

    public ElementsBackgroundData getElementsBackgroundDataForPhotoBook(int index){
        return mElementsBackgroundDataListForPhotoBook[index];
    }


    public void swapSelectedFramePhotoPathForPhotoBook(int pageNo, int formerFrameId, int backFrameId)
    {
        // Scans all keys for the two frames of the given page. A missing path counts as an empty
        // string, so both keys end up present with non-null values. Example: page 0 holding only
        // (0,1)=a, swapped between 1 and 3, gives (0,1)='' and (0,3)=a.
        String formerPath = "";
        String backPath = "";
        for(Pair<Integer, Integer> pair : mSelectedFramePhotoPathMapForPhotoBook.keySet()){
            if(pair.first == pageNo && pair.second == formerFrameId)
            {
                formerPath = mSelectedFramePhotoPathMapForPhotoBook.get(pair);
            }
            else if(pair.first == pageNo && pair.second == backFrameId)
            {
                backPath = mSelectedFramePhotoPathMapForPhotoBook.get(pair);
            }
        }

        mSelectedFramePhotoPathMapForPhotoBook.put(new Pair<Integer, Integer>(pageNo, formerFrameId), backPath);
        mSelectedFramePhotoPathMapForPhotoBook.put(new Pair<Integer, Integer>(pageNo, backFrameId), formerPath);
    }

    public void swapSelectedFramePhotoUriForPhotoBook(int pageNo, int formerFrameId, int backFrameId)
    {
        // Same scan as the path swap, but a missing Uri stays null, so either key can end up
        // mapped to null.
        Uri formerPath = null;
        Uri backPath = null;
        for(Pair<Integer, Integer> pair : mSelectedFramePhotoUriMapForPhotoBook.keySet()){
            if(pair.first == pageNo && pair.second == formerFrameId)
            {
                formerPath = mSelectedFramePhotoUriMapForPhotoBook.get(pair);
            }
            else if(pair.first == pageNo && pair.second == backFrameId)
            {
                backPath = mSelectedFramePhotoUriMapForPhotoBook.get(pair);
            }
        }

        mSelectedFramePhotoUriMapForPhotoBook.put(new Pair<Integer, Integer>(pageNo, formerFrameId), backPath);
        mSelectedFramePhotoUriMapForPhotoBook.put(new Pair<Integer, Integer>(pageNo, backFrameId), formerPath);
    }

    public void copyContents(CustomProgressDialog progressDialog, Context context, CheckContentUpdateResult checkContentUpdateResult){
        boolean isContentsInnnerUpdateTime = CollagePrintSettings.isInnerContentsUpdate(context);
        // Copying counts as done once the stored copy counter is at least 1. The inner contents
        // update flag forces the copy to run again.
        boolean isCopied = CollagePrintSettings.getContentsCopy(context) >= 1;
        // Both branches end in the update check, and the progress dialog is dismissed only there.
        if(isCopied && !isContentsInnnerUpdateTime){
            // 2回目以降
            contentsCheck(progressDialog, context, checkContentUpdateResult);
        }
        else{
            // 初回
            final Context fContext = context;
            // The callback does not look at the status. Whatever it is, completion is recorded and
            // then the update check starts.
            new CollageTaskCopyContents(context, new CollageTaskCopyContents.CollageTaskCopyContentsCallback() {
                @Override
                public void notifyCollageTaskCopyContents(int status) {
                    completeContentsCopy(fContext);
                    contentsCheck(progressDialog, fContext, checkContentUpdateResult);
                }
            }).executeJob();
        }
    }

    /**
     * Exactly one of these three methods is called per check, from the callback in
     * startCheckContentsUpdate.
     */
    public interface CheckContentUpdateResult{
        void addOnListenerLoadLayout();
        void addOnListenerAskDownload();
        void addOnListenerAskUpdate();
    }

    public void copyContentsOnly(Context context, CopyContentCallback copyContentCallback){
        boolean isContentsInnnerUpdateTime = CollagePrintSettings.isInnerContentsUpdate(context);
        boolean isCopied = CollagePrintSettings.getContentsCopy(context) >= 1;
        // Same copy gate as copyContents, but with no update check. addOnListenerLoadLayout is
        // called either at once or after the copy job.
        if(isCopied && !isContentsInnnerUpdateTime){
            // 2回目以降
            copyContentCallback.addOnListenerLoadLayout();
        }
        else{
            // 初回
            final Context fContext = context;
            new CollageTaskCopyContents(context, new CollageTaskCopyContents.CollageTaskCopyContentsCallback() {
                @Override
                public void notifyCollageTaskCopyContents(int status) {
                    completeContentsCopy(fContext);
                    copyContentCallback.addOnListenerLoadLayout();
                }
            }).executeJob();
        }
    }

    public interface CopyContentCallback{
        void addOnListenerLoadLayout();
    }


    private void completeContentsCopy(Context context) {
        // Clears the copy flag on the non-main instance, whichever instance ran the copy. It then
        // stores counter 1 and the inner contents version, so the next call skips copying.
        getInstance(false).setNeedCopyContent(false);
        CollagePrintSettings.setContentsCopy(context, 1);
        CollagePrintSettings.setContentsInnerVer(context);
    }

    private void contentsCheck(CustomProgressDialog progressDialog, Context context, CheckContentUpdateResult checkContentUpdateResult){
        // Passes its arguments straight on to the update check, with no extra logic.
        startCheckContentsUpdate(progressDialog, context, checkContentUpdateResult);
    }

    private void startCheckContentsUpdate(final CustomProgressDialog progressDialog, Context context, final CheckContentUpdateResult checkContentUpdateResult) {
        new CheckContentUpdateTask(context, new CheckContentUpdateTask.CheckContentUpdateCallback() {
            @Override
            public void onFinishedCheckContentCallback(int status) {
                // Dismisses the caller's progress dialog before any listener runs, so a listener
                // can show its own dialog. A null dialog is allowed.
                if(progressDialog != null){
                    progressDialog.dismissProgress();
                }
                // Status 100 asks whether to download new data, and 102 asks for an app update.
                // Every other status, errors included, goes straight to loading layouts.
                if(status == 100){
                    // update data
                    checkContentUpdateResult.addOnListenerAskDownload();
                }
                else if(status == 102){
                    // update app
                    checkContentUpdateResult.addOnListenerAskUpdate();
                }
                else{
                    checkContentUpdateResult.addOnListenerLoadLayout();
                }
            }
        }).executeJob();
    }

    /**
     * Receives the outcome of contentsDownloadUpdateData. Each download reaches exactly one of
     * these two methods.
     */
    public interface ContentUpdateResult{
        void addOnListenerSuccess();
        void addOnListenerFailure();
    }

    public void contentsDownloadUpdateData(Context context, final ContentUpdateResult contentUpdateResult) {
        // download data
        new DownloadThumbnailTask(context
                , new DownloadThumbnailTask.DownloadThumbnailCallback() {

            @Override
            public void onFinishedDownloadThumbnail(boolean success) {
                // The job's boolean result alone picks the listener method. No retry is made here
                // on failure.
                if(success){
                    contentUpdateResult.addOnListenerSuccess();
                }
                else {
                    contentUpdateResult.addOnListenerFailure();
                }
            }
        }).executeJob();
    }

    public void AlertDialog_AskDownload(final Context context, DialogInterface.OnClickListener yesBtnReaction, DialogInterface.OnClickListener noBtnReaction){
        // ask download
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Not cancelable: the back key and outside taps do not dismiss the dialog, so the user
        // must press yes or no.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.str_confirm_download_thumbnail));
        alertDialog.setPositiveButton(R.string.str_yes, yesBtnReaction);
        alertDialog.setNegativeButton(R.string.str_no, noBtnReaction);
        alertDialog.create().show();
    }

    public void AlertDialog_AskAppUpdate(final Context context, DialogInterface.OnClickListener yesBtnReaction, DialogInterface.OnClickListener noBtnReaction){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Same non-cancelable yes/no form as the download question, with the app update message
        // instead.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.str_update_app_message));
        alertDialog.setPositiveButton(R.string.str_yes, yesBtnReaction);
        alertDialog.setNegativeButton(R.string.str_no, noBtnReaction);
        alertDialog.create().show();
    }

    public void AlertDialog_DownloadError(final Context context, DialogInterface.OnClickListener btnReaction){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // A single OK button, and the dialog cannot be cancelled, so btnReaction runs whenever it
        // is closed by the button.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.str_download_error_message));
        alertDialog.setPositiveButton(R.string.ok, btnReaction);
        alertDialog.create().show();
    }

    public void AlertDialog_DownloadSuccess(final Context context, DialogInterface.OnClickListener btnReaction){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Unlike the other dialogs, this one also has a title. It is non-cancelable with a single
        // OK button.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(context.getString(R.string.str_content_update_complete_title));
        alertDialog.setMessage(context.getString(R.string.str_content_update_complete_message));
        alertDialog.setPositiveButton(R.string.ok, btnReaction);
        alertDialog.create().show();
    }

    /**
     * Two status values: 0 when no problem is recorded, and a single high-bit value that signals
     * an error.
     */
    public interface CollageStatusCode{
        /** チェックを行っていない
         * status normal*/
        public static final int COLLAGE_STATUS_NORMAL= 0;

        /** 状態異常があった*/
        public static final int COLLAGE_STATUS_ERROR = 0x10000000;

    }

    /**
     * Menu identifiers declared as enum constants. No method in this class branches on them.
     */
    public static enum CollageSegmentationMenu{
        ID_PHOTO,
        CUSTOM_IMAGE_OBJECT,
        CUSTOM_IMAGE_MASKING,
        CUSTOM_IMAGE_REMOVE_BACKGROUND,
        CUSTOM_IMAGE_BACKGROUND,
    }
}

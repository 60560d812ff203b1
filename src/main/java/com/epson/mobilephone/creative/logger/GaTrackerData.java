/*
 * Builds Firebase Analytics events for taps, prints, launches, downloads and screen views; the
 * tap, print, launch, screen and download paths first check isLoggerLicense and do nothing when it
 * returns false. One process-wide instance from getInstance holds the print-setting and
 * printer-network preferences. sendPrintData calls getPrinterSettings to refresh the printer
 * fields, reads the connection type that checkNetworkType last stored, attaches pending launch
 * data and hands the bundle to sendData. sendData suffixes the event name and sets the stored UUID
 * as the user ID before logging. Launch data from sendLaunchDataShare is used by the next print
 * event and then cleared, while standard launch data stays until replaced.
 */
package com.epson.mobilephone.creative.logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.EpLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GaTrackerData {

    /**
     * Suffixes chosen by modeType and appended to every event name that goes through sendData.
     */
    private static final String RELEASE_ID = "";
    private static final String DEVELOP_ID = "dev";

    /**
     * Base event names; sendData appends the mode suffix, so the logged name is this value plus
     * modeType().
     */
    private static final String EVENT_NAME_TAP = "tap";
    private static final String EVENT_NAME_PRINT = "print";
    private static final String EVENT_NAME_DOWNLOAD = "download";;
    private static final String EVENT_NAME_PHOTO_BG_TAP= "idPhotoBackgroundTap";
    private static final String EVENT_NAME_EDIT_BTN_TAP = "editButtonTap";
    private static final String EVENT_NAME_LAUNCH = "launch";

    /**
     * Lazily created process-wide instance; it keeps the preferences of the first activity passed
     * to getInstance until resetInstance clears it.
     */
    private static GaTrackerData mGaTrackerData = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Action values passed to sendPrintData; each one selects which print settings the print
     * bundle carries.
     */
    public static final String GA_ACTION_CDDVD = "CD/DVD";

    public static final String GA_ACTION_COLLAGE = "Collage";

    public static final String GA_ACTION_COLORING_BOOK = "Coloring Book";

    public static final String GA_ACTION_FORM_LINE_PAPER = "Line Papers";

    public static final String GA_ACTION_FORM_WRITING_PAPERS = "Writing Papers";

    public static final String GA_ACTION_FORM_SCHEDULE = "Schedule";

    public static final String GA_ACTION_FORM_MESSAGE_CARD = "Message Card";

    public static final String GA_ACTION_FORM_ORIGAMI = "Origami";

    public static final String GA_ACTION_GREETING_CARD = "Greeting Card";

    public static final String GA_ACTION_PHOTO_BOOK = "Photo Book";

    public static final String GA_ACTION_PHOTOID="Photo ID";
    public static final String GA_ACTION_IDCARD="ID Card";

    public static final String GA_ACTION_DESIGN_PAPER = "Design Paper";

    public static final String GA_SYNTHETICSHEET_PHOTO = "Photo";

    public static final String GA_SYNTHETICSHEET_SHEET = "Sheet";

    /**
     * Connection labels reported in the connectioninfo parameter; getNetworkType picks one of them
     * from flags saved in the PrinterNetworkInfo preferences.
     */
    private static final String NETWORK_WIFI_DIRECT = "Wi-Fi Direct";

    private static final String NETWORK_INFRASTRUCTURE = "Infra";

    private static final String NETWORK_SIMPLE_AP = "SimpleAP";

    private static final String NETWORK_DISCONNECT = "Disconnect";

    // Unknown
    private static final String NETWORK_UNCONFIRMED = "Unconfirmed";

    /**
     * Bundle keys for the multi-image data that sendPrintData builds from the upDateEvent array.
     */
    public static final String IMAGEDATACOUNT = "imageDataCount";

    public static final String IMAGEDATAMASKPATTERN = "imageDataMaskPattern";

    /**
     * Prefix searched for in the configured SSID by getWifiType to tell a Simple AP link from an
     * infrastructure one.
     */
    private static final String SIMPLE_AP_IDENTIFIER = "DIRECT-";

    // launch UIタイプ
    public static final String GA_LAUNCH_TYPE_STANDARD = "STANDARD";
    /**
     * Only the SETUPNAVI, SETUPNAVI-DESIGN_PAPER and SETUPNAVI-CREATE_PLUS types send launchParam,
     * and only STANDARD omits launchPackage in sendLaunchData.
     */
    public static final String GA_LAUNCH_TYPE_IPRINT = "IPRINT";
    public static final String GA_LAUNCH_TYPE_SMARTPANEL = "SMARTPANEL";
    public static final String GA_LAUNCH_TYPE_PHOTOLIBRALY = "PHOTOLIBRALY";
    public static final String GA_LAUNCH_TYPE_SHARE = "SHARE";
    public static final String GA_LAUNCH_TYPE_SETUPNAVI = "SETUPNAVI";
    public static final String GA_LAUNCH_TYPE_NFC = "NFC";

    public static final String GA_LAUNCH_TYPE_CREATEPLUS = "SETUPNAVI-CREATE_PLUS";
    public static final String GA_LAUNCH_TYPE_SETUPNAVI_DESIGN_PAPER = "SETUPNAVI-DESIGN_PAPER";

    public static final String GA_SOURCE_APP_FILE_SHARING = "createplus_file_sharing";

    // スクリーン名
    public static final String GA_SCREEN_NAME_HOME_STANDARD = "Home-STANDARD";
    public static final String GA_SCREEN_NAME_HOME_IPRINT = "Home-IPRINT";
    public static final String GA_SCREEN_NAME_HOME_SMARTPANEL = "Home-SMARTPANEL";
    public static final String GA_SCREEN_NAME_HOME_SETUPNAVI = "Home-SETUPNAVI";

    /**
     * Parameter keys used in the Firebase event bundles.
     */
    public static final String LAUNCH_TYPE = "launchType";
    public static final String LAUNCH_PACKAGE = "launchPackage";
    public static final String LAUNCH_PARAM = "launchParam";
    public static final String SERIAL_NO = "serialNo";
    public static final String PAGES_FILES_AMOUNT = "pagesAmount";
    public static final String TEMPLATEID = "templateID";
    public static final String BACKGROUNDLAYOUT = "backgroundLayout";
    public static final String STAMPIDDATA = "stampIdData";
    public static final String BACKGROUND_ID = "backgroundID";
    public static final String DEVICE_ID = "deviceID";
    public static final String ACTION_ID = "actionID";
    public static final String EDITACTION_ID = "editActionID";
    public static final String CONTENT_TYPE = "ContentType";
    public static final String CONTENT_ID = "ContentID";
    public static final String CONNECTIONINFO = "connectioninfo";
    public static final String MEDIA_SIZE = "mediaSize";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String PRINT_QUALITY = "printQuality";
    public static final String PRINT_LAYOUT = "printLayout";
    public static final String PAPER_SOURCE = "paperSource";
    public static final String COLOR = "color";
    public static final String APF = "apf";
    public static final String STAMPCOUNT = "stampCount";


    public static final String PHOTOSETCOUNT = "photoSetCount";
    public static final String CUSTOMFRAMESIZE = "customFrameSize";

    /**
     * Content types passed as DownLoadContentType to sendDownloadData.
     */
    public static final String DOWNLOAD_CONTENT_TYPE_TEMPLATE = "TEMPLATE";
    public static final String DOWNLOAD_CONTENT_TYPE_BACKGROUND = "BACKGROUND";
    public static final String DOWNLOAD_CONTENT_TYPE_STAMP = "STAMP";

    // デザイン用紙
    public static final String DESIGNPAPER_GET_OPTION_LAYOUT_ALTERNATE = "C";
    /**
     * Design paper layout codes and background ID parts, exposed for callers that build templateId
     * or BackgroundLayoutID values.
     */
    public static final String DESIGNPAPER_GET_OPTION_LAYOUT_REPEAT = "T";
    public static final String DESIGNPAPER_ID_BACKGROUND_LAYOUT_ALTERNATE = "ALTERNATE";
    public static final String DESIGNPAPER_ID_BACKGROUND_LAYOUT_REPEAT = "REPEAT";
    public static final String DESIGNPAPER_ID_BACKGROUND_PREFIX = "g-";
    public static final String DESIGNPAPER_ID_CUSTOM = "Custom";

    // Home
    public static final String GA_BUTTON_HOME_MAINTAIN = "Home-Maintain";
    /**
     * Tap action names; sendTapData only forwards names found in its allow-list.
     */
    public static final String GA_BUTTON_HOME_INFO = "Home-Info";
    public static final String GA_BUTTON_HOME_GALLERY = "Home-Gallery";
    public static final String GA_BUTTON_HOME_PHOTO_BOOK = "Home-PhotoBook";
    public static final String GA_BUTTON_HOME_COLORING_BOOK = "Home-ColoringBook";
    public static final String GA_BUTTON_HOME_COLLAGE = "Home-Collage";
    public static final String GA_BUTTON_HOME_PHOTOID = "Home-PhotoID";
    public static final String GA_BUTTON_HOME_CREATEPLUS = "TabBar-Create+";
    public static final String GA_BUTTON_HOME_SAVED_DATA = "TabBar-SavedData";

    public static final String GA_BUTTON_HOME_CDDVD = "Home-CD/DVD";
    public static final String GA_BUTTON_HOME_STATIONERY = "Home-Stationery";
    public static final String GA_BUTTON_HOME_GREETING_CARD = "Home-GreetingCard";
    public static final String GA_BUTTON_HOME_DESIGN_PAPER = "Home-DesignPaper";

    public static final String GA_BUTTON_HOME_IDCARD = "Home-IDCard";

    // ImageSelect
    public static final String GA_BUTTON_IMAGESELECT_PHOTO_LIBRARY = "ImageSelect-PhotoLibrary";
    public static final String GA_BUTTON_IMAGESELECT_LIBRARY_COPY = "ImageSelect-LibraryCopy";

    // Edit
    public static final String GA_EDIT_BATCHSETTING = "Edit-BatchSetting";

    /**
     * "PrintSetting" preferences, the source of every printer field read in getPrinterSettings and
     * of the ID card copy count and quality.
     */
    private SharedPreferences mSettings;
    private static final String APF_STATE_ON = "ON";
    private static final String APF_STATE_OFF = "OFF";
    /**
     * Name and keys of the preferences file where checkNetworkType stores which connection types
     * were detected; getNetworkType reads them back.
     */
    public static final String PREFS_PRINTER_NETWORK_INFO = "PrinterNetworkInfo";
    public static final String PREFS_PRINTER_NETWORK_TYPE_WIFI_DIRECT = "WifiDirect";
    public static final String PREFS_PRINTER_NETWORK_TYPE_SIMPLE_AP = "SimpleAp";
    public static final String PREFS_PRINTER_NETWORK_TYPE_INFRASTRUCTURE
        = "Infrastructure";
    public static final String PREFS_PRINTER_CONNECTION_TYPE_USB_OTG = "USB OTG";
    public static final String PREFS_PRINTER_NETWORK_TYPE_P2P_HOST_ADDRESS
        = "P2P Host Address";
    private SharedPreferences mSettingsPrinterNetworkInfo;
    // "USB OTG"
    private static final String CONNECTION_USB_OTG = "USB OTG";
    /**
     * Copies from the "COPIES" preference, refreshed by getPrinterSettings; sendPrintData falls
     * back to it when no positive copy count is passed.
     */
    private int mCopies = 1;

    public static final String GA_TRACKER_PREFS = "GA_TRACKER_PREFERENCES";

    public static final String GA_UUID_KEY = "GA_UUID_KEY";


    // プリンタ情報
    private String mPrinterName;
    /**
     * Printer state cached by getPrinterSettings; the sendPrintData branches read these values
     * right after each refresh.
     */
    private String mPrinterId;
    private String mPrinterIp;
    private String mPrinterSerial;
    private String mPaperSize;
    private String mPaperType;
    private String mLayout;
    private String mQuality;
    private String mPaperSource;
    private String mColor;
    private String mDuplex;
    private String mDirection;
    private int mApfValue;
    private String mApf;

    /**
     * When set, getPrinterSettings replaces paper size and type for photo book prints; it stays
     * set until setPhotoBookTestPrint(false) is called.
     */
    private boolean mPhotoBookTestPrint = false;


    /**
     * Launch data from a normal start; stays until replaced and is used whenever no share launch
     * is pending.
     */
    private GaLaunchData mGaLaunchDataStandard = null;

    /**
     * Launch data from a share-style start; takes priority in sendPrintData and is set back to
     * null after any print event that passes the license check.
     */
    private GaLaunchData mGaLaunchDataShare = null;


    /**
     * Opens both preference files once; every later read and write on this instance goes through
     * these two handles.
     */
    GaTrackerData(Activity activity) {
        EpApp application = (EpApp) activity.getApplication();
        mFirebaseAnalytics = EpApp.getFirebase();

        SharedPreferences settings;
        settings = activity.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        mSettings = settings;
        SharedPreferences settingsPrinterNetworkInfo;
        settingsPrinterNetworkInfo
            = activity.getSharedPreferences(PREFS_PRINTER_NETWORK_INFO,
            Context.MODE_PRIVATE);
        mSettingsPrinterNetworkInfo = settingsPrinterNetworkInfo;

        EpLog.d("GAv4","GaTrackerData: "+ mFirebaseAnalytics);
    }


    public static GaTrackerData getInstance(Activity activity) {

        // Only the first call builds the instance, so later activities passed here are ignored
        // until resetInstance sets the field to null.
        if(mGaTrackerData == null) {
            mGaTrackerData = new GaTrackerData(activity);
        }

        return mGaTrackerData;
    }

    public StampData creatStampData(){
        // StampData is an inner class and needs an enclosing instance, so callers create it
        // through this method.
        StampData stampData = new StampData();
        return stampData;
    }

    public static void resetInstance(){
        EpLog.d("GAv4","resetInstance: "+ (mGaTrackerData!=null));
        mGaTrackerData = null;
    }

    public void sendTapData(Context context, String action) {
        if(!isLoggerLicense(context)){
            return;
        }

        // Allow-list check: any action not named here, for example GA_EDIT_BATCHSETTING, is
        // dropped without an event.
        boolean send = false;
        // Home画面のタッチを送信する
        if(action.equals(GA_BUTTON_HOME_MAINTAIN) || action.equals(GA_BUTTON_HOME_INFO)
            || action.equals(GA_BUTTON_HOME_COLLAGE) || action.equals(GA_BUTTON_HOME_CDDVD)
            || action.equals(GA_BUTTON_HOME_COLORING_BOOK) || action.equals(GA_BUTTON_HOME_STATIONERY)
            || action.equals(GA_BUTTON_HOME_GREETING_CARD) || action.equals(GA_BUTTON_HOME_PHOTO_BOOK)
            || action.equals(GA_BUTTON_HOME_DESIGN_PAPER) || action.equals(GA_BUTTON_HOME_GALLERY)
            || action.equals(GA_BUTTON_IMAGESELECT_PHOTO_LIBRARY)
            || action.equals(GA_BUTTON_IMAGESELECT_LIBRARY_COPY)
            || action.equals(GA_BUTTON_HOME_PHOTOID) || action.equals(GA_BUTTON_HOME_IDCARD)
            || action.equals(GA_BUTTON_HOME_CREATEPLUS) || action.equals(GA_BUTTON_HOME_SAVED_DATA)
        ){
            send = true;
        }

        if(!send){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(ACTION_ID, action);
        sendData(EVENT_NAME_TAP, bundle);
        EpLog.d("GAv5","sendTapData: action: " + action);
    }

    public void sendbackgroundIDData(Context context, String backgroundID) {

        Bundle bundle = new Bundle();
        // Sends the background ID as the photo background tap event through sendData.
        bundle.putString(BACKGROUND_ID, backgroundID);
        sendData(EVENT_NAME_PHOTO_BG_TAP, bundle);
        EpLog.d("GAv5","sendbackgroundIDData: action: " + backgroundID);
    }

    public void sendeditActionIDData(Context context, String editActionID) {

        Bundle bundle = new Bundle();
        // Sends the edit action ID as the edit button tap event through sendData.
        bundle.putString(EDITACTION_ID, editActionID);
        sendData(EVENT_NAME_EDIT_BTN_TAP, bundle);
        EpLog.d("GAv5","sendeditActionIDData: action: " + editActionID);
    }


    public void sendPrintData(Context context, String action, String templateId, String backgroundId, StampData stampData) {
        // Passing -1 copies makes the full overload fall back to the "COPIES" preference;
        // background layout, update events and custom frame size are null.
        sendPrintData(context, action, templateId, backgroundId, stampData, null, -1);
    }


    public void sendPrintData(Context context, String action, String templateId, String backgroundId, StampData stampData, int copies) {
        sendPrintData(context, action, templateId, backgroundId, stampData, null, copies);
    }

    public void sendPrintData(Context context, String action, String templateId, String backgroundId, StampData stampData, String BackgroundLayoutID, int copies) {
        // Delegates with no update-event array, so no image count or mask pattern is attached;
        // photoSetCount is -1.
        sendPrintData(context, action, templateId, backgroundId, stampData, BackgroundLayoutID, null,copies, null, -1);
    }

    public void sendPrintData(Context context, String action, String templateId, String backgroundId, StampData stampData, String BackgroundLayoutID, int[] upDateEvent, int copies) {
        sendPrintData(context, action, templateId, backgroundId, stampData, BackgroundLayoutID, upDateEvent,copies, null, -1);
    }



    /**
     * Builds one print event from the action, the printer settings read at call time, the stored
     * connection type and any pending launch data. Unknown actions leave the bundle null, so
     * nothing is sent, yet the pending share launch data is still cleared.
     */
    public void sendPrintData(Context context, String action, String templateId, String backgroundId, StampData stampData, String BackgroundLayoutID, int[] upDateEvent, int outCopies, String customFramesize, int photoSetCount) {

        if(!isLoggerLicense(context)){
            return;
        }

        String label = "";
        String networkType= "";
        String serialNo = "";
        // Page count defaults to 1 and stays 1 for greeting cards, which take neither branch
        // below.
        long value = 1;

        // プリンタの設定を読み込む
        getPrinterSettings(context,action);

        // アクションFromがグリーティングカード印刷の時はvalueを1にする
        if(action.equals(GA_ACTION_GREETING_CARD) ){
        }else if(action.equals(GA_ACTION_IDCARD)){
            // ID cards use their own copy count, default 1, rather than outCopies or mCopies.
            value = mSettings.getInt("COPIES_IDCARD", 1);
        }else{
            // 印刷枚数を取得
            if (outCopies > 0) {
                // A positive outCopies wins; 0 or -1 falls back to mCopies, which
                // getPrinterSettings has just reloaded.
                value = outCopies;
            } else {
                value = mCopies;
            }
        }

        label = mPrinterName;
        serialNo = mPrinterSerial;
        networkType = getNetworkType();
        // When no connection flag was stored, the event reports Infra instead of Unconfirmed.
        if (networkType.equals(NETWORK_UNCONFIRMED)) {
            networkType = NETWORK_INFRASTRUCTURE;
        }

        Bundle bundle = new Bundle();

        bundle.putString(ACTION_ID, action);
        bundle.putString(DEVICE_ID, label);
        bundle.putString(SERIAL_NO, serialNo);
        bundle.putInt(PAGES_FILES_AMOUNT, (int) value);

        if(templateId != null) {
            bundle.putString(TEMPLATEID, templateId);
        }

        bundle.putString(CONNECTIONINFO, networkType);

        // Collage and CD/DVD send the full print settings, APF state and the background ID.
        if(action.equals(GA_ACTION_COLLAGE) ||action.equals(GA_ACTION_CDDVD)){

            bundle.putString(MEDIA_SIZE, mPaperSize);
            bundle.putString(MEDIA_TYPE, mPaperType);
            bundle.putString(PRINT_QUALITY, mQuality);
            bundle.putString(PRINT_LAYOUT, mLayout);
            bundle.putString(PAPER_SOURCE, mPaperSource);
            bundle.putString(COLOR, mColor);
            bundle.putString(APF, mApf);

            bundle.putString(BACKGROUND_ID, backgroundId);

        }else if(action.equals(GA_ACTION_COLORING_BOOK) || action.equals(GA_ACTION_FORM_LINE_PAPER)
            || action.equals(GA_ACTION_FORM_WRITING_PAPERS) || action.equals(GA_ACTION_FORM_SCHEDULE)
            || action.equals(GA_ACTION_FORM_MESSAGE_CARD) || action.equals(GA_ACTION_FORM_ORIGAMI )
            || action.equals(GA_ACTION_DESIGN_PAPER)){

            // Coloring book, form papers and design paper send print settings but no APF or
            // background ID.
            bundle.putString(MEDIA_SIZE, mPaperSize);
            bundle.putString(MEDIA_TYPE, mPaperType);
            bundle.putString(PRINT_QUALITY, mQuality);
            bundle.putString(PRINT_LAYOUT, mLayout);
            bundle.putString(PAPER_SOURCE, mPaperSource);
            bundle.putString(COLOR, mColor);

        }else if(action.equals(GA_ACTION_PHOTO_BOOK)){
            // Photo book sends the same settings as collage except the background ID.
            bundle.putString(MEDIA_SIZE, mPaperSize);
            bundle.putString(MEDIA_TYPE, mPaperType);
            bundle.putString(PRINT_QUALITY, mQuality);
            bundle.putString(PRINT_LAYOUT, mLayout);
            bundle.putString(PAPER_SOURCE, mPaperSource);
            bundle.putString(COLOR, mColor);
            bundle.putString(APF, mApf);
        }else if(action.equals(GA_ACTION_GREETING_CARD)){
            // グリーティングカードの場合は印刷設定を格納しない
        }else if(action.equals(GA_ACTION_PHOTOID)) {

            bundle.putString(MEDIA_SIZE, mPaperSize);
            bundle.putString(MEDIA_TYPE, mPaperType);
            bundle.putString(PRINT_QUALITY, mQuality);
            bundle.putString(PRINT_LAYOUT, mLayout);
            bundle.putString(PAPER_SOURCE, mPaperSource);
            bundle.putString(COLOR, mColor);
            bundle.putString(APF, mApf);

            // Photo ID adds the custom frame size and the photo set count as a decimal string, so
            // the default -1 is sent as "-1".
            bundle.putString(CUSTOMFRAMESIZE, customFramesize);
            bundle.putString(PHOTOSETCOUNT, Long.toString(photoSetCount));


        }else if(action.equals(GA_ACTION_IDCARD)) {
            // ID card sends size and type from the cache but works out quality and paper source
            // separately below.
            bundle.putString(MEDIA_SIZE, mPaperSize);
            bundle.putString(MEDIA_TYPE, mPaperType);

            // 画質の判定（1はエコノミー）
            int quality =  mSettings.getInt("QUALITY", 1);
            Configuration config = context.getResources().getConfiguration();
            // Copying the configuration with an English locale makes getString return English
            // labels whatever the device language is.
            Configuration confEn = new Configuration(config);
            confEn.setLocale(Locale.ENGLISH);
            Context contextEn = context.createConfigurationContext(confEn);
            String qualityString;
            if(quality == 1){
                qualityString = contextEn.getString(R.string.str_idcard_quality_economy);
            }else {
                MediaInfo.Quality infoQ = new MediaInfo.Quality();
                int strMediaQuality = infoQ.getStringId(2);
                infoQ.destructor();
                qualityString = contextEn.getString(strMediaQuality);
            }
            bundle.putString(PRINT_QUALITY, qualityString);
            // 給紙位置の判定
            if (mPaperSource.equals(contextEn.getString(R.string.EPS_MPID_CDTRAY))) {
                mPaperSource = contextEn.getString(R.string.str_idcard_paper_source);
            }
            bundle.putString(PAPER_SOURCE, mPaperSource);

            bundle.putString(APF, mApf);
            bundle.putString(BACKGROUND_ID, backgroundId);

        }else{

            // 想定外のものが来たら送信しない
            bundle = null;
        }


        // 起動情報の取得
        String launchType="";
        String launchParam="";
        String launchPackage="";

        GaLaunchData launchData;

        // 優先度は、共有＞スタンダード。共有は一回しか使われない。
        // 一度使用したらメンバ変数からnullにする。
        if (mGaLaunchDataShare != null) {
            launchData = mGaLaunchDataShare;
        } else {
            launchData = mGaLaunchDataStandard;
        }


        if(bundle != null) {
            if(launchData != null) {
                launchType = launchData.getLauncType();
                launchParam = launchData.getLauncParam();
                launchPackage = launchData.getLauncPackage();

                bundle.putString(LAUNCH_TYPE, launchType);
                bundle.putString(LAUNCH_PACKAGE, launchPackage);


                // Launch parameters are attached only for the setup-navigation launch types; the
                // package is attached for every type here, STANDARD included.
                if(launchType.equals(GA_LAUNCH_TYPE_SETUPNAVI_DESIGN_PAPER) || launchType.equals(GA_LAUNCH_TYPE_SETUPNAVI) || launchType.equals(GA_LAUNCH_TYPE_CREATEPLUS)) {
                    bundle.putString(LAUNCH_PARAM, launchParam);
                }
            }

        }

        // 共有起動のクリア
        mGaLaunchDataShare = null;

        label="";

        // スタンプ用のデータ編集
        int stampCount = 0;
        String stamIdData = "";
        // Stamp data applies only to collage, CD/DVD and ID card; a count of 0 sends stampCount
        // "0" with no stampIdData.
        if((action.equals(GA_ACTION_COLLAGE)||action.equals(GA_ACTION_CDDVD) || action.equals(GA_ACTION_IDCARD))&& (bundle != null) && stampData != null) {
            stampCount = stampData.getStampCount();
            if (stampCount > -1) {
                label = String.valueOf(stampCount);
                stamIdData = stampData.getStamIdData();
                bundle.putString(STAMPCOUNT, label);
                if(stampCount > 0) {
                    bundle.putString(STAMPIDDATA, stamIdData);
                }
            }
        }

        // 背景レイアウトの設定
        // コラージュ
        // CD/DVD
        // デザイン用紙
        // IDカード
        if((action.equals(GA_ACTION_COLLAGE)|| action.equals(GA_ACTION_CDDVD) || action.equals(GA_ACTION_DESIGN_PAPER) || action.equals(GA_ACTION_IDCARD)) && ((bundle != null))) {
            bundle.putString(BACKGROUNDLAYOUT, BackgroundLayoutID);
        }

        // 差し込み印刷時の内容登録
        int maxValue = 0;
        int minReduceIndex = 1;
        int maskValue = 0;
        String imageDataCount = "";

        String imageDataMaskPattern = "";
        // upDateEvent[0] is the image data count and indexes 1 onward hold per-slot values; an
        // array with fewer than two entries sends neither key.
        if((action.equals(GA_ACTION_COLLAGE)|| action.equals(GA_ACTION_CDDVD)|| action.equals(GA_ACTION_IDCARD)) &&((bundle != null)) && upDateEvent != null && upDateEvent.length>1) {
            // 先頭要素を画像データ数とする
            maxValue =upDateEvent[0];
            imageDataCount =Integer.toString(maxValue);
            // Builds "index=value" pairs for positive entries, e.g. {3, 2, 0, 5} gives count "3"
            // and pattern "1=2,3=5". If the pattern exceeds GA_MAX_CHARACTERS, the entry with the
            // smallest value (the first one on ties) is zeroed and the pattern rebuilt, so {3, 2,
            // 0, 5} would drop to "3=5". Each pass zeroes one positive entry, so the loop ends at
            // the latest when the pattern is empty. The caller's array is modified in place.
            do {
                imageDataMaskPattern ="";
                boolean separatorFlag = false;
                minReduceIndex = 1;
                maskValue = Integer.MAX_VALUE;
                for( int i=1 ; i < upDateEvent.length ; i++ ) {
                    if (upDateEvent[i] > 0) {
                        String convertValue = String.format(Locale.US,"%d=%d,", i , upDateEvent[i]);
                        imageDataMaskPattern = imageDataMaskPattern +convertValue;
                        separatorFlag = true;
                        // 最小値のインデックスを削減対象として記録する
                        if(maskValue > upDateEvent[i]){
                            minReduceIndex = i;
                            maskValue = upDateEvent[i];
                        }
                    }
                }
                if(separatorFlag) {
                    // Removes the trailing comma left by the last appended pair.
                    int separator = imageDataMaskPattern.lastIndexOf(",");
                    if (separator > 0) {
                        imageDataMaskPattern = imageDataMaskPattern.substring(0, separator);
                    }
                }

                if(imageDataMaskPattern.length()>GA_MAX_CHARACTERS){
                    // 文字数上限を超えた場合は最小値のIndexのものを間引いて再作成する。
                    upDateEvent[minReduceIndex] = 0;
                    continue;
                }
                break;
            } while( true);

            bundle.putString(IMAGEDATACOUNT, imageDataCount);
            bundle.putString(IMAGEDATAMASKPATTERN, imageDataMaskPattern);

        }

        // Sends through sendData, which does nothing if the bundle is null.
        sendData(EVENT_NAME_PRINT, bundle);
        EpLog.d("GAv5","sendPrintData: action: "
            +action + " label: " + mPrinterName + " serialNo: " + serialNo + " value: " + value
            + " templateId: " + templateId + " networkType: " + networkType
            + " launchShare: " + (mGaLaunchDataShare!=null)
            + " launchStandard: " + (mGaLaunchDataStandard!=null)
            + " launchType: " + launchType
            + " launchParam: " + launchParam
            + " launchPackage: " + launchPackage
            + " backgroundId: "+ backgroundId
            + " stampCount: "+ label
            + " stampIdData: " + stamIdData
            + " imageDataCount: " + imageDataCount
            + " imageDataMaskPattern: " + imageDataMaskPattern
        );
    }

    /****************************************************
     * 起動データの送信
     * [Share]
     ****************************************************/
    public void sendLaunchDataShare(Context context, GaLaunchData launchData) {
        // Stores the share launch for the next print event and reports the launch immediately.
        mGaLaunchDataShare = launchData;

        // Shareに登録したときは、起動の通知
        sendLaunchData(context, launchData);
    }

    /****************************************************
     * Launch dataの送信
     * [Standard]
     ****************************************************/
    public void sendLaunchDataStandard(Context context, GaLaunchData launchData) {
        // Always stored, but reported only when no share launch is pending, so a start that
        // already reported a share launch does not log a second launch event.
        mGaLaunchDataStandard = launchData;

        // シェアが登録されていないときのみ通知
        if (mGaLaunchDataShare == null) {
            sendLaunchData(context, launchData);
        }
    }

    /****************************************************
     * Launch dataの送信
     * [Standard]
     * [Share]
     ****************************************************/
    public void sendLaunchData(Context context, GaLaunchData launchData) {

        if(!isLoggerLicense(context)){
            return;
        }

        // A null launch produces no event; the license check has already run by this point.
        if (launchData == null) return;

        EpLog.d("GAv5","sendLaunchData: type: "
            +launchData.getLauncType() + " param: " + launchData.getLauncParam()
            + " package: " + launchData.getLauncPackage()
            + " Share: " + (mGaLaunchDataShare!=null)
            + " Standard: " + (mGaLaunchDataStandard!=null)
        );
        // 起動情報の取得
        String launchType = launchData.getLauncType();
        String launchParam = launchData.getLauncParam();
        String launchPackage = launchData.getLauncPackage();

        Bundle bundle = new Bundle();

        bundle.putString(LAUNCH_TYPE, launchType);
        // パラメータがある場合はデータを送る
        if(launchType.equals(GA_LAUNCH_TYPE_SETUPNAVI_DESIGN_PAPER) || launchType.equals(GA_LAUNCH_TYPE_SETUPNAVI) || launchType.equals(GA_LAUNCH_TYPE_CREATEPLUS)) {
            bundle.putString(LAUNCH_PARAM, launchParam);
        }
        // Package

        if (!launchType.equals(GA_LAUNCH_TYPE_STANDARD)) {
            bundle.putString(LAUNCH_PACKAGE, launchPackage);
        }
        sendData(EVENT_NAME_LAUNCH, bundle);
    }

    public static GaLaunchData getGaLaunchDataStandard() {
        // Each factory returns a new object with only the type set; param and package stay empty
        // until their setters are called.
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_STANDARD);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_iPrint() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_IPRINT);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_SmartPanel() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_SMARTPANEL);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_PhotoLibraly() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_PHOTOLIBRALY);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_AppShare() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_SHARE);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_SetupNavi_DesignPaper() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_SETUPNAVI_DESIGN_PAPER);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_SetupNavi() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_SETUPNAVI);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_CreatePlus() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_CREATEPLUS);
        return launchData;
    }

    public static GaLaunchData getGaLaunchDataShare_Nfc() {
        GaLaunchData launchData = new GaLaunchData(GA_LAUNCH_TYPE_NFC);
        return launchData;
    }


    /****************************************************
     * 画面開始の通知
     ****************************************************/
    /**
     * screenNameをスクリーンの名前として登録します。
     * @param context
     * @param screenName
     */
    public void sendScreenData(Context context, String screenName) {
        if(!isLoggerLicense(context)){
            return;
        }

        // Uses Firebase's predefined screen_view event directly, so it bypasses sendData: no mode
        // suffix is added and setUUID is not called here.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);
        EpLog.d("GAv5","sendScreenData: screenName: " + screenName);
    }

    /****************************************************
     * 送信
     * @param type
     * @param bundle
     ****************************************************/
    private void sendData(String type,  Bundle bundle){

        // A null bundle is how sendPrintData signals an unsupported action.
        if (bundle == null) {
            return;
        }

        String customType = type + modeType();
        // Sets the persisted UUID as the Firebase user ID before each event sent through this
        // method.
        setUUID(true);
        mFirebaseAnalytics.logEvent(customType, bundle);
    }

    /**
     * プリンタの設定を Preferenceから取得
     * @param context
     * @param action
     */
    public void getPrinterSettings(Context context, String action) {
        // Refreshes every cached printer field from "PrintSetting"; integer settings go through
        // getPrinterSettingsInt2String, so a missing value (-1) becomes "".
        mPrinterName = mSettings.getString("PRINTER_NAME", "");
        mPrinterId = mSettings.getString("PRINTER_ID", null);
        mPrinterIp = mSettings.getString("PRINTER_IP", null);
        mPrinterSerial = mSettings.getString("PRINTER_SERIAL", null);
        mPaperSize = getPrinterSettingsInt2String(context, "PAPER_SIZE", -1);
        mPaperType = getPrinterSettingsInt2String(context, "PAPER_TYPE", -1);
        mLayout = getPrinterSettingsInt2String(context, "LAYOUT", -1);
        mQuality = getPrinterSettingsInt2String(context, "QUALITY", -1);
        mPaperSource = getPrinterSettingsInt2String(context, "PAPER_SOURCE", -1);
        mColor = getPrinterSettingsInt2String(context, "COLOR", -1);
        mDuplex = getPrinterSettingsInt2String(context, "DUPLEX", -1);
        mDirection = getPrinterSettingsInt2String(context, "FEED_DIRECTION", -1);
        mApfValue = mSettings.getInt("APF", -1);
        mCopies = mSettings.getInt("COPIES", 1);
        // APF is reported ON only when the stored value is 0; a missing value (-1) or any other
        // value gives OFF.
        mApf = mApfValue == 0 ? APF_STATE_ON : APF_STATE_OFF;

        if (action.equals(GA_ACTION_PHOTO_BOOK) && mPhotoBookTestPrint) {
            // During a photo book test print these fixed values replace the stored paper size and
            // type.
            mPaperSize = "3";
            mPaperType = "0";
        }

        EpLog.d("GAv4", "getPrinterSettings: " + mPrinterName + " ID:" + mPrinterId + " IP:" + mPrinterIp
            + " PS:" + mPrinterSerial + " PS:" + mPaperSize + " PT:" + mPaperType + " PL:" + mLayout
            + " PQ:" + mQuality + " PS:" + mPaperSource + " PC:" + mColor + " DU:"
            + mDuplex + " DI:" + mDirection + " AP:" + mApf + "(" + mApfValue + ")"
            + " CO:" + mCopies + " pbtp:" + mPhotoBookTestPrint);

    }

    /**
     * PhotoBook : Test Print from Preview Setting
     * @param AmPhotoBookTestPrint
     */
    public void setPhotoBookTestPrint(boolean AmPhotoBookTestPrint) {
        // Read in getPrinterSettings only for photo book actions.
        mPhotoBookTestPrint = AmPhotoBookTestPrint;
    }

    private String getPrinterIp(){
        // PRINTER_IP also carries the marker "USB", which checkNetworkType tests for USB OTG
        // connections.
        String printerIp = mSettings.getString("PRINTER_IP", null);
        EpLog.d("GAv4", "getNetworkType: " + printerIp);
        return printerIp;
    }


    private String getPrinterSettingsInt2String(Context context, String key, int def) {

        int val = mSettings.getInt(key, def);
        String ret = "";

        // Negative values, including the -1 default for a missing key, skip conversion and give
        // "".
        if (val > -1) {
            ret = convertID2TargetString(context, key, val);
        }

        return ret;
    }

    // 設定IDを英語の文字列に変換
    private String convertID2TargetString(Context context, String key, int id) {

        // Returns the decimal id when the key has no MediaInfo mapping, e.g. DUPLEX or
        // FEED_DIRECTION with 2 gives "2"; mapped keys give the English label for the id.
        MediaInfo.AbstractInfo info = null;
        String ret = String.valueOf(id);
        // English-locale context so the reported labels do not depend on the device language.
        Configuration config = context.getResources().getConfiguration();
        Configuration confEn = new Configuration(config);
        confEn.setLocale(Locale.ENGLISH);
        Context contextEn = context.createConfigurationContext(confEn);

        switch (key) {
            case "PAPER_TYPE": {
                info = new MediaInfo.PaperType();
                break;
            }
            case "QUALITY": {
                info = new MediaInfo.Quality();
                break;
            }
            case "LAYOUT": {
                info = new MediaInfo.Layout();
                break;
            }
            case "COLOR": {
                info = new MediaInfo.Color();
                break;
            }
            case "PAPER_SOURCE": {
                info = new MediaInfo.PaperSource();
                break;
            }
            case "PAPER_SIZE": {
                info = new MediaInfo.PaperSize();
                break;
            }
            default: {
                break;
            }
        }

        if (info != null) {
            int strMediaType = info.getStringId(id);
            // destructor is called as soon as the string resource id has been read; the lookup
            // afterwards uses only that id.
            info.destructor();
            ret = contextEn.getString(strMediaType);
        }
        return ret;
    }


    // ネットワーク接続情報をPreferenceからリセット
    private void setNetworkTypeReset()
    {
        // Clears the four type flags but leaves the stored P2P host address as it was.
        if (mSettingsPrinterNetworkInfo == null) return;

        SharedPreferences.Editor editor = mSettingsPrinterNetworkInfo.edit();

        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_WIFI_DIRECT, false);
        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_SIMPLE_AP, false);
        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_INFRASTRUCTURE, false);
        editor.putBoolean(PREFS_PRINTER_CONNECTION_TYPE_USB_OTG, false);

        // commit writes synchronously, so flags set right after by the detection steps are not
        // overwritten by this reset.
        editor.commit();
    }


    // ネットワーク接続情報をPreferenceに保存
    private void setNetworkTypeWifiDirect(boolean wifiDirect, String hostAddress)
    {
        // Called from the P2P callback, so this write happens after checkNetworkType has returned.
        if (mSettingsPrinterNetworkInfo == null) return;

        SharedPreferences.Editor editor = mSettingsPrinterNetworkInfo.edit();

        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_WIFI_DIRECT, wifiDirect);
        editor.putString(PREFS_PRINTER_NETWORK_TYPE_P2P_HOST_ADDRESS, hostAddress);

        editor.commit();
    }

    // ネットワーク接続情報をPreferenceに保存
    private void setNetworkTypeSimpleAp(boolean simpleAp)
    {
        if (mSettingsPrinterNetworkInfo == null) return;

        SharedPreferences.Editor editor = mSettingsPrinterNetworkInfo.edit();

        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_SIMPLE_AP, simpleAp);

        editor.commit();
    }

    // ネットワーク接続情報をPreferenceに保存
    private void setNetworkTypeInfrastructure(boolean infra)
    {
        if (mSettingsPrinterNetworkInfo == null) return;

        SharedPreferences.Editor editor = mSettingsPrinterNetworkInfo.edit();

        editor.putBoolean(PREFS_PRINTER_NETWORK_TYPE_INFRASTRUCTURE, infra);

        editor.commit();
    }

    // 接続情報をPreferenceに保存
    private void setConnectionTypeUsbOtg(boolean usbOtg)
    {
        if (mSettingsPrinterNetworkInfo == null) return;
        SharedPreferences.Editor editor = mSettingsPrinterNetworkInfo.edit();
        editor.putBoolean(PREFS_PRINTER_CONNECTION_TYPE_USB_OTG, usbOtg);
        editor.commit();
    }

    /**
     * ネットワーク接続情報をチェック
     * @param context
     */
    public void checkNetworkType(Context context) {

        EpLog.d("GAv4", "checkNetworkType");

        // Resets first so flags from an earlier connection do not carry over into this check.
        setNetworkTypeReset();

        // The printer IP value "USB" marks a USB OTG connection; otherwise both Wi-Fi checks run.
        if("USB".equals(getPrinterIp())){
            setConnectionTypeUsbOtg(true);
        }else{
            // The P2P check answers through a callback on the main looper, so the Wi-Fi Direct
            // flag may be written after getWifiType and after this method returns; a
            // getNetworkType call made right away may not see it yet.
            getWifiTypeP2P(context);
            getWifiType(context);
        }

    }

    // ネットワーク情報のデバッグ
    public String getNetworkTypeForDebug() {
        return getNetworkType();
    }

    // ネットワーク情報の確認
    private String getNetworkType() {

        // Reads the flags stored by checkNetworkType and picks a label by priority: Wi-Fi Direct,
        // Simple AP, Infra, USB OTG, then Unconfirmed.
        String type = CONNECTION_USB_OTG;
        String printerIp = getPrinterIp();

        boolean wifiDirect = false;
        String hostAddress = "";
        boolean simpleAp = false;
        boolean infra = false;
        boolean usbOtg = false;
        if (mSettingsPrinterNetworkInfo != null) {
            wifiDirect = mSettingsPrinterNetworkInfo
                .getBoolean(PREFS_PRINTER_NETWORK_TYPE_WIFI_DIRECT, false);
            hostAddress = mSettingsPrinterNetworkInfo
                .getString(PREFS_PRINTER_NETWORK_TYPE_P2P_HOST_ADDRESS, "");
            simpleAp = mSettingsPrinterNetworkInfo
                .getBoolean(PREFS_PRINTER_NETWORK_TYPE_SIMPLE_AP, false);
            infra = mSettingsPrinterNetworkInfo
                .getBoolean(PREFS_PRINTER_NETWORK_TYPE_INFRASTRUCTURE, false);
            usbOtg = mSettingsPrinterNetworkInfo
                .getBoolean(PREFS_PRINTER_CONNECTION_TYPE_USB_OTG, false);
        }

        if (wifiDirect) {
            type = NETWORK_WIFI_DIRECT;
        } else if (simpleAp) {
            type = NETWORK_SIMPLE_AP;
        } else if (infra) {
            type = NETWORK_INFRASTRUCTURE;
        } else if (usbOtg) {
            type = CONNECTION_USB_OTG;
        } else {
            type = NETWORK_UNCONFIRMED;
        }

        // When both Wi-Fi Direct and Infra are flagged, the printer IP decides: if it equals the
        // stored P2P group owner address the link is Wi-Fi Direct, otherwise Infra.
        if (wifiDirect && infra) {
            if (hostAddress.equals(printerIp)) {
                type = NETWORK_WIFI_DIRECT;
            } else {
                type = NETWORK_INFRASTRUCTURE;
            }
        }

        EpLog.d("GAv4", "getNetworkType: " + type + " [ WIFI_DIRECT: " + wifiDirect
            + " SIMPLE_AP: " + simpleAp + " INFRASTRUCTURE: " + infra + " IP: "
            + printerIp + " HOST: " + hostAddress + " ]");

        return type;
    }

    // WIFI詳細の取得 (SSID)
    @SuppressWarnings("deprecation")
    private String getWifiType(Context context) {

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // -999 stays in the log when no current configured network is found.
        int index = -999;
        String type = NETWORK_DISCONNECT;
        String wcSsid = "";
        String wiSsid = "";
        String wiIP = "";

        // NullPointerExceptionの対応
        if(manager != null) {
            WifiInfo info = manager.getConnectionInfo();

            if ( info != null ) {
                wiSsid = info.getSSID();

                // ログ用表示
                int ip = info.getIpAddress();
                wiIP = String.format(Locale.US, "%d.%d.%d.%d",  (ip & 0xff),
                    (ip >> 8 & 0xff),(ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));

            }


            // The SSID used for the decision comes from the configured network marked CURRENT, not
            // from WifiInfo.
            List<WifiConfiguration> ssidlist = manager.getConfiguredNetworks();
            if (ssidlist != null) {
                for (int i = 0; i < ssidlist.size(); ++i) {
                    WifiConfiguration config = ssidlist.get(i);
                    if (config != null && config.status == WifiConfiguration.Status.CURRENT) {
                        wcSsid = config.SSID;
                        break;
                    }
                }
            }
        }

        if (!wcSsid.isEmpty()) {
            index = wcSsid.indexOf(SIMPLE_AP_IDENTIFIER);
            // Index 1 rather than 0 because a configured SSID string begins with a double quote,
            // e.g. "\"DIRECT-xy\"" matches at index 1.
            if (index == 1) {
                type = NETWORK_SIMPLE_AP;
                setNetworkTypeSimpleAp(true);
            } else {
                type = NETWORK_INFRASTRUCTURE;
                // Any other current network is stored as infrastructure; when none is found,
                // neither flag is set and both stay false from the reset.
                setNetworkTypeInfrastructure(true);
            }
        }

        EpLog.d("GAv4", "WifiManager: " + type + " wi_ssid: " + wiSsid
            + " wc_ssid: " + wcSsid + " wi_ip: " + wiIP + " index: " + index);

        return type;
    }

    // WIFI詳細の取得 (P2P)
    @SuppressWarnings("MissingPermission")
    private void getWifiTypeP2P(Context context)
    {
        WifiP2pManager manager
            = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);

        if (manager == null) return;

        WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null);

        if (channel == null) return;

        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {

                // InetAddress from WifiP2pInfo struct.

                String hostAddress = "";
                boolean isGroupOwner = false;
                // A known group owner address is taken as a Wi-Fi Direct link; without one the
                // flag is stored false and the host address as "".
                if (info != null && info.groupOwnerAddress != null) {
                    isGroupOwner = true;
                    hostAddress = info.groupOwnerAddress.getHostAddress();
                }

                EpLog.d("GAv4", "WifiP2pManager: "
                    + (isGroupOwner?NETWORK_WIFI_DIRECT:NETWORK_UNCONFIRMED)
                    + " hostAddress: " + hostAddress);

                setNetworkTypeWifiDirect(isGroupOwner, hostAddress);
            }
        });
    }


    private boolean isLoggerLicense(Context context){
        // Returns the user survey value from ApplicationRecord; the send methods that call this
        // return early when it is false.
        boolean ret = ApplicationRecord.getInstance().getUserSurveyValue(context);
        EpLog.d("GAv4", "isLoggerLicense: "+ ret);
        return ret;
    }

    private static String modeType()
    {
        // Both literals are equal, so this branch is taken and RELEASE_ID is returned.
        if ("FC".equals("FC")) {
            return RELEASE_ID;
        }
        return DEVELOP_ID;
    }


    // GAパラメータの最大文字数
    private static final int GA_MAX_CHARACTERS = 150;

    /**
     * Launch information: type, parameter and package, each defaulting to "" so the equals checks
     * in sendLaunchData and sendPrintData do not meet a null unless a setter stored one.
     */
    public static class GaLaunchData {

        private String mLauncType = "";
        private String mLauncParam = "";
        private String mLauncPackage = "";

        GaLaunchData(){
        }

        GaLaunchData(String lauchType){
            mLauncType = lauchType;
        }

        public void setLauncType(String lauchType) {
            mLauncType = lauchType;
        }

        public void setmauncParam(String lauchParam) {
            mLauncParam = lauchParam;
        }

        public void setLauncPackage(String lauchPackage) {
            mLauncPackage = lauchPackage;
        }

        public String getLauncType() {
            return mLauncType;
        }

        public String getLauncParam() {
            return mLauncParam;
        }

        public String getLauncPackage() {
            return mLauncPackage;
        }
    }

    // スタンプIDデータ
    public class StampData
    {
        /**
         * Collects stamp IDs for a print event; getStampCount counts every added ID, but
         * getStamIdData joins at most ID_MAX of them.
         */
        private final  int ID_MAX = 20;
        private ArrayList<String> mStampIdList = new ArrayList<>();

        StampData()
        {}

        public int getStampCount(){
            return  mStampIdList.size();
        }

        public void addStampId(String stamId){

            mStampIdList.add(stamId);
        }

        public void resetStampIdList(){
            mStampIdList.clear();
        }

        public String getStamIdData() {

            String idList= "";
            int size;

            // Caps the output at the first 20 IDs, e.g. 25 stored IDs give 20 comma-joined entries
            // while getStampCount still returns 25.
            if(mStampIdList.size() < ID_MAX) {
                size = mStampIdList.size();
            }else{
                size = ID_MAX;
            }

            for (int i = 0; i < size; i++) {
                String stampId = mStampIdList.get(i);
                idList = idList + stampId;
                // A comma only between entries, so "a", "b", "c" become "a,b,c" and an empty list
                // gives "".
                if (i < (size-1)) {
                    idList = idList + ",";
                }
            }


            return idList;
        }

    }

    /**
     * 画像選択画面でのタップ回数分、タップイベントを送信する
     * @param context
     * @param epIntent
     * @param gaTrackerData
     */
    public static void GaSendTapDataImageSelect(Context context, Intent epIntent, GaTrackerData gaTrackerData) {

        // Missing extras default to -1, so the loops below do not run and no tap event is sent.
        if((epIntent == null) || (gaTrackerData == null) ){
            return;
        }


        int photoLibrary = epIntent.getIntExtra("PhotoLibrary", -1);
        int libraryCopy = epIntent.getIntExtra("LibraryCopy", -1);

        EpLog.d("GAv5","GaSendTapDataImageSelect: photoLibraryTapCount: "
            +photoLibrary + " libraryCopyTapCount: " + libraryCopy
        );

        // One tap event per recorded tap; both actions are in sendTapData's allow-list, and each
        // call repeats the license check.
        for(int i = 0; i < photoLibrary; i++){
            gaTrackerData.sendTapData(context, GA_BUTTON_IMAGESELECT_PHOTO_LIBRARY);
        }

        for(int i = 0; i < libraryCopy; i++){
            gaTrackerData.sendTapData(context, GA_BUTTON_IMAGESELECT_LIBRARY_COPY);
        }
    }

    /****************************************************
     * ダウンロード情報の送信
     ****************************************************/
    public void sendDownloadData(Context context, String DownLoadContentType, String DownloadId) {

        if (!isLoggerLicense(context)) {
            return;
        }

        Bundle bundle = new Bundle();

        // Content type is one of the DOWNLOAD_CONTENT_TYPE values and the ID identifies the
        // downloaded item.
        bundle.putString(CONTENT_TYPE, DownLoadContentType);
        bundle.putString(CONTENT_ID, DownloadId);
        sendData(EVENT_NAME_DOWNLOAD, bundle);

        EpLog.d("GAv5", "sendDownloadData: action: "
            + DownLoadContentType + " label: " + DownloadId);
    }

    public boolean isLaunchDataShare_iPrint(GaLaunchData gaLaunchData){
        // A null argument throws NullPointerException because the type is read without a check.
        return gaLaunchData.getLauncType().equals(GA_LAUNCH_TYPE_IPRINT);
    }

    public boolean isLaunchDataShare_SmartPanel(GaLaunchData gaLaunchData){
        return gaLaunchData.getLauncType().equals(GA_LAUNCH_TYPE_SMARTPANEL);
    }

    public boolean isLaunchDataShare_SetupNavi(GaLaunchData gaLaunchData){
        return gaLaunchData.getLauncType().equals(GA_LAUNCH_TYPE_SETUPNAVI);
    }

    public GaLaunchData getLaunchDataShare(){
        // Becomes null again after the next print event, so callers see pending share data only
        // until then.
        return mGaLaunchDataShare;
    }

    public GaLaunchData getLaunchDataStandard(){
        return mGaLaunchDataStandard;
    }

    public static String getId(Context context) {

        SharedPreferences sharedPreferences = context
            .getSharedPreferences(GA_TRACKER_PREFS, Context.MODE_PRIVATE);
        // The first call creates a random UUID and saves it; later calls return the same saved
        // value.
        String uniqueID = sharedPreferences.getString(GA_UUID_KEY, null);

        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(GA_UUID_KEY, uniqueID);
            // apply writes in the background, but the new ID is returned straight away, so this
            // call does not depend on the write finishing.
            editor.apply();
        }
        return uniqueID;
    }

    /**
     * UUIDのSETTER
     * UUIDを送信するか否かのフラグを引数にとる
     *
     * @param isLoggerLicence
     */
    public static void setUUID(boolean isLoggerLicence) {
        FirebaseAnalytics firebaseAnalytics;
        firebaseAnalytics = EpApp.getFirebase();

        // UUIDをセット
        // 初回に生成して保存したIDを使用する。
        if (isLoggerLicence) {
            firebaseAnalytics.setUserId(getId(EpApp.getAppContext()));
            return;
        }

        // UUIDを送信しない場合はNULLをセット
        firebaseAnalytics.setUserId(null);
    }


}

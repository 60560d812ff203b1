/*
 * Downloads print design contents (templates, stamps and backgrounds), keeps them on local storage
 * and looks them up again. getRedirectURL resolves a base URL by following redirects.
 * checkUpdateInfoJson downloads the index file into the temp tree and compares its per-directory
 * versions with the local copy. updateContentsInfoJson then fetches one _info.json per content
 * type, getContentsThumbnail fetches and unpacks per-category thumbnail archives, and
 * updateAllDownloadedPrintContents refreshes the already-downloaded categories into the temp tree.
 * The temp tree holds the candidate update and the local tree holds the contents in use; the
 * lookup methods read only the local index and folders, and every caller acts only on index
 * entries named CREATIVE_DIRECTORY.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.common.wifidirect.EPLog;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.Gp;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-download state except mHttpRetCode, so the one instance from getInstance serves
 * every caller. Each path here is a plain string joined onto the temp, local or preset root.
 */
public class ContentManager {

    /**
     * The single shared instance, created on the first call to getInstance and kept in this static
     * field after that.
     */
    static private ContentManager mContentManager;

    // ダウンロードを行うアプリで共通のディレクトリ以下を指定する
    public static final String CREATIVE_DIRECTORY = "CreativeDesign";

    /**
     * Name of the index file. The copy under LOCAL_DOWNLOAD_PATH describes the contents in use.
     * The copy under LOCAL_DOWNLOAD_TEMP_PATH is the fresh download that checkUpdateInfoJson
     * compares against it, and that the update methods read.
     */
    public static final String UPDATEINFO_JSON = "updateinfo_sd.json";

    /**
     * Boolean key inside the PREFS_INFO_DOWNLOAD preferences file, written by
     * setUpdateDownloadContents and read by getUpdateDownloadContents.
     */
    public static final String PRAM_PREFS_INFO_DOWNLOAD = "NeedPrintContentsDownload";
    //コンテントダウンロードPreferences格納用キー
    public static final String PREFS_INFO_DOWNLOAD		 = "ContentsDownloadPref";

    // ダウンロードファイルの一時フォルダ
    public static final String LOCAL_DOWNLOAD_TEMP_PATH = CommonDefine.SUPPORT_MEDIA_FOLDER + "/download/temp";
    /**
     * Root of the contents in use. Downloads with bUpdate false land here, and the lookup methods
     * such as searchOrDeletePrintContents and getStampContentsCategory read only from here.
     */
    public static final String LOCAL_DOWNLOAD_PATH = CommonDefine.SUPPORT_MEDIA_FOLDER  + "/download/local";
    /**
     * Root of the preset contents, searched by the preset background lookup and holding a
     * backgrounds/_info.json of its own.
     */
    public static final String LOCAL_PRESET_PATH = CommonDefine.SUPPORT_MEDIA_FOLDER + "/design_contents";

    // プリントコンテンツダウンロードのリザルト
    public static final int DOWNLOAD_RESULT_SUCCESS = 0;
    /**
     * checkUpdateInfoJson returns this value (1) on failure from the same method that returns the
     * 100-series codes on success, so callers must compare against both sets.
     */
    public static final int DOWNLOAD_RESULT_FAIL = 1;
    public static final int DOWNLOAD_RESULT_CANCEL = 2;

    // データ種類
    public static final int CONTENTS_TYPE_TEMPLATE = 0;
    /**
     * These values are also the loop indexes 0, 1 and 2 in the per-type loops below, so the switch
     * statements there depend on them staying 0..2.
     */
    public static final int CONTENTS_TYPE_STAMP = 1;
    public static final int CONTENTS_TYPE_BACKGROUND = 2;

    // 更新チェック結果
    public static final int CHECK_NEW_CONTENT_RESULT_NEW_CONTENTS = 100; // 新しいデータがある
    /**
     * The 100-series values stay apart from DOWNLOAD_RESULT_FAIL (1), which checkJsonFile returns
     * when the JSON cannot be read.
     */
    public static final int CHECK_NEW_CONTENT_RESULT_NO_NEW_CONTENTS = 101; // 新しいデータがない
    public static final int CHECK_NEW_CONTENT_RESULT_NEED_APP_UPDATE = 102; // アプリのバージョンアップが必要

    // JSON
    private static final int APP_SUPPORT_CONTENTSINFO_JSON_VERSION = 3;
    /**
     * An index file is accepted only at exactly this version, while an _info.json is accepted at
     * its version or below. For example, a contents file at version 2 passes, but an index at
     * version 2 is rejected.
     */
    private static final int APP_SUPPORT_UPDATEINFO_JSON_VERSION = 3;

    /**
     * Sent as a query parameter by both redirect lookups.
     */
    public static final String EPV_VERSION = "6.0";

    /**
     * Tag for the EPLog warnings written when a download fails.
     */
    private String LOG_TAG = "ContentManager";

    // 内部スタンプカテゴリ
    public static final String INTERNAL_STAMP_CATEGORY_ID = "002";

    /**
     * コンストラクタ
     */
    private ContentManager() {
    }

    /**
     * Set to the status code after each download that answered 200. A failed request leaves the
     * previous value in place.
     */
    private int mHttpRetCode = 0;

    /**
     * ContentManagerクラスのインスタンスを生成する。
     */
    public static ContentManager getInstance() {

        // Lazy creation: the first call builds the instance and every later call returns the same
        // one.
        if (mContentManager == null) {
            mContentManager = new ContentManager();
        }

        return mContentManager;
    }


    /**
     * リダイレクトサーバーからリダイレクト先のURLを取得する。
     *
     * @return  リダイレクト先のURL
     */
    public URL getRedirectURL() {
        // Stays null when building the request or any request in the redirect chain throws.
        // Callers such as checkUpdateInfoJson and the get*PrintContents methods treat null as
        // failure.
        URL retURL = null;

        try {
            // The query is built from fixed parameters plus the device's default language and
            // country from Locale, so the resolved URL follows the device locale.
            StringBuilder redirectURL = new StringBuilder("https://go.example/redirect.aspx?");

            redirectURL.append("&CTI=104");
            redirectURL.append("&LG2=" + Locale.getDefault().getLanguage());

            // 仕様が FC の場合は端末の国コードを付ける
            if ("FC".equals("FC")) {
                redirectURL.append("&CN2=" + Locale.getDefault().getCountry());
            } else {
                redirectURL.append("&CN2=IR");
            }

            redirectURL.append("&OSV=ARDAPI_1.0.7");
            redirectURL.append("&EPV=" + EPV_VERSION);
            redirectURL.append("&PRN=Photo_Plus_Template");

            IAHttpClient httpClient = new IAHttpClient();
            IAHttpClient.HttpResponse response = httpClient.execute(new IAHttpClient.HttpGet(redirectURL.toString()));

            // Issues a new GET to each new location while the code is 3xx, and stops at the first
            // non-3xx response. Its URI becomes the base that callers append content paths to.
            while (response.getResponseCode() / 100 == 3) {
                response = httpClient.execute(new IAHttpClient.HttpGet(response.getNewLocation()));
            }

            // Returned even when the final code is not 200. Only an exception makes this method
            // return null.
            retURL = response.getURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retURL;
    }


    /**
     * Resolves a base URL the same way as getRedirectURL, with a different product parameter. Only
     * the package-specific getTemplatePrintContents overload uses it, and there the base is
     * followed directly by "templates/...".
     */
    public URL getRedirectCreatePlusURL() {
        URL retURL = null;

        try {
            StringBuilder redirectURL = new StringBuilder("https://go.example/redirect.aspx?");

            redirectURL.append("&CTI=104");
            redirectURL.append("&LG2=" + Locale.getDefault().getLanguage());

            // 仕様が FC の場合は端末の国コードを付ける
            if ("FC".equals("FC")) {
                redirectURL.append("&CN2=" + Locale.getDefault().getCountry());
            } else {
                redirectURL.append("&CN2=IR");
            }

            redirectURL.append("&OSV=ARDAPI_1.0.7");
            redirectURL.append("&EPV=" + EPV_VERSION);
            // The only query parameter that differs from getRedirectURL.
            redirectURL.append("&PRN=Create_Plus_Contents");

            IAHttpClient httpClient = new IAHttpClient();
            IAHttpClient.HttpResponse response = httpClient.execute(new IAHttpClient.HttpGet(redirectURL.toString()));

            while (response.getResponseCode() / 100 == 3) {
                response = httpClient.execute(new IAHttpClient.HttpGet(response.getNewLocation()));
            }

            retURL = response.getURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retURL;
    }

    /**
     * Preferenceにコンテンツ更新を保存する。
     * @param context
     * @param value		コンテンツの更新フラグ
     */
    public void setUpdateDownloadContents(Context context, boolean value) {
        // Writes the flag into a private preferences file. apply() updates the in-memory
        // preferences at once and writes to disk in the background, so an immediate
        // getUpdateDownloadContents already sees the new value.
        SharedPreferences pref = context.getSharedPreferences(PREFS_INFO_DOWNLOAD, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edt = pref.edit();
            if (edt != null) {
                edt.putBoolean(PRAM_PREFS_INFO_DOWNLOAD, value);
                edt.apply();
            }
        }
    }

    /**
     * Preferenceからコンテンツ更新をとり出す。
     * @param context
     * @return コンテンツの更新フラグ 	true：必要 false：必要なし
     */
    public boolean getUpdateDownloadContents(Context context) {
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(PREFS_INFO_DOWNLOAD, Context.MODE_PRIVATE);
        if (pref != null) {
            // Defaults to false when the key has never been written.
            ret = pref.getBoolean(PRAM_PREFS_INFO_DOWNLOAD, false);
        }
        return ret;
    }

    /**
     * updateinfo.jsonをダウンロードし、ダウンロード済のupdateinfo.jsonと比較する。
     *
     * @return  更新情報
     */
    public int checkUpdateInfoJson() {
        // The local path holds the index in use. The temp path receives the new download and is
        // compared against it.
        String localFilePath = LOCAL_DOWNLOAD_PATH + "/" + UPDATEINFO_JSON;
        String tempFilePath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + UPDATEINFO_JSON;

        try {
            URL redirectURL = getRedirectURL();
            // A null base means redirect resolution threw, so no request is attempted.
            if (redirectURL == null) {
                return DOWNLOAD_RESULT_FAIL;
            }
            // No separator is inserted, so the request goes to exactly the base URI text followed
            // by the index file name.
            String fileName = redirectURL + UPDATEINFO_JSON;

            IAHttpClient httpClient = new IAHttpClient();
            IAHttpClient.HttpGet request = new IAHttpClient.HttpGet(fileName);
            request.setEntityFile(tempFilePath, 0 ,0);
            IAHttpClient.HttpResponse response = httpClient.executeFile(request);


            // Any code other than 200, including other 2xx codes, counts as failure and returns
            // DOWNLOAD_RESULT_FAIL before mHttpRetCode is updated.
            if (200 != response.getResponseCode()) {
                EPLog.w(LOG_TAG, "error in HttpGet(): ");
                return DOWNLOAD_RESULT_FAIL;
            }
            mHttpRetCode = response.getResponseCode();

        } catch (Exception e) {
            EPLog.w(LOG_TAG, "error in HttpGet: " + e.toString());
            return DOWNLOAD_RESULT_FAIL;
        }

        // The comparison runs only after a successful download, so the temp copy it reads is the
        // index just fetched.
        return checkJsonFile(localFilePath, tempFilePath);
    }

    /**
     * UpdateInfoJsonのparamVersionが対応しているかをチェックする
     *
     * @param jo
     * @return  true: 対応していれば true。
     */
    public boolean isSupportUpdateInfoJsonVersion(JSONObject jo) {
        int iVersion = 0;
        try {
            // A missing or non-numeric "version" throws, is logged, and falls through to false.
            iVersion = jo.getInt("version");
            // Exact match only: 3 passes, while both 2 and 4 fail.
            if (iVersion == APP_SUPPORT_UPDATEINFO_JSON_VERSION) {
                return true;
            }else {
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * ContentsInfoJsonのparamVersionが対応しているかをチェックする
     *
     * @param jo
     * @return  true: 対応していれば true。
     */
    public boolean isSupportContentsJsonVersion(JSONObject jo) {
        int iVersion = 0;
        try {
            iVersion = jo.getInt("version");
            // Upper bound only: 1, 2 and 3 pass and 4 fails. A missing field gives false.
            if (iVersion <= APP_SUPPORT_CONTENTSINFO_JSON_VERSION) {
                return true;
            }else {
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 2つの最新Jsonファイルを比較する。
     *
     * @param localFilePath  現在ダウンロード済の最新updateinfo.json
     * @param tempFilePath   今ダウンロードした最新updateinfo.json
     * @return 更新情報
     */
    private int checkJsonFile(String localFilePath, String tempFilePath) {
        try {
            // sTempJson is read from localFilePath and sLocalJson from tempFilePath. So below,
            // joLocal is the freshly downloaded index and joTemp is the one in use.
            String sTempJson = Gp.getStringFromFile(localFilePath);
            String sLocalJson = Gp.getStringFromFile(tempFilePath);


            JSONObject joTemp = new JSONObject(sTempJson);
            JSONObject joLocal = new JSONObject(sLocalJson);

            // アプリが対応しているJSONのparamVersionであるかをチェックする
            if(isSupportUpdateInfoJsonVersion(joLocal) == false) {
                return CHECK_NEW_CONTENT_RESULT_NEED_APP_UPDATE;
            }

            JSONArray jaTemp = joTemp.getJSONArray("directories");
            JSONArray jaLocal = joLocal.getJSONArray("directories");
            // Only the first min(n, m) entries are compared, pairwise by position. For example, 3
            // entries in use against 2 new ones compares indices 0 and 1 only, so a directory
            // listed in just one file never triggers NEW_CONTENTS.
            int tempCount = jaTemp.length();
            if (tempCount > jaLocal.length()) {
                tempCount = jaLocal.length();
            }

            for (int i = 0; i < tempCount; i++) {
                JSONObject joTempDirectory = jaTemp.getJSONObject(i);
                JSONObject joLocalDirectory = jaLocal.getJSONObject(i);

                // Both versions are read as doubles. A numeric string is accepted by getDouble,
                // and a missing key throws JSONException.
                double dTempVersion = joTempDirectory.getDouble("version");
                double dLocalVersion = joLocalDirectory.getDouble("version");

                // Exact inequality: 1.0 against 1.1 at any compared index returns NEW_CONTENTS at
                // once, while 1.0 and 1.00 count as equal.
                if (dTempVersion != dLocalVersion) {
                    // コンテンツに更新があるパターン
                    return CHECK_NEW_CONTENT_RESULT_NEW_CONTENTS;
                }
            }

            // コンテンツに更新がないパターン
            return CHECK_NEW_CONTENT_RESULT_NO_NEW_CONTENTS;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only through a JSONException, such as unparsable text or a missing "directories"
        // or "version" key. Other exception types are not caught in this method.
        return DOWNLOAD_RESULT_FAIL;
    }

    /**
     * 更新可能なコンテンツの_info.jsonを取得する
     */
    public boolean updateContentsInfoJson() {
        // Reads the temp index, so checkUpdateInfoJson must have downloaded it successfully before
        // this runs.
        String tempUpdateinfoPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(tempUpdateinfoPath);
            JSONObject jo = new JSONObject(sJson);
            // アプリが対応しているJSONのparamVersionであるかをチェックする
            if(isSupportUpdateInfoJsonVersion(jo) == false) {
                return false;
            }
            // Only entries whose "directory" equals CREATIVE_DIRECTORY are iterated.
            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);

                // These reads are mandatory. An entry without "directory" or "version", or without
                // an integer "size", throws JSONException, and the method returns false before any
                // download.
                String directory = directoryObj.getString("directory");
                String version = directoryObj.getString("version");
                int size = directoryObj.getInt("size");

                JSONArray countriesArray = null;
                if (jo.has("countries")) {
                    countriesArray = jo.getJSONArray("countries");
                }


                directories.add(directory);
            }

            // Starts true and is cleared by any failed file. The loops keep going, so every
            // remaining _info.json is still attempted after a failure.
            boolean ret = true;
            // Resolved once and reused for all downloads in this pass.
            URL redirectURL = getRedirectURL();
            for (int i = 0; i < directories.size(); i++) {

                String tempDirectoryPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directories.get(i);
                // ii walks 0..2, matching CONTENTS_TYPE_TEMPLATE, STAMP and BACKGROUND in the
                // switch, so each directory gets one _info.json per type. For example, the stamp
                // file for CreativeDesign goes to
                // LOCAL_DOWNLOAD_TEMP_PATH/CreativeDesign/stamps/_info.json.
                for (int ii = 0; ii < 3; ii++) {

                    try {
                        String fileName = "";
                        String tempFilePath = "";
                        String localFolderPath = "";

                        switch (ii) {

                            case CONTENTS_TYPE_TEMPLATE:
                                localFolderPath = tempDirectoryPath + "/templates";
                                fileName = redirectURL + directories.get(i) + "/templates" + "/_info.json";
                                tempFilePath = localFolderPath +  "/_info.json";
                                break;

                            case CONTENTS_TYPE_STAMP:
                                localFolderPath = tempDirectoryPath + "/stamps";
                                fileName = redirectURL + directories.get(i) + "/stamps" + "/_info.json";
                                tempFilePath = localFolderPath + "/_info.json";
                                break;

                            case CONTENTS_TYPE_BACKGROUND:
                                localFolderPath = tempDirectoryPath + "/backgrounds";
                                fileName = redirectURL + directories.get(i) + "/backgrounds" + "/_info.json";
                                tempFilePath = localFolderPath + "/_info.json";
                                break;
                        }


                        // The type folder is created before the request so the response body has a
                        // place to be written.
                        EpFile.createFolder(localFolderPath);
                        IAHttpClient httpClient = new IAHttpClient();
                        IAHttpClient.HttpGet request = new IAHttpClient.HttpGet(fileName);
                        request.setEntityFile(tempFilePath, 0 ,0);
                        IAHttpClient.HttpResponse response = httpClient.executeFile(request);


                        if (200 != response.getResponseCode()) {
                            EPLog.w(LOG_TAG, "error in HttpGet(): ");
                            // Throwing routes a non-200 response into the same catch as a network
                            // error. That marks the pass failed without stopping it.
                            throw new Exception();
                        }
                        mHttpRetCode = response.getResponseCode();
                    } catch (Exception e) {
                        EPLog.w(LOG_TAG, "error in HttpGet: " + e.toString());
                        ret = false;
                    }
                }
            }

            // true only if every one of the three downloads per directory answered 200 and none
            // threw.
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * コンテンツ(スタンプ、テンプレート、バックグラウンド)のサムネイルを取得する
     */
    public boolean getContentsThumbnail() {
        // Depends on the temp index and on the per-type _info.json files that
        // updateContentsInfoJson placed in the temp tree. A missing one ends the method with false
        // through the inner catch.
        String tempUpdateinfoPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(tempUpdateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            // Unlike updateContentsInfoJson, this method does not check the index version.
            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);

                String directory = directoryObj.getString("directory");
                String version = directoryObj.getString("version");
                int size = directoryObj.getInt("size");

                JSONArray countriesArray = null;
                if (jo.has("countries")) {
                    countriesArray = jo.getJSONArray("countries");
                }

                directories.add(directory);
            }

            URL redirectURL = getRedirectURL();
            for (int i = 0; i < directories.size(); i++) {

                String tempDirectoryPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directories.get(i);
                for (int ii = 0; ii < 3; ii++) {

                    try {
                        String fileName = "";
                        String tempFilePath = "";
                        String localFolderPath = "";

                        switch (ii) {

                            case CONTENTS_TYPE_TEMPLATE:
                                localFolderPath = tempDirectoryPath + "/templates";
                                // Here fileName is the type's base URL without "_info.json"; the
                                // per-category archive path is appended to it below.
                                fileName = redirectURL + directories.get(i) + "/templates";
                                tempFilePath = localFolderPath +  "/_info.json";
                                break;

                            case CONTENTS_TYPE_STAMP:
                                localFolderPath = tempDirectoryPath + "/stamps";
                                fileName = redirectURL + directories.get(i) + "/stamps";
                                tempFilePath = localFolderPath + "/_info.json";
                                break;

                            case CONTENTS_TYPE_BACKGROUND:
                                localFolderPath = tempDirectoryPath + "/backgrounds";
                                fileName = redirectURL + directories.get(i) + "/backgrounds";
                                tempFilePath = localFolderPath + "/_info.json";
                                break;
                        }

                        // Reads the _info.json already downloaded into the temp tree, not a server
                        // copy.
                        String sInfoJson = Gp.getStringFromFile(tempFilePath);
                        JSONObject joInfo = new JSONObject(sInfoJson);

                        // A type whose _info.json version is above the supported contents version
                        // is skipped without failing the method.
                        if(isSupportContentsJsonVersion(joInfo) == false) {
                            continue;
                        }

                        JSONArray categoryArray = joInfo.getJSONArray("categories");

                        for (int iii = 0; iii < categoryArray.length(); iii++) {
                            JSONObject categoryObj = categoryArray.getJSONObject(iii);

                            // For example, stamp category "010": downloads
                            // <base>CreativeDesign/stamps/infofiles/010.zip to
                            // .../stamps/infofiles/010.zip and unpacks it into
                            // .../stamps/infofiles/010.
                            String thumbnailFileName = fileName + "/infofiles/" + categoryObj.getString("id") + ".zip";
                            String thumbnailTempFolder = localFolderPath + "/infofiles/" + categoryObj.getString("id");
                            String thumbnailTempPath = localFolderPath + "/infofiles/" + categoryObj.getString("id") + ".zip";

                            try {
                                EpFile.createFolder(thumbnailTempFolder);
                                IAHttpClient httpClient = new IAHttpClient();
                                IAHttpClient.HttpGet request = new IAHttpClient.HttpGet(thumbnailFileName);
                                request.setEntityFile(thumbnailTempPath, 0, 0);
                                IAHttpClient.HttpResponse response = httpClient.executeFile(request);

                                if (200 != response.getResponseCode()) {
                                    EPLog.w(LOG_TAG, "error in HttpGet(): ");
                                    throw new Exception();
                                }
                                mHttpRetCode = response.getResponseCode();
                                EpFile.zipExtract(thumbnailTempPath, thumbnailTempFolder);
                            } catch (Exception e) {
                                // On failure the partly filled category folder is removed and the
                                // whole method stops with false. Categories finished earlier stay
                                // in place.
                                EpFile.deleteFoler(thumbnailTempFolder);
                                return false;
                            } finally {
                                // finally runs even after the return above, so the downloaded
                                // archive is deleted on success and on failure alike.
                                EpFile.deleteFoler(thumbnailTempPath);
                            }
                        }
                    } catch (Exception e) {
                        // Covers a missing or unparsable _info.json and a missing "categories" or
                        // "id" key. Any of these stops the whole pass with false.
                        EPLog.w(LOG_TAG, "error in HttpGet: " + e.toString());
                        return false;
                    }
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 指定したURLと保存するテンプレートファイル名を元に、テンプレートを新しいバージョンにアップデートする。
     *
     * @param   categoryid     指定テンプレートカテゴリID
     * @param   fileName   指定テンプレートファイル名
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getTemplatePrintContents(String categoryid, String fileName, boolean bUpdate) {
        // Convenience overload that targets CREATIVE_DIRECTORY.
        return getTemplatePrintContents(ContentManager.CREATIVE_DIRECTORY, categoryid, fileName, bUpdate);
    }

    /**
     * 指定したURLと保存するテンプレートファイル名を元に、テンプレートを新しいバージョンにアップデートする。
     *
     * @param   directory     指定ディレクトリ
     * @param   categoryId     指定テンプレートカテゴリID
     * @param   fileName   指定テンプレートファイル名
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getTemplatePrintContents(String directory, String categoryId, String fileName, boolean bUpdate) {
        URL redirectURL = getRedirectURL();
        if (redirectURL == null) {
            return false;
        }
        // For example, categoryId "t01" and fileName "card.etdx" give URL
        // <base>CreativeDesign/templates/t01/card.etdx, folder
        // .../CreativeDesign/templates/t01/card and archive .../card/card.etdx.
        String httpFileName = redirectURL + directory + "/templates" + "/" + categoryId + "/" + fileName;
        // fileName must contain ".etdx". Otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which escapes this method because only getPrintContents
        // catches.
        String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directory + "/templates" + "/" + categoryId + "/" + fileName.substring(0, fileName.lastIndexOf(".etdx"));
        // With bUpdate true the same layout is built under the temp root, so the local tree is not
        // written.
        if (bUpdate) {
            folderPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directory + "/templates" + "/" + categoryId + "/" + fileName.substring(0, fileName.lastIndexOf(".etdx"));
        }
        String filePath = folderPath + "/" + fileName;
        EpFile.createFolder(folderPath);

        // The .etdx file is handled as a zip archive: it is unpacked into its folder and then
        // deleted.
        return getPrintContents(httpFileName, filePath, folderPath);
    }


    /**
     * Picks the base URL by package name. For the one package name compared here, the alternate
     * redirect is used and the server path leaves out the directory. The local layout and the
     * ".etdx" rule are the same for both branches.
     */
    public boolean getTemplatePrintContents(String packageName, String directory, String categoryId, String fileName, boolean bUpdate) {
        URL redirectURL;
        if (packageName.equals("com.epson.mobilephone.creative.createplus.v1")) {
            // create_plus
            redirectURL = getRedirectCreatePlusURL();
        } else {
            // creative
            redirectURL = getRedirectURL();
        }
        if (redirectURL == null) {
            return false;
        }

        String httpFileName;
        if (packageName.equals("com.epson.mobilephone.creative.createplus.v1")) {
            // For example, base + "templates/t01/card.etdx", with no directory segment.
            httpFileName = redirectURL + "templates" + "/" + categoryId + "/" + fileName;
        } else {
            httpFileName = redirectURL + directory + "/templates" + "/" + categoryId + "/" + fileName;
        }

        String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directory + "/templates" + "/" + categoryId + "/" + fileName.substring(0, fileName.lastIndexOf(".etdx"));
        if (bUpdate) {
            folderPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directory + "/templates" + "/" + categoryId + "/" + fileName.substring(0, fileName.lastIndexOf(".etdx"));
        }
        String filePath = folderPath + "/" + fileName;
        EpFile.createFolder(folderPath);

        return getPrintContents(httpFileName, filePath, folderPath);
    }




    /**
     * 指定したURLとスタンプファイル名を元に、スタンプを新しいバージョンにアップデートする。
     *
     * @param   categoryId     指定スタンプカテゴリID
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getStampPrintContents(String categoryId, boolean bUpdate) {
        // Convenience overload for CREATIVE_DIRECTORY. updateAllDownloadedPrintContents calls it
        // with bUpdate true.
        return getStampPrintContents(ContentManager.CREATIVE_DIRECTORY, categoryId, bUpdate);
    }

    /**
     * 指定したURLとスタンプファイル名を元に、スタンプを新しいバージョンにアップデートする。
     *
     * @param   directory     指定ディレクトリ
     * @param   categoryId     指定スタンプカテゴリID
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getStampPrintContents(String directory, String categoryId, boolean bUpdate) {
        URL redirectURL = getRedirectURL();
        if (redirectURL == null) {
            return false;
        }
        // For example, categoryId "s05" gives URL <base>CreativeDesign/stamps/s05.zip, unpacked
        // into .../stamps/s05, with the archive .../stamps/s05/s05.zip deleted afterwards.
        String httpFileName = redirectURL + directory + "/stamps" + "/" + categoryId + ".zip";
        String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directory + "/stamps" + "/" + categoryId;
        if (bUpdate) {
            folderPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directory + "/stamps" + "/" + categoryId;
        }
        String filePath = folderPath + "/" + categoryId + ".zip";

        return getPrintContents(httpFileName, filePath, folderPath);
    }

    /**
     * 指定したURLとバックグラウンドファイル名を元に、バックグラウンドを新しいバージョンにアップデートする。
     *
     * @param   categoryId     指定バックグラウンドカテゴリID
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getBackgroundPrintContents(String categoryId, boolean bUpdate) {
        // Convenience overload for CREATIVE_DIRECTORY, also called by
        // updateAllDownloadedPrintContents with bUpdate true.
        return getBackgroundPrintContents(ContentManager.CREATIVE_DIRECTORY, categoryId, bUpdate);
    }

    /**
     * 指定したURLとバックグラウンドファイル名を元に、バックグラウンドを新しいバージョンにアップデートする。
     *
     * @param   directory     指定ディレクトリ
     * @param   categoryId     指定バックグラウンドカテゴリID
     * @param   bUpdate     保存先を一時フォルダにするかのFLG（コンテンツ更新時は true)
     */
    public boolean getBackgroundPrintContents(String directory, String categoryId, boolean bUpdate) {
        URL redirectURL = getRedirectURL();
        if (redirectURL == null) {
            return false;
        }
        // Same layout as stamps under "backgrounds": category "b02" downloads
        // <base>CreativeDesign/backgrounds/b02.zip into .../backgrounds/b02.
        String httpFileName = redirectURL + directory + "/backgrounds" + "/" + categoryId + ".zip";
        String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directory + "/backgrounds" + "/" + categoryId;
        if (bUpdate) {
            folderPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directory + "/backgrounds" + "/" + categoryId;
        }
        String filePath = folderPath + "/" + categoryId + ".zip";

        return getPrintContents(httpFileName, filePath, folderPath);
    }

    /**
     * 指定したURLとパスを元に、プリントコンテンツ(スタンプ、テンプレート、バックグラウンド)をアップデートする。
     *
     * @param   httpFileName     WEB上のファイル名のURL
     * @param   localFilePath     保存先のローカルファイルパス
     * @param   localFolderPath     保存先のローカルフォルダのパス
     */
    private  boolean getPrintContents(String httpFileName, String localFilePath, String localFolderPath) {

        // Stays true only if the response is 200 and extraction finishes without throwing.
        boolean ret = true;

        try{
            // Created first because the archive is written inside the same folder it is then
            // extracted into.
            EpFile.createFolder(localFolderPath);
            IAHttpClient httpClient = new IAHttpClient();
            IAHttpClient.HttpGet request = new IAHttpClient.HttpGet(httpFileName);
            request.setEntityFile(localFilePath, 0, 0);
            IAHttpClient.HttpResponse response = httpClient.executeFile(request);

            if ( 200 == response.getResponseCode() ) {
                mHttpRetCode = response.getResponseCode();
            }else {
                EPLog.w(LOG_TAG, "error in HttpGet(): ");
                throw new Exception();
            }
            // Extraction runs only after a 200 download. An exception here also sends control to
            // the cleanup below.
            EpFile.zipExtract(localFilePath,localFolderPath);
        } catch (Exception e) {
            // On any failure the whole target folder is removed, including anything extracted
            // before the error and anything already at that path.
            EpFile.deleteFoler(localFolderPath);
            ret = false;
        }finally {
            // finally deletes the archive in every case, passing a file path to deleteFoler.
            EpFile.deleteFoler(localFilePath);
        }

        return ret;
    }

    /**
     * JSONオブジェクトからクリエイティブのディレクトリ情報を取得する
     *
     * @param   jo     　JSONオブジェクト
     */
    public JSONArray getCreativeDirectory(JSONObject jo) {

        ArrayList<String> directories = new ArrayList<String>();

        JSONArray ret = new JSONArray();

        try {

            // A missing "directories" key or a bad entry is logged, and whatever matched so far is
            // returned. That may be an empty array, in which case callers loop zero times.
            JSONArray directorysArray = jo.getJSONArray("directories");
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                // Exact, case-sensitive match on CREATIVE_DIRECTORY. Every caller in this class
                // ignores any other directory the index lists.
                if (directoryObj.getString("directory").equals(CREATIVE_DIRECTORY)) {
                    ret.put(directoryObj);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /*
     *ダウンロード済のコンテンツのアップデートを行う
     */
    public boolean updateAllDownloadedPrintContents() {

        // Reads the temp index, so it runs after checkUpdateInfoJson and updateContentsInfoJson
        // have filled the temp tree.
        String tempUpdateinfoPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(tempUpdateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            // For each directory and type, walks the categories in the new _info.json. Only
            // categories already present locally are refreshed; new ones are not fetched here.
            for (int i = 0; i < directories.size(); i++) {

                String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directories.get(i);
                String tempDirectoryPath = LOCAL_DOWNLOAD_TEMP_PATH + "/" + directories.get(i);
                String tempFolderPath = "";
                for (int ii = 0; ii < 3; ii++) {

                    try {
                        String statusFolderPath = "";
                        String statusTempFolderPath = "";

                        switch (ii) {

                            case CONTENTS_TYPE_TEMPLATE:
                                statusFolderPath = folderPath + "/templates";
                                statusTempFolderPath = tempDirectoryPath + "/templates";
                                tempFolderPath = statusTempFolderPath +  "/_info.json";
                                break;

                            case CONTENTS_TYPE_STAMP:
                                statusFolderPath = folderPath + "/stamps";
                                statusTempFolderPath = tempDirectoryPath + "/stamps";
                                tempFolderPath = statusTempFolderPath + "/_info.json";
                                break;

                            case CONTENTS_TYPE_BACKGROUND:
                                statusFolderPath = folderPath + "/backgrounds";
                                statusTempFolderPath = tempDirectoryPath + "/backgrounds";
                                tempFolderPath = statusTempFolderPath + "/_info.json";
                                break;
                        }

                        String sInfoJson = Gp.getStringFromFile(tempFolderPath);
                        JSONObject joInfo = new JSONObject(sInfoJson);

                        // An unsupported contents version skips that type, as in
                        // getContentsThumbnail.
                        if(isSupportContentsJsonVersion(joInfo) == false) {
                            continue;
                        }

                        JSONArray categoryArray = joInfo.getJSONArray("categories");

                        for (int iii = 0; iii < categoryArray.length(); iii++) {
                            JSONObject categoryObj = categoryArray.getJSONObject(iii);

                            String category = statusFolderPath + "/" + categoryObj.getString("id");
                            String statusTempCategory = statusTempFolderPath + "/" + categoryObj.getString("id");

                            try {
                                // A category not yet downloaded locally is left alone.
                                if (EpFile.existFile(category)) {

                                    switch (ii) {

                                        // Templates are not downloaded again. Each template folder
                                        // already present locally is copied into the temp tree
                                        // under the same category and stem, e.g. local
                                        // .../templates/t01/card to temp .../templates/t01/card.
                                        case CONTENTS_TYPE_TEMPLATE:
                                            JSONArray objectsArray = categoryObj.getJSONArray("objects");
                                            for (int iiii = 0; iiii < objectsArray.length(); iiii++) {
                                                JSONObject objectObj = objectsArray.getJSONObject(iiii);

                                                String fileName = objectObj.getString("fileName");
                                                // A fileName without ".etdx" gives -1, substring
                                                // throws, and the method returns false.
                                                int pos = fileName.lastIndexOf(".etdx");
                                                String getFileName = "";
                                                try {
                                                    getFileName = fileName.substring(0, pos);
                                                } catch (Exception e) {
                                                    return false;
                                                }
                                                String contentsFolder = category + "/" + getFileName;
                                                String statusTamplateFolderPath = statusTempCategory + "/" + getFileName;

                                                if (EpFile.existFile(contentsFolder)) {
                                                    // A failed copy stops the whole update with false.
                                                    if (!copyContentsLocalToTemp(contentsFolder, statusTamplateFolderPath)) {
                                                        return false;
                                                    }
                                                }
                                            }
                                            break;

                                        case CONTENTS_TYPE_STAMP:
                                            // Stamps and backgrounds are refreshed from the
                                            // server: the local category folder is deleted first,
                                            // then the category is downloaded into the temp tree.
                                            // The overload used always targets CREATIVE_DIRECTORY,
                                            // the only directory getCreativeDirectory yields.
                                            EpFile.deleteFoler(category);
                                            if (!getStampPrintContents(categoryObj.getString("id"), true)) {
                                                return false;
                                            }
                                            break;

                                        case CONTENTS_TYPE_BACKGROUND:
                                            EpFile.deleteFoler(category);
                                            if (!getBackgroundPrintContents(categoryObj.getString("id"), true)) {
                                                return false;
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure inside a category aborts the whole method. Work done
                                // on earlier categories is not rolled back.
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        EPLog.w(LOG_TAG, "error in HttpGet: " + e.toString());
                        return false;
                    }
                }
            }

            // true only after every type of every matching directory was processed without
            // failure.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies a folder tree. The destination and its parents are created first. Returns true only
     * if the source exists, both folders exist after mkdirs, and dirCopy reports success; an
     * IOException is logged and gives false.
     */
    public boolean copyContentsLocalToTemp(String sourceContentsFolder, String destinationContentsFolder) {

		if (EpFile.existFile(sourceContentsFolder)) {
			File sourceFolder = new File(sourceContentsFolder);
			File destinationFolder = new File(destinationContentsFolder);
			destinationFolder.mkdirs();
			if (sourceFolder.exists() && destinationFolder.exists()) {
				try {
					if ( EpFile.dirCopy(sourceFolder, destinationFolder) ) {
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return false;
    }

    /*
     *ダウンロード済のコンテンツを確認する
     */
    public boolean existPrintContents(String categoryId, String fileName, int type) {
        // Lookup only. type selects the templates, stamps or backgrounds folder.
        return searchOrDeletePrintContents(categoryId, fileName, type, false);
    }

    /*
     *ダウンロード済のコンテンツを削除する
     */
    public boolean deletetPrintContents(String categoryId, String fileName, int type) {
        // Removes the first matching folder found and reports true.
        return searchOrDeletePrintContents(categoryId, fileName, type, true);
    }

    /*
     *ダウンロード済のコンテンツを確認または削除する
     */
    protected boolean searchOrDeletePrintContents(String categoryId, String fileName, int type, boolean delete) {
        // Works on the local index and tree only, never on the temp copy.
        String updateinfoPath = LOCAL_DOWNLOAD_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(updateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            for (int i = 0; i < directories.size(); i++) {
                String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directories.get(i);

                try {

                    String statusFolderPath = "";

                    // An unknown type falls into the templates folder through default. The stem
                    // below is appended only when type is exactly CONTENTS_TYPE_TEMPLATE, so an
                    // unknown type tests templates/<categoryId> itself.
                    switch (type){

                        case ContentManager.CONTENTS_TYPE_TEMPLATE:
                        default:
                            statusFolderPath = folderPath + "/templates";
                            break;

                        case ContentManager.CONTENTS_TYPE_STAMP:
                            statusFolderPath = folderPath + "/stamps";
                            break;

                        case ContentManager.CONTENTS_TYPE_BACKGROUND:
                            statusFolderPath = folderPath + "/backgrounds";
                            break;
                    }

                   // For example, stamps with "s05" test .../stamps/s05, while templates with
                   // "t01" and "card.etdx" test .../templates/t01/card.
                   String category = statusFolderPath + "/" + categoryId;

                    if(type == ContentManager.CONTENTS_TYPE_TEMPLATE){
                        category = category + "/" + fileName.substring(0,fileName.lastIndexOf(".etdx"));
                    }

                    // Returns at the first directory where the path exists. Directories where it
                    // is missing are passed over.
                    if (EpFile.existFile(category)) {
                        if(delete) {
                            EpFile.deleteFoler(category);
                        }
                        return true;
                    }else {
                        continue;
                    }
                } catch (Exception e) {
                    // Any exception, such as a template fileName without ".etdx", gives false
                    // instead of propagating.
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached when the index lists no matching directory or cannot be parsed.
        return false;
    }

    // テンプレートカテゴリに属するテンプレートのinfo.jsonのパスを取得する
    public String getContentInfoJsonPath(String categoryId, String contentId) {
        // Unlike the other methods, which use "/", this one joins paths with File.separator.
        String updateInfoPath = LOCAL_DOWNLOAD_PATH + File.separator + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();
        String contentInfoPath = "";

        try {
            String sJson = Gp.getStringFromFile(updateInfoPath);
            JSONArray directoryArray = getCreativeDirectory(new JSONObject(sJson));

            for (int i = 0; i < directoryArray.length(); i++) {
                JSONObject directoryObj = directoryArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            // Each pass overwrites contentInfoPath, so the result is the path under the last
            // listed directory; whether the file exists is not checked. Category "t01" and content
            // "card" give LOCAL_DOWNLOAD_PATH/CreativeDesign/templates/t01/card/_info.json. The
            // result stays "" when nothing matches or parsing fails.
            for (int i = 0; i < directories.size(); i++) {
                contentInfoPath = LOCAL_DOWNLOAD_PATH + File.separator + directories.get(i) + File.separator
                        + "templates" + File.separator + categoryId + File.separator + contentId + File.separator + "_info.json";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentInfoPath;
    }

    /*
     * スタンプ背景画像　確認
     */
    public boolean existBackgroundContentsForShareEpsonSN(String shareEpsonSN) {
        // Despite the variable name, this reads the local index, not the temp one.
        String tempUpdateinfoPath = LOCAL_DOWNLOAD_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(tempUpdateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            for (int i = 0; i < directories.size(); i++) {

                String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directories.get(i);

                try {

                    String statusFolderPath = "";

                    statusFolderPath = folderPath + "/backgrounds";
                    // For each directory, reads the local backgrounds _info.json and checks every
                    // listed category folder for a file named "g-L-" plus the argument.
                    String infoPath = statusFolderPath +  "/_info.json";

                    String sInfoJson = Gp.getStringFromFile(infoPath);
                    JSONObject joInfo = new JSONObject(sInfoJson);

                    JSONArray categoryArray = joInfo.getJSONArray("categories");

                    for (int iii = 0; iii < categoryArray.length(); iii++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(iii);

                        // For example, the argument "ABC" in category "b02" tests
                        // .../backgrounds/b02/g-L-ABC.png, then .PNG, .jpg, .JPG, .jpeg and .JPEG;
                        // the first file found returns true.
                        String category1 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".png";
                        String category2 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".PNG";
                        String category3 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".jpg";
                        String category4 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".JPG";
                        String category5 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".jpeg";
                        String category6 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".JPEG";

                        if (EpFile.existFile(category1)) {
                            return true;
                        }else if (EpFile.existFile(category2)){
                            return true;
                        }else if (EpFile.existFile(category3)) {
                            return true;
                        }else if (EpFile.existFile(category4)){
                            return true;
                        }else if (EpFile.existFile(category5)) {
                            return true;
                        }else if (EpFile.existFile(category6)){
                            return true;
                        }

                    }
                } catch (Exception e) {
                    // A missing or unreadable backgrounds _info.json in any directory returns
                    // false at once, without checking later directories.
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /*
     * スタンプ背景画像　確認（プリセットコンテンツ）
     */
    public boolean existBackgroundContentsInPresetForShareEpsonSN(String shareEpsonSN) {
    	// Same six-extension search as the method above, but over the single preset folder rather
    	// than directories taken from an index.
    	String folderPath = LOCAL_PRESET_PATH;

        try {
            String statusFolderPath = "";

            statusFolderPath = folderPath + "/backgrounds";
            String infoPath = statusFolderPath +  "/_info.json";

            String sInfoJson = Gp.getStringFromFile(infoPath);
            JSONObject joInfo = new JSONObject(sInfoJson);

            JSONArray categoryArray = joInfo.getJSONArray("categories");

            for (int iii = 0; iii < categoryArray.length(); iii++) {
                JSONObject categoryObj = categoryArray.getJSONObject(iii);

                String category1 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".png";
                String category2 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".PNG";
                String category3 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".jpg";
                String category4 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".JPG";
                String category5 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".jpeg";
                String category6 = statusFolderPath + "/" + categoryObj.getString("id") + "/g-L-" + shareEpsonSN + ".JPEG";

                if (EpFile.existFile(category1)) {
                    return true;
                }else if (EpFile.existFile(category2)){
                    return true;
                }else if (EpFile.existFile(category3)) {
                    return true;
                }else if (EpFile.existFile(category4)){
                    return true;
                }else if (EpFile.existFile(category5)) {
                    return true;
                }else if (EpFile.existFile(category6)){
                    return true;
                }

            }
        } catch (Exception e) {
        }

        // Reached when no file matches, and also when an exception was swallowed by the empty
        // catch, e.g. a missing preset _info.json.
        return false;
    }

    /*
     * スタンプ背景画像　カテゴリIDを取得
     */
    public String[] getBackgroundtContentsCategoryForShareEpsonSN(String shareEpsonSN) {
        // Matches against the "fileName" entries listed in the local backgrounds _info.json, not
        // against files on disk.
        String updateinfoPath = LOCAL_DOWNLOAD_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(updateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            for (int i = 0; i < directories.size(); i++) {

                String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directories.get(i);
                try {

                    String statusFolderPath = "";

                    statusFolderPath = folderPath + "/backgrounds";
                    String infoPath = statusFolderPath +  "/_info.json";

                    String sInfoJson = Gp.getStringFromFile(infoPath);
                    JSONObject joInfo = new JSONObject(sInfoJson);

                    JSONArray categoryArray = joInfo.getJSONArray("categories");

                    for (int iii = 0; iii < categoryArray.length(); iii++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(iii);
                        JSONArray objectsArray = categoryObj.getJSONArray("objects");

                        for (int iiii = 0; iiii < objectsArray.length(); iiii++) {
                            JSONObject objectObj = objectsArray.getJSONObject(iiii);
                            String fileName = objectObj.getString("fileName");
                            // Strips the extension, then a 4-character "g-L-" or "g-S-" prefix:
                            // "g-L-ABC.png" becomes "g-L-ABC", then "ABC", which must equal the
                            // argument exactly. A name with no "." makes lastIndexOf return -1;
                            // substring then throws and the method returns null.
                            int iEndIndexOfShareEpsonSN = fileName.lastIndexOf(".");
                            // g-L- or g-S- を除去する
                            fileName = fileName.substring(0, iEndIndexOfShareEpsonSN);
                            // Checked in this order, so "g-L-" wins when both prefixes appear. Any
                            // text before the prefix is dropped too.
                            if(fileName.indexOf("g-L-") >= 0) {
                                fileName = fileName.substring(fileName.indexOf("g-L-") + 4);
                            }else if(fileName.indexOf("g-S-") >= 0) {
                                fileName = fileName.substring(fileName.indexOf("g-S-") + 4);
                            }

                            if(shareEpsonSN.equals(fileName)) {
                                // Index 0 holds the directory name and index 1 the category id.
                                // null is returned when nothing matches or on error.
                                String[] ret = new String[2];
                                ret[0] = directories.get(i);
                                ret[1] = categoryObj.getString("id");
                                return ret;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /*
     * スタンプ　カテゴリーIDを取得
     */
    public String[] getStampContentsCategory(String fileName) {
        // Same walk over the local stamps _info.json. The "fileName" must equal the argument
        // exactly, extension included and case-sensitive.
        String updateinfoPath = LOCAL_DOWNLOAD_PATH + "/" + UPDATEINFO_JSON;
        ArrayList<String> directories = new ArrayList<String>();

        try {
            String sJson = Gp.getStringFromFile(updateinfoPath);
            JSONObject jo = new JSONObject(sJson);

            JSONArray directorysArray = getCreativeDirectory(jo);
            for (int i = 0; i < directorysArray.length(); i++) {
                JSONObject directoryObj = directorysArray.getJSONObject(i);
                directories.add(directoryObj.getString("directory"));
            }

            for (int i = 0; i < directories.size(); i++) {
                String folderPath = LOCAL_DOWNLOAD_PATH + "/" + directories.get(i);

                try {
                    String statusFolderPath = "";

                    statusFolderPath = folderPath + "/stamps";
                    String infoPath = statusFolderPath +  "/_info.json";

                    String sInfoJson = Gp.getStringFromFile(infoPath);
                    JSONObject joInfo = new JSONObject(sInfoJson);

                    JSONArray categoryArray = joInfo.getJSONArray("categories");

                    for (int iii = 0; iii < categoryArray.length(); iii++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(iii);
                        JSONArray objectsArray = categoryObj.getJSONArray("objects");

                        for (int iiii = 0; iiii < objectsArray.length(); iiii++) {
                            JSONObject objectObj = objectsArray.getJSONObject(iiii);
                            String objectsFileName = objectObj.getString("fileName");

                            // The first match across directories and categories wins, so a
                            // duplicate file name in a later category is never reported.
                            if(fileName.equals(objectsFileName)) {
                                String[] ret = new String[2];
                                ret[0] = directories.get(i);
                                ret[1] = categoryObj.getString("id");
                                return ret;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 内部スタンプ存在確認
     * @param context
     * @param stampFileName
     * @return true：存在する / false：存在しない
     */
    public boolean existInternalStamp(Context context, String stampFileName) {
        // A null context returns false before the preset folder is looked up.
        if(context == null) {
            return false;
        }
        try {
            // Internal stamps sit in the preset contents folder under the fixed category
            // INTERNAL_STAMP_CATEGORY_ID, with the file name appended as given.
            String presetFolder = CollagePrint.getPresetContentsFolder(context);
            String checkTargetFilePath = presetFolder + "/stamps" + "/" + ContentManager.INTERNAL_STAMP_CATEGORY_ID + "/" + stampFileName;
            File file = new File(checkTargetFilePath);
            if (file.exists()) {
                return true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * LOCAL_DOWNLOAD_TEMP_PATHの下にあるファイルを消す
     * @return true：消した / false：消していない
     */

    public boolean ClearTempDirectory() {
        // Deletes only the CREATIVE_DIRECTORY tree and the index file under the temp root; any
        // other files there are left.
        try {
            String clearPath = LOCAL_DOWNLOAD_TEMP_PATH;
            String clearPathContents = clearPath + "/" + CREATIVE_DIRECTORY;
            String clearPathupdateinfoJson = clearPath + "/" + UPDATEINFO_JSON;

            EpFile.deleteFolderForContentsUpdate(clearPathContents);
            EpFile.deleteTempFile(clearPathupdateinfoJson);
        }catch(Exception e) {
            e.printStackTrace();
            // false only when one of the delete helpers throws. A path that does not exist is
            // passed to them as is.
            return false;
        }
        return true;
    }

}

/*
 * Saves and restores the header record of a user file: a flat JSON object with the folder name,
 * paper size, modes, timestamps, page counts, thumbnail path and lists of file names and sizes.
 * saveHeader copies a CollageUserFileInfo into that object and writes it with putJsonData to
 * Header.json inside the work folder; loadHeader parses JSON text back into the same fields. The
 * key names written and read match one to one.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJsonHeaderData extends CollageJson {

    String LOGTAG = CollageJsonHeaderData.class.getSimpleName();
    /**
     * File name of the header inside each user file's folder.
     */
    public static final String HEADER_NAME = "Header.json";

    /**
     * Returns the written file's path, or "" if building or writing the JSON failed, so callers
     * test the result for emptiness.
     */
    public String saveHeader(CollageUserFileInfo info) {

        String userName = getHeaderFilePath(info);

        boolean result = true;
        JSONObject jsonobj = getJsonObject();
        if (jsonobj != null) {

            try {

                //===========================================
                // ヘッダーデータを作成
                //===========================================
                jsonobj.put("FolderName", info.mFolderName);
                jsonobj.put("PaperSizeName", info.mPaperSizeName);
                jsonobj.put("PaperSizeId", info.mPaperSizeId);
                jsonobj.put("DataMode", info.mDataMode);
                jsonobj.put("SaveMode", info.mSaveMode);
                jsonobj.put("CreateTimeStamp", info.mCreateTimeStamp);
                jsonobj.put("UpdateTimeStamp", info.mUpdateTimeStamp);
                jsonobj.put("TotalPageCount", info.mTotalPageCount);
                jsonobj.put("CurrentPageNo", info.mCurrentPageNo);
                jsonobj.put("ThumbnailPath", info.mThumbnailPath);

                // ファイル名リスト
                JSONArray jFileNameList = new JSONArray();
                // Names and sizes are written as two arrays in list order, and loadHeader rebuilds
                // each list in that same order.
                for (String fileName : info.mFileNameList) {
                    jFileNameList.put(fileName);
                }
                jsonobj.put("FileNameList", jFileNameList);

                JSONArray jFileSizeList = new JSONArray();
                for (Long fileSize : info.mFileSizeList) {
                    jFileSizeList.put(fileSize.longValue());
                }
                jsonobj.put("FileSizeList", jFileSizeList);

                //===========================================
                // ヘッダーデータを保存
                //===========================================
                result = putJsonData(userName, jsonobj);

            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }

            // 失敗
            if (!result) {
                userName = "";
            }
        }
        return userName;
    }


    /**
     * The argument is parsed directly as JSON text, not opened as a file; empty or invalid text
     * returns with info untouched.
     */
    public void loadHeader(String userName, CollageUserFileInfo info) {
        //===========================================
        // 登録ファイル情報の取得
        //===========================================
        JSONObject jsonobj = getJsonObject(userName);
        if (jsonobj == null) return;

        try {
            info.mFolderName = jsonobj.getString("FolderName");
            // A JSON null here becomes a Java null rather than the text "null"; the thumbnail path
            // below is handled the same way.
            info.mPaperSizeName = jsonobj.isNull("PaperSizeName") ? null : jsonobj.getString("PaperSizeName");
            // Apart from the paper size name and thumbnail path, every key is required here. Unlike
            // the getters in CollageJson, a missing key throws and ends the read at that field.
            info.mPaperSizeId = jsonobj.getInt("PaperSizeId");
            info.mDataMode = jsonobj.getInt("DataMode");
            info.mSaveMode = jsonobj.getInt("SaveMode");
            info.mCreateTimeStamp = jsonobj.getLong("CreateTimeStamp");
            info.mUpdateTimeStamp = jsonobj.getLong("UpdateTimeStamp");
            info.mTotalPageCount = jsonobj.getInt("TotalPageCount");
            info.mCurrentPageNo = jsonobj.getInt("CurrentPageNo");
            info.mThumbnailPath = jsonobj.isNull("ThumbnailPath") ? null : jsonobj.getString("ThumbnailPath");

            // ファイル名リスト
            JSONArray jFileNameList = jsonobj.getJSONArray("FileNameList");
            info.mFileNameList = new ArrayList<>();
            for(int i=0;i< jFileNameList.length();++i) {
                // Elements are cast rather than converted, so each must be a JSON string.
                info.mFileNameList.add((String)jFileNameList.get(i));
            }
            // ファイルサイズリスト
            JSONArray jFileSizeList = jsonobj.getJSONArray("FileSizeList");
            info.mFileSizeList = new ArrayList<>();
            for(int i=0;i< jFileSizeList.length();++i) {
                long fileSize = jFileSizeList.getLong(i);
                info.mFileSizeList.add(Long.valueOf(fileSize));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Fields read before the failing key keep their new values; only the create timestamp
            // is reset to 0, even if it had already been read.
            info.mCreateTimeStamp = 0;
        }
    }

    /**
     * Builds <workFolder>/<folderName>/Header.json from the info's fields.
     */
    private String getHeaderFilePath(CollageUserFileInfo info) {
        return (info.mWorkFolder + File.separator + info.mFolderName + File.separator + HEADER_NAME);
    }

    private String getHeaderFilePath(String folder) {
        return (folder + File.separator + HEADER_NAME);
    }
}

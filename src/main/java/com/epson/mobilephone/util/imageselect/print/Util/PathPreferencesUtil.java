/*
 * Hands string and Uri lists between screens by storing them as JSON in the private
 * SharedPreferences file PASS_BY_VALUE, with one key per kind of list. Each setter serialises with
 * Gson and writes with commit(), which blocks the calling thread until the value is stored. Each
 * getter reads its key, removes it with commit() and then parses it, so a stored list can be read
 * only once. A second read returns null. Uri lists travel as their toString() forms and are
 * rebuilt with Uri.parse. Setters and getters pair by name, for example setSelectUriList with
 * getSelectUriList.
 */
package com.epson.mobilephone.util.imageselect.print.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 画像セレクタから渡された画像のリストをJson形式で保存・取得するUtilクラス
 * 内部ではPrivateなSharedPreferenceのPASS_BY_VALUEに保存
 * commitなので上位でasync使うこと
 * */
public class PathPreferencesUtil {


    /**
     * Name of the preferences file that every setter and getter here opens.
     */
    private static final String PASS_BY_VALUE = "PASS_BY_VALUE";
    /**
     * One key per list kind: a setter and its getter must use the same key. Writing again before a
     * read replaces the earlier list.
     */
    private static final String PARAMS_KEY_IMAGE_LIST = "PARAMS_KEY_IMAGE_LIST";
    private static final String PARAMS_KEY_IMAGE_URL_LIST = "PARAMS_KEY_IMAGE_URL_LIST";
    private static final String PARAMS_KEY_URI_LIST = "PARAMS_KEY_URI_LIST";

    private static final String PARAMS_KEY_SELECTOR = "PARAMS_KEY_SELECTOR";
    private static final String PARAMS_KEY_SELECTOR_URI = "PARAMS_KEY_SELECTOR_URI";

    /**
     * Returned by getString when a key is absent; jsonToStrList turns a zero-length value into
     * null.
     */
    private static final String DEFAULT_STR = "";
    private static final String TAG = "PathPreferencesUtil";

    /**
     * 別Activityに遷移するImageListをセットする
     * 内部でJson化する
     *
     * @param context    Context
     * @param fileSelect ArrayList<String> selectImageList
     */
    public static void setFileList(Context context, ArrayList<String> fileSelect) {
        // size() is called first, so the list must be non-null. The commit below runs
        // synchronously on the calling thread.
        Log.d(TAG, "## run setFileList _ fileListSize = " + fileSelect.size());
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASS_BY_VALUE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PARAMS_KEY_IMAGE_LIST, strListToJson(fileSelect)).commit();
    }

    /**
     * 別Activityに遷移するImageUriListをセットする
     * 内部でJson化する
     *
     * @param context   Context
     * @param uriSelect ArrayList<Uri>
     */
    public static void setUriList(Context context, ArrayList<Uri> uriSelect) {
        Log.d(TAG, "## run setUriList _ UriListSize = " + uriSelect.size());
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASS_BY_VALUE, Context.MODE_PRIVATE);
        // Uris are stored as their string forms, so getUriList returns newly parsed Uri objects,
        // not the instances passed here.
        sharedPreferences.edit().putString(PARAMS_KEY_URI_LIST, uriListToJson(uriSelect)).commit();
    }

    /**
     * 別Activityに遷移するImageListをセットする
     * 内部でJson化する
     *
     * @param context    Context
     * @param fileSelect ArrayList<String> selectImageList
     */
    public static void setSelectFileList(Context context, ArrayList<String> fileSelect) {
        Log.d(TAG, "## run setSelectFileList _ fileListSize = " + fileSelect.size());
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASS_BY_VALUE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PARAMS_KEY_SELECTOR, strListToJson(fileSelect)).commit();
    }

    /**
     * 別Activityに遷移するImageUriListをセットする
     * 内部でJson化する
     *
     * @param context   Context
     * @param uriSelect ArrayList<Uri>
     */
    public static void setSelectUriList(Context context, ArrayList<Uri> uriSelect) {
        Log.d(TAG, "## run setSelectUriList _ UriListSize = " + uriSelect.size());
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASS_BY_VALUE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PARAMS_KEY_SELECTOR_URI, uriListToJson(uriSelect)).commit();
    }


    /**
     * 別Activityに遷移するImageUriListをセットする
     * 内部でJson化する
     *
     * @param context   Context
     * @param uriSelect ArrayList<String>
     */
    public static void setImageUriList(Context context, ArrayList<String> uriSelect) {
        Log.d(TAG, "## run setImageUriList _ UriListSize = " + uriSelect.size());
        SharedPreferences sharedPreferences = context.getSharedPreferences(PASS_BY_VALUE, Context.MODE_PRIVATE);
        // Takes strings like setFileList but writes to its own key, so the two lists never
        // overwrite each other.
        sharedPreferences.edit().putString(PARAMS_KEY_IMAGE_URL_LIST, strListToJson(uriSelect)).commit();
    }


    /**
     * 内部でPrivateなSharedPreferenceから保存していたJsonを読み込み
     * ArrayList<String> に変換して返す
     *
     * @param context Context
     * @return ArrayList<String> filePathList
     */
    public static ArrayList<String> getFileList(Context context) {
        Log.d(TAG, "## run getFileList ");
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PASS_BY_VALUE,
                        Context.MODE_PRIVATE);
        // A missing key yields DEFAULT_STR and therefore a null result rather than an empty list.
        // The key is removed before parsing, so the stored value is gone even if parsing then
        // throws.
        String json = sharedPreferences.getString(PARAMS_KEY_IMAGE_LIST, DEFAULT_STR);
        //削除する
        sharedPreferences.edit().remove(PARAMS_KEY_IMAGE_LIST).commit();

        return jsonToStrList(json);
    }

    /**
     * 内部でPrivateなSharedPreferenceから保存していたJsonを読み込み
     * ArrayList<Uri> に変換して返す
     *
     * @param context Context
     * @return ArrayList<Uri> uriList
     */
    public static ArrayList<Uri> getUriList(Context context) {
        Log.d(TAG, "## run getUriList ");
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PASS_BY_VALUE,
                        Context.MODE_PRIVATE);
        // Same read-then-remove order as getFileList; the Uri list comes back null when nothing
        // was stored.
        String json = sharedPreferences.getString(PARAMS_KEY_URI_LIST, DEFAULT_STR);
        //削除する
        sharedPreferences.edit().remove(PARAMS_KEY_URI_LIST).commit();

        return jsonToUriList(json);
    }

    /**
     * 内部でPrivateなSharedPreferenceから保存していたJsonを読み込み
     * ArrayList<String> に変換して返す
     *
     * @param context Context
     * @return ArrayList<String> filePathList
     */
    public static ArrayList<String> getSelectFileList(Context context) {
        Log.d(TAG, "## run getSelectFileList ");
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PASS_BY_VALUE,
                        Context.MODE_PRIVATE);
        // The selector list is consumed on read, so callers needing it twice must keep the
        // returned list themselves.
        String json = sharedPreferences.getString(PARAMS_KEY_SELECTOR, DEFAULT_STR);
        //削除する
        sharedPreferences.edit().remove(PARAMS_KEY_SELECTOR).commit();

        return jsonToStrList(json);
    }

    /**
     * 内部でPrivateなSharedPreferenceから保存していたJsonを読み込み
     * ArrayList<Uri> に変換して返す
     *
     * @param context Context
     * @return ArrayList<Uri> uriList
     */
    public static ArrayList<Uri> getSelectUriList(Context context) {
        Log.d(TAG, "## run getSelectUriList ");
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PASS_BY_VALUE,
                        Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PARAMS_KEY_SELECTOR_URI, DEFAULT_STR);
        //削除する
        sharedPreferences.edit().remove(PARAMS_KEY_SELECTOR_URI).commit();

        return jsonToUriList(json);
    }


    /**
     * 内部でPrivateなSharedPreferenceから保存していたJsonを読み込み
     * ArrayList<String> に変換して返す
     *
     * @param context Context
     * @return ArrayList<String> uriList
     */
    public static ArrayList<String> getImageUriList(Context context) {
        Log.d(TAG, "## run getImageUriList ");
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PASS_BY_VALUE,
                        Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PARAMS_KEY_IMAGE_URL_LIST, DEFAULT_STR);
        //削除する
        sharedPreferences.edit().remove(PARAMS_KEY_IMAGE_URL_LIST).commit();

        return jsonToStrList(json);
    }


    /**
     * ArrayList<String> をJson形式に変換する
     *
     * @param paramStringList ArrayList<String>
     * @return Json形式のString
     */
    private static String strListToJson(ArrayList<String> paramStringList) {
        Gson gson = new Gson();
        String jsonString;
        // Non-null lists, including empty ones, reach Gson. For example, an empty list becomes
        // "[]", which reads back as an empty list rather than null, and ["a","b"] is stored as the
        // JSON array ["a","b"].
        if (paramStringList == null && paramStringList.size() < 1) {
            jsonString = DEFAULT_STR;
        } else {

            jsonString = gson.toJson(paramStringList);

        }
        Log.d(TAG, "## JsonStrLen = " + jsonString.length());
        return jsonString;
    }

    /**
     * ArrayList<Uri> をJson形式に変換する
     *
     * @param paramList ArrayList<Uri>
     * @return Json形式のString
     */
    private static String uriListToJson(ArrayList<Uri> paramList) {
        // Converts each Uri with toString() and reuses the string serialisation, keeping the list
        // order.
        ArrayList<String> intentStringList = new ArrayList<>();
        for (Uri uri : paramList) {
            intentStringList.add(uri.toString());
        }
        return strListToJson(intentStringList);
    }

    /**
     * Json形式の文字列をArrayList<String>に変換して返す
     *
     * @param json Json形式のString
     * @return ArrayList<String> stringList
     */
    private static ArrayList<String> jsonToStrList(String json) {
        // Zero-length input returns null. Anything else is handed to Gson, whose parse exception
        // reaches the caller if the text is not a JSON string array.
        Log.d(TAG, "## JsonStrLen = " + json.length());
        if (json.length() <= 0) {
            return null;
        }
        Gson gson = new Gson();
        // get type
        Type collectionType = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, collectionType);
    }

    /**
     * Json形式の文字列をArrayList<Uri>に変換して返す
     *
     * @param json Json形式のString
     * @return ArrayList<Uri> uriList
     */
    private static ArrayList<Uri> jsonToUriList(String json) {
        // A null string list, from an absent or empty value, is passed straight through as null.
        ArrayList<String> stringList = jsonToStrList(json);
        if (stringList == null) {
            //例外処理
            return null;
        }
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String result : stringList) {
            // Each stored string becomes a Uri through Uri.parse, so the result has the same size
            // and order as what was saved.
            Uri uri = Uri.parse(result);
            uriList.add(uri);
        }
        return uriList;
    }
}

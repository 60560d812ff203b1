package com.epson.sd.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences操作クラス.
 *
 */
public final class EpPref {
    /** 空文字列 */
    private static final String STRING_EMPTY = "";

    /**
     * コンストラクタ.
     */
    private EpPref(){
    }

    /**
     * prefStoreのエントリーにセットする.
     *
     * @param context コンテキスト
     * @param prefStore プリファレンス名
     * @param key キー
     * @param data 書き込む値
     */
    public static void savePref(Context context, String prefStore, String key, int data){
        /* sharedpreferencesの生成 */
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, data);
        // commit writes to storage synchronously, so this blocks the calling thread. Its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * prefStoreのエントリーにセットする.
     * キーにkey、値にdataを格納する。
     *
     * @param context コンテキスト
     * @param prefStore ネームスペース
     * @param key フィールド名
     * @param data データ
     */
    public static void savePref(Context context, String prefStore, String key, String data){
        /* sharedpreferencesの生成 */
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Storing null with putString removes the key, so a later getPrefString returns the
        // empty-string default.
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * prefStoreのエントリーにセットする.
     *
     * @param context コンテキスト
     * @param prefStore プリファレンス名
     * @param key キー
     * @param data 書き込む値
     */
    public static void savePref(Context context, String prefStore, String key, boolean data){
        /* sharedpreferencesの生成 */
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * 指定されたフィールドの値を返す.
     *
     * @param context コンテキスト
     * @param prefStore ファイル名
     * @param key フィールド名
     * @return フィールドの値
     */
    public static String getPrefString(Context context, String prefStore, String key){
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // A missing key yields "" rather than null.
        return pref.getString(key, STRING_EMPTY);
    }

    /**
     * 指定されたフィールドの値を返す.
     *
     * @param context コンテキスト
     * @param prefStore ファイル名
     * @param key フィールド名
     * @return フィールドの値
     */
    public static int getPrefInt(Context context, String prefStore, String key){
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // A missing key yields 0, which cannot be told apart from a stored 0. Use the defValue
        // overload to distinguish the two.
        return pref.getInt(key, 0);
    }

    /**
     * 指定されたフィールドの値を返す.
     *
     * @param context コンテキスト
     * @param prefStore ファイル名
     * @param key フィールド名
     * @param defValue デフォルト値
     * @return フィールドの値
     */
    public static int getPrefInt(Context context, String prefStore, String key, int defValue){
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * 指定されたフィールドの値を返す.
     *
     * @param context コンテキスト
     * @param prefStore ファイル名
     * @param key フィールド名
     * @return フィールドの値
     */
    public static boolean getPrefBoolean(Context context, String prefStore, String key){
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // A missing key yields false. Note that the naming differs from the defValue overload,
        // getPrefBool.
        return pref.getBoolean(key, false);
    }

    /**
     * 指定されたフィールドの値を返す.
     *
     * @param context コンテキスト
     * @param prefStore ファイル名
     * @param key フィールド名
     * @param defValue デフォルト値
     * @return フィールドの値
     */
    public static boolean getPrefBool(Context context, String prefStore, String key, boolean defValue){
        final SharedPreferences pref = context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }
}

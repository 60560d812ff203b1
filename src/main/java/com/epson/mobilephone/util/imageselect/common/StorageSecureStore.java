/*
 * Keeps string key/value pairs in a single-table SQLite database, with each value stored as an
 * AES-encrypted blob, and keeps a decrypted copy of the whole table in memory.
 * initSharedSecureStore creates the one shared instance. put and revoke each open a
 * KeyValueDatabase, change one row, close it, and then rebuild the cache from a full select. fetch
 * reads only that cache. The encryption key is derived from the inner class's runtime name.
 */
package com.epson.mobilephone.util.imageselect.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StorageSecureStore {
    Context		        mContext=null;
    /**
     * Decrypted copy of the whole table; fetch reads only this map, and put and revoke rebuild it
     * after each change.
     */
    Map<String,String>	mKeyValueMap = null;

    public enum EXEC_MODE {
        NONE,						// 特殊処理なし
        OVERWRITE_IF_EXIST,			// 存在する場合、上書きする。
    };

    final String 	KEYVALUE_DBNAME         = "storage.data";
    final String 	KEYVALUE_TBLNAME        = "keyvalue_tbl";
    final String 	COLUMN_KEY              = "key";
    final String 	COLUMN_VALUE            = "value";

    /**
     * Where clause for delete; the key is bound as the single ? argument.
     */
    final String 	DELETE_KEYVALUE         = "key=?";
    final String 	SELECT_KEYVALUE         = "SELECT * FROM " + KEYVALUE_TBLNAME + ";";
    /**
     * key is the primary key, so a second insert with the same key fails.
     */
    final String 	CREATE_KEYVALUE         = "CREATE TABLE IF NOT EXISTS " + KEYVALUE_TBLNAME
            + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " BLOB);";

    final String 	DROP_KEYVALUE           = "DROP TABLE IF EXISTS " + KEYVALUE_TBLNAME + ";";

    final int       INDEX_KEY               = 0;
    final int       INDEX_VALUE             = 1;

    final int 	    KEYVALUE_VERSION        = 1;	         // バージョン情報

    final int		ENCRYPT_KEY_BYTES       = 16;
    final String	ENCRYPT_ALGORITHM       = "AES";

    /**
     * Set once by initSharedSecureStore; getSharedSecureStore returns null before that.
     */
    static StorageSecureStore mInstance     = null;

    StorageSecureStore()
    {
        reloadCache();
    }

    StorageSecureStore( Context cont )
    {
        mContext = cont;
        reloadCache();
    }

    public static StorageSecureStore getSharedSecureStore()
    {
        return mInstance;
    }

    /**
     * Inserts a new row. SQLite's insert returns -1 on a duplicate key, so a key that already
     * exists gives false and the old value stays. The cache is reloaded in every case.
     */
    public boolean put( String key, String value ) {
        boolean ret = false;
        KeyValueDatabase database = new KeyValueDatabase(mContext);
        ret = database.insert(key,value);
        database.close();

        reloadCache();

        return ret;
    }

    public boolean put( String key, String value , EXEC_MODE mode ) {
        // OVERWRITE_IF_EXIST checks the cache and deletes an existing key first, so the insert
        // that follows can succeed; NONE behaves exactly like put(key, value).
        if( mode == EXEC_MODE.OVERWRITE_IF_EXIST ) {
            if( fetch(key) != null )
                revoke(key);
        }

        return put( key, value );
    }

    /**
     * Returns null for unknown keys and for rows that could not be decrypted, since select leaves
     * those out.
     */
    public String fetch( String key ) {
        return mKeyValueMap.get(key);
    }

    /**
     * True only if a row was deleted; a missing key gives false, but the cache is still reloaded.
     */
    public boolean revoke( String key ) {
        boolean ret = false;
        KeyValueDatabase database = new KeyValueDatabase(mContext);
        ret = database.delete(key);
        database.close();

        reloadCache();

        return ret;
    }

    public static void initSharedSecureStore( Context cont )
    {
        // Only the first Context is kept; later calls do nothing.
        if( mInstance == null )
            mInstance = new StorageSecureStore( cont );
    }

    /**********************************************/
    /** 保存用関数                               **/
    /**                                          **/
    /**********************************************/
    byte[] encodeAes(byte[] srcData, String strKey)
    {
        if (srcData == null || strKey == null) {
            return null;
        }

        byte[] result = null;
        try {
            // The key text is converted with the platform default charset and then cut or
            // zero-padded to 16 bytes; the plain "AES" transformation uses the provider's default
            // mode and padding.
            byte[] aesKey = strKey.getBytes();
            // AESは16バイト(128bit)らしい
            aesKey = makeKeyBytes(ENCRYPT_KEY_BYTES,aesKey);

            // 暗号化/復号化の設定
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, ENCRYPT_ALGORITHM));

            // 暗号化
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
            // Any failure yields null, which insert treats as not stored.
            result = null;
        }
        return result;
    }

    /**********************************************/
    /** 読み取り用関数                              **/
    /**                                          **/
    /**********************************************/
    byte[] decodeAes(byte[] srcData, String strKey)
    {
        if ((srcData == null) || (strKey == null)) {
            return null;
        }

        byte[] result = null;
        try {
            byte[] aesKey = strKey.getBytes();
            // Must derive the key exactly as encodeAes does, or stored values cannot be read back.
            aesKey = makeKeyBytes(ENCRYPT_KEY_BYTES,aesKey);

            // 暗号化/復号化の設定
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, ENCRYPT_ALGORITHM));

            // 復号化
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**********************************************/
    /**    サポート系メソッド                     **/
    /**********************************************/
    byte[] makeKeyBytes(int len,byte[] srcKey) {
        // Copies up to len bytes and zero-fills the rest, the same rule as in SecureKeyFactory.
        byte[] keyBytes = new byte[len];
        for (int i = 0; i < len; i++) {
            if (i < srcKey.length) {
                keyBytes[i] = srcKey[i];
            } else {
                keyBytes[i] = '\0';
            }
        }
        return keyBytes;
    }

    // パッケージ内キャッシュを生成する。
    void reloadCache()
    {
        // データベースから読み取り。
        KeyValueDatabase database = new KeyValueDatabase(mContext);

        // Replaces the map as a whole, so rows deleted from the database also drop out of the
        // cache.
        mKeyValueMap = database.select();

        database.close();
    }

    /**********************************************/
    /** データベース保存用クラス                 **/
    /** データベースオープン・リード/ライト      **/
    /** クローズまでを行う。                     **/
    /**********************************************/
    class KeyValueDatabase {
        DatabaseHelper         mSqlHelper       = null;
        SQLiteDatabase         mSqlDB           = null;
        String                 mSecretText;       // 簡易暗号化用に使用。

        KeyValueDatabase( Context cont )
        {
            // Opens or creates storage.data; getWritableDatabase runs onCreate when the file is
            // first created.
            mSqlHelper        = new DatabaseHelper( cont, KEYVALUE_DBNAME, null, KEYVALUE_VERSION );
            mSqlDB             = mSqlHelper.getWritableDatabase();
            // The inner class's runtime name is the key text, so renaming or moving this class
            // makes existing rows undecryptable, and select then drops them.
            mSecretText      = this.getClass().getName();
        }

        /**********************************************/
        /** セッター                                 **/
        /**                                          **/
        /**********************************************/
        synchronized boolean insert( String key, String value )
        {
            long ret = -1L;
            try {
                // value.getBytes() uses the default charset; a null value throws, the exception is
                // caught, and the method returns false.
                byte[] dstData = encodeAes( value.getBytes(), mSecretText );
                if( dstData != null ){
                    ContentValues data = new ContentValues();
                    data.put( COLUMN_KEY, key );
                    data.put( COLUMN_VALUE, dstData );

                    ret = mSqlDB.insert(KEYVALUE_TBLNAME, "", data);
                }

            } catch (Exception e) {
            }

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a real insert
            // gives true.
            return Boolean.valueOf(ret >= 0);
        }

        /**********************************************/
        /** デリート                                **/
        /**
         * @param key 削除するキー
         * @return 1件以上削除した場合true
         */
        synchronized boolean delete(String key) {
            boolean ret = false;
            try {
                int count = mSqlDB.delete(KEYVALUE_TBLNAME, DELETE_KEYVALUE, new String[]{key});
                ret = count > 0;
            } catch (Exception e) {
            }
            return Boolean.valueOf(ret);
        }

        /**********************************************/
        /** 全件読み取り                             **/
        /**
         * @return 復号済みのキーと値のMap
         */
        synchronized Map<String,String> select() {
            Cursor cursor = null;
            Map<String,String> selectmap = new HashMap<String,String>();

            try {
                cursor = mSqlDB.rawQuery(SELECT_KEYVALUE, null);

                // Rows are read by position; index 0 is key and 1 is value because the table is
                // created with exactly these two columns in that order.
                for( int i = 0; i < cursor.getCount(); i ++ ){

                    cursor.moveToPosition( i );

                    String key = cursor.getString( INDEX_KEY );
                    byte[] selectbyte = cursor.getBlob( INDEX_VALUE );
                    byte[] dstData = decodeAes( selectbyte, mSecretText );

                    // Rows that fail to decrypt are skipped without notice.
                    if( dstData != null ){
                        String value = new String( dstData );
                        selectmap.put(key,value);
                    }

                }
            } finally {
                // Query exceptions are not caught here; the finally block only makes sure the
                // cursor is released.
                if(cursor != null) cursor.close();
            }
            return selectmap;
        }

        /**********************************************/
        /** クローズ                                **/
        /**********************************************/
        synchronized void close() {
            // Exceptions while closing are ignored.
            try {
                mSqlDB.close();
                mSqlHelper.close();
            } catch (Exception localException) {
            }
        }

        /**********************************************/
        /**   データベース作成クラス *
         * データー保存用のデーターベースを作成する。                 **/
        /**********************************************/
        class DatabaseHelper extends SQLiteOpenHelper{

            /**********************************************/
            /**  コンストラクタ                          **/
            /**********************************************/
            DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
            {
                super(context, name, factory, version);
            }
            /**********************************************/
            /**  オーバーライド用メソッド                **/
            /**********************************************/
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    db.execSQL(CREATE_KEYVALUE);
                }catch(	Exception  e){
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Drops every stored value and recreates an empty table; this runs only when
                // KEYVALUE_VERSION is raised above the version on disk.
                try {
                    db.execSQL(DROP_KEYVALUE);
                }catch(	Exception  e){
                }

                onCreate(db);
            }
        }
    }
}

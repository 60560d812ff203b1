/*
 * Keeps an SQLite table with one row per printer access point SSID, holding that printer's name,
 * so a search that sees only the SSID can show a name. Each static call makes its own helper, does
 * one write or one query, and closes the helper in a finally block. onCreate builds the table the
 * first time the database is opened.
 */
package com.epson.mobilephone.common.wifidirect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers which printer each printer access point (SSID) belongs to, so that a search that
 * only sees the SSID can show the printer's name.
 */
public class SimpleAPInfoDB extends SQLiteOpenHelper {
    private static final String TAG = "SimpleAPInfoDB";

    private static final String DB_NAME = "simpleap_info.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "simpleap_info";
    private static final String COL_SSID = "ssid";
    private static final String COL_PRINTER_NAME = "printer_name";

    public static class SimpleAPInfo {
        public String ssid;
        public String printerName;
    }

    private SimpleAPInfoDB(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The SSID is the primary key, so each SSID has at most one row; CONFLICT_REPLACE in the
        // update depends on this.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_SSID + " TEXT PRIMARY KEY, "
                + COL_PRINTER_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the printer of an SSID; an entry without SSID is not stored.
     */
    public static void updateSimpleAPInfoDB(Context context, SimpleAPInfo apInfo) {
        // An empty SSID is rejected, but printerName may be null and is then stored as NULL.
        if (apInfo == null || apInfo.ssid == null || apInfo.ssid.isEmpty()) {
            EPLog.w(TAG, "updateSimpleAPInfoDB Illegal param");
            return;
        }
        SimpleAPInfoDB helper = new SimpleAPInfoDB(context);
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SSID, apInfo.ssid);
            values.put(COL_PRINTER_NAME, apInfo.printerName);
            // If the SSID already has a row, that row is replaced: storing "DIRECT-AB" twice
            // leaves one row with the later name.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * @return the stored entry of the SSID, or null
     */
    static SimpleAPInfo getSimpleAPInfoDB(Context context, String ssid) {
        if (ssid == null) {
            return null;
        }
        SimpleAPInfoDB helper = new SimpleAPInfoDB(context);
        // The SSID is passed as a bound argument, so quotes in it need no escaping. The cursor
        // closes before the finally block closes the helper.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{COL_SSID, COL_PRINTER_NAME}, COL_SSID + " = ?", new String[]{ssid},
                null, null, null)) {
            // If no row matches, the result is null, and the search shows the SSID in place of a
            // name.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SimpleAPInfo info = new SimpleAPInfo();
            // Column indexes 0 and 1 follow the order of the projection passed to query.
            info.ssid = cursor.getString(0);
            info.printerName = cursor.getString(1);
            return info;
        } finally {
            helper.close();
        }
    }
}

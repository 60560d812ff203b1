/*
 * Gives tests a MediaStore. install registers the provider, and addPhoto writes an image file and
 * inserts its row through the content resolver, which lands in insert. Later queries, type lookups
 * and file opens read the same in-memory table. The database exists from onCreate until shutdown,
 * and delete and update do nothing, so rows stay for the provider's life. URIs ending in a number
 * are matched by _id; other URIs query the whole table with the caller's selection and sort.
 */
package com.epson.mobilephone.util.imageselect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore for the tests: Robolectric has no media provider, so this one keeps the
 * image rows in an in-memory SQLite table (the columns the picker reads) and serves the files.
 */
public class TestMediaStore extends ContentProvider {
    private static final String TABLE = "images";
    /**
     * Created in onCreate and closed in shutdown; every query, insert and file open goes through
     * it.
     */
    private SQLiteDatabase mDatabase;

    /** Registers the provider under the "media" authority of the running test. */
    public static TestMediaStore install() {
        // Robolectric creates the provider and calls onCreate, so the table exists before addPhoto
        // is used.
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public void shutdown() {
        mDatabase.close();
    }

    /**
     * Writes a small JPEG (or PNG for a .png name) into a folder of the shared storage and inserts
     * it into the MediaStore.
     * @return the file's path
     */
    public static String addPhoto(Context context, String folder, String name, int color, long modified) throws IOException {
        // The file goes under the external storage root, e.g. folder DCIM and name a.png give
        // DCIM/a.png there.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A name ending in .png gives PNG and any other name gives JPEG; the MIME type below
            // follows the same test.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The bucket name is the folder's last path segment, e.g. DCIM for folder DCIM.
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        // The resolver routes this to insert below, which returns the item URI with the new row
        // id.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Read through Robolectric's resolver: its file descriptors cannot be closed on Java 17
        // without --add-opens java.base/java.io.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // A file that is gone by the time it is read gives a null stream.
                return null;
            }
        });
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, which is gone once closed.
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, bucket_display_name TEXT, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For an item URI the selection and sort order are ignored, and the row is looked up by
        // the id in the last segment.
        if (isItem(uri)) {
            return mDatabase.query(TABLE, projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert(TABLE, null, values);
        // The returned URI always uses the images collection, whatever URI the insert came in on.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        if (isItem(uri)) {
            // Only item URIs get a type; any other URI, or an id with no row, gives null.
            try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    type = cursor.getString(0);
                }
            }
        }
        return type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file path comes from the _data column; a null cursor or no row gives
        // FileNotFoundException.
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opens read-only, whatever mode is asked.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        // E.g. a URI ending in /media/12 is an item and one ending in /media is not; a missing
        // last segment is not an item either.
        return last != null && last.matches("\\d+");
    }
}

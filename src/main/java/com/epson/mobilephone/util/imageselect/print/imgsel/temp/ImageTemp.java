/*
 * Copies whatever a Uri points to into a new file under the cache folder's image_temp directory
 * and returns that file's path; deleteTempImage later removes such a file by path. copyTempImage
 * opens the stream, builds the name with getFileName, copies in 8 KB chunks, and on an I/O or
 * permission failure deletes the partial file and returns null. getFileName prefers the provider's
 * display name, then falls back to the Uri's last path segment or "image", adding an extension
 * taken from the MIME type.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.temp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 選択画像の一時コピー
 * A photo chosen by Uri is copied into the app's cache folder, so it can be read by path later even
 * without access to the original.
 */
public class ImageTemp {
    private static final String TAG = "ImageTemp";
    private static final String TEMP_DIR_NAME = "image_temp";

    private ImageTemp() {
    }

    /**
     * @param context コンテキスト
     * @param uri コピー元
     * @return コピーしたファイルのパス (失敗時 null)
     */
    public static String copyTempImage(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), TEMP_DIR_NAME);
        // mkdirs runs only when the folder is missing; if it cannot be created the copy ends with
        // null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        File dest = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // A unique name that keeps the original name (and so its extension) at the end.
            dest = File.createTempFile("tmp", "_" + getFileName(resolver, uri), dir);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
            // Closing here, inside the try, lets a failed final write count as a failure; nulling
            // out keeps the finally block from closing it a second time.
            out.close();
            out = null;
            return dest.getPath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "copyTempImage: " + e);
            // dest is set only once createTempFile has succeeded, so a failure before that leaves
            // no file to delete.
            if (dest != null) {
                dest.delete();
            }
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 一時コピーの削除 (null・空文字は何もしない)
     */
    public static void deleteTempImage(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        // The isFile check keeps a directory path from being deleted.
        if (file.isFile()) {
            file.delete();
        }
    }

    private static String getFileName(ContentResolver resolver, Uri uri) {
        String name = null;
        // try-with-resources closes the cursor on every path; a null cursor is allowed and simply
        // skipped.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getFileName: " + e);
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
            if (name == null || name.isEmpty()) {
                name = "image";
            }
            // Example: last segment "1234" with type image/jpeg becomes "1234.jpg", while
            // "photo.jpg" with the same type stays as it is.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            if (extension != null && !name.endsWith("." + extension)) {
                name = name + "." + extension;
            }
        }
        // Only the last part, so the name cannot leave the temp folder.
        return new File(name).getName();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

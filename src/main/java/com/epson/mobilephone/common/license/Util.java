/*
 * Reads a raw resource fully into memory and decodes it as UTF-8, returning null instead of
 * throwing.
 */
package com.epson.mobilephone.common.license;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Util {

    private Util() {
    }

    /**
     * The text of a raw resource, read as UTF-8; null if it cannot be read.
     */
    public static String getStringFromRawResource(Context context, int resId) {
        // try-with-resources closes the stream on every path; an unknown resource id is caught as
        // NotFoundException and a read error as IOException, and both give null.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }
}

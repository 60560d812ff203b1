/*
 * Host stand-in (a Robolectric shadow) for the phone's file open call (libcore.io.Linux.open, which
 * BitmapFactory.decodeFile uses): Robolectric's ShadowLinux opens every file for reading and writing
 * (it tests the permission bits, not the flags, for read-only), so opening a missing file creates
 * an empty one. As on a phone, opening a missing file without O_CREAT fails with ENOENT (decodeFile
 * then returns null) and creates nothing. Registered in src/test/resources/robolectric.properties.
 */
package com.epson.mobilephone.creative.host;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class StandInLinux extends ShadowLinux {

    @Implementation
    @Override
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists()) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        }
        // Existing files still open read-write even for O_RDONLY, unlike the phone.
        return super.open(path, flags, mode);
    }
}

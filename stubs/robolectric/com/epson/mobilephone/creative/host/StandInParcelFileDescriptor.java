/*
 * Host stand-in (a Robolectric shadow) for ParcelFileDescriptor.detachFd, which the image creator
 * uses to hand descriptors to the image library (API 29 and later): on the host it reaches
 * Android-only libcore code (FileDescriptor.getOwnerId$) that the JDK lacks. As on Android, it
 * returns the open descriptor and gives up the Java side's ownership of it (the image library
 * closes it). Registered in src/test/resources/robolectric.properties.
 */
package com.epson.mobilephone.creative.host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class StandInParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        // Android throws IllegalStateException when already closed; this stub skips that check.
        int fd = getFd();
        FileDescriptor descriptor = getFileDescriptor();
        // The JDK would close the number again when the object is collected.
        ReflectionHelpers.callInstanceMethod(descriptor, "unregisterCleanup");
        ReflectionHelpers.setField(descriptor, "fd", -1);
        return fd;
    }
}

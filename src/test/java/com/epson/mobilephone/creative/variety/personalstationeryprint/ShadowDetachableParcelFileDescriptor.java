package com.epson.mobilephone.creative.variety.personalstationeryprint;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;

/**
 * Host glue for Robolectric: ParcelFileDescriptor.detachFd, which the image creator uses to hand
 * descriptors to the image library (API 29 and later), reaches Android-only libcore code that the
 * host lacks. As on Android, it returns the open descriptor and gives up the Java side's ownership
 * of it (the image library closes it). Registered in the robolectric.properties of the test packages
 * whose jobs make images with it (colouring book, stationery).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        int fd = getFd();
        FileDescriptor descriptor = getFileDescriptor();
        // The JDK would close the number again when the object is collected.
        ReflectionHelpers.callInstanceMethod(descriptor, "unregisterCleanup");
        ReflectionHelpers.setField(descriptor, "fd", -1);
        return fd;
    }
}

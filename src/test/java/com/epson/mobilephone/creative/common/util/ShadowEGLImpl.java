package com.epson.mobilephone.creative.common.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's GPU driver under Robolectric (EGL is native and not in the host):
 * one display with one configuration whose largest pbuffer is MAX_PBUFFER_SIZE pixels, which is
 * what EPCommonUtil.getMaximumTextureSize reads. Registered for every test in
 * robolectric.properties.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {

    /** A common GL_MAX_TEXTURE_SIZE of phones. */
    public static final int MAX_PBUFFER_SIZE = 4096;

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected long _eglGetDisplay(Object displayId) {
        return 1L;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Implementation
    protected boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        numConfig[0] = 1;
        return true;
    }

    @Implementation
    protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL10.EGL_MAX_PBUFFER_WIDTH:
            case EGL10.EGL_MAX_PBUFFER_HEIGHT:
                value[0] = MAX_PBUFFER_SIZE;
                return true;
            default:
                value[0] = 0;
                return false;
        }
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}

package com.epson.mobilephone.creative.variety.collageprint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for the device's GPU driver in the collage tests (EGL is native and not on the host):
 * one display with one configuration whose largest pbuffer is MAX_SIZE pixels, the only thing the
 * editor asks EGL (EPCommonUtil.getMaximumTextureSize, which sizes drawing buffers).
 */
@Implements(EGLContext.class)
public class ShadowCollageEGLContext {

    public static final int MAX_SIZE = 4096;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static EGL getEGL() {
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "eglGetConfigs":
                            ((int[]) args[3])[0] = 1;
                            return true;
                        case "eglGetConfigAttrib":
                            int attribute = (Integer) args[2];
                            boolean pbuffer = attribute == EGL10.EGL_MAX_PBUFFER_WIDTH
                                    || attribute == EGL10.EGL_MAX_PBUFFER_HEIGHT;
                            ((int[]) args[3])[0] = pbuffer ? MAX_SIZE : 0;
                            return pbuffer;
                        case "eglInitialize":
                        case "eglTerminate":
                            return true;
                        case "eglGetError":
                            return EGL10.EGL_SUCCESS;
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) {
                                return false;
                            }
                            if (type == int.class) {
                                return 0;
                            }
                            return null;
                    }
                });
    }
}

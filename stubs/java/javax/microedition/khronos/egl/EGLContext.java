/*
 * Stand-in for the device's EGL (the GPU driver behind javax.microedition.khronos.egl), which the
 * Robolectric host does not have: Android's EGLContext.getEGL() hands out the native EGL10 of
 * com.google.android.gles_jni, whose natives are missing there. This copy of the class hands out
 * StandInEgl10, a display with one configuration. Only getEGL/getGL, as in Android.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new StandInEgl10();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}

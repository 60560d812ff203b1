/*
 * Stand-in for the device's EGL (see EGLContext in this folder): Android's EGL10 fills its
 * EGL_NO_* fields with objects of the native com.google.android.gles_jni driver, which the
 * Robolectric host cannot load. The constants and calls the app uses, as Android's EGL10 has them.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;

    int EGL_MAX_PBUFFER_HEIGHT = 12330;
    int EGL_MAX_PBUFFER_WIDTH = 12332;

    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

    boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config);

    EGLDisplay eglGetDisplay(Object native_display);

    boolean eglInitialize(EGLDisplay display, int[] major_minor);

    boolean eglTerminate(EGLDisplay display);
}

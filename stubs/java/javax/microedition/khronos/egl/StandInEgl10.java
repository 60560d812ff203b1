/*
 * Stand-in for the device's EGL 1.0 driver (see EGLContext in this folder): one display that
 * initialises as EGL 1.4 and offers one RGBA8888 pbuffer configuration of MAX_PBUFFER_SIZE pixels a
 * side, the largest texture a common phone GPU takes. It makes no surfaces or contexts (there is
 * nothing to draw with) and reports EGL_BAD_ALLOC for those.
 */
package javax.microedition.khronos.egl;

class StandInEgl10 implements EGL10 {

    static final int MAX_PBUFFER_SIZE = 4096;

    private static final class Display extends EGLDisplay {
    }

    private static final class Config extends EGLConfig {
    }

    private final Display display = new Display();
    private final Config config = new Config();
    private int error = EGL_SUCCESS;
    private boolean initialized = false;

    private boolean fail(int code) {
        error = code;
        return false;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (d != display) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        initialized = true;
        error = EGL_SUCCESS;
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay d) {
        if (d != display) {
            return fail(EGL_BAD_DISPLAY);
        }
        initialized = false;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (d != display) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (!initialized) {
            return fail(EGL_NOT_INITIALIZED);
        }
        int count = (configs == null) ? 1 : Math.min(1, configSize);
        if (configs != null && count > 0) {
            configs[0] = config;
        }
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = count;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglGetConfigs(d, configs, configSize, numConfig);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        if (d != display) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (c != config) {
            return fail(EGL_BAD_CONFIG);
        }
        switch (attribute) {
            case EGL_MAX_PBUFFER_WIDTH:
            case EGL_MAX_PBUFFER_HEIGHT:
                value[0] = MAX_PBUFFER_SIZE;
                return true;
            case EGL_MAX_PBUFFER_PIXELS:
                value[0] = MAX_PBUFFER_SIZE * MAX_PBUFFER_SIZE;
                return true;
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
            case EGL_ALPHA_SIZE:
                value[0] = 8;
                return true;
            case EGL_BUFFER_SIZE:
                value[0] = 32;
                return true;
            case EGL_CONFIG_ID:
                value[0] = 1;
                return true;
            default:
                return fail(EGL_BAD_ATTRIBUTE);
        }
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext shareContext, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object nativePixmap, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object nativeWindow, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
        return fail(EGL_BAD_CONTEXT);
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object nativePixmap) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public int eglGetError() {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        return fail(EGL_BAD_CONTEXT);
    }

    @Override
    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
        return fail(EGL_BAD_CONTEXT);
    }

    @Override
    public String eglQueryString(EGLDisplay d, int name) {
        switch (name) {
            case EGL_VENDOR:
                return "stand-in";
            case EGL_VERSION:
                return "1.4";
            case EGL_EXTENSIONS:
                return "";
            default:
                fail(EGL_BAD_PARAMETER);
                return null;
        }
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}

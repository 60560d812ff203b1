/*
 * Stand-in for the device's EGL 1.0 driver (see EGLContext in this folder): one display that
 * initialises as EGL 1.4 and offers one pbuffer configuration of MAX_PBUFFER_SIZE pixels a side,
 * the largest texture a common phone GPU takes.
 */
package javax.microedition.khronos.egl;

/**
 * Every eglGetDisplay call returns one shared display, which has one configuration; both are
 * matched by identity.
 */
class StandInEgl10 implements EGL10 {

    static final int MAX_PBUFFER_SIZE = 4096;

    private static final class Display extends EGLDisplay {
    }

    private static final class Config extends EGLConfig {
    }

    private final Display display = new Display();
    private final Config config = new Config();
    private boolean initialized = false;

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (d != display) {
            return false;
        }
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        initialized = true;
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay d) {
        if (d != display) {
            return false;
        }
        initialized = false;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (d != display || !initialized) {
            return false;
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
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        if (d != display || c != config) {
            return false;
        }
        // Any attribute other than the two pbuffer limits gives false in this stub, while a real
        // EGL driver fills value for every valid configuration attribute.
        switch (attribute) {
            case EGL_MAX_PBUFFER_WIDTH:
            case EGL_MAX_PBUFFER_HEIGHT:
                value[0] = MAX_PBUFFER_SIZE;
                return true;
            default:
                return false;
        }
    }
}

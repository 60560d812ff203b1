/*
 * Static debug logger over android.util.Log that writes nothing until setDebuggable(true) is
 * called. When enabled, each message is prefixed with the caller's site in the form
 * "[Class#method:line]", which getMetaInfo() reads from the current thread's stack. Methods that
 * take a Throwable also print its class, message and every stack frame as separate error lines.
 * They then do the same for its direct cause only. The on/off switch is one static flag shared by
 * every caller in the process.
 */
package com.epson.mobilephone.util.imageselect.print.Util;

import android.util.Log;

public final class EpLog {
    /**
     * Shared switch read by every public logging method; it stays false until setDebuggable(true)
     * runs.
     */
    private static boolean isDebug;
    public static final String TAG = "Epson App";

    private EpLog() {

    }

    public static void setDebuggable(boolean mIsDebug) {
        if (mIsDebug) {
            isDebug = true;
        } else {
            isDebug = false;
        }
    }

    /**
     * The no-argument forms log only the caller's location, so they serve as bare trace points.
     */
    public static void v() {
        if (isDebug) Log.v(TAG, getMetaInfo());
    }

    public static void v(String msg) {
        if (isDebug) Log.v(TAG, getMetaInfo() + null2str(msg));
    }

    /**
     * With an explicit tag the caller's tag replaces TAG, and a null message appears as "(null)"
     * through null2str.
     */
    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, getMetaInfo() + null2str(msg));
    }

    public static void d() {
        if (isDebug) Log.d(TAG, getMetaInfo());
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, getMetaInfo() + null2str(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, getMetaInfo() + null2str(msg));
    }

    public static void i() {
        if (isDebug) Log.i(TAG, getMetaInfo());
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, getMetaInfo() + null2str(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, getMetaInfo() + null2str(msg));
    }

    public static void w(String msg) {
        if (isDebug) Log.w(TAG, getMetaInfo() + null2str(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, getMetaInfo() + null2str(msg));
    }

    /**
     * Logs the message with the throwable attached, then prints the throwable and its cause frame
     * by frame; a cause of the cause is not walked.
     */
    public static void w(String msg, Throwable tr) {
        if (isDebug) {
            Log.w(TAG, getMetaInfo() + null2str(msg), tr);
            printThrowable(tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.w(tag, getMetaInfo() + null2str(msg), tr);
            printThrowable(tag, tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, getMetaInfo() + null2str(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, getMetaInfo() + null2str(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (isDebug) {
            Log.e(TAG, getMetaInfo() + null2str(msg), tr);
            printThrowable(tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.e(tag, getMetaInfo() + null2str(msg), tr);
            printThrowable(tag, tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    /**
     * Prints only the throwable and its direct cause, with no caller prefix and no message line.
     */
    public static void e(Throwable tr) {
        if (isDebug) {
            printThrowable(tr);
            if (tr.getCause() != null) {
                printThrowable(tr.getCause());
            }
        }
    }

    private static String null2str(String msg) {
        if (msg == null) {
            return "(null)";
        } else {
            return msg;
        }
    }

    private static void printThrowable(Throwable tr) {
        Log.e(TAG, tr.getClass().getName() + ": " + tr.getMessage());
        StackTraceElement[] elems = tr.getStackTrace();
        for (StackTraceElement elem : elems) {
            Log.e(TAG, "  at " + getMetaInfo(elem));
        }
    }

    /**
     * Only the header line uses the given tag; the per-frame lines below are written under TAG.
     */
    private static void printThrowable(String tag, Throwable tr) {
        Log.e(tag, tr.getClass().getName() + ": " + tr.getMessage());
        StackTraceElement[] elems = tr.getStackTrace();
        for (StackTraceElement elem : elems) {
            Log.e(TAG, "  at " + getMetaInfo(elem));
        }
    }

    /**
     * Index 4 is taken as the frame of the code that called the public EpLog method, so this must
     * be reached directly from such a method; adding another helper in between would shift which
     * frame is reported.
     */
    private static String getMetaInfo() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        return getMetaInfo(elems[4]);
    }

    public static String getMetaInfo(StackTraceElement elem) {
        StringBuffer buf = new StringBuffer();
        String className = elem.getClassName();
        final int start = className.lastIndexOf(".") + 1;
        String classOnly = className.substring(start);
        String methodName = elem.getMethodName();
        int line = elem.getLineNumber();

        buf.append("[").append(classOnly).append("#").append(methodName).append(":").append(line).append("]");
        return new String(buf);
    }

    public static final void heap() {
        heap(TAG);
    }

    public static final void heap(String tag) {
    }
}

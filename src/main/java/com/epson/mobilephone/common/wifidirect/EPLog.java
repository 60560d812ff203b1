package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log output of the Wi-Fi Direct classes.
 * Debug and info lines are written only for a debuggable build (see isDebuggable);
 * warnings and errors are always written.
 */
public final class EPLog {

    /**
     * Stays false until isDebuggable has been called once, so d and i write nothing before that
     * call.
     */
    private static boolean isDebug = false;

    private EPLog() {
    }

    /**
     * Reads the debuggable flag of the application and keeps it for the later calls.
     *
     * @param context The Context
     * @return TRUE: debuggable build
     */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // A missing ApplicationInfo counts as not debuggable.
        isDebug = (appInfo != null) && ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        return isDebug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, null2str(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, null2str(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, null2str(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, null2str(msg));
    }

    /**
     * Keeps a null message from reaching Log; it is written as the text "null".
     */
    private static String null2str(String msg) {
        return (msg == null) ? "null" : msg;
    }
}

/*
 * Android helpers that decide which files go to two conversion paths, round numbers, read the
 * saved paper size, check whether the app is in the foreground, throttle clicks, read the version
 * code and load text from assets or files. The conversion checks take a name's extension from
 * EpS.getExtention, lowercase it and map it with ExtType. isPossibleClickEvent keeps the last
 * accepted click time in a static field shared by every caller in the process. No other method
 * keeps state.
 */
package com.epson.sd.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public final class Gp {

    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private static final long CLICK_DELAY = 1000;

    /**
     * Time of the last accepted click. It starts at 0, so the first click is always accepted.
     */
    private static long mOldClickTime;

    /**
     * Name of the SharedPreferences file that holds print settings, read with the PAPER_SIZE key.
     */
    static final String PREFS_INFO_PRINT = "PrintSetting";

    static final String PAPER_SIZE = "PAPER_SIZE";

    private Gp() {

    }

    /**
     * Returns true for Word, Excel, text, RTF, CSV and HTML extensions in any case, such as
     * "Report.DOCX". PDF, PowerPoint, images, names without an extension and null all give false.
     */
    public static boolean isGConvertFile(String file) {
        if (file == null) {
            return false;
        }

        boolean flag = false;
        String extension = EpS.getExtention(file);
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.ENGLISH);

        ExtType type = ExtType.toExtType(ext);

        switch (type) {
        case FileType_WORD_1:
        case FileType_WORD_2:
        case FileType_EXCEL_1:
        case FileType_EXCEL_2:
        case FileType_TXT:
        case FileType_RTF:
        case FileType_CSV:
        case FileType_HTML_1:
        case FileType_HTML_2:
            flag = true;
            break;

        default:
            flag = false;
            break;
        }

        return flag;
    }

    /**
     * Returns true only for Word, Excel and PowerPoint extensions, in any case. Unlike
     * isGConvertFile, this includes .ppt and .pptx and leaves out text, RTF, CSV and HTML.
     */
    public static boolean isECConvertFile(String file) {
        if (file == null) {
            return false;
        }

        String extension = EpS.getExtention(file);
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.ENGLISH);

        ExtType type = ExtType.toExtType(ext);

        switch (type) {
        case FileType_WORD_1:
        case FileType_WORD_2:
        case FileType_EXCEL_1:
        case FileType_EXCEL_2:
        case FileType_POWERPOINT_1:
        case FileType_POWERPOINT_2:
            return true;

        default:
            return false;
        }
    }

    // Returns 0.0 when precision is not positive.
    public static double mathRound(double value, int precision) {
        // Scales, rounds and scales back. For example, 3.14159 with precision 2 gives
        // Math.round(314.159) = 314, which divides back to 3.14.
        if (precision > 0) {
            int scale = 1;
            for (int i = 0; i < precision; i++) {
                scale *= 10;
            }

            double factor = scale;
            return Math.round(value * factor) / factor;
        }

        return 0.0;
    }

    /**
     * A stored PAPER_SIZE value always wins. Without one, the default is 1 when the default
     * locale's country is the US or Canada and 0 otherwise. The language is read only for logging.
     */
    public static int getCurrentPaperSize(Context context) {

        int paperSize = 0;

        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_INFO_PRINT, Context.MODE_PRIVATE);
        String strCountry = Locale.getDefault().getCountry();
        String strLanguage = Locale.getDefault().getLanguage();

        EpLog.i("Utils", "strCountry = " + strCountry);
        EpLog.i("Utils", "strLanguage = " + strLanguage);
        if ((strCountry.equals(Locale.US.getCountry()))
                || (strCountry.equals(Locale.CANADA.getCountry()))) {
            paperSize = prefs.getInt(PAPER_SIZE, 1);
        } else {
            paperSize = prefs.getInt(PAPER_SIZE, 0);
        }

        return paperSize;
    }

    /**
     * Returns true when a running process named exactly like the package has foreground
     * importance. Otherwise it returns false.
     */
    public static boolean isAppProcessTop(Context mCtx) {
        EpLog.i("", "checkRunningAppProcess");

        ActivityManager am = (ActivityManager) mCtx
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.processName.equals(mCtx.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                EpLog.i("" , "app is FOREGROUND!");
                return true;
            }
        }

        EpLog.i("" , "app is BACKGROUND!");
        return false;
    }

    /**
     * A rejected click leaves the saved time unchanged. With clicks at 5000, 5600 and 6000 ms, the
     * first and third pass, because 6000 - 5000 is not less than 1000.
     */
    public static boolean isPossibleClickEvent() {

        long curTime = System.currentTimeMillis();
        if (curTime - mOldClickTime < CLICK_DELAY) {
            return false;
        }
        mOldClickTime = curTime;
        return true;
    }

    /**
     * Returns 0, after logging, when the package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            EpLog.e(e.getLocalizedMessage());
        }

        return versionCode;
    }

    public static void setBackground(View view, Drawable d) {
        view.setBackground(d);
    }

    /**
     * Reads an asset line by line, decoded with the platform default charset, and appends "\n"
     * after each line. As a result, "\r\n" endings become "\n" and the last line gains a newline.
     * If the asset fails to open, the result is empty; a read error returns whatever was read so
     * far.
     */
    public static String getAssetsFileContents(Context context, String fileName) {
        final StringBuffer buffer = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));

            for (String line; (line = reader.readLine()) != null;) {
                buffer.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped stream, so the second close and any close
            // errors are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return buffer.toString();
    }

    /**
     * Handles lines the same way as getAssetsFileContents but reads from a file path. A missing
     * file raises FileNotFoundException, which is an IOException, so the result is an empty
     * string.
     */
    public static String getStringFromFile(String filePath) {
        final StringBuffer buffer = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(is));

            for (String line; (line = reader.readLine()) != null;) {
                buffer.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return buffer.toString();
    }
}

package com.epson.mobilephone.creative.common.apf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.sd.common.apf.apflib;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.util.ArrayList;

/**
 * APF (automatic photo fine) for one photo book page: every photo of the page is corrected by
 * apflib into a cache JPEG (getInOutFileName), the page thumbnail is rebuilt from those files and
 * message 99999 is sent to the handler when done. The run also decides whether the Epson colour
 * logo is shown for the current printer, paper type and colour mode (isEcDisp).
 */
public class APFtask extends AsyncTask<Void, Void, Boolean> {

    /** Message sent to the caller's handler when the task has finished. */
    public static final int MSG_APF_FINISHED = 99999;

    private static final String APF_FOLDER = "apf";

    public enum NameType {
        /** Corrected image, JPEG. */
        APF_JPG
    }

    /** Shared by the preview screens: set by the last run. */
    private static boolean sEcDisp = false;

    private final Context mContext;
    private final CBPageDataInfo mPageData;
    private final Handler mHandler;
    private final ActivityViewImageSelect mView;

    public APFtask(Context context, CBPageDataInfo pageData, Handler handler, ActivityViewImageSelect view) {
        mContext = context;
        mPageData = pageData;
        mHandler = handler;
        mView = view;
    }

    public static boolean isEcDisp() {
        return sEcDisp;
    }

    /**
     * Cache file that holds the corrected copy of path, in the app's cache folder: one name per
     * source path, e.g. "/sdcard/DCIM/a.jpg" gives ".../cache/apf/a_1b2c3d4e_apf.jpg".
     */
    public static String getInOutFileName(String path, NameType type) {
        // An empty path gives "", which isFileExist reports as missing.
        if (path == null || path.length() == 0) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The test is dot > 0 so that a name such as ".jpg" keeps its whole text.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File dir = new File(EpApp.getAppContext().getCacheDir(), APF_FOLDER);
        String suffix;
        switch (type) {
            case APF_JPG:
            default:
                suffix = "_apf.jpg";
                break;
        }
        // The hash of the full path keeps two "a.jpg" from different folders apart. The same path
        // always maps to the same file, which makes the cache reusable.
        return new File(dir, name + "_" + Integer.toHexString(path.hashCode()) + suffix).getPath();
    }

    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // A zero-length file counts as missing, so it is corrected again.
        return file.isFile() && file.length() > 0;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SharedPreferences prefs = mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String printerName = prefs.getString("PRINTER_NAME", "");
        int paperType = prefs.getInt("PAPER_TYPE", 0);
        int color = prefs.getInt("COLOR", 0);

        apflib lib;
        try {
            lib = new apflib();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            // Without the correction library the page keeps its original photos.
            EpLog.e("APF", "apflib: " + e);
            sEcDisp = false;
            return false;
        }
        // This is decided before any photo, so it is set even for a page without photos.
        sEcDisp = lib.isDspEpsonColorLogo(printerName, paperType, color, true);

        boolean result = true;
        // A path that appears on the page several times is corrected once per run.
        ArrayList<String> done = new ArrayList<>();
        if (mPageData != null && mPageData.mPageEditObject != null) {
            for (CBPageDataInfo.EditObject obj : mPageData.mPageEditObject) {
                // Cancel is checked before each photo. Any photos already corrected stay in the
                // cache.
                if (isCancelled()) {
                    lib.interrupt();
                    return false;
                }
                if (obj == null || obj.mPath == null || obj.mPath.length() == 0 || done.contains(obj.mPath)) {
                    continue;
                }
                done.add(obj.mPath);
                String dst = getInOutFileName(obj.mPath, NameType.APF_JPG);
                // A cached result from an earlier run is reused without correcting again.
                if (isFileExist(dst)) {
                    continue;
                }
                new File(dst).getParentFile().mkdirs();
                // Orientation -1: read from the photo's EXIF.
                if (!lib.apfFile(obj.mPath, -1, obj.mPath, dst)) {
                    // A failed output is removed so that a partial file is never taken as done
                    // later.
                    new File(dst).delete();
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls onCancelled, not this, after a cancel, so a cancelled run sends no
        // message.
        if (mView != null && mView.getDataManager() != null) {
            // The thumbnail is made again from the corrected photos.
            mView.TransitToPreview(true);
        }
        if (mHandler != null) {
            // Sent even when some photo failed. Those photos keep their originals.
            mHandler.sendEmptyMessage(MSG_APF_FINISHED);
        }
    }
}

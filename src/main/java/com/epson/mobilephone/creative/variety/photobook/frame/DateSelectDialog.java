package com.epson.mobilephone.creative.variety.photobook.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageFrameInfo;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Month choice for the calendar frame (frame 21) of the photo book. The months offered are the
 * calendar sheets that the frame set ships, "cbframe/&lt;paper&gt;/calendar/yyyyMM.png"; the chosen
 * list position is kept by the caller as "CalendarItemNo" in the "PreferenceCalendar" preferences,
 * and getFrameName turns it back into the sheet name.
 */
public class DateSelectDialog {

    public static final String PREFS_CALENDAR = "PreferenceCalendar";
    public static final String KEY_CALENDAR_ITEM_NO = "CalendarItemNo";

    private static final String FRAME_ROOT = "cbframe";
    private static final String CALENDAR_FOLDER = "calendar";
    private static final String SHEET_EXTENSION = ".png";

    /**
     * One instance per process, so the paper folder and sheet list are shared between the dialog
     * and getFrameName.
     */
    private static DateSelectDialog sInstance = null;

    /** Folder of the paper whose calendar sheets are offered, e.g. "cbframe/48". */
    private String mPaperFolder = null;
    /** Sheet names (yyyyMM), sorted. */
    private ArrayList<String> mSheetNames = null;

    private DateSelectDialog() {
    }

    public static synchronized DateSelectDialog getInstance() {
        if (sInstance == null) {
            sInstance = new DateSelectDialog();
        }
        return sInstance;
    }

    /**
     * Builds the month list dialog. okListener gets the chosen list position as "which";
     * cancelListener is the negative button. frameInfo names the calendar frame, whose paper
     * folder holds the sheets.
     */
    public AlertDialog createDateSelectDialog(Activity activity, Resources res, CBPageFrameInfo frameInfo,
                                              DialogInterface.OnClickListener okListener,
                                              DialogInterface.OnClickListener cancelListener) {
        String folder = paperFolderOf(frameInfo);
        // Another paper drops the cached sheet list; a null folder (no frame info) keeps the paper
        // used before.
        if (folder != null && !folder.equals(mPaperFolder)) {
            mPaperFolder = folder;
            mSheetNames = null;
        }
        // Labels follow the sheet order, so the position handed to okListener as "which" is an
        // index into this list.
        ArrayList<String> names = loadSheetNames(res);
        String[] labels = new String[names.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = toLabel(names.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_photobook_select_month);
        builder.setItems(labels, okListener);
        builder.setNegativeButton(R.string.str_cancel, cancelListener);
        // Not cancelable: it closes only by choosing a month or the negative button.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Sheet name (yyyyMM) for the month stored in "CalendarItemNo"; a stored position past the end
     * of the list gives the last sheet. rescan true reads the list of sheets from the assets again,
     * false uses the list read before.
     */
    public String getFrameName(Context context, boolean rescan) {
        if (rescan) {
            mSheetNames = null;
        }
        ArrayList<String> names = loadSheetNames(context.getResources());
        // With no sheets an empty name is returned and the preferences are not read.
        if (names.isEmpty()) {
            EpLog.w("DateSelectDialog", "no calendar sheets");
            return "";
        }
        int itemNo = 0;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_CALENDAR, Context.MODE_PRIVATE);
        if (prefs != null) {
            itemNo = prefs.getInt(KEY_CALENDAR_ITEM_NO, 0);
        }
        // Clamp the stored position: with 12 sheets a stored 15 gives index 11, a negative value
        // gives 0.
        if (itemNo < 0) {
            itemNo = 0;
        } else if (itemNo >= names.size()) {
            itemNo = names.size() - 1;
        }
        return names.get(itemNo);
    }

    /** "cbframe/48/21/frame.png" gives "cbframe/48". */
    private static String paperFolderOf(CBPageFrameInfo frameInfo) {
        if (frameInfo == null || frameInfo.mPageFrame == null || frameInfo.mPageFrame.length() == 0) {
            return null;
        }
        // The parent is the frame's own folder and its parent the paper folder; a path with fewer
        // than two parents gives null.
        File frameDir = new File(frameInfo.mPageFrame).getParentFile();
        if (frameDir == null || frameDir.getParentFile() == null) {
            return null;
        }
        return frameDir.getParentFile().getPath();
    }

    private ArrayList<String> loadSheetNames(Resources res) {
        // Only a non-empty list is cached, so an empty or failed read is tried again on the next
        // call.
        if (mSheetNames != null) {
            return mSheetNames;
        }
        ArrayList<String> names = new ArrayList<>();
        try {
            // Paper folders are tried in sorted order; the first whose calendar folder lists any
            // entry is kept for later calls.
            if (mPaperFolder == null) {
                // No frame seen yet: the first paper folder that has calendar sheets.
                String[] entries = res.getAssets().list(FRAME_ROOT);
                if (entries != null) {
                    // The first part of each entry is the paper folder (some asset managers list
                    // the whole tree).
                    TreeSet<String> papers = new TreeSet<>();
                    for (String entry : entries) {
                        papers.add(entry.split("/")[0]);
                    }
                    for (String paper : papers) {
                        String[] sheets = res.getAssets().list(FRAME_ROOT + "/" + paper + "/" + CALENDAR_FOLDER);
                        if (sheets != null && sheets.length > 0) {
                            mPaperFolder = FRAME_ROOT + "/" + paper;
                            break;
                        }
                    }
                }
            }
            if (mPaperFolder != null) {
                String[] sheets = res.getAssets().list(mPaperFolder + "/" + CALENDAR_FOLDER);
                if (sheets != null) {
                    // yyyyMM names sort oldest to newest, which fixes what a stored position
                    // means.
                    Arrays.sort(sheets);
                    for (String sheet : sheets) {
                        // Only .png entries count, and the extension is cut off, e.g. "202503.png"
                        // gives "202503".
                        if (sheet.endsWith(SHEET_EXTENSION)) {
                            names.add(sheet.substring(0, sheet.length() - SHEET_EXTENSION.length()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failed listing leaves the list empty; it is returned but not cached.
            EpLog.e("DateSelectDialog", "calendar list: " + e);
        }
        if (!names.isEmpty()) {
            mSheetNames = names;
        }
        return names;
    }

    /** "202503" gives "2025/03"; other names are shown as they are. */
    private static String toLabel(String name) {
        // Only six-character names are split as yyyy/MM.
        if (name.length() == 6) {
            return name.substring(0, 4) + "/" + name.substring(4);
        }
        return name;
    }
}

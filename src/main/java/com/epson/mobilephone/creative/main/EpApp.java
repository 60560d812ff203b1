/*
 * Holds process-wide static state for the app: the application Context captured in onCreate, the
 * image paths received through sharing, collage layout, print and cache objects in separate shared
 * and non-shared slots, a lazily created Firebase Analytics instance, and photo book objects
 * passed between screens. Every member except onCreate is static, so values live as long as the
 * process and any screen can read what another stored. The image path list is mirrored into the
 * "shared_image" preferences file so getImagePath can rebuild it after a process restart. Methods
 * that touch preferences or Firebase need onCreate to have run first, since they use appContext.
 */
package com.epson.mobilephone.creative.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.logger.ApplicationRecord;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.layoutprint.ImageCache;
import com.epson.mobilephone.creative.variety.layoutprint.LayoutData;
import com.epson.sd.common.util.EpLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * iPrint Application Class
 *
 */
public class EpApp extends Application {
    // Shared preferences file name
    public static final String GA_TRACKER_PREFS = "GA_TRACKER_PREFERENCES";
    public static final String GA_UUID_KEY = "GA_UUID_KEY";

    /**
     * Set once in onCreate and null before that, so the static helpers that read preferences or
     * start Firebase must not run earlier.
     */
    private static Context appContext;

    /**
     * In-memory copy of the shared image paths; null means none are known, and getImagePath
     * reloads from preferences while it is null.
     */
    private static ArrayList<String> mImagePath;
    private static boolean mViaHome;
    private static boolean mNeedtoSave;
    /**
     * Set true whenever a shared collage layout or print is stored, and false when the shared
     * layout is released.
     */
    private static boolean mShared;

    private static LayoutData mCollagePrintLayoutData;
    private static LayoutData mCollagePrintLayoutDataShared;
    private static CollagePrint mCollagePrint;
    private static CollagePrint mCollagePrintShared;
    private static ImageCache mCollagePrintImageCache;
    private static CollageCache mCollageCache;

    // Maximum texture size
    private static int mMaximumTextureSize = -1;

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static boolean isViaHome() {
        return mViaHome;
    }
    public static void setViaHome(boolean mViaHome) {
        EpApp.mViaHome = mViaHome;
    }

    public static boolean isNeedtoSave() {
        return mNeedtoSave;
    }
    public static void setNeedtoSave(boolean mNeedtoSave) {
        EpApp.mNeedtoSave = mNeedtoSave;
    }

    public static boolean isShared() {
        return mShared;
    }
    public static void setShared(boolean mShared) {
        EpLog.i("setShared(" + mShared);
        EpApp.mShared = mShared;
    }

    /**
     * Get printable image path when sharing
     *
     * @return printable image path
     */
    public static ArrayList<String> getImagePath() {
        // Loaded only on first use or after clearImagePath; afterwards the cached list itself is
        // returned, so changes a caller makes to it are seen by later callers.
        if(mImagePath == null) {
            SharedPreferences sp = appContext.getSharedPreferences("shared_image", Context.MODE_PRIVATE);
            mImagePath = new ArrayList<String>();
            // Reads keys "0" to "11", so at most twelve paths are restored; absent keys yield the
            // empty default and are skipped.
            for(int i=0;i<12;i++) {
                String str = sp.getString(String.valueOf(i), "");
                if(str != "") {
                    EpLog.i("再セット");
                    mImagePath.add(str);
                }
            }
            // An empty result is turned back into null, so callers get null rather than an empty
            // list when nothing is stored, and the next call reads the file again.
            if(mImagePath.size() == 0) {
                mImagePath = null;
            }
        }
        return mImagePath;
    }

    /**
     * Store printable image path when sharing
     *
     * @param imagePath	printable image path
     */
    public static void setImagePath(ArrayList<String> imagePath) {
        EpLog.i();
        // The list is copied, so later changes to the caller's list do not alter the cached paths;
        // each path is stored under its index as a string key, e.g. three paths go to "0", "1" and
        // "2".
        mImagePath = new ArrayList<String>(imagePath);

        SharedPreferences sp = appContext.getSharedPreferences("shared_image", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Existing keys are cleared first, so no entries from a longer earlier list are restored
        // by getImagePath after a restart.
        ed.clear();
        for(int i=0;i<imagePath.size();i++) {
            ed.putString(String.valueOf(i), imagePath.get(i));
        }
        // commit writes synchronously, so the paths are on disk before this method returns.
        ed.commit();
    }

    /**
     * Clear printable image path when sharing
     *
     */
    public static void clearImagePath() {
        EpLog.i();
        if(mImagePath != null) {
            mImagePath.clear();
            mImagePath = null;
        }
        SharedPreferences sp = appContext.getSharedPreferences("shared_image", Context.MODE_PRIVATE);
        // Removes every key in the file, so getImagePath returns null until setImagePath is called
        // again.
        sp.edit().clear().commit();
    }

    /**
     * Get maximum texture size
     *
     * @return maximum texture size
     */
    public static int getMaximumTextureSize() {
        // -1 marks the value as not yet computed; the query runs once and its result is reused,
        // unless it returns a negative number, in which case it is repeated on the next call.
        if (mMaximumTextureSize < 0) {
            mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();
        }
        return mMaximumTextureSize;
    }

    /**
     * Shared and non-shared layouts are kept in separate slots, so storing one never replaces the
     * other; storing a shared layout also sets the shared flag to true.
     */
    public static void setCollageLayoutData(LayoutData layoutData,boolean shared) {
        if (shared) {
            mCollagePrintLayoutDataShared = layoutData;
            EpApp.setShared(true);
        }
        else {
            mCollagePrintLayoutData = layoutData;
        }
    }
    public static LayoutData getCollageLayoutData(boolean shared) {
        return (shared)? mCollagePrintLayoutDataShared:mCollagePrintLayoutData;
    }
    public static LayoutData getCollageLayoutDataShared() {
        return mCollagePrintLayoutDataShared;
    }
    /**
     * Same slot rule as setCollageLayoutData: storing a shared print also sets the shared flag.
     */
    public static void setCollagePrint(CollagePrint collagePrint,boolean shared) {
        if (shared) {
            mCollagePrintShared = collagePrint;
            EpApp.setShared(true);
        }
        else {
            mCollagePrint = collagePrint;
        }
    }
    public static CollagePrint getCollagePrint(boolean shared) {
        return (shared)? mCollagePrintShared:mCollagePrint;
    }

    /**
     * Releasing the shared layout clears the shared flag too; releasing the non-shared one leaves
     * the flag as it is.
     */
    public static void releaseCollageLayoutData(boolean shared) {
        if (shared) {
            mCollagePrintLayoutDataShared = null;
            EpApp.setShared(false);
        }
        else {
            mCollagePrintLayoutData = null;
        }
    }
    public static void setCollageImageCache(ImageCache imageCache) {
        mCollagePrintImageCache = imageCache;
    }
    public static ImageCache getCollageImageCache() {
        return mCollagePrintImageCache;
    }
    public static void releaseCollageImageCache() {
        mCollagePrintImageCache = null;
    }
    public static void setCollageCache(CollageCache collageCache) {
        mCollageCache = collageCache;
    }
    public static CollageCache getCollageCache() {
        return mCollageCache;
    }
    public static void releaseCollageCache() {
        mCollageCache = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Application's Context object
     * @return Context object
     */
    public static Context getAppContext() {
        return EpApp.appContext;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Firebase is initialized on
     * first use, and analytics collection is switched on or off from the user's survey choice as
     * read at that first call.
     */
    public static synchronized FirebaseAnalytics getFirebase() {
        if(mFirebaseAnalytics == null){
            FirebaseApp.initializeApp(appContext);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(ApplicationRecord.getInstance().getUserSurveyValue(appContext));
        }

        return mFirebaseAnalytics;
    }

    // Photo book editor (variety.photobook.print.ActivityViewImageSelect): the open editor screen,
    // and book data (CBBookDataInfo) handed between its screens under a file name. Kept untyped so
    // that the application class does not depend on the photo book classes.
    private static Object mPhotoBookView;
    private static final HashMap<String, Object> mPhotoBookTemporary = new HashMap<>();

    public static void setView(Object view) {
        mPhotoBookView = view;
    }

    /**
     * The cast is unchecked: the caller's target type decides T, and a mismatch surfaces as a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getView() {
        return (T) mPhotoBookView;
    }

    /**
     * Storing under a name already present replaces the earlier entry; all map methods are
     * synchronized on the class, so screens on different threads share one consistent map.
     */
    public static synchronized void setPhotoBookTemporary(String name, Object bookData) {
        mPhotoBookTemporary.put(name, bookData);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getPhotoBookTemporary(String name) {
        // Returns null for an unknown name; the cast is unchecked as in getView.
        return (T) mPhotoBookTemporary.get(name);
    }

    public static synchronized void removePhotoBookTemporary(String name) {
        mPhotoBookTemporary.remove(name);
    }

    /**
     * Drops every entry at once, unlike removePhotoBookTemporary, which drops a single name.
     */
    public static synchronized void resetPhotoBookTemporary() {
        mPhotoBookTemporary.clear();
    }
}

/*
 * Static helpers over one SharedPreferences file: an inner contents version stamp, a contents
 * count, and a current layout folder path per layout id. isInnerContentsUpdate compares the app's
 * version code with the stored stamp. setContentsInnerVer stores the current version code, after
 * which the check returns false until the version code changes. Per-layout entries go through
 * getItem and setItem under keys built from a fixed prefix.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

public class CollagePrintSettings implements CollagePrint.CollagePrintDefine {
    /**
     * 内部Contentsのバージョンチェック
     * @param context
     * @return true=不一致（異なる）→ 再構築が必要　false:一致
     */
    public static boolean isInnerContentsUpdate(Context context){
        int packageVer = getPackageVer(context);	//パッケージVer.
        int contentsVer = getContentsInnerVer(context);	//Contents Ver.
        // Any difference counts as an update. For example, on first run the stored value is 0, so
        // a package version of 105 gives true.
        return (packageVer - contentsVer) != 0;
    }

    public static int getPackageVer(Context context){
        PackageManager packageManager = context.getPackageManager();
        int packageVer = 0;

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode needs API level 28 or higher. The cast to int keeps only the low
            // 32 bits. If the package lookup fails, the method returns 0.
            packageVer = (int)packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageVer;
    }

    public static int getContentsInnerVer(Context context){
        SharedPreferences sp = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        int ver = 0;
        if (sp != null){
            ver = sp.getInt("COLLAGE_CONTENTS_INNER_VER", 0);
        }
        return ver;
    }

    public static void setContentsInnerVer(Context context){
        int ver  = getPackageVer(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null){
                editor.putInt("COLLAGE_CONTENTS_INNER_VER", ver);
                editor.apply();
            }
        }
    }

    /**
     * Contents数参照
     * @param context
     * @return
     */
    public static int getContentsCopy(Context context){
        SharedPreferences sp = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        // -1 comes back only when the preferences object is null; a missing key gives 0.
        int ret = -1;
        if (sp != null){
            ret = sp.getInt("COLLAGE_CONTENTS_COPY", 0);
        }
        return ret;
    }

    public static void setContentsCopy(Context context, int copy){
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null){
                editor.putInt("COLLAGE_CONTENTS_COPY", copy);
                editor.apply();
            }
        }
    }

    public static String getCurrentLayoutId(Context context, String layoutId){
        // For example, layout id "L1" uses the key "COLLAGE_CURRENT_LAYOUT_L1". setCurrentLayoutId
        // writes under the same key.
        String key = "COLLAGE_CURRENT_LAYOUT_" + layoutId;
        String val = getItem(context, key);
        return val;
    }

    public static void  setCurrentLayoutId(Context context, String layoutId, String layoutFolderPath){
        String key = "COLLAGE_CURRENT_LAYOUT_" + layoutId;
        setItem(context, key, layoutFolderPath);
    }

    private static String getItem(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been written.
        String val = "";
        if (sp != null){
            val = sp.getString(key, "");
        }
        return val;
    }

    private static void setItem(Context context, String key, String data){
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_COLLAGE_PRINT_SETTIGS", Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null){
                editor.putString(key, data);
                // Written asynchronously through apply, like the other setters.
                editor.apply();
            }
        }
    }
}

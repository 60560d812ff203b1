/*
 * Sets up the share version of the collage flow: three stages (select layout, edit, preview),
 * starting at the first. Collage print params are loaded during setup and saved on every stop.
 * Setup also writes a fixed paper type into two preference files. A copied list of shared image
 * paths is kept so that their cache entries are removed when the flow finishes, or when the
 * activity is destroyed other than for a configuration change.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.share.ShareStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.share.ShareStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.share.ShareStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

import java.io.File;
import java.util.ArrayList;

public class RoleShareActivity extends CollagePrintActivity {

    /**
     * Stays null until setShareImagePathlist receives a non-null list; both cleanup paths skip the
     * loop while it is null.
     */
    ArrayList<String> mShareImagePathlist;
    private CollagePrintParams mCollagePrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_Collage);
        mShareMode = true;
        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();

        mCollagePrintParams = new CollagePrintParams();
        mCollagePrintParams.loadPrintParams(this);

        collagePrint.setCollagePrintParamsData(mCollagePrintParams);
        getCollagePrint().setNeedCopyContent(true);
        collagePrint.setDocumentMode(1);
        collagePrint.setCreateMode(1);
        // ステージの順番を設定
        mStageArrayList.add(ShareStageSelectLayoutDataFragment.class);
        mStageArrayList.add(ShareStageEditLayoutDataFragment.class);
        mStageArrayList.add(ShareStagePreviewLayoutDataFragment.class);
        // スタートポジションのステージを設定
        mStagePosition = 0;

        mStageTitleList.add(R.string.d_title_select_layout);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);

        //初期値の状態では印刷で使用する用紙をCollageにセットしておく
        initPrintSetting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Params are saved on each stop. This relies on initialSetting having run, because that is
        // the only place the field is assigned.
        mCollagePrintParams.savePrintParams(this);
    }

    /**
     * Overridden with an empty body, so nothing runs in this hook for the share flow.
     */
    @Override
    protected void onCreateAfter() {
    }

    @Override
    protected void initPrintSetting() {
        // Stores paper type 11 and color 0 in "PrintSetting", then paper type 11 in
        // "CollagePrintSetting". apply() updates the values in memory at once and writes them to
        // disk in the background.
        SharedPreferences preferences = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor act = null;
        if (preferences != null) {
            act = preferences.edit();
            if(act != null){
                act.putInt("PAPER_TYPE", 11);
                act.putInt("COLOR", 0);
                act.apply();
            }
        }

        preferences = getSharedPreferences("CollagePrintSetting", Context.MODE_PRIVATE);
        // The editor is cleared before the second preference file is opened, so the first file's
        // editor is not reused.
        act = null;
        if (preferences != null) {
            act = preferences.edit();
            if(act != null) {
                act.putInt("PAPER_TYPE", 11);
                act.apply();
            }
        }
    }

    @Override
    public void onNotifyFinish() {
        //共有した画像のキャッシュを消しておく
        CollageCache collageCache = EpApp.getCollageCache();
        if( collageCache != null ) {
            if ( mShareImagePathlist != null ) {
                // Each shared path removes two cache entries, built from a prefix plus
                // File.getPath(). For example, "/x/a.jpg" gives "#T#_/x/a.jpg" and "#A#_/x/a.jpg".
                for (String imageUri : mShareImagePathlist) {
                    File file = new File(imageUri);
                    String layoutAndImageKey = "#T#_" + file.getPath();
                    String cashKey = "#A#_" + file.getPath();
                    collageCache.remove(layoutAndImageKey, false);
                    collageCache.remove(cashKey, false);
                }
            }
        }
        // The cache is cleared before the base finish handling runs.
        super.onNotifyFinish();
    }

    @Override
    protected void onDestroy(){
        // Skipped when the activity is recreated for a configuration change such as rotation, so
        // the cached shared images survive into the new instance.
        if(isChangingConfigurations() == false){
            CollageCache collageCache = EpApp.getCollageCache();
            if( collageCache != null ) {
                if(mShareImagePathlist != null){
                        for(String imageUri:mShareImagePathlist){
                            File file = new File(imageUri);
                            String layoutAndImageKey = "#T#_" + file.getPath();
                            String cashKey = "#A#_" + file.getPath();
                            collageCache.remove(layoutAndImageKey, false);
                            collageCache.remove(cashKey, false);
                        }
                }
            }
        }


        super.onDestroy();
    }

    /**
     * Builds a new list, so later changes to the caller's list do not affect it. A null argument
     * leaves any earlier list in place instead of clearing it. Duplicate paths are kept.
     */
    public void setShareImagePathlist(ArrayList<String> imageList){
        if(imageList != null){
            mShareImagePathlist = new ArrayList<>();
            for(String s : imageList){
                mShareImagePathlist.add(new String(s));
            }
        }
    }
}

package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindLayout;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

import java.util.ArrayList;

/**
 * The one editor activity of the collage family. A Role*Activity fills in the stage list
 * (mStageArrayList, with a title per stage in mStageTitleList), the start stage (mStagePosition)
 * and the share mode in initialSetting; this class then copies the bundled contents when asked,
 * loads the layout, background and stamp lists (loadLayout) and shows the start stage.
 * Stage fragments move between stages through onNotifyChangeStage, whose index is relative to
 * the current stage: 1 is the next stage, -1 the previous one, 0 shows the current stage again.
 */
public class CollagePrintActivity extends ActivityIACommon
        implements CollageStageFragment.OnNotifyStageFragmentListener, CollagePrint.CollagePrintDefine {

    /** Stage fragment classes, in stage order. */
    protected ArrayList<Class> mStageArrayList = new ArrayList<Class>();
    /** Title string id of each stage, index for index with mStageArrayList. */
    protected ArrayList<Integer> mStageTitleList = new ArrayList<Integer>();
    /** Index of the stage shown now (or to be shown first). */
    protected int mStagePosition = 0;
    /** true: works on the shared CollagePrint instance (share flows), false: on the edit one. */
    protected boolean mShareMode = false;

    /** Progress shown while contents and layouts load. */
    protected View mProgress;
    /** Loading message that the load tasks write to. */
    protected TextView mMessage;

    /** Back key and toolbar back handling are off while a stage is loading. */
    protected boolean mDisableBackOpration = false;
    /** The toolbar back button is off while a board or an editor holds the screen. */
    protected boolean mDisableNavigationBackButton = false;
    /** Set while the back press comes from the device back key, not from the toolbar. */
    protected boolean mBackKeyPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collageprint_activity);

        Toolbar toolbar = findViewById(R.id.navigation_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setWindowInsets(toolbar, findViewById(R.id.collage_fragment_container));

        mProgress = findViewById(R.id.collage_progress);
        mMessage = findViewById(R.id.collage_message);

        // Images of every stage are kept in one cache for the whole app.
        if (EpApp.getCollageCache() == null) {
            EpApp.setCollageCache(new CollageCache(getApplicationContext()));
        }

        // initialSetting also runs on recreation, so the role's stage lists exist before the
        // restored position is used.
        initialSetting();
        onCreateAfter();

        // This needs both saved state and a restored stage fragment. Without the fragment, the
        // full load below runs again.
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) != null) {
            // Recreated: the fragment manager has restored the stage, and the layout lists are
            // still held by CollagePrint.
            mStagePosition = savedInstanceState.getInt(STAGE_POSITION, mStagePosition);
            updateTitle();
            mProgress.setVisibility(View.INVISIBLE);
            return;
        }

        final CollagePrint collagePrint = getCollagePrint();
        if (collagePrint.isNeedCopyContent()) {
            mProgress.setVisibility(View.VISIBLE);
            collagePrint.copyContentsOnly(this, new CollagePrint.CopyContentCallback() {
                @Override
                public void addOnListenerLoadLayout() {
                    // The copy can end after the activity has begun finishing, and loading is
                    // skipped then.
                    if (!isFinishing() && !isDestroyed()) {
                        loadLayout(collagePrint);
                    }
                }
            });
        } else {
            loadLayout(collagePrint);
        }
    }

    /** The editor has ended: the shared session ends with it, so a later share is taken. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This happens only on a real finish. A configuration change keeps the layout data that
        // recreation relies on.
        if (isFinishing()) {
            EpApp.releaseCollageLayoutData(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STAGE_POSITION, mStagePosition);
    }

    /* *************************************************************************
     * Hooks of the Role*Activity classes
     ***************************************************************************/

    /**
     * Starts the stage and title lists afresh; the role adds its stages after calling this.
     */
    protected void initialSetting() {
        mStageArrayList.clear();
        mStageTitleList.clear();
        mStagePosition = 0;
        // Each editor session starts with nothing to save.
        EpApp.setNeedtoSave(false);
    }

    /** Runs after initialSetting, before the contents load. */
    protected void onCreateAfter() {
    }

    /**
     * Loads the bundled and downloaded layouts, backgrounds and stamps into collagePrint, then
     * shows the stage at mStagePosition.
     */
    protected void loadLayout(final CollagePrint collagePrint) {
        mProgress.setVisibility(View.VISIBLE);
        new CollageTaskFindLayout(this, collagePrint, mMessage,
                new CollageTaskFindLayout.CollageTaskFindLayoutCallback() {
                    @Override
                    public void notifyCollageTaskFindLayout(int statusCode) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        mProgress.setVisibility(View.INVISIBLE);
                        // The start stage gets no arguments.
                        changeStage(null);
                    }
                }).executeJob();
    }

    /**
     * Puts the paper type of the mode's own print settings into the common print settings, in
     * colour, so the print settings screen starts from the paper this editor makes.
     */
    protected void initPrintSetting() {
        String modePrefsName;
        int defaultPaperType;
        if (getCollagePrint().isModeDesignPaper()) {
            modePrefsName = "DesignPaperPrintSetting";
            defaultPaperType = 0;
        } else {
            modePrefsName = "CollagePrintSetting";
            defaultPaperType = 11;
        }
        SharedPreferences modePrefs = getSharedPreferences(modePrefsName, Context.MODE_PRIVATE);
        // The mode's stored paper type is used, or the default above when it has none. This
        // overwrites the common settings on every call.
        int paperType = modePrefs.getInt("PAPER_TYPE", defaultPaperType);

        SharedPreferences printPrefs = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = printPrefs.edit();
        editor.putInt("PAPER_TYPE", paperType);
        editor.putInt("COLOR", 0);
        editor.apply();
    }

    /* *************************************************************************
     * Stages
     ***************************************************************************/

    public CollagePrint getCollagePrint() {
        return CollagePrint.getInstance(mShareMode);
    }

    public int getCurrentStagePosition() {
        return mStagePosition;
    }

    /**
     * Shows the stage at mStagePosition; data becomes the new stage fragment's arguments.
     */
    protected void changeStage(Bundle data) {
        // Stepping back from the first stage or past the last ends the editor with RESULT_OK.
        if (mStagePosition < 0 || mStagePosition >= mStageArrayList.size()) {
            onNotifyFinish();
            return;
        }
        Fragment fragment;
        try {
            // Stage classes need an accessible no-argument constructor. Otherwise this fails with
            // IllegalStateException.
            fragment = (Fragment) mStageArrayList.get(mStagePosition).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("stage " + mStageArrayList.get(mStagePosition), e);
        }
        if (data != null) {
            fragment.setArguments(data);
        }
        // Every stage starts with both back paths enabled, whatever the previous stage set.
        mDisableBackOpration = false;
        mDisableNavigationBackButton = false;
        updateTitle();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The class name is the tag, so a shown stage can be found by its class.
        ft.replace(R.id.collage_fragment_container, fragment, fragment.getClass().getName());
        // Stage changes can arrive from load callbacks after state was saved, and a normal commit
        // would throw then.
        ft.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    private void updateTitle() {
        if (mStagePosition >= 0 && mStagePosition < mStageTitleList.size()) {
            setTitle(mStageTitleList.get(mStagePosition));
        }
    }

    /** The stage fragment shown now, or null while none (or a plain fragment) is shown. */
    public CollageStageFragment getCurrentStageFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
        if (fragment instanceof CollageStageFragment) {
            return (CollageStageFragment) fragment;
        }
        return null;
    }

    @Override
    public void onNotify() {
        invalidateOptionsMenu();
    }

    @Override
    public void onNotifyChangeStage(int index, Bundle data) {
        // The index is relative. From stage 2, -1 shows stage 1, and 0 rebuilds stage 2 with a
        // fresh fragment.
        mStagePosition += index;
        changeStage(data);
    }

    @Override
    public void onNotifyFinish() {
        setResult(RESULT_OK);
        finish();
    }

    /* *************************************************************************
     * Back handling
     ***************************************************************************/

    public void setDisableDisableBackOpration(boolean disable) {
        mDisableBackOpration = disable;
    }

    public void setDisableNavigationBackButton(boolean disable) {
        mDisableNavigationBackButton = disable;
    }

    public boolean isBackKeyPressed() {
        return mBackKeyPressed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag stays set until onBackPressed clears it, so the stage can tell the key from
            // the toolbar.
            mBackKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!mDisableNavigationBackButton) {
                onBackPressed();
            }
            // The home item is consumed even while disabled, so it never falls through to the
            // default up handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The stage decides what back means (close a board, go back a stage, or leave). */
    @Override
    public void onBackPressed() {
        // While disabled, back does nothing except clear the key flag.
        if (!mDisableBackOpration) {
            CollageStageFragment fragment = getCurrentStageFragment();
            if (fragment != null) {
                fragment.onEventBackPressed();
            } else {
                // With no stage fragment shown, for example before the first load ends, back
                // leaves the editor.
                onNotifyFinish();
            }
        }
        // The flag is cleared on every path, so a later toolbar back is never taken for the key.
        mBackKeyPressed = false;
    }
}

/*
 * Configures the ID photo flow as four stages on top of CollagePrintActivity: project selection,
 * an initial layout preview, editing and a final preview. initialSetting loads the saved ID photo
 * params and picks the modes and first stage from the launch-source extra. It then calls its own
 * initPrintSetting, which forces the paper type, color and layout values in two preference files.
 * Back presses go to the shown fragments instead of the default handling. A child result code of 9
 * closes the activity.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.IDPhotoPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStageInitialPreviewLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStageSelectProjectDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

public class RoleIdPhotoActivity extends CollagePrintActivity {

    private IDPhotoPrintParams mIdPhotoPrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_IdPhoto);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();

        // 印刷設定はリロード
        mIdPhotoPrintParams = new IDPhotoPrintParams();
        mIdPhotoPrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mIdPhotoPrintParams);

        mStageArrayList.add(IDPhotoStageSelectProjectDataFragment.class);
        // The second stage is the initial preview, so a launch value of 1 opens on it rather than
        // on a layout list.
        mStageArrayList.add(IDPhotoStageInitialPreviewLayoutFragment.class);
        mStageArrayList.add(IDPhotoStageEditLayoutDataFragment.class);
        mStageArrayList.add(IDPhotoStagePreviewLayoutDataFragment.class);

        // A missing extra counts as 1, giving create and document mode 1 and stage 1; any other
        // value starts at project selection, stage 0, in mode 2.
        int launchFrom = getIntent().getIntExtra("function_launch_from", 1);
        getCollagePrint().setFunctionLaunchFrom(launchFrom);
        if (getCollagePrint().getFunctionLaunchFrom() == 1) {
            //フレームワークから起動された場合
            //新規作成に設定
            getCollagePrint().setCreateMode(1);
            getCollagePrint().setDocumentMode(1);
            mStagePosition = 1;
            //フレームワークから起動され、新規作成モード時は前回のプロジェクトが存在したらコピーする
            getCollagePrint().setNeedCopyContent(true);
        } else{
            getCollagePrint().setCreateMode(2);
            getCollagePrint().setDocumentMode(2);
            mStagePosition = 0;
            //フレームワークから起動されてないので作成中プロジェクトもコピーしない
            getCollagePrint().setNeedCopyContent(false);
        }

        // タイトル
        mStageTitleList.add(R.string.FunctionName_Creative_IdPhoto);
        // Titles must stay index-aligned with the four stages added above.
        mStageTitleList.add(R.string.str_frame_setting_idphoto);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);

        initPrintSetting();
    }

    // 印刷設定を永続化する
    @Override
    protected void onStop() {
        super.onStop();
        mIdPhotoPrintParams.savePrintParams(this);
    }

    /**
     * Replaces the base setup without calling super, so only the values written below are set each
     * time initialSetting runs.
     */
    @Override
    protected void initPrintSetting() {


        //グローバル設定
        SharedPreferences printSettingPrefs = getSharedPreferences(
                "PrintSetting", Context.MODE_PRIVATE);
        if (printSettingPrefs != null) {
            SharedPreferences.Editor printSettingPrefsEditor = printSettingPrefs
                    .edit();
            if (printSettingPrefsEditor != null) {
                // The global file gets PAPER_TYPE 11, COLOR 0 and LAYOUT 2, applied in one batch.
                printSettingPrefsEditor.putInt("PAPER_TYPE", 11);
                printSettingPrefsEditor
                        .putInt("COLOR",
                                0);
                printSettingPrefsEditor.putInt("LAYOUT", 2);

                printSettingPrefsEditor.apply();
            }
        }

        //個別設定
        SharedPreferences idPhotoPrintSettingPrefs = getSharedPreferences(
                "IDPhotoPrintSetting", Context.MODE_PRIVATE);
        // The ID photo file repeats LAYOUT 2 and PAPER_TYPE 11 but not COLOR.
        if (idPhotoPrintSettingPrefs != null) {
            SharedPreferences.Editor idPhotoPrintSettingPrefsEditor = idPhotoPrintSettingPrefs
                    .edit();
            if (idPhotoPrintSettingPrefsEditor != null) {
                idPhotoPrintSettingPrefsEditor
                        .putInt("LAYOUT",
                                2);
                idPhotoPrintSettingPrefsEditor.putInt("PAPER_TYPE", 11);

                idPhotoPrintSettingPrefsEditor.apply();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 9 from a child activity is forwarded to this activity's caller, and the
        // activity closes.
        if (resultCode == 9){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Does not call super, so the system never pops the activity on back. Each fragment the
     * manager holds triggers one notification, unless back handling has been disabled.
     */
    @Override
    public void onBackPressed() {

        if( !mDisableBackOpration ) {
            // Re-enables the navigation back button before the fragments are told about the press.
            mDisableNavigationBackButton = false;

            // ステージに通知
            for (Fragment f : getSupportFragmentManager().getFragments()) {

                // An initial preview fragment is reached through the container lookup and handled
                // on its own; the loop then moves to the next fragment without also notifying the
                // current stage.
                if (f.getClass().equals(IDPhotoStageInitialPreviewLayoutFragment.class)) {
                    IDPhotoStageInitialPreviewLayoutFragment fragment = getInitialPreviewFragment();
                    if (fragment != null) {
                        fragment.onEventBackPressed();
                    }

                    continue;
                }

                // Every other fragment in the list leads to a back event on the current stage
                // fragment, skipped when that lookup returns null.
                CollageStageFragment fragment = getCurrentStageFragment();
                if (fragment != null) {
                    fragment.onEventBackPressed();
                }
            }
        }

        // Cleared whether or not back handling was enabled, so the flag never outlives a single
        // press.
        mBackKeyPressed = false;
    }

    /**
     * Casts whatever sits in the collage fragment container, returning null when the container is
     * empty.
     */
    IDPhotoStageInitialPreviewLayoutFragment getInitialPreviewFragment() {
        return (IDPhotoStageInitialPreviewLayoutFragment) getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
    }

}

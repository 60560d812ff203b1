/*
 * Prepares the collage flow in initialSetting and saves its print settings in onStop.
 * initialSetting clears the collage's background item list and reloads the saved print parameters
 * into a new CollagePrintParams, which it hands to the CollagePrint. It then registers the stage
 * fragments and their titles and picks the starting stage from the "function_launch_from" intent
 * extra. The launch value also sets the create mode, document mode and content copy flag. onStop
 * depends on initialSetting having run first, because it saves the params object created there.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageSelectProjectDataFragment;

/**
 * Collage flow with four stages: select project, select layout, edit and preview. The title
 * list follows the same order, index for index.
 */
public class RoleCollageActivity extends CollagePrintActivity {

    /**
     * Created in initialSetting and written back in onStop, so print settings changed during the
     * session are reloaded the next time the flow starts.
     */
    private CollagePrintParams mCollagePrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_Collage);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();

        // 印刷設定はリロード
        mCollagePrintParams = new CollagePrintParams(collagePrint);
        mCollagePrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mCollagePrintParams);

        mStageArrayList.add(CollageStageSelectProjectDataFragment.class);
        mStageArrayList.add(CollageStageSelectLayoutDataFragment.class);
        mStageArrayList.add(CollageStageEditLayoutDataFragment.class);
        mStageArrayList.add(CollageStagePreviewLayoutDataFragment.class);

        // A missing extra counts as 1: a launch from the home menu makes a new collage, starting
        // at layout selection. Saved data (2) starts at the project list.
        int launchFrom = getIntent().getIntExtra("function_launch_from", 1);
        getCollagePrint().setFunctionLaunchFrom(launchFrom);
        if (getCollagePrint().getFunctionLaunchFrom() == 1) {
            //フレームワークから起動された場合
            //新規作成に設定
            getCollagePrint().setCreateMode(1);
            getCollagePrint().setDocumentMode(1);
            // mStagePosition indexes mStageArrayList, so 1 is CollageStageSelectLayoutDataFragment
            // and 0 below is CollageStageSelectProjectDataFragment.
            mStagePosition = 1;
            // Only the new-collage path sets the content copy flag; a start from saved data clears
            // it.
            getCollagePrint().setNeedCopyContent(true);
        } else {
            getCollagePrint().setCreateMode(2);
            getCollagePrint().setDocumentMode(2);
            mStagePosition = 0;
            getCollagePrint().setNeedCopyContent(false);
        }

        // タイトル
        mStageTitleList.add(R.string.FunctionName_Creative_Collage);
        mStageTitleList.add(R.string.d_title_select_layout);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);

        initPrintSetting();
    }

    // 印刷設定を永続化する
    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only at finish, so the params are saved even when the activity
        // is left in the background.
        mCollagePrintParams.savePrintParams(this);
    }
}

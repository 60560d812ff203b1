/*
 * Configures the disc label flow as four stages on top of CollagePrintActivity: project selection,
 * layout choice, editing and preview. initialSetting loads the saved disc label print params into
 * the CollagePrint. It then reads the launch-source extra to pick the create mode, the document
 * mode and the first stage. onStop writes the params back.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DiscLabelPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageSelectProjectDataFragment;

public class RoleDiscLabelActivity extends CollagePrintActivity {

    private DiscLabelPrintParams mDiscLabelPrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_DiscLabel_Without_NewLine);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();

        // 印刷設定はリロード
        mDiscLabelPrintParams = new DiscLabelPrintParams(this);
        mDiscLabelPrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mDiscLabelPrintParams);

        mStageArrayList.add(DiscLabelStageSelectProjectDataFragment.class);
        mStageArrayList.add(DiscLabelStageSelectLayoutDataFragment.class);
        mStageArrayList.add(DiscLabelStageEditLayoutDataFragment.class);
        mStageArrayList.add(DiscLabelStagePreviewLayoutDataFragment.class);

        // A missing extra counts as 1. For example, with no extra the value is 1, so both modes
        // are set to 1 and mStagePosition 1 opens the layout selection stage, skipping project
        // selection.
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
            // Any launch value other than 1 uses mode 2, starts at stage 0 (project selection) and
            // does not copy content.
            getCollagePrint().setCreateMode(2);
            getCollagePrint().setDocumentMode(2);
            mStagePosition = 0;
            //フレームワークから起動されてないので作成中プロジェクトもコピーしない
            getCollagePrint().setNeedCopyContent(false);
        }

        // タイトル
        mStageTitleList.add(R.string.FunctionName_Creative_DiscLabel_Without_NewLine);
        // Titles are index-aligned with mStageArrayList, so both lists must keep the same order
        // and length.
        mStageTitleList.add(R.string.d_title_select_layout);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);

        initPrintSetting();
    }

    // 印刷設定を永続化する
    @Override
    protected void onStop() {
        super.onStop();
        mDiscLabelPrintParams.savePrintParams(this);
    }
}

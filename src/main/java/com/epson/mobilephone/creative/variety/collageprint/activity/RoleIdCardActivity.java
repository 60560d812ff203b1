/*
 * Configures the ID card flow as four stages on top of CollagePrintActivity: project selection,
 * layout choice, editing and preview. initialSetting loads the saved ID card print params and uses
 * the launch-source extra to choose the modes and the first stage, the same way the disc label
 * role does. Its own initPrintSetting then forces the layout value in two preference files. onStop
 * saves the print params again.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.IDCardPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageSelectProjectDataFragment;

public class RoleIdCardActivity extends CollagePrintActivity {

    private IDCardPrintParams mIDCardPrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();

        setTitle(R.string.FunctionName_Creative_IDCard);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();

        // 印刷設定はリロード
        mIDCardPrintParams = new IDCardPrintParams();
        mIDCardPrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mIDCardPrintParams);

        mStageArrayList.add(IDCardStageSelectProjectDataFragment.class);
        mStageArrayList.add(IDCardStageSelectLayoutDataFragment.class);
        mStageArrayList.add(IDCardStageEditLayoutDataFragment.class);
        mStageArrayList.add(IDCardStagePreviewLayoutDataFragment.class);

        // A missing extra counts as 1, which starts at stage 1, the layout selection, in create
        // and document mode 1; any other value starts at project selection in mode 2.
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
        mStageTitleList.add(R.string.FunctionName_Creative_IDCard);
        // Titles line up by index with the four stage classes added above.
        mStageTitleList.add(R.string.d_title_select_layout);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);

        initPrintSetting();
    }

    // 印刷設定を永続化する
    @Override
    protected void onStop() {
        super.onStop();
        mIDCardPrintParams.savePrintParams(this);
    }

    /**
     * Replaces the base setup without calling super, so the only settings written here are LAYOUT
     * 1 in the shared PrintSetting file and in the IDCardPrintSetting file.
     */
    @Override
    protected void initPrintSetting() {
        //グローバルな印刷設定
        SharedPreferences printSettingPrefs = getSharedPreferences(
                "PrintSetting", Context.MODE_PRIVATE);
        if (printSettingPrefs != null) {
            SharedPreferences.Editor printSettingPrefsEditor = printSettingPrefs
                    .edit();
            if (printSettingPrefsEditor != null) {
                printSettingPrefsEditor
                        .putInt("LAYOUT",
                                1);

                // apply writes the change in the background, so the value is visible in memory
                // right away even before it reaches disk.
                printSettingPrefsEditor.apply();
            }
        }


        //個別設定
        SharedPreferences idCardPrintSettingSP = getSharedPreferences("IDCardPrintSetting",Context.MODE_PRIVATE);
        // The card-specific file receives the same LAYOUT value as the global one, so both stay in
        // step each time the activity starts.
        if( idCardPrintSettingSP != null) {
            SharedPreferences.Editor editor = idCardPrintSettingSP.edit();
            if (editor != null) {
                editor.putInt("LAYOUT", 1);
                editor.apply();
            }

        }


    }


}

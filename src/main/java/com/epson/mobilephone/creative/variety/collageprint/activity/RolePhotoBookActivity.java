/*
 * Configures the photo book version of the collage flow. After the base setup, it installs photo
 * book print params, registers five stage fragments with matching titles, and chooses the starting
 * stage and create/document modes from the intent's launch-from extra. The stage classes and the
 * titles are added in the same order, so each position pairs a stage with its title.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Intent;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPrintParams;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookPageListFragment;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStageSelectProjectDataFragment;

public class RolePhotoBookActivity extends CollagePrintActivity {

    private CollagePrintParams mCollagePrintParams;

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.str_create_photobook);
        mShareMode = false;
        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();
        mCollagePrintParams = new PhotoBookPrintParams();
        // Saved values are loaded before the params are handed to CollagePrint, so the shared
        // object starts with them.
        mCollagePrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mCollagePrintParams);

        // ステージの順番を設定
        mStageArrayList.add(PhotoBookStageSelectProjectDataFragment.class);
        mStageArrayList.add(PhotoBookStageSelectLayoutDataFragment.class);
        mStageArrayList.add(PhotoBookStageEditLayoutDataFragment.class);
        mStageArrayList.add(PhotoBookStagePreviewLayoutDataFragment.class);
        mStageArrayList.add(PhotoBookPageListFragment.class);

        //起動元を確認しておく。
        Intent intent = getIntent();
        // A missing extra defaults to 1, which takes the first branch below.
        int functionLaunchFrom = intent.getIntExtra("function_launch_from", 1);
        getCollagePrint().setFunctionLaunchFrom(functionLaunchFrom);
        // The value is read back from CollagePrint. With 1, both modes become 1, the flow starts
        // at index 1 (layout selection, skipping project selection) and content copying is on. Any
        // other value gives modes of 2, a start at index 0 and no copying.
        if (getCollagePrint().getFunctionLaunchFrom() == 1) {
            getCollagePrint().setCreateMode(1);
            getCollagePrint().setDocumentMode(1);
            // スタートポジションのステージを設定
            mStagePosition = 1;
            getCollagePrint().setNeedCopyContent(true);
        } else {
            getCollagePrint().setCreateMode(2);
            getCollagePrint().setDocumentMode(2);
            // スタートポジションのステージを設定
            mStagePosition = 0;
            getCollagePrint().setNeedCopyContent(false);
        }
        // The titles follow the stage order above. For example, index 3 pairs the preview fragment
        // with the preview title.
        mStageTitleList.add(R.string.FunctionName_Creative_PhotoBook);
        mStageTitleList.add(R.string.d_title_select_layout);
        mStageTitleList.add(R.string.str_edit);
        mStageTitleList.add(R.string.str_photobook_preview_title);
        mStageTitleList.add(R.string.str_photobook_page_select_title);
    }
}

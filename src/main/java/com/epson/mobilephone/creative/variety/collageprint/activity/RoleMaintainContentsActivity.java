/*
 * Opens the collage screen in a single-stage mode for deleting one kind of saved content: stamps,
 * backgrounds, collage templates or disc label templates. The kind is chosen by an intent extra.
 * Unlike the other roles, it loads no print params. loadLayout sets collage mode 1 before the base
 * layout runs.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents.MaintainContentsStageMaintainBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents.MaintainContentsStageMaintainCollageLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents.MaintainContentsStageMaintainDiscLabelLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents.MaintainContentsStageMaintainStampFragment;

public class RoleMaintainContentsActivity extends CollagePrintActivity {

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_Collage);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();

        // Defaults to -1 when the extra is missing, which matches no branch below.
        int contentsType = getIntent().getIntExtra("MAINTAIN_CONTENTS_CONTENTS_TYPE", -1);

        getCollagePrint().setNeedCopyContent(true);
        mStagePosition = 0;

        // Each type from 0 to 3 adds one stage with its title at index 0. Any other value,
        // including -1, leaves both lists empty.
        if(contentsType == 0){
            // スタンプ削除
            mStageArrayList.add(MaintainContentsStageMaintainStampFragment.class);
            mStageTitleList.add(R.string.delete_contents_stamp);
        } else if(contentsType == 1){
            mStageArrayList.add(MaintainContentsStageMaintainBackgroundFragment.class);
            mStageTitleList.add(R.string.delete_contents_background);
        } else if(contentsType == 2) {
            mStageArrayList.add(MaintainContentsStageMaintainCollageLayoutFragment.class);
            mStageTitleList.add(R.string.delete_contents_collage_template);
        } else if(contentsType == 3) {
            mStageArrayList.add(MaintainContentsStageMaintainDiscLabelLayoutFragment.class);
            mStageTitleList.add(R.string.delete_contents_disc_template);
        }

    }

    /**
     * Takes the CollagePrint from getCollagePrint instead of the argument, sets collage mode 1 on
     * it, and only then runs the base layout.
     */
    @Override
    protected void loadLayout(CollagePrint collagePrint){
        CollagePrint mCollagePrint = getCollagePrint();
        mCollagePrint.setCollageMode(1);
        super.loadLayout(mCollagePrint);
    }

}

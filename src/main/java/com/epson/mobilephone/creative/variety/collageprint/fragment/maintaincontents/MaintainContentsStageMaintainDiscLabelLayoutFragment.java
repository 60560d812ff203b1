/*
 * Stage for maintaining disc-label layouts: showing the board sets collage mode 3 and then opens
 * the disc-label maintenance board with the dark mask. A back press finishes the stage through the
 * listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents;

import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class MaintainContentsStageMaintainDiscLabelLayoutFragment extends StageSelectLayoutDataFragment {

    @Override
    protected void showBoardSelectLayout() {

        getCollagePrint().setCollageMode(3);
        showBoardFragment(new CollageBaseFragment.BoardFragmentParams(MaintainContentsBoardSelectDiscLabelLayoutFragment.class, C_DARK_MASK, true, null));
    }

    @Override
    public void onEventBackPressed() {
        mNotifyStageFragmentListener.onNotifyFinish();
    }
}

/*
 * Stage for maintaining stamps: showing the board sets the shared collage print to mode 1, then
 * opens the stamp maintenance board over the dark mask. A back press ends the stage via the
 * listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents;

import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class MaintainContentsStageMaintainStampFragment extends StageSelectLayoutDataFragment {

    @Override
    protected void showBoardSelectLayout() {

        getCollagePrint().setCollageMode(1);
        showBoardFragment(new CollageBaseFragment.BoardFragmentParams(MaintainContentsBoardSelectStampFragment.class, C_DARK_MASK, true, null));
    }

    @Override
    public void onEventBackPressed() {
        mNotifyStageFragmentListener.onNotifyFinish();
    }
}

/*
 * Collage variant of the border (verge) adjustment board that pushes each adjustment back to its
 * hosting stage fragment. initialSetting is empty.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAdjustVergeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

public class CollageBoardAdjustVergeFragment extends BoardAdjustVergeFragment {
    String LOGTAG = "FMCB_AdjustVerge";


    protected void initialSetting() {

    }


    /**
     * Asks the parent stage to reapply verge data. The parent must be a CollageStageFragment for
     * the cast to succeed, and nothing happens while the fragment has no parent.
     */
    protected void updateLayoutView() {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            ((CollageStageFragment) fragment).setVergeData();
        }
    }
}

/*
 * Collage variant of the disc-label adjustment board; its initialSetting hook is empty, so the
 * inherited behaviour applies unchanged.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAdjustDiscLabelFragment;

public class CollageBoardAdjustDiscLabelFragment extends BoardAdjustDiscLabelFragment {
    String LOGTAG = "FMCB_AdjustDiscLabel";


    protected void initialSetting() {

    }

}

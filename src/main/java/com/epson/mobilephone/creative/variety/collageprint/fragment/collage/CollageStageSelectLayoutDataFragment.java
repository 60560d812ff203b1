/*
 * Collage variant of the layout selection stage that opens the collage layout board over a dark
 * mask, passing true and no arguments. Unlike the editing stage, it gives no animation type.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class CollageStageSelectLayoutDataFragment extends StageSelectLayoutDataFragment {

    /**
     * change edit layout
     */
    @Override
    protected void showBoardSelectLayout(){
        showBoardFragment(new CollageBaseFragment.BoardFragmentParams(
                CollageBoardSelectLayoutFragment.class, C_DARK_MASK, true, null));
    }
}

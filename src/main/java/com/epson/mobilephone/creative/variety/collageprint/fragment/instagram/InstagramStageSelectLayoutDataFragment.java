/*
 * Layout-selection stage for the Instagram flow that opens InstagramBoardSelectLayoutFragment as
 * its board, using the dark mask and a true flag in BoardFragmentParams.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.instagram;

import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class InstagramStageSelectLayoutDataFragment extends StageSelectLayoutDataFragment {

	@Override
	protected void showBoardSelectLayout() {
		showBoardFragment(new CollageBaseFragment.BoardFragmentParams(InstagramBoardSelectLayoutFragment.class,
                C_DARK_MASK, true, null));
	}
}

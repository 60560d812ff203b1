/*
 * Collage variant of the add-image board; initialSetting does nothing here, so the inherited
 * behaviour applies unchanged.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAddImageFragment;

public class CollageBoardAddImageFragment extends BoardAddImageFragment {
    String LOGTAG = "FMCB_AddImage";




    protected void initialSetting() {

    }
}

/*
 * Collage variant of the page-data board; initialSetting is empty, so the inherited behaviour
 * applies unchanged.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectPageDataFragment;

public class CollageBoardSelectPageDataFragment extends BoardSelectPageDataFragment {
    String LOGTAG = "FMCB_SelectPageData";


    protected void initialSetting() {
    }

}

package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;

/**
 * Disc label project selection stage.
 */
public class DiscLabelStageSelectProjectDataFragment extends StageSelectProjectDataFragment {

    /**
     * Overridden so the selection list shows only projects saved in the disc label data mode.
     */
    @Override
    protected void findUserFiles() {
        // Searches user files of the disc label data mode.
        findUserFiles(COLLAGE_DATA_MODE_DISCLABEL);
    }
}

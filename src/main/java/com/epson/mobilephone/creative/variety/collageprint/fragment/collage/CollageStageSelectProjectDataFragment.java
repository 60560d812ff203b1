/*
 * Collage variant of the project selection stage, whose findUserFiles with no argument delegates
 * to findUserFiles(0).
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;

public class CollageStageSelectProjectDataFragment extends StageSelectProjectDataFragment{


    @Override
    protected void findUserFiles(){
        findUserFiles(0);
    }
}

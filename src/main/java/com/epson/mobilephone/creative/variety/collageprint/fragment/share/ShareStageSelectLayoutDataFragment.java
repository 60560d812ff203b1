/*
 * Makes the back key on the share-mode layout selection screen end the stage directly.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.share;

import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageSelectLayoutDataFragment;

/****************************************************/
/******* レイアウトデータ選択フラグメント   *****/
/****************************************************/
public class ShareStageSelectLayoutDataFragment extends CollageStageSelectLayoutDataFragment {
	
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ Back KEY 選択時の動作
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onEventBackPressed() {

        // Back does not step to an earlier selection screen here; it sends the finish notice
        // straight to the stage listener.
        mNotifyStageFragmentListener.onNotifyFinish();
    }
}

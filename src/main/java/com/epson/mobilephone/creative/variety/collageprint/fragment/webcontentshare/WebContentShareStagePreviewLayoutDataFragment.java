/*
 * Preview screen for shared web content that reuses the base collage preview. Before the base
 * builds its view, it resets the layout settings when the template forbids editing. Going home
 * clears the current page's history and, unless launched from the external source app, asks for
 * the Home tab.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStagePreviewLayoutDataFragment;

/**
 * Web content share preview screen
 */
public class WebContentShareStagePreviewLayoutDataFragment extends CollageStagePreviewLayoutDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The restriction check runs before super.onCreateView so the base view is built from the
        // template-matched settings.
        if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()) {
                //layout edits are not allowed, make settings that match the current template
                initLayoutSetting();
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    protected void gotoHomeProcess() {
        // Unlike the poster preview, this path leaves the thumbnail cache as it is and only
        // deletes custom images and resets the page history.
        deleteCustomImageData();


        CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
        collageJsonHistoryData.resetCurrentPageStamp(getContext());
        collageJsonHistoryData.resetCurrentPageBackgroundCollage(getContext());
        collageJsonHistoryData.resetCurrentPageStrokeCollage(getContext());

        if (!getCollagePrint().getSourceApp().equals("Epson.sn_createplus_external")) {
            // Return to the Home tab
            SharedPreferences prefs = requireActivity().getSharedPreferences("prefs_navigation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("go_to_home_tab", true);
            editor.apply();
        }
        // Called last, after the Home-tab flag has been saved.
        mNotifyStageFragmentListener.onNotifyFinish();
    }
}

/*
 * Stamp picker that replaces an existing stamp instead of adding one. The stamp's ID comes from
 * the fragment arguments in initialSetting and is passed to the parent's updateStamp on each
 * click. A configuration change closes the board.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

public class CollageBoardUpdateStampFragment extends BoardSelectStampFragment {
    String LOGTAG = "FMCB_SelectStamp";

    /**
     * Null until initialSetting runs with arguments present, and otherwise the value of
     * "STAMP_ID".
     */
    private String objectId;

    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo itemInfo) {
                if (itemInfo != null) {
                    Fragment fragment = getParentFragment();
                    if (fragment != null) {
                        ((StageEditLayoutDataFragment) fragment).updateStamp(objectId, itemInfo);
                    }
                }
            }
        };
    }

    protected void initialSetting() {
        if (getArguments() != null) {
            // A missing key yields the empty default; if there are no arguments at all, objectId
            // stays null.
            objectId = getArguments().getString("STAMP_ID", "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the base handling, so a rotation or similar change dismisses the board.
        closeBoardFragment();
    }
}

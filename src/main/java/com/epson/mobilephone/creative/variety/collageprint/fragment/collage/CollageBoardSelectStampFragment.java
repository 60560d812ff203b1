/*
 * Collage stamp picker that passes each chosen stamp to the hosting stage fragment to be added to
 * the page.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

public class CollageBoardSelectStampFragment extends BoardSelectStampFragment {
    String LOGTAG = "FMCB_SelectStamp";


    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo itemInfo) {
                // A null item, or no parent fragment, is ignored. The parent must be a
                // StageEditLayoutDataFragment for the cast to succeed.
                if (itemInfo != null) {
                    Fragment fragment = getParentFragment();
                    if (fragment != null) {
                        ((StageEditLayoutDataFragment) fragment).addStamp(itemInfo);
                    }
                }
            }
        };
    }
    protected void initialSetting() {

    }

}

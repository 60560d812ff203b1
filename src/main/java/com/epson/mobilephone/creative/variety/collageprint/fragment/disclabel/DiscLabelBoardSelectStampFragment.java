/*
 * Makes a stamp pick on the disc label board add that stamp to the parent
 * DiscLabelStageEditLayoutDataFragment.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectStampFragment;

public class DiscLabelBoardSelectStampFragment extends BoardSelectStampFragment {

    String LOGTAG = "DMCB_SelectStamp";

    @Override
    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener = new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo info) {
                // A null pick or a missing parent is ignored. Any other parent type fails the cast
                // below.
                if (info != null) {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null) {
                        DiscLabelStageEditLayoutDataFragment disclabelStageEditLayoutDataFragment = (DiscLabelStageEditLayoutDataFragment) parentFragment;
                        disclabelStageEditLayoutDataFragment.addStamp(info);
                    }
                }
            }
        };

        return clickItemListener;
    }

    /**
     * Empty: there is nothing to set up before the stamp list is shown.
     */
    @Override
    protected void initialSetting() {
    }
}

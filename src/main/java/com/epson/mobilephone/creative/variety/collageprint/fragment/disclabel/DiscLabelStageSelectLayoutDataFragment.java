package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

/**
 * Disc label layout selection stage.
 */
public class DiscLabelStageSelectLayoutDataFragment extends StageSelectLayoutDataFragment {

    @Override
    protected void showBoardSelectLayout() {
        // Opens the layout board over a dark mask with the disc label layout panel.
        showBoardFragment(new CollageBaseFragment.BoardFragmentParams(
                DiscLabelBoardSelectLayoutFragment.class, C_DARK_MASK, true, null));
    }

    @Override
    public void onItemClick(CollageItemInfo itemInfo) {
        // The chosen layout is stored under the "disclabel" key, which the disc label layout
        // board reads to mark the current layout.
        String layoutId = itemInfo.getId();
        // The id is stored before the document is created, so it is kept even when creation yields
        // no document data.
        CollagePrintSettings.setCurrentLayoutId(getContext(), "disclabel", layoutId);

        CollagePrint collagePrint = getCollagePrint();
        // The stage advances only if document creation produced data.
        collagePrint.createDocumentData(getContext(), layoutId);
        // On null document data the stage stays here and nothing is shown in its place.
        if (collagePrint.getDocumentData() != null) {
            mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
        }
    }
}

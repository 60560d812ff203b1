/*
 * Shows the stamp palette. It inflates a frame and builds a StampSelector into it, wired to the
 * collage print and the click listener, together with the close button, touch blocking and the
 * content download action. When the configuration changes, the selector saves its history and is
 * rebuilt inside the existing view. Hiding the board also saves that history.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.StampSelector;

//レイアウト、背景、ステッカーパレットのパレット部分のフラグメント
public class BoardSelectStampFragment extends BoardSelectFragment {
    String LOGTAG = "FMB_SelectStamp";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout div = (FrameLayout) inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);
        generateSelector(div);
        return div;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        regenerateSelector();
    }

    protected void regenerateSelector(){
        // A rebuild happens only if a selector was built before; otherwise there is no history to
        // save.
        if(mItemSelector != null) {
            mItemSelector.saveHistory(getContext());
            // getView returns the FrameLayout that onCreateView returned, so the cast matches the
            // inflated layout.
            generateSelector((FrameLayout) getView());
        }
    }

    protected void generateSelector(FrameLayout div){
        if(div != null) {
            // Each call replaces the inherited mItemSelector with a new selector bound to the
            // given frame.
            mItemSelector = new StampSelector(getContext(), div, getCollagePrint(), getClickItemListener());

            int closebuttonid = R.id.close_button;
            setCloseListener(div, closebuttonid);
            disableBoardTouch(div);
            setContentsActionDownload(div);
        }


    }

    @Override
    protected void hideBoard(){
        // This relies on generateSelector having already set mItemSelector.
        mItemSelector.saveHistory(getContext());
    }

    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        // In this class the selector gets a null click listener; subclasses supply a real one.
        return null;
    }

}

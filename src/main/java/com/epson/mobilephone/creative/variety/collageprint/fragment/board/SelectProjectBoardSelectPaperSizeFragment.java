/*
 * A paper size board for choosing a project. It takes the size list from the PAPER_SIZE_LIST
 * argument, marks no current size, and forwards taps to the parent fragment. A tap is passed on
 * only when the parent's direct superclass is StageSelectProjectDataFragment. initialSetting is
 * overridden to do nothing.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectPaperSizeRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;

import java.util.ArrayList;

public class SelectProjectBoardSelectPaperSizeFragment extends BoardSelectPaperSizeFragment {
    String LOGTAG = "FMSPB_SelectPaperSize";
    @Override
    protected ArrayList<Integer> getPaperSizeList(){
        // With no arguments the list is empty. If the arguments lack the key,
        // Bundle.getIntegerArrayList returns null instead.
        Bundle bundle = getArguments();
        ArrayList<Integer> PaperSizelist = new ArrayList<>();
        if(bundle != null){
            PaperSizelist = bundle.getIntegerArrayList("PAPER_SIZE_LIST");
        }
        return PaperSizelist;
    }

    @Override
    protected int getCurrentPaperSize(){
        // -1 is passed to the adapter instead of reading the size from the collage print's
        // parameters.
        return -1;
    }

    @Override
    protected SelectPaperSizeRecyclerViewAdapter.OnNotifyListener getNotifyListener(){
        return new SelectPaperSizeRecyclerViewAdapter.OnNotifyListener() {

            @Override
            public void onNotifyClickItem(int position, int PaperSize) {
                Fragment fragment = getParentFragment();

                if(fragment != null) {
                    // Only the direct superclass is compared, so a parent that is a
                    // StageSelectProjectDataFragment itself, or a deeper subclass, is not matched.
                    if(fragment.getClass().getSuperclass().equals(StageSelectProjectDataFragment.class)) {
                        ((StageSelectProjectDataFragment) fragment).onItemClickPaperSize(PaperSize);
                    }
                }
            }
        };
    }


    @Override
    protected void initialSetting(){

    }



}

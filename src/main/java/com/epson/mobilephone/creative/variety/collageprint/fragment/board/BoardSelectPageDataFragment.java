/*
 * Shows the page-data selection board: it inflates its own layout, hooks the close button and
 * disables board touches.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.creative.R;

public class BoardSelectPageDataFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_SelectPageData";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.collageprint_fragment_board_select_pagedata,container,false);
        // Must follow inflate, since the close button is looked up inside the newly inflated view.
        setCloseListener(view, R.id.close_button);
        disableBoardTouch(view);
        return view;
    }
}

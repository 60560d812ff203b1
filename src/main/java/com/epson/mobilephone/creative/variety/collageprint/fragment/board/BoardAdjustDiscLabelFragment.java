/*
 * Shows the disc label adjustment board: it inflates its layout, wires the close button, and calls
 * disableBoardTouch on the view, with no other state or logic.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.creative.R;

public class BoardAdjustDiscLabelFragment extends CollageBoardFragment {

    String LOGTAG = "FMB_AdjustDiscLabel";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_adjust_disclabel, container, false);

        setCloseListener(view, R.id.close_button);

        disableBoardTouch(view);

        return view;
    }
}

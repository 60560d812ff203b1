/*
 * Shows the available paper sizes as a one-column vertical list with divider lines, with the
 * current size marked, inside a board panel that has a close button and blocks touches from
 * passing through. The size list, the current size and the click listener each come from a
 * protected hook, so subclasses can change where the data comes from and what a tap does. In this
 * class the tap listener does nothing.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectPaperSizeRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.ArrayList;

public class BoardSelectPaperSizeFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_SelectPaperSize";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call resets the palette controller and runs initialSetting; the view it returns
        // is not used, and the inflated layout below is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.collageprint_fragment_board_select_papersize, container, false);

        int selectPaperSize = getCurrentPaperSize();
        ArrayList<Integer> PaperSizelist = getPaperSizeList();
        SelectPaperSizeRecyclerViewAdapter recyclerViewAdapter = new SelectPaperSizeRecyclerViewAdapter(getContext(), PaperSizelist, getNotifyListener());
        recyclerViewAdapter.setCurrentPaperSize(selectPaperSize);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.select_papersize_recyclerview);

        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager mRecycleManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mRecycleManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), mRecycleManager.getOrientation()));
        recyclerView.setAdapter(recyclerViewAdapter);

        int closebuttonid = R.id.close_button;
        setCloseListener(v,closebuttonid);
        // Touches that land on the board frame are consumed here, so they do not reach the stage
        // behind the panel.
        disableBoardTouch(v);
        return v;
    }

    protected int getCurrentPaperSize(){
        // The current size is read from the collage print's parameter data each time the view is
        // built.
        return getCollagePrint().getCollagePrintParamsData().getPaperSize();
    }

    protected ArrayList<Integer> getPaperSizeList(){
        // A new CollagePaperInfo is built on every call, and its full list of sizes is used.
        CollagePaperInfo paperInfo = new CollagePaperInfo();
        return paperInfo.getPaperSizeList();
    }

    protected SelectPaperSizeRecyclerViewAdapter.OnNotifyListener getNotifyListener(){
        return new SelectPaperSizeRecyclerViewAdapter.OnNotifyListener() {

            // Taps are ignored here; subclasses override getNotifyListener to act on them.
            @Override
            public void onNotifyClickItem(int position, int PaperSize) {
            }
        };
    }
}

/*
 * Board that lists layout actions in a single vertical column and reports each tap to an optional
 * listener. onCreateView inflates the board, wires the close button, fills a RecyclerView from the
 * inherited mBoardMenuList and blocks touches on the board. The adapter's click callback looks up
 * the tapped entry in that same list and passes its position and entry to the listener set through
 * setOnActionPageListener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.ActionLayoutRecyclerViewAdapter;

public class BoardActionLayoutFragment  extends CollageBoardFragment {
    String LOGTAG = "FMB_ActionLayout";

    /**
     * Stays null until setOnActionPageListener is called; taps before then are dropped.
     */
    OnNotifyActionLayoutListener mOnNotifyActionLayoutListener;

    public void setOnActionPageListener(OnNotifyActionLayoutListener onNotifyActionLayoutListener) {
        this.mOnNotifyActionLayoutListener = onNotifyActionLayoutListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView;
        View v = inflater.inflate(R.layout.collageprint_fragment_board_action_layout, container, false);
        // close
        setCloseListener(v, R.id.close_button);

        // Layout menu
        ActionLayoutRecyclerViewAdapter recyclerViewAdapter = new ActionLayoutRecyclerViewAdapter(getContext(), mBoardMenuList, getOnNotifyListener());
        recyclerView = (RecyclerView)v.findViewById(R.id.action_layout_menu_recyclerview);
        // One span with vertical orientation gives a plain top-to-bottom list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(recyclerViewAdapter);

        disableBoardTouch(v);

        return v;
    }

    private ActionLayoutRecyclerViewAdapter.OnNotifyListener getOnNotifyListener() {
        return new ActionLayoutRecyclerViewAdapter.OnNotifyListener() {

            @Override
            public void onNotifyClick(int position) {
                if (mOnNotifyActionLayoutListener != null) {
                    // The position comes from the adapter built over mBoardMenuList, so it indexes
                    // that same list.
                    mOnNotifyActionLayoutListener.onNotifyItemClick(position, mBoardMenuList.get(position));
                }
            }
        };
    }

    public interface OnNotifyActionLayoutListener {
        public void onNotifyItemClick(int postion, BoardMenu menuData);
    }

}

/*
 * Board that shows object actions in a single horizontal row and reports each tap to an optional
 * listener. onCreateView inflates the board, wires the close button, fills a RecyclerView from the
 * inherited mBoardMenuList and blocks touches on the board. The adapter's click callback finds the
 * tapped entry in the same list and passes its position and entry to the listener set through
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
import com.epson.mobilephone.creative.variety.collageprint.adapter.ActionObjectRecyclerViewAdapter;

public class BoardActionObjectFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_ActionObject";

    /**
     * Stays null until setOnActionPageListener is called; taps before then are ignored.
     */
    OnNotifyActionObjectListener mOnNotifyActionObjectListener;

    public void setOnActionPageListener(OnNotifyActionObjectListener onNotifyActionObjectListener) {
        this.mOnNotifyActionObjectListener = onNotifyActionObjectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView;
        View v = inflater.inflate(R.layout.collageprint_fragment_board_action_object, container, false);
        // close
        setCloseListener(v, R.id.close_button);

        // Object menu
        ActionObjectRecyclerViewAdapter recyclerViewAdapter = new ActionObjectRecyclerViewAdapter(getContext(), mBoardMenuList, getOnNotifyListener());
        recyclerView = (RecyclerView) v.findViewById(R.id.action_object_menu_recyclerview);
        // One span with horizontal orientation lays the items out in one row that scrolls
        // sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(recyclerViewAdapter);

        disableBoardTouch(v);

        return v;
    }

    private ActionObjectRecyclerViewAdapter.OnNotifyListener getOnNotifyListener() {
        return new ActionObjectRecyclerViewAdapter.OnNotifyListener() {

            @Override
            public void onNotifyClick(int position) {
                if (mOnNotifyActionObjectListener != null) {
                    // The adapter was built over mBoardMenuList, so its position indexes that same
                    // list.
                    mOnNotifyActionObjectListener.onNotifyItemClick(position, mBoardMenuList.get(position));
                }
            }
        };
    }

    public interface OnNotifyActionObjectListener {
        public void onNotifyItemClick(int postion, BoardMenu menuData);
    }
}

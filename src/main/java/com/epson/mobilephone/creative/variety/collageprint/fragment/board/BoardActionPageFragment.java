/*
 * Board that shows page actions in a two-column GridView and reports each tap to an optional
 * listener. onCreateView inflates the board, wires the close button, fills the grid from the
 * inherited mBoardMenuList and blocks touches on the board. The item click listener passes the
 * tapped position and its list entry to the listener set through setOnActionPageListener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.ActionPageGridViewAdapter;

public class BoardActionPageFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_ActionPage";

    /**
     * Stays null until setOnActionPageListener is called; taps before then do nothing.
     */
    OnNotifyActionPageListener mOnNotifyActionPageListener;

    public void setOnActionPageListener(OnNotifyActionPageListener onNotifyActionPageListener) {
        this.mOnNotifyActionPageListener = onNotifyActionPageListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.collageprint_fragment_board_action_page, container, false);
        // close
        setCloseListener(v, R.id.close_button);

        ActionPageGridViewAdapter gridViewAdpter = new ActionPageGridViewAdapter(getContext(), mBoardMenuList);
        GridView gridview = (GridView) v.findViewById(R.id.action_page_menu_gridview);
        gridview.setAdapter(gridViewAdpter);
        gridview.setOnItemClickListener(getGridViewItemClickListener());
        // GridView spacing values are pixels, so the 10 px gaps look smaller on denser screens.
        gridview.setNumColumns(2);
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);


        disableBoardTouch(v);

        return v;
    }

    private AdapterView.OnItemClickListener getGridViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnNotifyActionPageListener != null) {
                    // The grid's adapter wraps mBoardMenuList, so the clicked position is a valid
                    // index into it.
                    mOnNotifyActionPageListener.onNotifyItemClick(position, mBoardMenuList.get(position));
                }
            }
        };
    }

    public interface OnNotifyActionPageListener {
        public void onNotifyItemClick(int postion, BoardMenu menuData);
    }

}

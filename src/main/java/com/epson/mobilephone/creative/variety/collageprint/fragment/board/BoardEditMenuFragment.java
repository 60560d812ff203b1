/*
 * Shows the board's edit menu as a single-column list of mBoardMenuList entries and forwards taps
 * to whoever registered through setOnBoardEditMenuListener. onCreateView builds an
 * EditMenuRecyclerViewAdapter with an internal relay listener, so item clicks travel from the
 * adapter through getNotifyListener to the registered listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditMenuRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDividerItemDecoration;

/**
 * Editメニューが表示されるボード
 */
public class BoardEditMenuFragment extends CollageBoardFragment {

    String LOGTAG = "FMB_EditMenu";

    /**
     * Receives the tag and BoardMenu of a tapped item; taps that arrive while no listener is set
     * are ignored.
     */
    public interface OnNotifyBoardEditMenuFragmentListener {
        void onNotifyItemClick(int itemTag, BoardMenu boardMenu);
    }
    public OnNotifyBoardEditMenuFragmentListener mOnNotifyBoardEditMenuFragmentListener;
    public void setOnBoardEditMenuListener(OnNotifyBoardEditMenuFragmentListener l){
        mOnNotifyBoardEditMenuFragmentListener = l;
    }

    CustomDividerItemDecoration mCustomDividerItemDecoration;


    // -------------------- ライフサイクル --------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_edit_menu, container, false);

        EditMenuRecyclerViewAdapter editMenuRecyclerViewAdapter = new EditMenuRecyclerViewAdapter(getContext(), mBoardMenuList, getNotifyListener());

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.edit_menu_recyclerview);
        // A one-span vertical grid lays items out as a plain single column.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);
        // The decoration is kept in a field and built from getSeparator, so a subclass can change
        // the divider by overriding that method.
        mCustomDividerItemDecoration = new CustomDividerItemDecoration(getContext(), getSeparator());
        rv.addItemDecoration(mCustomDividerItemDecoration);
        rv.setAdapter(editMenuRecyclerViewAdapter);

        setCloseListener(view, R.id.close_button);

        disableBoardTouch(view);
        return view;
    }

    /**
     * The relay reads the listener field at click time, so a listener set after the view is
     * created still receives taps.
     */
    private EditMenuRecyclerViewAdapter.OnNotifyListener getNotifyListener(){
        EditMenuRecyclerViewAdapter.OnNotifyListener listener = new EditMenuRecyclerViewAdapter.OnNotifyListener() {
            @Override
            public void onNotifyClickItem(int itemTag, BoardMenu boardMenu) {
                if (mOnNotifyBoardEditMenuFragmentListener != null){
                    mOnNotifyBoardEditMenuFragmentListener.onNotifyItemClick(itemTag,boardMenu);
                }
            }
        };
        return listener;
    }

    /**
     * Returns null here; protected so a subclass can supply its own separator values for the
     * divider decoration.
     */
    protected int[] getSeparator(){
        return null;
    }
}

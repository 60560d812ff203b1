/*
 * Supplies board menu entries to a grid, reusing recycled cells. getView inflates a cell and
 * creates a ViewHolderActionPageItem only when no convertView is offered, and it stores that
 * holder in the view's tag. A reused cell gets its holder back from the tag. The position and
 * entry are then passed to the holder for display; no clicks are handled here.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

/**
 * Action Page Selection GridView Adapter<br>
 * アクションページ選択GridViewアダプタ
 *
 */
public class ActionPageGridViewAdapter extends BaseAdapter {

    private ArrayList<CollageBoardFragment.BoardMenu> mBoardMenuList;
    private LayoutInflater mInflater;

    public ActionPageGridViewAdapter(Context context, ArrayList<CollageBoardFragment.BoardMenu> boardMenuList) {
        mBoardMenuList = boardMenuList;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid.
        return mBoardMenuList == null ? 0 : mBoardMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // If the list is not null, the position must be in range, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return mBoardMenuList == null ? null : mBoardMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports the id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderActionPageItem holder;

        // A recycled cell already carries its holder in the tag, so inflating and finding views
        // happen only for new cells.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.collageprint_item_action_page, parent, false);

            holder = new ViewHolderActionPageItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderActionPageItem) convertView.getTag();
        }

        // The cast holds because getItem returns only entries from the BoardMenu list.
        CollageBoardFragment.BoardMenu boardMenu = (CollageBoardFragment.BoardMenu) getItem(position);
        holder.setItem(position,boardMenu);

        return convertView;
    }

}

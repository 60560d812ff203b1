/*
 * Lists board menu entries as edit-menu rows and reports each tap with both the position and the
 * entry. Every EditMenuViewHolder is created with a new OnEditMenuViewHolderListener. Binding
 * hands the entry and position to the holder, which sets the icon, the title and the position tag,
 * and installs its click handler. A tap goes from the holder to this adapter's listener, which
 * looks the entry up again in mBoardMenuList by the tagged position and forwards both to
 * OnNotifyListener.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

/**
 * 編集メニューRecyclerViewアダプタ<br>
 * Edit Menu RecyclerView Adapter
 *
 */
public class EditMenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Held by reference, so the list seen at click time is the one the caller currently owns.
     */
    private ArrayList<CollageBoardFragment.BoardMenu> mBoardMenuList;
    /**
     * May be null, in which case taps are not forwarded anywhere.
     */
    private OnNotifyListener mOnNotifyListener;


    public EditMenuRecyclerViewAdapter(Context context, ArrayList<CollageBoardFragment.BoardMenu> boardMenuList, OnNotifyListener listener) {
        mInflater = LayoutInflater.from(context);
        mBoardMenuList = boardMenuList;
        mOnNotifyListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = mInflater.inflate(R.layout.collageprint_item_collage_edit_menu, viewGroup, false);

        // Each holder gets its own listener instance, but all of them read the same adapter
        // fields.
        EditMenuViewHolder editMenuViewHolder = new EditMenuViewHolder(itemView,getOnEditMenuViewHolderListener());

        return editMenuViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        EditMenuViewHolder holder = (EditMenuViewHolder) viewHolder;

        CollageBoardFragment.BoardMenu boardMenu = mBoardMenuList.get(position);

        // The holder records this position as its tag, and that tag is the value reported when the
        // row is tapped.
        holder.setItemData(boardMenu,position);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing in onBindViewHolder.
        if (mBoardMenuList != null) {
            return mBoardMenuList.size();
        } else {
            return 0;
        }
    }

    private EditMenuViewHolder.OnEditMenuViewHolderListener getOnEditMenuViewHolderListener() {
        return new EditMenuViewHolder.OnEditMenuViewHolderListener() {

            /**
             * Menu item click<br>
             * メニューアイテムクリック
             *
             * @param position
             */
            @Override
            public void onNotifyItemClick(int position) {
                //Callback
                if (mOnNotifyListener != null) {
                    // The entry is read from the list when the click happens, using the position
                    // stored at bind time, so the list must still match what was last bound. For
                    // example, a tap on the row tagged 2 forwards 2 and mBoardMenuList.get(2).
                    mOnNotifyListener.onNotifyClickItem(position, mBoardMenuList.get(position));
                }
            }

        };
    }

    /**
     * The callback gives both the index and the entry, so the caller does not need its own copy of
     * the list.
     */
    public interface OnNotifyListener {

        /**
         * Edit Menu Item Click Callback<br>
         * 編集メニューアイテムクリックコールバック
         *
         * @param position
         * @param boardMenu
         */
        void onNotifyClickItem(int position, CollageBoardFragment.BoardMenu boardMenu);

    }
}

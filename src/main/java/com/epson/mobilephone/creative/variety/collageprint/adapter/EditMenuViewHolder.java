/*
 * Holds one edit-menu row's icon and title views. On each bind it stores the row's position as the
 * view tag and installs a click handler, which passes that tag to the listener supplied when the
 * holder was created.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

/**
 * 編集メニューRecyclerViewアイテムViewホルダ<br>
 * ViewHolder for Edit Menu RecyclerView item
 *
 */
class EditMenuViewHolder extends RecyclerView.ViewHolder  {

    private View mItemView;

    private ImageView iv;
    private TextView tv;

    /**
     * Set once by the adapter when the holder is created. If it is null, clicks do nothing.
     */
    private OnEditMenuViewHolderListener mOnEditMenuViewHolderListener;


    EditMenuViewHolder(View itemView, final OnEditMenuViewHolderListener listener) {
        super(itemView);

        mItemView = itemView;

        mOnEditMenuViewHolderListener = listener;

        // The views are looked up once per holder, so each bind only changes their contents.
        iv = itemView.findViewById(R.id.edit_menu_icon);
        tv = itemView.findViewById(R.id.edit_menu_title);

    }

    void setItemData(CollageBoardFragment.BoardMenu boardMenu, int position) {


        // The tag must be set before any click, because the handler below reads the position from
        // it rather than from the position argument.
        mItemView.setTag(position);

        iv.setImageResource(boardMenu.mIconId);
        tv.setText(boardMenu.mTitle);

        // Each bind replaces the previous click handler with a new one. The handler reads the
        // position from the tag when the click happens.
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Callback
                if (mOnEditMenuViewHolderListener != null) {
                    mOnEditMenuViewHolderListener.onNotifyItemClick((int)v.getTag());
                }
            }
        });

    }

     /**
      * Package-private, so only the adapter in this package implements it and passes in a
      * position.
      */
     interface  OnEditMenuViewHolderListener {

        void onNotifyItemClick(int position);

    }

}

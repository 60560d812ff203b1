/*
 * Holds one thumbnail row's views: setItem loads the drawable, stores the position in the item
 * view's tag for the adapter's click listener, and marks a checked row with a background color.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

class CustomFilterItemViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;
    private RelativeLayout mThumbnailItem;
    private FrameLayout mThumbnailLayout;
    private ImageView mThumbnailView;

    public CustomFilterItemViewHolder(View view, View.OnClickListener listener) {
        super(view);

        // The listener goes on the whole row, so a tap anywhere on the item counts.
        view.setOnClickListener(listener);
        mItemView = view;
        mThumbnailItem = (RelativeLayout)view.findViewById(R.id.thumbnail_item);
        mThumbnailLayout = (FrameLayout)view.findViewById(R.id.thumbnail_layout);
        mThumbnailView = (ImageView)view.findViewById(R.id.thumbnail_view);
    }


    //------------------------------------------------------
    void setItem(int resId, int position, boolean bChecked) {
        // The adapter's click listener casts this tag back to an int to get the tapped position.
        mItemView.setTag(position);

        //--- 画像をセットする
        mThumbnailView.setImageResource(resId);
        // A checked row gets this fixed ARGB color, and an unchecked one gets 0, which is fully
        // transparent.
        int checkColor = 0xFF382DA0;
        if (!bChecked) {
            checkColor = 0;
        }
        mThumbnailLayout.setBackgroundColor(checkColor);

    }

}

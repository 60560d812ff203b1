/*
 * Keeps the icon and text views of one object-type row, found once in the constructor. It rewrites
 * them and the row's position tag on every bind, so the adapter's shared click listener can tell
 * which entry was tapped.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

/**
 * 配置オブジェクト選択肢RecyclerViewアイテムViewホルダ<br>
 * ViewHolder for Action Object Selection RecyclerView item
 *
 */
class ActionObjectViewHolder extends RecyclerView.ViewHolder {

    private View mItemView;

    private ImageView mOjectTypeIcon;
    private TextView mOjectTypeTextView;


    public ActionObjectViewHolder(View itemView,  View.OnClickListener onClickListener) {
        super(itemView);

        mItemView = itemView;

        mOjectTypeIcon = (ImageView) itemView.findViewById(R.id.object_type_icon);
        mOjectTypeTextView = (TextView) itemView.findViewById(R.id.object_type_textview);

        itemView.setOnClickListener(onClickListener);

    }

    /**
     * The tag is replaced on each bind, so a recycled row always reports its current position.
     */
    void setItem(int objectIcon, String typeString, int position) {

        mItemView.setTag(position);

        mOjectTypeIcon.setImageResource(objectIcon);

        mOjectTypeTextView.setText(typeString);
    }

}

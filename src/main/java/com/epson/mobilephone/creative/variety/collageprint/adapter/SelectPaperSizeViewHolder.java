/*
 * Holds the title text and selection mark of one paper-size row, and attaches the adapter's click
 * listener to the whole row.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

class SelectPaperSizeViewHolder extends RecyclerView.ViewHolder {
  private View mItemView;
  private TextView mTextView;
  private ImageView mImageView;

  SelectPaperSizeViewHolder(View itemView, View.OnClickListener onClickListener) {
    super(itemView);
    mItemView = itemView;
    itemView.setOnClickListener(onClickListener);

    mTextView = (TextView) itemView.findViewById(R.id.papersize_title);
    mImageView = (ImageView) itemView.findViewById(R.id.papersize_selected);
  }

  void setItemData(int position, int resId, boolean isSelected) {
    // The position is stored as the row's tag so the click listener can map a tap back to a list
    // entry.
    mItemView.setTag(position);
    mTextView.setText(resId);
    // INVISIBLE rather than GONE keeps the mark's space in the layout.
    mImageView.setVisibility((isSelected? View.VISIBLE : View.INVISIBLE));
  }
}

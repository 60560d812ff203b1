/*
 * Binds one action-page menu entry's icon resource and title into its row views. The views are
 * looked up once, when the holder is made.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

class ViewHolderActionPageItem {
  ImageView thumbnailView;
  TextView thumbnailTitle;

  ViewHolderActionPageItem(View itemView) {
    thumbnailView = (ImageView) itemView.findViewById(R.id.action_page_icon);
    thumbnailTitle = (TextView) itemView.findViewById(R.id.edit_menu_title);
  }

  void setItem(int position, CollageBoardFragment.BoardMenu data) {
    thumbnailView.setImageResource(data.mIconId);
    thumbnailTitle.setText(data.mTitle);
  }
}

/*
 * Holds the child views of one category item cell in a RecyclerView and maps simple states onto
 * them. A selector view gets select mode 2 when selected and 1 otherwise, and the delete, download
 * and "new" badges are shown or hidden. The tag and click listener are set on the root item view,
 * so a click handler receives the view that carries the tag.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.view.CollageItemImageView;

class SelectCategoryItemViewHolder extends RecyclerView.ViewHolder {
    private View mItemLayout;
    private CollageItemImageView mImageView;
    private ImageView mItemnNew;
    private ImageView mItemDelete;
    private ImageView mItemDownload;
    private CollageItemImageView mSelectorView;

    public SelectCategoryItemViewHolder(View itemView) {
        super(itemView);
        // The root view keeps the tag and click listener set below.
        mItemLayout = itemView;
        mImageView = (CollageItemImageView) itemView.findViewById(R.id.item_image_view);
        mSelectorView = (CollageItemImageView) itemView.findViewById(R.id.item_image_selector);
        mItemDelete = (ImageView) itemView.findViewById(R.id.item_image_delete);
        mItemDownload = (ImageView) itemView.findViewById(R.id.item_image_download);
        mItemnNew = (ImageView)itemView.findViewById(R.id.item_image_new);
    }

    /**
     * The main image comes from either a resource id or a bitmap; the selector view is separate
     * and is not changed here.
     */
    public void setIcon(int iconRid) {
        mImageView.setImageResource(iconRid);
    }

    public void setImageBitmap(Bitmap bmp) {
        mImageView.setImageBitmap(bmp);
    }

    public void setTag(Object obj) {
        mItemLayout.setTag(obj);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mItemLayout.setOnClickListener(listener);
    }

    // 選択状態／非選択状態の切替
    public void setSelect(boolean select) {
        int selectMode;
        if (select) {
            selectMode = 2;
        } else {
            selectMode = 1;
        }
        mSelectorView.setSelectMode(selectMode);
    }

    // アイテム削除アイコン表示
    public void enableItemDelete(boolean enable) {
        int visibility;
        if (enable) {
            visibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so hiding a badge
            // does not shift the cell's other views.
            visibility = View.INVISIBLE;
        }
        mItemDelete.setVisibility(visibility);
    }

    // アイテムダウンロード(ダウンロード可能のアイコン)
    public void enableItemDownload(boolean enable) {
        int visibility;
        if (enable) {
            visibility = View.VISIBLE;
        } else {
            // Hidden the same way, keeping its layout space.
            visibility = View.INVISIBLE;
        }
        mItemDownload.setVisibility(visibility);
    }

    // アイテム[New]表示
    public void enableItemNew(boolean enable) {
        int visibility;
        if (enable) {
            visibility = View.VISIBLE;
        } else {
            // Hidden the same way, keeping its layout space.
            visibility = View.INVISIBLE;
        }
        mItemnNew.setVisibility(visibility);
    }
}

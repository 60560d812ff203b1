/*
 * Holds the views of one selectable cell: a root item, a frame, the image and three badge icons.
 * The root's tag carries the list index that the adapter's click listeners read, and every
 * listener is attached to the root, whichever badge it belongs to.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

/**
 * ContentsセレクトViewHolder
 */
class SelectObjectItemViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout mObjectItem;
    private FrameLayout mObjectLayout;
    private ImageView mObjectView;
    private ImageView mItemDelete;
    private ImageView mItemDownload;
    private ImageView mItemnNew;

    SelectObjectItemViewHolder(View itemview) {
        super(itemview);
        // The badge views may be absent from the layout; the badge methods check for null, the
        // others do not.
        mObjectItem   = (RelativeLayout) itemview.findViewById(R.id.object_item);
        mObjectLayout = (FrameLayout) itemview.findViewById(R.id.object_layout);
        mObjectView   = (ImageView) itemview.findViewById(R.id.object_view);
        mItemDelete  = (ImageView) itemview.findViewById(R.id.item_image_delete);
        mItemDownload = (ImageView) itemview.findViewById(R.id.item_image_download);
        mItemnNew    = (ImageView) itemview.findViewById(R.id.item_image_new);
    }

    /**
     * Attaches to the whole cell; null removes any earlier listener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mObjectItem.setOnClickListener(listener);
    }

    public void setPosition(int position) {
        mObjectItem.setTag(position);
    }

    /**
     * Shows a solid color by filling the image background and clearing any bitmap.
     */
    public void setColor(final int color) {
        mObjectView.setBackgroundColor(color);
        Bitmap bitmap = null;
        mObjectView.setImageBitmap(bitmap);
    }

    /**
     * Clears the fill to transparent before showing the bitmap, so a recycled color cell does not
     * show through; a null bitmap leaves it empty.
     */
    public void setBitmap(Bitmap bitmap) {
        mObjectView.setBackgroundColor(0);
        mObjectView.setImageBitmap(bitmap);
    }

    public void setBitmap(int id) {
        mObjectView.setBackgroundColor(0);
        mObjectView.setImageResource(id);
    }

    /**
     * Selected draws a white frame around a light gray view, unselected a uniform dark gray;
     * setColor and setBitmap called afterwards replace the inner view's background, leaving the
     * frame as the visible mark.
     */
    public void setSelect(final boolean isSelect) {
        if(isSelect == true) {
            mObjectLayout.setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xFF));
            mObjectView.setBackgroundColor(Color.rgb(0xAA, 0xAA, 0xAA));
        } else {
            mObjectLayout.setBackgroundColor(Color.rgb(0x55, 0x55, 0x55));
            mObjectView.setBackgroundColor(Color.rgb(0x55, 0x55, 0x55));
        }
    }


    /**
     * INVISIBLE keeps the icon's space in the layout.
     */
    public void enableItemDelete(boolean isVisible) {
        if (mItemDelete != null) {
            mItemDelete.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void enableItemDownload(boolean isVisible) {
        if (mItemDownload != null) {
            mItemDownload.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The listener goes on the whole item, not the icon, and only when the download icon exists.
     */
    public void setOnClickItemDownloadListener(int index, View.OnClickListener listener) {
        if (mItemDownload != null) {
            mObjectItem.setTag(index);
            mObjectItem.setOnClickListener(listener);
        }
    }

    public void setOnClickItemDeleteListener(int index, View.OnClickListener listener) {
        if (mItemDelete != null) {
            mObjectItem.setTag(index);
            mObjectItem.setOnClickListener(listener);
        }
    }

    public void enableItemNew(boolean isVisible) {
        if (mItemnNew != null) {
            mItemnNew.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

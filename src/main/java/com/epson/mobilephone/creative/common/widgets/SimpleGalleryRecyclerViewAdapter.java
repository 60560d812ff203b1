/*
 * Binds a list of thumbnail items, each inflated from one layout, and tracks one selected
 * position. onBindViewHolder takes each item's bitmap and scale from the overridable getThumbnail
 * and getScale hooks. It also stores the position in the item view's tag and attaches one shared
 * click listener, which reads that tag back and passes it to the overridable OnClickListener hook.
 * setSelection stores a new index and rebinds every item so the highlight moves. Here getItemCount
 * returns 0 and getThumbnail returns null, so a subclass must supply the count and the images.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

public class SimpleGalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Selected adapter position. -1 selects nothing, because bound positions start at 0.
     */
    private int mSelectIndex;

    protected SimpleGalleryRecyclerViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mSelectIndex = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleGalleryRecyclerViewAdapterViewHolder(mInflater.inflate(R.layout.layoutprint_recyclerviewlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleGalleryRecyclerViewAdapterViewHolder viewHolder = (SimpleGalleryRecyclerViewAdapterViewHolder)holder;
        viewHolder.setPos(position);
        // The selection is compared when the item is bound, so a change reaches visible items only
        // through the rebind in setSelection.
        viewHolder.setSelect(position==mSelectIndex);
        viewHolder.setOnClickListener(mOnClickListener);
        // setBitmap runs after setSelect and clears the thumbnail view's background, so after
        // binding only the frame layout keeps the selection colour.
        viewHolder.setBitmap(getThumbnail(position));
        viewHolder.setScale(getScale());
    }

    private class SimpleGalleryRecyclerViewAdapterViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mThumbnailItem;
        private FrameLayout mThumbnailLayout;
        private ImageView mThumbnailView;
        private ImageView mRotateView;
        /**
         * Last bitmap this holder showed, kept so the next setBitmap can recycle it when the
         * holder is reused.
         */
        private Bitmap mBitmap;
        SimpleGalleryRecyclerViewAdapterViewHolder(View itemView) {
            super(itemView);
            mThumbnailItem = (RelativeLayout)itemView.findViewById(R.id.thumbnail_item);
            mThumbnailLayout = (FrameLayout)itemView.findViewById(R.id.thumbnail_layout);
            mThumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail_view);
            mRotateView = (ImageView)itemView.findViewById(R.id.rotate_view);
            // Every item hides the rotate view.
            mRotateView.setVisibility(View.GONE);
            mBitmap = null;
        }

        public void setPos(int pos) {
            // The tag holds the bound position as a boxed Integer. The shared click listener and
            // getPos unbox it, so it must be set before a click is handled.
            mThumbnailItem.setTag(pos);
        }

        public int getPos() {
            return (int)(mThumbnailItem.getTag());
        }

        public void setBitmap(Bitmap bitmap) {
            // Frees the bitmap this holder showed before. Each bitmap passed in therefore belongs
            // to this holder and is recycled when the holder is rebound.
            if( mBitmap != null && !mBitmap.isRecycled() ){
                mBitmap.recycle();
            }
            mBitmap = bitmap;
            // 0 is a fully transparent colour, so this replaces the background that setSelect just
            // chose.
            mThumbnailView.setBackgroundColor(0);
            mThumbnailView.setImageBitmap(bitmap);
        }

        public void setScale(float scale) {
            mThumbnailView.setScaleX(scale);
            mThumbnailView.setScaleY(scale);
        }

        public void setSelect(boolean selected) {
            if(selected) {
                // Selected items get a dark blue frame and a lighter grey thumbnail background.
                // Unselected items use one grey for both.
                mThumbnailLayout.setBackgroundColor(Color.rgb(0,0,128));
                mThumbnailView.setBackgroundColor(Color.rgb(170,170,170));
            } else {
                mThumbnailLayout.setBackgroundColor(Color.rgb(85,85,85));
                mThumbnailView.setBackgroundColor(Color.rgb(85,85,85));
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mThumbnailItem.setOnClickListener(listener);
        }

    }



    /**
     * Skips the rebind when the index is unchanged. Otherwise notifyDataSetChanged rebinds every
     * visible item, which clears the old highlight and draws the new one. Passing -1 clears the
     * selection.
     */
    public void setSelection(int index) {
        if(index != mSelectIndex) {
            mSelectIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Hook that returns the bitmap for a position. Null leaves the ImageView empty. The holder
     * later recycles whatever is returned.
     */
    protected Bitmap getThumbnail(int position) {
        return null;
    }

    /**
     * Hook that returns one scale, applied to both X and Y of each thumbnail view on bind.
     */
    protected float getScale() {
        return 1.0f;
    }

    /**
     * Hook called with the tapped item's bound position. It does nothing here.
     */
    protected void OnClickListener(int index) {
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the thumbnail_item view the listener was attached to, and setPos stored the
            // position in its tag.
            int index = (int)(v.getTag());
            OnClickListener(index);
        }
    };

    @Override
    public int getItemCount() {
        // With 0 items the RecyclerView shows nothing unless a subclass overrides this.
        return 0;
    }

}

/*
 * A RecyclerView adapter that shows a list of drawable resource ids as thumbnails, with at most
 * one of them selected. Each holder's click listener reads the tapped position from the item
 * view's tag, moves the selection and redraws only when it changed, and then notifies the
 * listener. Binding highlights the row whose position equals mCurrentPosition.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;

import java.util.ArrayList;

class CustomFilterItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String LOGTAG = "rva_CustomFilterItem";

    private LayoutInflater mInflater;
    private OnNotifyListener mOnNotifyListener;


    /**
     * The caller's list is kept by reference, not copied, so changes to it need a notify call to
     * show.
     */
    private ArrayList<Integer> mList;
    /**
     * -1 means that no item is selected.
     */
    private int mCurrentPosition;

    public interface OnNotifyListener {
        void onNotifyClick(int position);
    }

    CustomFilterItemRecyclerViewAdapter(Context context, ArrayList<Integer> list, OnNotifyListener listener) {
        mList = list;
        mCurrentPosition = -1;
        mOnNotifyListener = listener;
        mInflater = LayoutInflater.from(context);
    }
    public void setOnNotifyListener(OnNotifyListener listener) {
        mOnNotifyListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.collageprint_recyclerviewlist_item, parent, false);
        // Each holder gets its own click listener, and that listener reads the position from the
        // tag set in setItem.
        CustomFilterItemViewHolder holder = new CustomFilterItemViewHolder(view, getOnClickListener());
        return (holder);
    }
    private View.OnClickListener getOnClickListener() {
        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                // With no listener, a click is ignored completely and the selection does not move.
                if (mOnNotifyListener != null) {
                    // A full redraw happens only when the selection changes; tapping the selected
                    // item again still notifies the listener.
                    if (mCurrentPosition != position) {
                        mCurrentPosition = position;
                        notifyDataSetChanged();
                    }
                    mOnNotifyListener.onNotifyClick(position);
                }
            }
        });
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomFilterItemViewHolder viewHolder = (CustomFilterItemViewHolder)holder;
        viewHolder.setItem(mList.get(position).intValue(), position, (mCurrentPosition == position));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return (mList != null ? mList.size() : 0);
    }

    public void setSelectPosition(int position) {
        // Does not redraw, so the caller has to call a notify method for the highlight to move.
        mCurrentPosition = position;
    }
}

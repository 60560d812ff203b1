/*
 * Shows a list of board menu entries as rows with an icon and a title, and reports which row was
 * tapped. onCreateViewHolder inflates a row and gives its ActionLayoutViewHolder a click listener.
 * onBindViewHolder passes the entry's icon, title and position to the holder, which stores the
 * position as the row view's tag. On a tap the listener reads that tag back and hands it to the
 * OnNotifyListener, so the caller gets the position the row had when it was last bound.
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
 * 配置位置選択肢RecyclerViewアダプタ<br>
 * Adapter for Action Layout Selection RecyclerView
 *
 */
public class ActionLayoutRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String LOGTAG = "ALRV";

    private LayoutInflater mInflater;

    /**
     * Kept by reference, so a caller that edits the list must notify the adapter itself.
     */
    private ArrayList<CollageBoardFragment.BoardMenu> mBoardMenuList;
    /**
     * May be null, and taps are then ignored.
     */
    private OnNotifyListener mOnNotifyListener;


    public ActionLayoutRecyclerViewAdapter(Context context, ArrayList<CollageBoardFragment.BoardMenu> boardMenuList, OnNotifyListener onNotifyListener) {
        mBoardMenuList = boardMenuList;
        mOnNotifyListener = onNotifyListener;

        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        View itemView = mInflater.inflate(R.layout.collageprint_item_select_layouttype, parent, false);

        ActionLayoutViewHolder viewHolder = new ActionLayoutViewHolder(itemView, getOnClickListener());

        return viewHolder;
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer position that ActionLayoutViewHolder.setItem wrote
                // during the last bind.
                int index = (int) v.getTag();
                if (mOnNotifyListener != null) {
                    mOnNotifyListener.onNotifyClick(index);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ActionLayoutViewHolder holder = (ActionLayoutViewHolder) viewHolder;
        CollageBoardFragment.BoardMenu boardMenu
                = mBoardMenuList.get(position);
        holder.setItem(boardMenu.mIconId, boardMenu.mTitle,position);

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list view instead of an exception.
        if (mBoardMenuList != null) {
            return mBoardMenuList.size();
        } else {
            return 0;
        }
    }

    /**
     * The caller implements this to receive the index, in the list given to the constructor, of
     * the tapped entry.
     */
    public interface OnNotifyListener {
        void onNotifyClick(int position);
    }

}

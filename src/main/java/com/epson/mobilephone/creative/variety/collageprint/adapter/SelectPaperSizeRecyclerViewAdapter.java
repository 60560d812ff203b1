/*
 * Lists paper-size ids in a RecyclerView as text rows, puts a selection mark on the row whose id
 * equals the current id, and reports taps to a listener. Each created row gets a click listener
 * that reads the row position from the view's tag, which the view holder sets on every bind, then
 * looks up the id in the list. setCurrentPaperSize only changes a field and does not refresh rows,
 * so a new mark appears only after the rows are bound again.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.ArrayList;

public class SelectPaperSizeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private LayoutInflater mInflater;
  private OnNotifyListener mOnNotifyListener;
  private ArrayList<Integer> mList;
  private int mCurrentPaperSize;

  public interface OnNotifyListener {
    void onNotifyClickItem(int position, int id);
  }

  public SelectPaperSizeRecyclerViewAdapter(Context context, ArrayList<Integer> list, OnNotifyListener onNotifyListener) {
    mInflater = LayoutInflater.from(context);
    mList = list;
    mOnNotifyListener = onNotifyListener;
    // Starting at -1 leaves every row unmarked unless the list itself holds -1.
    mCurrentPaperSize = -1;
  }

  public void setCurrentPaperSize(int paperSizeId) {
    mCurrentPaperSize = paperSizeId;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SelectPaperSizeViewHolder(mInflater.inflate(R.layout.layoutprint_papersize_item, parent, false), getClickListener());
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    SelectPaperSizeViewHolder selectPaperSizeViewHolder = (SelectPaperSizeViewHolder) holder;
    int id = mList.get(position);
    // Example: with current id 5 and list [3, 5], only row 1 is bound with its mark visible.
    boolean isSelected = ((mCurrentPaperSize == id)?true:false);
    selectPaperSizeViewHolder.setItemData(position, CollagePaperInfo.getResId(id), isSelected);
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows.
    return ((mList == null)? 0 : mList.size());
  }

  private View.OnClickListener getClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(mOnNotifyListener != null) {
          // The tag holds the position written by setItemData during this row's most recent bind.
          int position = (int)view.getTag();
          int paperSizeId = mList.get(position);
          mOnNotifyListener.onNotifyClickItem(position, paperSizeId);
        }
      }
    };
  }
}

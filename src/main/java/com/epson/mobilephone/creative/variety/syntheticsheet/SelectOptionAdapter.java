/*
 * Adapter for the option list in ActivitySelectOption, drawing each row from parallel text and
 * bitmap lists held by reference and marking the row at selectedIndex with a check image. The row
 * count follows stringList. The bitmap list may be shorter or empty, as it is before the
 * activity's loader fills it, and rows without a bitmap hide their thumbnail. setList swaps both
 * lists and the selection together. getView reuses recycled rows through a holder kept in the view
 * tag. The adapter never refreshes itself, so whoever changes the lists or the selection must call
 * notifyDataSetChanged.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;

import java.util.ArrayList;

/**
 * オプション選択リスト用アダプタークラス
 *
 */
public class SelectOptionAdapter extends BaseAdapter implements CommonDefine {
    LayoutInflater inflater = null;
    int itmW;
    int itmH;
    /**
     * Index of the row drawn with the check mark; a value outside the list marks no row.
     */
    private int selectedIndex;

    private ArrayList<String> stringList = new ArrayList<String>();
    private ArrayList<Bitmap> bitmapList;

    private        Context                                 mContext;

    /**
     * オプション選択リスト用アダプタークラスコンストラクタ.
     *
     * @param context
     * @param stringList
     * @param bitmapList
     * @param selectedIndex
     */
    public SelectOptionAdapter(Context context, ArrayList<String> stringList, ArrayList<Bitmap> bitmapList, int selectedIndex) {
        mContext     = context;
        this.stringList = stringList;
        this.bitmapList = bitmapList;
        this.selectedIndex = selectedIndex;
        // The lists are kept as given, so later changes by the caller, such as bitmaps added by
        // the loader, show on the next redraw.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 指定されたエリアに合うようにBitmapのサイズを設定
     *
     * @param w
     * @param h
     */
    public void setImageSize(int w, int h){
        itmW = w;
        itmH = h;
    }

    /**
     * 表示リストを渡す
     *
     * @param stringList
     * @param bitmapList
     * @param selectedIndex
     */
    public void setList(ArrayList<String> stringList, ArrayList<Bitmap> bitmapList, int selectedIndex) {
        // Replaces all three values at once and does not notify the list view.
        this.stringList = stringList;
        this.bitmapList = bitmapList;
        this.selectedIndex = selectedIndex;
    }

    /**
     *  表示項目のホルダー
     *
     */
    private static class SelectProjectAdapterHolder {
        ImageView		thumbnail;
        TextView		text;
        /**
         * Check image shown only on the selected row.
         */
        ImageView check;
    }

    /**
     * コンポーネントの取得
     *
     * @param position 選択位置
     * @param convertView 選択コンポーネント
     * @param parent
     * @return
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectProjectAdapterHolder holder;
        View v = convertView;
        Bitmap bitmap = null;

        if (v == null) {
            v = inflater.inflate(R.layout.option_list_item, null);
            holder = new SelectProjectAdapterHolder();
            holder.thumbnail = (ImageView)v.findViewById(R.id.imageViewThumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.text = (TextView)v.findViewById(R.id.textViewTitle);
            holder.check = (ImageView)v.findViewById(R.id.imageViewCheck);
            v.setTag(holder);
        } else {
            holder = (SelectProjectAdapterHolder)v.getTag();
        }

        // Only positions inside stringList are filled; any other position returns the view
        // unchanged.
        if (0 <= stringList.size() && stringList.size() > position) {
            try {
                // A missing or null bitmap at this position leads to GONE below, so the thumbnail
                // takes no space. A null bitmapList throws here and is caught below, leaving the
                // row as it was.
                if(bitmapList.size() > position) bitmap = bitmapList.get(position);

                if(bitmap != null){
                	holder.thumbnail.setVisibility(View.VISIBLE);
                	holder.thumbnail.setImageBitmap(bitmap);
                } else {
                	holder.thumbnail.setVisibility(View.GONE);
                }

                // Text is set for every filled row, so a recycled row never keeps another option's
                // label.
                holder.text.setText(stringList.get(position));

                // Unchecked rows use INVISIBLE rather than GONE, so the check keeps its space and
                // the texts line up across checked and unchecked rows.
                if(position == selectedIndex) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.INVISIBLE);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * 項目数取得
     *
     * @return
     */
    @Override
    public int getCount() {
        // The count follows stringList only, so options appear before any thumbnail is decoded.
        return stringList.size();
    }

    /**
     * 項目取得
     *
     * @param position 項目位置
     * @return
     */
    @Override
    public Object getItem(int position) {
        return stringList.get(position);
    }

    /**
     * ID取得
     *
     * @param position ID位置
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, which matches the index the activity returns as its result.
        return position;
    }
}

/*
 * Adapter for a ListView whose rows show a thumbnail, a title and an explanation taken from three
 * parallel lists held by reference. The row count follows titleList alone. The explanation and
 * bitmap lists may be shorter, and missing entries leave that part of the row unset or hidden.
 * getView reuses recycled rows through a holder stored in the view tag, so views are looked up
 * once per inflated row. Because the lists are not copied, callers that change them must call
 * notifyDataSetChanged for the list to redraw.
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
 * テンプレート一覧選択リスト用アダプタークラス
 *
 */
public class MenuAdapter extends BaseAdapter implements CommonDefine {
    LayoutInflater inflater = null;
    int itmW;
    int itmH;

    private ArrayList<String> titleList = new ArrayList<String>();
    private ArrayList<String> explainList = new ArrayList<String>();
    private ArrayList<Bitmap> bitmapList;

    private Context                                 mContext;

    /**
     * テンプレート一覧選択リスト用アダプタークラスコンストラクタ
     *
     *
     * @param context
     * @param titleList
     * @param explainList
     * @param bitmapList
     */
    public MenuAdapter(Context context, ArrayList<String> titleList, ArrayList<String> explainList, ArrayList<Bitmap> bitmapList) {
        // The lists are stored as given, not copied; titleList must be non-null because getCount
        // and getItem read it directly.
        mContext = context;
        this.titleList = titleList;
        this.explainList = explainList;
        this.bitmapList = bitmapList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 指定されたエリアに合うようにBitmapのサイズを設定
     *
     * @param w
     * @param h
     */
    public void setImageSize(int w, int h) {
        itmW = w;
        itmH = h;
    }

    /**
     * タイトルリストと詳細リストからペアにするためのホルダー
     *
     */
    private static class SelectProjectAdapterHolder {
        ImageView thumbnail;
        TextView title;
        TextView explain;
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
        View view = convertView;
        Bitmap bitmap = null;

        //タイトルと詳細リストをペアに
        if (view == null) {
            view = inflater.inflate(R.layout.sheet_menu_item, null);
            holder = new SelectProjectAdapterHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            // FIT_CENTER scales the bitmap to fit the ImageView while keeping its aspect ratio.
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.title = (TextView) view.findViewById(R.id.textViewTitle);
            holder.explain = (TextView) view.findViewById(R.id.TextViewExplain);

            view.setTag(holder);
        } else {
            holder = (SelectProjectAdapterHolder) view.getTag();
        }

        // Only positions inside titleList are filled; any other position returns the inflated or
        // recycled view unchanged.
        if (0 <= titleList.size() && titleList.size() > position) {
            try {
                // When bitmapList is shorter than the titles, the bitmap stays null and the
                // thumbnail is set to GONE, so the row takes no space for it. A null bitmapList
                // throws here, and the exception is caught below.
                if (bitmapList.size() > position) bitmap = bitmapList.get(position);

                if(bitmap != null){
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageBitmap(bitmap);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                }

                if (titleList != null && position < titleList.size()) {
                    holder.title.setText(titleList.get(position));
                }
                if (explainList != null && position < explainList.size()) {
                    holder.explain.setText(explainList.get(position));
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * 項目数取得
     *
     * @return
     */
    @Override
    public int getCount() {
        // The count comes from titleList only, so every title produces a row even without a bitmap
        // or an explanation.
        return titleList.size();
    }

    /**
     * 項目取得
     *
     * @param position 項目位置
     * @return
     */
    @Override
    public Object getItem(int position) {
        return titleList.get(position);
    }

    /**
     * ID取得
     *
     * @param position ID位置
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item click listener receives the same value for
        // both.
        return position;
    }
}

/*
 * Binds TextColorItem entries to list rows, each row filling its swatch with the item's color and
 * showing a check mark only when the item reports itself selected. Rows read from the same list
 * handed to ArrayAdapter, so the count and the contents come from one source.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.epson.mobilephone.creative.R;

import java.util.List;

/**
 * ListView用カラーリストAdapter.
 */
public class ColorListAdapter extends ArrayAdapter<TextColorItem> {
    List<TextColorItem> colorlist;
    private Context context;

    public ColorListAdapter(Context context, List<TextColorItem> colorlist) {
        super(context, 0, colorlist);
        this.context = context;
        this.colorlist = colorlist;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view = (RelativeLayout) convertView;
        // Only a missing row is inflated; a recycled row is reused, and both its swatch and its
        // check are reset below so no earlier item's state remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (RelativeLayout) inflater.inflate(R.layout.color_list_item, null);
        }
        ImageView colorView = (ImageView) view.findViewById(R.id.color_list_item_color);
        colorView.setBackgroundColor(colorlist.get(position).color);

        ImageView checkView = (ImageView) view.findViewById(R.id.color_check);
        if (colorlist.get(position).getIsSelected()) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            // Hiding must be explicit, because a recycled row may still show a check.
            checkView.setVisibility(View.GONE);
        }

        return view;
    }
}
